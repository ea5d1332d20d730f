/*
 * Hosts the app's main screen: a navigation drawer swaps section fragments into one container, the
 * toolbar carries a refresh action, and ad banners sit in a bottom container and in the exit
 * sheet. onCreate builds the drawer, starts a background local-data load, registers a refresh
 * broadcast receiver, and then either routes a push-notification intent or opens the matches
 * section. The identifier of the last handled push is kept in preferences, so a relaunch carrying
 * the same extras is not replayed. Refresh state (isRefreshing plus the rotating icon) is driven
 * by the menu and by start/stop broadcasts, and is reset on pause and whenever the menu is
 * rebuilt. The current section lives in SectionState: navigation methods set it before
 * showFragmentForSection reads it.
 */
package com.belmevo.libpro;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.belmevo.libpro.data.FTDataManager;
import com.belmevo.libpro.data.FTGame;
import com.belmevo.libpro.ads.AdManager;
import com.belmevo.libpro.utils.AppUtils;
import com.belmevo.libpro.utils.CustomTabsHelper;
import com.belmevo.libpro.utils.PreferenceUtils;
import com.belmevo.libpro.utils.RemoteConfigUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import g.AdRequestFactory;
import g.AdsAvailability;
import g.SectionState;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Outcome of handlePushIntent. onCreate only tells NEWS apart from the rest, opening the news
     * section for it and matches otherwise.
     */
    private enum PushIntentType{
        PUSH_INTENT_TYPE_MATCH,
        PUSH_INTENT_TYPE_NEWS,
        PUSH_INTENT_TYPE_UNKNOWN,
        PUSH_INTENT_TYPE_EXTERNAL_URL
    };

    /**
     * String extra keys read from push intents through getIntentExtra. handlePushIntent and
     * buildIntentIdentifier both read these keys, so each key counts toward routing and toward the
     * replay identifier.
     */
    public static final String PUSH_NEWS_URL_KEY = "url";
    public static final String PUSH_NEWS_PREVIEW_IMAGE_KEY = "imageUrl";
    public static final String PUSH_NEWS_PREVIEW_TITLE_KEY = "urlTitle";
    public static final String PUSH_NEWS_PREVIEW_DESCRIPTION_KEY = "urlDesc";
    public static final String PUSH_NEWS_PREVIEW_DATE_KEY = "urlDate";
    public static final String PUSH_TEAM1KEY_KEY = "team1Key";
    public static final String PUSH_TEAM2KEY_KEY = "team2Key";
    public static final String PUSH_ROUND_KEY = "round";
    public static final String PUSH_TYPE_KEY = "type";
    /**
     * This class only forwards the type string to GameDetailsActivity and never compares it
     * against these values itself.
     */
    public static final String PUSH_TYPE_GOAL_VALUE = "GOAL";
    public static final String PUSH_TYPE_FORMATION_VALUE = "FORMATION";
    public static final String PUSH_EXTRA_INFO_KEY = "extraInfo";
    public static final String PUSH_EXTERNAL_URL_KEY = "externalUrl";

    /**
     * Preference key holding the identifier built by buildIntentIdentifier for the last push
     * intent that onCreate handled.
     */
    private static final String LAST_OPENED_INTENT_IDENTIFIER = "LAST_OPENED_INTENT_IDENTIFIER";

    /**
     * Broadcast actions. This activity sends only NOTIFIC_REFRESH_MANUAL and listens only for
     * NOTIFIC_STOP_REFRESH and NOTIFIC_START_REFRESH_AUTO; the other three are neither sent nor
     * received here.
     */
    public static final String NOTIFIC_REFRESH_MANUAL = "NOTIFIC_REFRESH_MANUAL";
    public static final String NOTIFIC_CHANGE_SORT_TYPE = "NOTIFIC_CHANGE_SORT_TYPE";
    public static final String NOTIFIC_CHANGE_TEAM_NEWS = "NOTIFIC_CHANGE_TEAM_NEWS";
    public static final String NOTIFIC_STOP_REFRESH = "NOTIFIC_STOP_REFRESH";
    public static final String NOTIFIC_START_REFRESH_AUTO = "NOTIFIC_START_REFRESH_AUTO";
    public static final String NOTIFIC_REFRESH_GAME_LIST_FILTER = "NOTIFIC_REFRESH_GAME_LIST_FILTER";

    private DisplayImageOptions options;
    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    private Toolbar mToolbar;
    private CharSequence mTitle;
    private ProgressDialog mProgressDialog;
    private MenuItem refreshItem;
    private int refreshItemIndex;
    private BroadcastReceiver broadcastReceiver;
    /**
     * isPaused starts true and flips in onResume and onPause, so the delayed refresh in onResume
     * is skipped if the activity paused in the meantime. notificationsRegistered keeps the
     * receiver from being registered twice. isRefreshing blocks overlapping refresh requests.
     * firstAutomaticRefreshIsOn lets onPrepareOptionsMenu restart the spinner after the menu is
     * rebuilt.
     */
    private Boolean isPaused = true;
    private Boolean notificationsRegistered = false;
    private Boolean isRefreshing = false;
    private Boolean firstAutomaticRefreshIsOn = false;
    /**
     * Exit sheet currently shown, if any. It is dismissed before a replacement is shown and again
     * in onPause.
     */
    private ExitDialogFragment bottomSheetDialogFragment;


    /**
     * mAdView is the bottom banner, created lazily once by showBannerAd. mExitAdView is rebuilt by
     * setupExitAdView and lent to the exit sheet. Both are destroyed in onDestroy.
     */
    private AdView mAdView;
    private AdView mExitAdView;
    private FrameLayout mAdContainerView;
    private Boolean menuAlreadyCreated = false;

    /**
     * Shared by the bottom banner only. A failure just passes to the default handling; a success
     * is logged.
     */
    AdListener adListener = new AdListener() {
        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            Log.e("BrProAds", "MainActivity banner ad loaded with SUCCESS!");
        }
    };



    //region AdMob

    private void setupExitAdView() {
        // Banner for the exit sheet. It is built anew on each call, the previous one destroyed,
        // and handed to ExitDialogFragment in onBackPressed.
        if (mExitAdView != null) {
            mExitAdView.destroy();
        }
        mExitAdView = new AdView(this);
        mExitAdView.setAdUnitId(getString(R.string.admob_ad_banner_exit));
        mExitAdView.setBackgroundColor(getResources().getColor(R.color.Transparent));

        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);


        // Width in dp is the screen width less a 24 dp side margin, with the height capped at 280
        // dp. For example, if pixelsToDp gives 360 for the screen, the inline adaptive banner is
        // 336 dp wide and at most 280 dp tall.
        Integer widthPixels = outMetrics.widthPixels;
        Integer horizontalMargin = 24;
        Integer heightDp;

        int width = AppUtils.pixelsToDp(widthPixels) - horizontalMargin;
        heightDp = 280;
        AdSize adSize = AdSize.getInlineAdaptiveBannerAdSize(width, heightDp);
        mExitAdView.setAdSize(adSize);
        AdRequest adRequest = AdRequestFactory.create();
        mExitAdView.loadAd(adRequest);
    }
    //endregion

    //region Refresh UI

    private void requestManualRefresh() {
        // The only path that broadcasts NOTIFIC_REFRESH_MANUAL: it is used by the refresh icon,
        // the menu item and the delayed check in onResume.
        requestRefresh(true);
    }

    //endregion

    //region notifications

    private void registerRefreshReceiver(){
        //Register only once
        if(notificationsRegistered){
            return;
        }

        // The two actions are checked independently. STOP clears the automatic flag and the
        // spinner. START marks the automatic refresh and calls requestRefresh(false), which spins
        // the icon without broadcasting a manual refresh back out.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.e("Main", "Received broadcast:" +  intent.getAction());
                if(intent.getAction().equals(MainActivity.NOTIFIC_STOP_REFRESH)){
                    firstAutomaticRefreshIsOn = false;
                    resetRefreshState();
                }
                if(intent.getAction().equals(MainActivity.NOTIFIC_START_REFRESH_AUTO)){
                    firstAutomaticRefreshIsOn = true;
                    requestRefresh(false);
                }
            }

        };

        IntentFilter theFilter = new IntentFilter();
        theFilter.addAction(NOTIFIC_STOP_REFRESH);
        theFilter.addAction(NOTIFIC_START_REFRESH_AUTO);

        // Paired with unregisterRefreshReceiver in onPause. onResume registers again, and the
        // notificationsRegistered flag makes repeated calls no-ops.
        ContextCompat.registerReceiver(this, broadcastReceiver, theFilter, ContextCompat.RECEIVER_EXPORTED);
        notificationsRegistered = true;
    }

    /**
     * Maps a section to its title string. Sections without a case keep the previous mTitle, which
     * is then reapplied to the toolbar.
     */
    private void updateToolbarTitle(SectionState.Section section){
        switch (section){
            case FragmentNews:
                mTitle = getString(R.string.news_title);
                break;
            case FragmentMatches:
                mTitle = getString(R.string.matches_title);
                break;
            case FragmentArtillery:
                mTitle = getString(R.string.artillery_title);
                break;
            case FragmentHistory:
                mTitle = getString(R.string.history_title);
                break;
            case FragmentClassification:
                mTitle = getString(R.string.classification_title);
                break;
            case FragmentSettings:
                mTitle = getString(R.string.settings_title);
                break;
        }

        mToolbar.setTitle(mTitle);
    }

    /**
     * No-op until onCreateOptionsMenu has attached the ImageView action view. The rotation repeats
     * forever until stopRefreshAnimation clears it.
     */
    private void startRefreshAnimation(){
        if(refreshItem != null && refreshItem.getActionView() != null){
            final ImageView iv = (ImageView) refreshItem.getActionView();
            Animation a = AnimationUtils.loadAnimation(this, R.anim.rotate_refresh);
            a.setRepeatCount(Animation.INFINITE);
            iv.startAnimation(a);
        }
    }

    /**
     * isRefreshing is cleared only by resetRefreshState, which runs on a STOP broadcast, in
     * onPause and in onCreateOptionsMenu. Until one of those happens, every further request,
     * manual or automatic, returns here without effect.
     */
    private void requestRefresh(Boolean manuallyRequested){
        //Avoid requesting if already refreshing
        if(isRefreshing){
            return;
        }

        isRefreshing = true;
        //Mostra animação de progresso
        startRefreshAnimation();
        //So notifica quando for solicitação manual
        if(manuallyRequested){
            Intent intent = new Intent();
            intent.setAction(MainActivity.NOTIFIC_REFRESH_MANUAL);
            sendBroadcast(intent);
        }
    }

    private void stopRefreshAnimation(){
        if(refreshItem != null && refreshItem.getActionView() != null){
            refreshItem.getActionView().clearAnimation();
        }
    }

    private void resetRefreshState(){
        isRefreshing = false;
        stopRefreshAnimation();
    }

    /**
     * Routes a push intent with a fixed priority: match keys with a positive round, then a news
     * url, then an external url. If the match keys and round are present and valid but findGame
     * returns null, neither url branch is tried and UNKNOWN is returned.
     */
    private PushIntentType handlePushIntent(Intent intent){
        if(intent != null){
            String url = getIntentExtra(intent, PUSH_NEWS_URL_KEY);
            String externalUrl = getIntentExtra(intent, PUSH_EXTERNAL_URL_KEY);
            String team1Key = getIntentExtra(intent, PUSH_TEAM1KEY_KEY);
            String team2Key = getIntentExtra(intent, PUSH_TEAM2KEY_KEY);
            String roundStr = getIntentExtra(intent, PUSH_ROUND_KEY);
            String typeStr = getIntentExtra(intent, PUSH_TYPE_KEY);

            // A missing, non-numeric or non-positive round leaves roundNum at or below 0. For
            // example, round "abc" gives -1, so the whole match condition fails and the url
            // branches run instead; round "7" with both team keys looks up the game.
            int roundNum = -1;
            if(roundStr != null){
                try {
                    roundNum = Integer.parseInt(roundStr);
                }
                catch(Exception ex){
                    roundNum = -1;
                }
            }

            if(team1Key != null && team2Key != null && roundStr != null && roundNum > 0){
                //Find game in Data Manager
                FTGame game = FTDataManager.getInstance(this).findGame(roundNum, team1Key, team2Key);
                if(game != null){
                    //Convert to JSON
                    String gameJSON = new Gson().toJson(game);
                    //Open GameDetailsActivity
                    Intent myIntent = new Intent(this, GameDetailsActivity.class);
                    myIntent.putExtra("GAME_DETAILS_EXTRA", gameJSON);
                    if(typeStr != null){
                        myIntent.putExtra(PUSH_TYPE_KEY, typeStr);
                    }
                    startActivity(myIntent);

                    return PushIntentType.PUSH_INTENT_TYPE_MATCH;
                }
            }
            else{
                //If has URL open news
                if(url != null){
                    // The url is opened through CustomTabsHelper, tagged with the push origin
                    // constant from FTDataManager.
                    CustomTabsHelper.openUrlString(this, url, FTDataManager.NEWS_ORIGIN_PUSH);
                    return PushIntentType.PUSH_INTENT_TYPE_NEWS;

                }
                else{
                    //If externalUrlExists, load on default browser
                    if(externalUrl != null && !externalUrl.isEmpty()){
                        // The return in finally makes the result EXTERNAL_URL whether the browser
                        // opened or startActivity threw. In the throwing case the no-browser
                        // message is shown first.
                        try{
                            Uri urlToOpen = Uri.parse(externalUrl);
                            if(urlToOpen != null){
                                Intent intentToOpenUrl = new Intent(Intent.ACTION_VIEW, Uri.parse(externalUrl));
                                startActivity(intentToOpenUrl);
                            }
                        }
                        catch(Exception ex){
                            AppUtils.showMessage(this, getString(R.string.external_intent_no_browser_found));
                        }
                        finally {
                            return PushIntentType.PUSH_INTENT_TYPE_EXTERNAL_URL;

                        }
                    }

                }
            }
        }

        return PushIntentType.PUSH_INTENT_TYPE_UNKNOWN;
    }

    /**
     * The flag is cleared even when no receiver was ever created, so the next
     * registerRefreshReceiver call builds a fresh one.
     */
    private void unregisterRefreshReceiver(){
        if(broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        notificationsRegistered = false;
    }

    /**
     * Runs on every resume, so all notifications this app has posted are removed once the screen
     * is in front.
     */
    private void cancelAllNotifications(){
        NotificationManager nMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nMgr.cancelAll();
    }

    //endregion Notifications

    private void setupBannerAd(){
        // The container is hidden when ads are off for the user or no network is available. A
        // later resume retries this only while mAdView is null or ads are excluded.
        if(AdsAvailability.isPremium() || AdsAvailability.isAdsDisabled()){
            hideBannerContainer();
        }
        else {
            Boolean networkAvailable = AppUtils.isNetworkAvailable(this);
            if(networkAvailable){
                showBannerAd();
            }
            else{
                hideBannerContainer();
            }
        }
    }

    /**
     * Only premium status is checked here, unlike setupBannerAd, which also checks isAdsDisabled.
     */
    private void setupExitAdIfNeeded(){
        if(!AdsAvailability.isPremium()){
            setupExitAdView();
        }
    }

    /**
     * The refresh item is hidden in Settings and History and shown in every other section.
     * onPrepareOptionsMenu applies the result.
     */
    private Boolean shouldShowRefreshItem(){
        SectionState.Section section = SectionState.getCurrent();
        if(section == SectionState.Section.FragmentSettings || section == SectionState.Section.FragmentHistory){
            return false;
        }
        return true;
    }

    /**
     * Builds a stable key for de-duplicating pushes, using the same priority as handlePushIntent:
     * match, then url, then externalUrl. For example, round "7", team1Key "A", team2Key "B" and
     * type "GOAL" give "7-A-B-GOAL", with "-extraInfo" appended when present. The round is not
     * parsed here, so "abc" still forms an identifier. With none of these keys the result is null.
     */
    private String buildIntentIdentifier(Intent intent){
        if(intent != null){
            String externalIdentifier = null;

            String url = getIntentExtra(intent, PUSH_NEWS_URL_KEY);
            String externalUrl = getIntentExtra(intent, PUSH_EXTERNAL_URL_KEY);
            String team1Key = getIntentExtra(intent, PUSH_TEAM1KEY_KEY);
            String team2Key = getIntentExtra(intent, PUSH_TEAM2KEY_KEY);
            String round = getIntentExtra(intent, PUSH_ROUND_KEY);
            String type = getIntentExtra(intent, PUSH_TYPE_KEY);
            String extraInfo = getIntentExtra(intent, PUSH_EXTRA_INFO_KEY);
            if(team1Key != null && team2Key != null && round != null) {
                //Monta identificador da partida
                externalIdentifier = round + "-" + team1Key + "-" + team2Key;
                if(type != null){
                    externalIdentifier += "-" + type;
                }
                if(extraInfo != null){
                    externalIdentifier += "-" + extraInfo;
                }
            }
            else if(url != null) {
                externalIdentifier = url;
            }
            else if(externalUrl != null){
                externalIdentifier = externalUrl;
            }
            
            return externalIdentifier;
        }
        else{
            return null;
        }
    }

    /**
     * Empty strings count as absent. This is why every caller can test for null alone.
     */
    private String getIntentExtra(Intent intent, String key){
        if(intent != null){
            String extra = intent.getStringExtra(key);
            if(extra != null && extra.length() > 0){
                return extra;
            }
        }
        return null;
    }

    //region Wireup and Init Interface

    private void hideBannerContainer(){
        // The container is looked up again on each call and skipped if the layout has none.
        mAdContainerView = findViewById(R.id.ad_view_container);
        if(mAdContainerView != null){
            mAdContainerView.setVisibility(View.GONE);
        }
    }

    private void showBannerAd() {

        mAdContainerView = findViewById(R.id.ad_view_container);
        if (mAdContainerView != null) {
            // The AdView is created and added to the container once. Later calls reuse it, make it
            // visible again and load a new request with the size from AppUtils.getAdSize.
            if (mAdView == null) {
                mAdView = new AdView(this);
                mAdView.setAdUnitId(getString(R.string.admob_ad_banner));
                mAdContainerView.addView(mAdView);
                mAdView.setAdListener(adListener);
            }

            mAdView.setVisibility(View.VISIBLE);

            AdRequest adRequest = AdRequestFactory.create();

            AdSize adSize = AppUtils.getAdSize(this);
            mAdView.setAdSize(adSize);
            mAdView.loadAd(adRequest);
        }
    }

    /**
     * Like the other show methods: a new fragment instance replaces the container content without
     * a back stack entry, so back navigation is handled by onBackPressed. The toolbar title is set
     * before the commit.
     */
    public void showArtilleryFragment(){
        ArtilleryFragment artilleryFragment = new ArtilleryFragment();
        updateToolbarTitle(SectionState.Section.FragmentArtillery);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, artilleryFragment).commit();
    }

    public void showClassificationFragment(){
        ClassificationFragment classificationFragment = new ClassificationFragment();
        updateToolbarTitle(SectionState.Section.FragmentClassification);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, classificationFragment).commit();
    }

    /**
     * Dispatches on SectionState rather than on an argument, so the caller must set the section
     * first. showAd affects only the news and matches sections, the two that call
     * requestAdForFragmentSwitch.
     */
    public void showFragmentForSection(Boolean showAd){
        SectionState.Section current = SectionState.getCurrent();
        if(current == SectionState.Section.FragmentNews){
            showNewsFragment(showAd);
        }
        else if(current == SectionState.Section.FragmentClassification){
            showClassificationFragment();
        }
        else if(current == SectionState.Section.FragmentMatches){
            showMatchesFragment(showAd);
        }
        else if(current == SectionState.Section.FragmentSettings) {
            showSettingsFragment();
        }
        else if(current == SectionState.Section.FragmentArtillery) {
            showArtilleryFragment();
        }
        else if(current == SectionState.Section.FragmentHistory){
            showHistoryFragment();
        }
    }

    public void showMatchesFragment(Boolean showAd){
        BaseFragment matchesFragment = new GamesFragment();
        updateToolbarTitle(SectionState.Section.FragmentMatches);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, matchesFragment.asFragment()).commit();

        requestAdForFragmentSwitch(showAd);
    }

    public void showHistoryFragment(){
        HistoryFragment historyFragment = new HistoryFragment();
        updateToolbarTitle(SectionState.Section.FragmentHistory);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, historyFragment).commit();
    }

    public void showNewsFragment(Boolean showAd){
        NewsListFragment newsFragment =  new NewsListFragment();
        // Show the section number in the Args
        Bundle args = new Bundle();
        // The news fragment always receives section number 1 in its arguments.
        args.putInt("ARGS_SECTION_NUMBER", 1);
        newsFragment.setArguments(args);

        updateToolbarTitle(SectionState.Section.FragmentNews);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, newsFragment.asFragment()).commit();

        requestAdForFragmentSwitch(showAd);
    }

    public void showSettingsFragment(){
        SettingsFragment settingsFragment = new SettingsFragment();
        updateToolbarTitle(SectionState.Section.FragmentSettings);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, settingsFragment).commit();
    }

    /**
     * When showAd is false, AdManager.cancel runs before the request. The switch-fragment request
     * itself is made in both cases.
     */
    public void requestAdForFragmentSwitch(Boolean showAd){
        if(!showAd){
            AdManager.getInstance().cancel();
        }
        AdManager.getInstance().requestAd(AdManager.AdRequesterType.AD_REQUESTER_TYPE_SWITCH_FRAGMENTS);
    }

    /**
     * Note the inversion: hideAd true becomes showAd false.
     */
    public void navigateTo(SectionState.Section section, Boolean hideAd){
        SectionState.setCurrent(section);
        showFragmentForSection(!hideAd);
    }

    /**
     * Back first closes an open drawer, then returns any other section to matches without an ad.
     * Only on matches does it show the exit sheet to non-premium users or finish normally for
     * premium users.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
        else if(SectionState.getCurrent() != SectionState.Section.FragmentMatches){
            stopRefreshAnimation();
            navigateTo(SectionState.Section.FragmentMatches, true);
            invalidateOptionsMenu();
        }
        else{
            if(!AdsAvailability.isPremium()){
                if(bottomSheetDialogFragment != null){
                    bottomSheetDialogFragment.dismiss();
                }
                bottomSheetDialogFragment = new ExitDialogFragment();
                // The sheet receives the shared exit banner prepared by setupExitAdView in
                // onResume; mExitAdView is null until that has run.
                bottomSheetDialogFragment.setActivityAndAdView(this, mExitAdView);
                bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
            }
            else{
                // General behaviour of back button press
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Static reference to the live activity, cleared again in onDestroy.
        LibProApplication.currentMainActivity = this;

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Precisa configurar o mDrawerLayout manualmente
        mTitle = getTitle();

        RemoteConfigUtils.initRemoteConfig();

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.setScrimColor(getResources().getColor(R.color.TransparentBlack99));
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, mDrawerLayout, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // With the built-in indicator disabled, the toggle no longer opens the drawer on its own.
        // The custom icon's click listener below does the opening and closing.
        toggle.setDrawerIndicatorEnabled(false);
        toggle.setHomeAsUpIndicator(R.drawable.drawer_menu_icon);

        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerLayout.isDrawerVisible(GravityCompat.START)) {
                    // Close drawer when menu icon clicked
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    mDrawerLayout.openDrawer(GravityCompat.START);
                }
            }
        });

        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setDrawerListener(toggle);
        toggle.syncState();

        mNavigationView = (NavigationView) findViewById(R.id.nav_view);

        //Trata PUSH
        String intentIdentifier = buildIntentIdentifier(getIntent());
        // The same identifier as the last stored one means this push was already handled, for
        // example when the activity is recreated with the same launch intent. In that case the app
        // just opens matches instead of routing it again.
        if(intentIdentifier != null && !intentIdentifier.isEmpty()){
            String lastOpenedIntentId = PreferenceUtils.getPreferences(this).getString(LAST_OPENED_INTENT_IDENTIFIER, null);
            if (lastOpenedIntentId != null && lastOpenedIntentId.equals(intentIdentifier)) {
                mNavigationView.setCheckedItem(R.id.menuitem_games);
                mNavigationView.setNavigationItemSelectedListener(this);

                //Já estava aberto e tratado, portanto não reiniciará activity
                loadDataInBackground();
                registerRefreshReceiver();
                navigateTo(SectionState.Section.FragmentMatches, false);
            }
            else {
                mNavigationView.setCheckedItem(R.id.menuitem_news);
                mNavigationView.setNavigationItemSelectedListener(this);


                //loadData is asynchronous, but must be performed first
                loadDataInBackground();
                registerRefreshReceiver();
                PushIntentType pushIntentType = handlePushIntent(getIntent());
                // The identifier is stored whatever handlePushIntent returned, so an unmatched or
                // failed push is also not retried on the next launch with the same extras.
                PreferenceUtils.putString(this, LAST_OPENED_INTENT_IDENTIFIER, intentIdentifier);
                if(pushIntentType == PushIntentType.PUSH_INTENT_TYPE_NEWS){
                    navigateTo(SectionState.Section.FragmentNews, false);
                }
                else{
                    navigateTo(SectionState.Section.FragmentMatches, false);
                }
            }
        }
        else{
            mNavigationView.setCheckedItem(R.id.menuitem_games);
            mNavigationView.setNavigationItemSelectedListener(this);

            loadDataInBackground();
            registerRefreshReceiver();
            navigateTo(SectionState.Section.FragmentMatches, false);
        }

        // Only on API levels from VANILLA_ICE_CREAM up, the drawer's navigation view is padded by
        // the status bar inset. The insets are returned unconsumed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            ViewCompat.setOnApplyWindowInsetsListener(mNavigationView, (v, insets) -> {
                Insets sysInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                // Define padding-top igual à altura do status bar
                v.setPadding(0, sysInsets.top, 0, 0);
                return insets;
            });
        }

        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.genericteam)
                .showImageOnFail(R.drawable.genericteam)
                .showStubImage(R.drawable.genericteam)
                .cacheOnDisc()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Rebuilding the menu replaces the refresh action view with a fresh ImageView, so the old
     * spinner state is reset first. The item is added in code rather than inflated, and tapping
     * its image starts a manual refresh.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.e("MainActivity", "Menu onCreateOptionsMenu!!!");
        resetRefreshState();

        menu.clear();
        menu.add(Menu.NONE, R.id.action_refresh, Menu.NONE, getString(R.string.item_actionbar_refresh));

        refreshItem = menu.findItem(R.id.action_refresh);
        LayoutInflater inflater = (LayoutInflater) getSystemService( LAYOUT_INFLATER_SERVICE );
        ImageView iv = (ImageView) inflater.inflate( R.layout.image_refresh, null);

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestManualRefresh();
            }
        });

        refreshItem.setActionView(iv);

        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Both banners are released here. The static activity reference is cleared before the
        // superclass teardown.
        if (mAdView != null) {
            mAdView.destroy();
        }
        if (mExitAdView != null) {
            mExitAdView.destroy();
        }

        LibProApplication.currentMainActivity = null;
        super.onDestroy();
    }

    //Called when the user selects a navigation drawer item:
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        Log.e("MainActivity", "onNavigationItemSelected!!!");
        Boolean dismissDrawer = true;
        int itemId = menuItem.getItemId();

        if (itemId == R.id.menuitem_games) {
            SectionState.setCurrent(SectionState.Section.FragmentMatches);
            showFragmentForSection(false);

        }
        else if (itemId == R.id.menuitem_classification) {
            SectionState.setCurrent(SectionState.Section.FragmentClassification);
            showFragmentForSection(false);
        }
        else if (itemId == R.id.menuitem_artillery) {
            SectionState.setCurrent(SectionState.Section.FragmentArtillery);
            showFragmentForSection(false);
        } else if (itemId == R.id.menuitem_history) {
            SectionState.setCurrent(SectionState.Section.FragmentHistory);
            showFragmentForSection(false);
        }
        else if (itemId == R.id.menuitem_news) {
            SectionState.setCurrent(SectionState.Section.FragmentNews);
            showFragmentForSection(false);
        }
        else if (itemId == R.id.menuitem_settings) {
            SectionState.setCurrent(SectionState.Section.FragmentSettings);
            showFragmentForSection(false);

        } else if(itemId == R.id.menuitem_rate) {
            AppUtils.openRatePage(this);
            dismissDrawer = false;
        }
        else if(itemId == R.id.menuitem_libertadores) {
            AppUtils.openAppPage(this, getString(R.string.brpro_package));
            dismissDrawer = false;
        }

        if(dismissDrawer) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }

        invalidateOptionsMenu();
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Unlike onCreate, a push arriving here is routed without the identifier check and without
        // storing the identifier.
        handlePushIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The refreshItem reference is kept in sync so that startRefreshAnimation animates this
        // item's action view.
        if(item.getItemId() == R.id.action_refresh){
            refreshItem = item;
            requestManualRefresh();
            return true;
        }
        else {
            return super.onOptionsItemSelected(item);
        }
    }

    //region Activity Life Cycle

    @Override
    protected void onPause() {
        // Clears the refresh state, drops the receiver, pauses both banners and closes the exit
        // sheet, so no broadcast or sheet outlives the visible activity.
        isPaused = true;
        resetRefreshState();
        unregisterRefreshReceiver();
        if (mAdView != null) {
            mAdView.pause();
        }
        if (mExitAdView != null) {
            mExitAdView.pause();
        }
        if(bottomSheetDialogFragment != null){
            bottomSheetDialogFragment.dismiss();
        }
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Log.e("MainActivity", "Menu onPrepare!!!");

        MenuItem menuItem = menu.findItem(R.id.action_refresh);
        if(menuItem != null){
            refreshItem = menuItem;
            refreshItem.setIcon(R.drawable.icon_refresh);
            refreshItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            Boolean shouldShowRefresh = shouldShowRefreshItem();
            refreshItem.setVisible(shouldShowRefresh);
        }

        if(firstAutomaticRefreshIsOn) {
            startRefreshAnimation();
        }

        return true;
    }

    @Override
    protected void onResume() {
        isPaused = false;
        registerRefreshReceiver();
        cancelAllNotifications();
        super.onResume();

        // An existing banner is resumed only while ads remain allowed. Otherwise setupBannerAd
        // decides again; for example, a user who became premium gets the container hidden.
        if (mAdView != null && !AdsAvailability.isPremium() && !AdsAvailability.isAdsDisabled()) {
            mAdView.resume();
        }
        else{
            setupBannerAd();
        }

        // The exit banner follows the same pattern, but setupExitAdIfNeeded checks only premium
        // status.
        if(mExitAdView != null && !AdsAvailability.isPremium() && !AdsAvailability.isAdsDisabled()){
            mExitAdView.resume();
        }
        else{
            setupExitAdIfNeeded();
        }

        //Tenta disparar refresh
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!isPaused && FTDataManager.getInstance(MainActivity.this).canUpdateData()){
                    requestManualRefresh();
                }
            }
        }, 250);

    }

    //endregion


    public void dismissProgressDialog(){
        // Cancels the blocking dialog if DataLoadTask created one; otherwise it does nothing.
        if(mProgressDialog != null){
            mProgressDialog.cancel();
        }
    }

    /**
     * Loads data in an asynchronous manner showing a progress dialog
     * while the local data is empty.
     */
    public void loadDataInBackground() {
        // A new task instance is made on each call. onCreate calls this once on each of its three
        // paths.
        new DataLoadTask(this).execute();
    }

    /**
     * onPreExecute shows a non-cancelable, indeterminate dialog only when local data is empty. The
     * background step fills the data from the bundled default file only when it is still empty.
     * The post-execute step dismisses the dialog. loadInBackground and onLoadFinished are plain
     * helpers that the AsyncTask overrides call.
     */
    private class DataLoadTask extends AsyncTask<Void, Void, Void> {

        private MainActivity activity;

        public DataLoadTask(MainActivity activity){
            this.activity = activity;
        }

        protected Void loadInBackground(Void... args) {
            if(FTDataManager.getInstance(this.activity).isDataEmpty()){
                FTDataManager.getInstance(this.activity).retrieveAllDefaultDataFromLocalFile();
            }
            return null;
        }

        protected void onLoadFinished(Void result) {
            activity.dismissProgressDialog();
        }

        @Override
        protected void onPreExecute() {
            // The dialog is stored in the activity's mProgressDialog so that dismissProgressDialog
            // can reach it from onLoadFinished.
            if(FTDataManager.getInstance(this.activity).isDataEmpty()) {
                mProgressDialog = ProgressDialog.show(MainActivity.this, getString(R.string.main_activity_dialog_title), getString(R.string.main_activity_dialog_msg), true, false);
            }
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return loadInBackground(voids);
        }

        @Override
        protected void onPostExecute(Void result) {
            onLoadFinished(result);
        }
    }

    //endregion
}
