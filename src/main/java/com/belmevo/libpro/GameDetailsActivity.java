/*
 * Shows the details of one match: a header with team names, logos, score, penalties, date and
 * place, above a swipeable set of tabs filled from a full-game record. onCreate reads the match
 * from an intent extra as JSON, binds the header and first shows the persisted full game. A
 * refresh then runs in two steps: the app-wide data update is handled in finishedTask, which
 * refreshes the header and the compare tab and then asks for the full game, whose result reaches
 * finishedRetrievingGame and the tabs. The isRefreshingData flag keeps one such chain in flight at
 * a time, and banner ads are shown only on tablets for users who still see ads.
 */
package com.belmevo.libpro;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.belmevo.libpro.adapters.GameDetailPagerAdapter;
import com.belmevo.libpro.ads.AdManager;
import com.belmevo.libpro.controls.PagerSlidingTabStrip;
import com.belmevo.libpro.data.FTDataManager;
import com.belmevo.libpro.data.FTFullApplicationData;
import com.belmevo.libpro.data.FTGame;
import com.belmevo.libpro.data.fullgame.FTFullGameManager;
import com.belmevo.libpro.data.fullgame.v2.FTFullGameV2;
import com.belmevo.libpro.utils.AppUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

import g.AdRequestFactory;
import g.AdsAvailability;

/**
 * Receives both steps of the refresh chain through the two callback interfaces, passing itself as
 * the listener for each.
 */
public class GameDetailsActivity extends AppCompatActivity implements FTDataManager.BackgroundFullAppDataCallback, FTFullGameManager.BackgroundFullGameRetrieveCallback {

    /**
     * Intent extra key holding the match as JSON; onCreate finishes the screen when it is missing
     * or can't be parsed.
     */
    public static final String GAME_DETAILS_EXTRA = "GAME_DETAILS_EXTRA";
    private static final String TUTORIAL_SWIPE_SHOWED = "TUTORIAL_SWIPE_SHOWED";

    private static final String WARNING_EXITING_APP_BEST_MOMENTS = "WARNING_EXITING_APP_BEST_MOMENTS";

    /**
     * The match in the header; it is swapped for the fresher copy with the same keys and round
     * whenever app data is updated.
     */
    private FTGame currentGame;

    private Typeface lightTypeface;

    // Typeface used in labels
    private Typeface regularTypeface;

    private Typeface boldTypeface;
    /**
     * Logo loading options built in onCreate; they show the generic team image while loading, for
     * an empty URI and on failure.
     */
    private DisplayImageOptions options;
    /**
     * The adapter exposes the tab fragments as fields, each of which may be null, so every use
     * checks it first.
     */
    private GameDetailPagerAdapter fragmentsAdapter;
    private ViewPager mViewPager;

    private FrameLayout mAdContainerView;
    private AdView mAdView;

    private ImageView team1Flag;
    private ImageView team2Flag;

    private TextView team1Name;
    private TextView team2Name;

    private TextView team1Goals;
    private TextView team2Goals;
    private TextView penalties;

    private TextView gamedate;
    private ShimmerTextView gameStateShimmerTextView;

    private Drawable gameStatusTextFinalizedDrawable;
    private Drawable gameStatusTextInProgressDrawable;

    private Shimmer gameStateShimmer;
    private int normalGameStateTextColor;

    private int finalizedGameStateTextColor;

    private MenuItem refreshItem;
    private MenuItem shareItem;

    /**
     * Latest full-game record: the persisted one from onCreate, then each result of a refresh.
     */
    private FTFullGameV2 currentFullGame;

    private View topLayout;

    /**
     * Arbitrary ids for menu items added in code; onOptionsItemSelected switches on the refresh
     * id.
     */
    private final int refreshOptionsMenuId = 871987317;
    private final int shareOptionsMenuId = 271221356;

    /**
     * Set by refreshData and cleared only in finishedRetrievingGame, so a second refresh is
     * ignored until the whole two-step chain ends.
     */
    private Boolean isRefreshingData = false;

    /**
     * Premium users and users with ads disabled never get a banner; of the others, only tablets
     * do, and phones get the container hidden.
     */
    private void updateAdVisibility() {
        if (AdsAvailability.isPremium() || AdsAvailability.isAdsDisabled()) {
            hideAdContainer();
            return;
        }

        if (AppUtils.isTablet(this)) {
            showBannerAd();
        } else {
            hideAdContainer();
        }
    }

    /**
     * Also stores the container in mAdContainerView, so that field may hold the container even
     * when no banner exists.
     */
    private void hideAdContainer() {
        FrameLayout adContainer = findViewById(R.id.ad_view_container);
        mAdContainerView = adContainer;
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Must run after setContentView and after currentGame is set, since it finishes by drawing the
     * header.
     */
    private void bindViews() {
        team1Flag = (ImageView) findViewById(R.id.team1image);
        team2Flag = (ImageView) findViewById(R.id.team2image);

        team1Name = (TextView) findViewById(R.id.team1title);
        team2Name = (TextView) findViewById(R.id.team2title);

        team1Goals = (TextView) findViewById(R.id.team1goals);
        team2Goals = (TextView) findViewById(R.id.team2goals);
        penalties = (TextView) findViewById(R.id.penaltisText);

        gamedate = (TextView) findViewById(R.id.gamedate);

        topLayout = findViewById(R.id.toplayout);

        bindGameHeader();
    }

    /**
     * The AdView is made and added to the container only once and reused later; the size is set
     * and a fresh request loaded on each call.
     */
    private void showBannerAd() {
        if ((mAdContainerView = (FrameLayout) findViewById(R.id.ad_view_container)) != null) {
            if (mAdView == null) {
                mAdView = new AdView(this);
                mAdView.setAdUnitId(getString(R.string.admob_ad_banner_gamedetails));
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
     * Finds the match by team keys and round, not by identity, because the updated list holds new
     * objects; with no match the old copy stays and is just redrawn. The compare tab is refreshed
     * for any non-null data, even an empty game list.
     */
    private void applyUpdatedData(FTFullApplicationData fullApplicationData) {
        if (fullApplicationData != null) {
            if (fullApplicationData.gamesArray != null && fullApplicationData.gamesArray.size() > 0) {
                for (FTGame game : fullApplicationData.gamesArray) {
                    if (game.team1Key.equals(currentGame.team1Key) && game.team2Key.equals(currentGame.team2Key) && game.round == currentGame.round) {
                        currentGame = game;
                        break;
                    }
                }
                bindGameHeader();
            }

            if (fragmentsAdapter != null && fragmentsAdapter.fragmentCompare != null) {
                fragmentsAdapter.fragmentCompare.updateCompareList();
            }
        }
    }

    /**
     * Safe to call again with new data, since every view is reset or overwritten.
     */
    private void bindGameHeader() {
        if (currentGame != null) {
            // An empty or null display name falls back to the HTML name field.
            String team1NameToUse = currentGame.team1.name != null && !currentGame.team1.name.isEmpty() ? currentGame.team1.name : currentGame.team1HtmlName;
            String team2NameToUse = currentGame.team2.name != null && !currentGame.team2.name.isEmpty() ? currentGame.team2.name : currentGame.team2HtmlName;

            team1Name.setText(team1NameToUse);
            team2Name.setText(team2NameToUse);

            // A negative score leaves the goals text as it was, so a match without a score keeps
            // whatever text the view already had.
            if (currentGame.pointsTeam1 >= 0) {
                team1Goals.setText(currentGame.pointsTeam1 + "");
            }

            if (currentGame.pointsTeam2 >= 0) {
                team2Goals.setText(currentGame.pointsTeam2 + "");
            }

            // Either side having a non-negative count shows the bracket, e.g. 4 and 3 give "[4 x
            // 3]"; only when both are negative is it hidden.
            if (currentGame.penaltisTeam1 >= 0 || currentGame.penaltisTeam2 >= 0) {
                penalties.setText("[" + currentGame.penaltisTeam1 + " x " + currentGame.penaltisTeam2 + "]");
                penalties.setVisibility(View.VISIBLE);
            } else {
                penalties.setVisibility(View.GONE);
            }

            // A place of "-" counts as unknown, like null or empty.
            String placeNameToUse = currentGame.placeName != null && !currentGame.placeName.isEmpty() && !currentGame.placeName.equals("-") ? currentGame.placeName : LibProApplication.appContext.getString(R.string.unknown_place);
            // The regex removes a slash followed by four digits, so a dd/MM/yyyy date is shown as
            // dd/MM.
            String dateNameToUse = currentGame != null && currentGame.date != null && currentGame.date.length() > 0 ? currentGame.date.replaceAll("/\\d{4}", "") : currentGame.date;

            dateNameToUse = dateNameToUse + " | " + placeNameToUse;

            gamedate.setText(dateNameToUse);
            team1Name.setTypeface(lightTypeface);
            team2Name.setTypeface(lightTypeface);
            team1Goals.setTypeface(lightTypeface);
            team2Goals.setTypeface(lightTypeface);
            gamedate.setTypeface(lightTypeface);

            // Flags are reset to the generic image first, so a team with no key shows the generic
            // logo rather than an older one.
            team1Flag.setImageResource(R.drawable.genericteam);
            team2Flag.setImageResource(R.drawable.genericteam);

            if (currentGame.team1Key != null && !currentGame.team1Key.isEmpty()) {
                ImageLoader.getInstance().displayImage(FTDataManager.getTeamLogoUrlFromTeamKey(currentGame.team1Key, false), team1Flag, options);
            }

            if (currentGame.team2Key != null && !currentGame.team2Key.isEmpty()) {
                ImageLoader.getInstance().displayImage(FTDataManager.getTeamLogoUrlFromTeamKey(currentGame.team2Key, false), team2Flag, options);
            }

            currentGame.getGameStateAsString();
        }
    }

    /**
     * Does nothing until onCreateOptionsMenu has created refreshItem; otherwise it swaps the icon
     * for an endlessly rotating image.
     */
    private void showRefreshAnimation() {
        if (refreshItem != null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ImageView iv = (ImageView) inflater.inflate(R.layout.image_refresh, null);

            Animation rotation = AnimationUtils.loadAnimation(this, R.anim.rotate_refresh);
            rotation.setRepeatCount(Animation.INFINITE);
            iv.startAnimation(rotation);

            refreshItem.setActionView(iv);
        }
    }

    /**
     * The animation is cleared before the view is detached, which brings back the plain refresh
     * icon.
     */
    private void hideRefreshAnimation() {
        if (refreshItem != null) {
            if (refreshItem.getActionView() != null) {
                refreshItem.getActionView().clearAnimation();
            }
            refreshItem.setActionView(null);
        }
    }

    /**
     * Last step of the refresh chain: the flag is cleared and the fragments get the result
     * whatever the succeed value is.
     */
    @Override
    public void finishedRetrievingGame(FTFullGameV2 fullGame, Boolean succeed) {
        isRefreshingData = false;

        currentFullGame = fullGame;

        updateFragments(fullGame);

        hideRefreshAnimation();
    }

    /**
     * First step done: the header and compare tab are updated before the full game for the
     * possibly replaced currentGame is requested with this activity as callback.
     */
    @Override
    public void finishedTask(FTFullApplicationData fullApplicationData, Boolean succeed) {
        applyUpdatedData(fullApplicationData);

        FTFullGameManager.getInstance(this).updateFullGame(this, currentGame.round, currentGame.team1Key, currentGame.team2Key, this);
    }

    /**
     * Called from the menu, from onCreateOptionsMenu and half a second after each resume; the flag
     * turns calls made during a running refresh into no-ops.
     */
    public void refreshData() {
        if (!isRefreshingData) {
            isRefreshingData = true;
            showRefreshAnimation();
            FTDataManager.getInstance(this).updateDataArrayForCurrentSerie(this, this);
        }
    }

    /**
     * Called by the narration tab when a new goal heads the narration: the score changed.
     */
    public void onGoalScored() {
        // A goal that arrives while a refresh is running is dropped by the flag in refreshData.
        refreshData();
    }

    /**
     * Last selected page, starting at -1, so the listener can tell when the narration tab is left.
     */
    private int previousFragmentPage = -1;

    @Override
    public void onBackPressed() {
        // AdManager is told of the way back before the activity closes.
        AdManager.getInstance().onNavigateBack();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game_details);

        // regularTypeface loads a condensed bold font; it is used for the tab strip.
        lightTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(), "RobotoCondensed-Bold.ttf");
        boldTypeface = Typeface.createFromAsset(getAssets(), "Roboto-Bold.ttf");

        normalGameStateTextColor = Color.parseColor("#06a105");
        finalizedGameStateTextColor = Color.parseColor("#4a4a4a");


        gameStatusTextFinalizedDrawable = LibProApplication.appContext.getResources().getDrawable(R.drawable.textview_bg_finalized);
        gameStatusTextInProgressDrawable = LibProApplication.appContext.getResources().getDrawable(R.drawable.textview_bg_inprogress);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle("");
        toolbar.setSubtitle("");
        toolbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.toolbar_background_translucent));

        Intent originIntent = getIntent();
        String jsonDetail = originIntent.getStringExtra(GAME_DETAILS_EXTRA);
        String typeToDisplay = originIntent.getStringExtra("type");

        try {
            // Any parse exception lands in the catch below and finishes the screen.
            currentGame = new Gson().fromJson(jsonDetail, FTGame.class);
            // Gson returns null for null or empty JSON, so a missing extra ends the screen here, and
            // onCreate stops below, as it does when the JSON can't be read.
            if (currentGame == null) {
                finish();
            } else {
                // Three analytics events are sent when a tracker exists: one per team key and one
                // for the pair joined by "-".
                if (LibProApplication.tracker != null) {
                    LibProApplication.tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("GAME_DETAIL")
                            .setAction("OPENED_GAME_DETAIL_TEAM")
                            .setLabel(currentGame.team1Key)
                            .build());

                    LibProApplication.tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("GAME_DETAIL")
                            .setAction("OPENED_GAME_DETAIL_TEAM")
                            .setLabel(currentGame.team2Key)
                            .build());

                    LibProApplication.tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("GAME_DETAIL")
                            .setAction("OPENED_GAME_DETAIL_UNIQUE")
                            .setLabel(currentGame.team1Key + "-" + currentGame.team2Key)
                            .build());
                }
            }
        } catch (Exception e) {
            finish();
        }
        // finish() does not stop onCreate, so this return keeps the rest from running without a
        // match.
        if (currentGame == null) {
            return;
        }

        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.genericteam).showImageOnFail(R.drawable.genericteam).showStubImage(R.drawable.genericteam).cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

        bindViews();

        fragmentsAdapter = new GameDetailPagerAdapter(getSupportFragmentManager(), this, currentGame.round, currentGame.team1Key, currentGame.team2Key);

        mViewPager = (ViewPager) findViewById(R.id.pager);

        // Keeps up to four pages on each side of the current one attached rather than destroyed.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setAdapter(fragmentsAdapter);

        final ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Entering narration calls onEnterNarration; leaving it, traced through
                // previousFragmentPage, calls onExitNarration, e.g. narration to players calls
                // exit once and players to more info calls neither.
                if (position == GameDetailPagerAdapter.GAME_NARRATION_INDEX && fragmentsAdapter != null && fragmentsAdapter.fragmentNarration != null) {
                    Log.e("PageChanged", "Entrou na narração");

                    fragmentsAdapter.fragmentNarration.onEnterNarration();
                } else if (previousFragmentPage == GameDetailPagerAdapter.GAME_NARRATION_INDEX) {
                    if (position != GameDetailPagerAdapter.GAME_NARRATION_INDEX && fragmentsAdapter != null && fragmentsAdapter.fragmentNarration != null) {
                        Log.e("PageChanged", "Saiu da narração");

                        fragmentsAdapter.fragmentNarration.onExitNarration();
                    }
                }

                previousFragmentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };

        mViewPager.addOnPageChangeListener(listener);

        PagerSlidingTabStrip tabsStrip = (PagerSlidingTabStrip) findViewById(R.id.pager_tabs);
        tabsStrip.setViewPager(mViewPager);
        tabsStrip.setTypeface(regularTypeface, Typeface.NORMAL);
        tabsStrip.setTextSize(AppUtils.dpToPx(14));

        // The strip's first child holds one TextView per tab; a weight of 1 each with wrap_content
        // width spreads the spare width evenly over the tabs.
        ViewGroup vg = (LinearLayout) tabsStrip.getChildAt(0);
        for (int j = 0; j < vg.getChildCount(); j++) {

            TextView tvTab = (TextView) vg.getChildAt(j);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            tvTab.setLayoutParams(params);
        }

        // The stored full game is shown right away so the tabs have content before any network
        // refresh ends.
        currentFullGame = FTFullGameManager.getInstance(this).getPersistedFullGame(currentGame.round,
                currentGame.team1Key,
                currentGame.team2Key);

        updateFragments(currentFullGame);

        // The "type" extra opens a given tab: FORMATION opens players, GOAL opens more info, any
        // other value keeps the default tab.
        if (typeToDisplay != null && typeToDisplay.length() > 0) {
            if (typeToDisplay.equals("FORMATION")) {
                mViewPager.setCurrentItem(GameDetailPagerAdapter.GAME_PLAYERS_INDEX);
            } else if (typeToDisplay.equals("GOAL")) {
                mViewPager.setCurrentItem(GameDetailPagerAdapter.GAME_MOREINFO_INDEX);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //REFRESH BUTTON
        refreshItem = menu.add(0, refreshOptionsMenuId, 2, "");
        // The refresh item must exist before refreshData so the spinner can show; this first
        // refresh also starts with the menu.
        refreshItem.setIcon(getResources().getDrawable(R.drawable.icon_refresh)).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        refreshData();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The AdManager is told of the way back before finishing, the same as on back press.
                AdManager.getInstance().onNavigateBack();
                finish();
                break;
            case refreshOptionsMenuId:
                refreshData();
                break;
        }
        // Returning false for every item, the home and refresh ones included.
        return false;
    }

    /**
     * Made when the activity is built, so it exists before showBannerAd attaches it; it only logs
     * a successful load.
     */
    AdListener adListener = new AdListener() {
        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            Log.e("LibProAds", "GameDetails banner ad loaded with SUCCESS!");
        }
    };

    @Override
    protected void onPause() {
        // The banner is paused before super.onPause, and narration is left if it is the visible
        // tab, matching the enter in onResume.
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();

        if (mViewPager.getCurrentItem() == GameDetailPagerAdapter.GAME_NARRATION_INDEX && fragmentsAdapter != null && fragmentsAdapter.fragmentNarration != null) {
            fragmentsAdapter.fragmentNarration.onExitNarration();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // An existing banner is resumed while ads are still allowed; otherwise visibility is
        // worked out again, which hides the banner or on a tablet creates and loads one.
        if (mAdView != null && !AdsAvailability.isPremium() && !AdsAvailability.isAdsDisabled()) {
            mAdView.resume();
        } else {
            updateAdVisibility();
        }

        AdManager.getInstance().requestAd(AdManager.AdRequesterType.AD_REQUESTER_TYPE_GAME_DETAILS);

        if (mViewPager.getCurrentItem() == GameDetailPagerAdapter.GAME_NARRATION_INDEX && fragmentsAdapter != null && fragmentsAdapter.fragmentNarration != null) {
            fragmentsAdapter.fragmentNarration.onEnterNarration();
        }

        // The delayed refresh runs on each resume; if the menu refresh is still running, the flag
        // turns it into a no-op.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshData();
            }
        }, 500);
    }

    @Override
    protected void onDestroy() {
        // Destroying the banner releases the ad view before the activity goes.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Clearing the bundle without calling super saves no state, so a recreated screen rebuilds
        // from the intent extra alone.
        outState.clear();
    }

    /**
     * The same full game goes to the players and more info tabs, each only if its fragment exists.
     */
    public void updateFragments(FTFullGameV2 fullGame) {
        if (fragmentsAdapter != null) {
            if (fragmentsAdapter.fragmentPlayers != null) {
                fragmentsAdapter.fragmentPlayers.setGameData(fullGame);
            }
            if (fragmentsAdapter.fragmentMoreInfo != null) {
                fragmentsAdapter.fragmentMoreInfo.bindGameData(fullGame);
            }
        }
    }
}
