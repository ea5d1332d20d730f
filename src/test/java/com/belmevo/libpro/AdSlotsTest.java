/*
 * Robolectric tests that drive MainActivity, GameDetailsActivity and WebActivity and check the
 * ad_view_container and the interstitial flow. Reflection reads AdManager's private
 * pendingLoadCallback to see whether a request is in progress, and feeds it a FilledAd to act as a
 * network fill. Reflection also sets AdsAvailability's static premium flag. That flag and
 * setAdsDisabled outlive a test, so each test that changes them resets them in a finally block.
 */
package com.belmevo.libpro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belmevo.libpro.adapters.NewsListAdapter;
import com.belmevo.libpro.ads.AdManager;
import com.belmevo.libpro.data.FTDataManager;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import g.AdsAvailability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ads over the ad stand-in: the banner slots, the interstitial requests and their showing on the
 * way back, and the paid switch that hides every slot.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSlotsTest {

    /**
     * Before each test this resets the singletons, the section and the served folders. After each
     * test it drains background work, so a late download cannot reach the next test.
     */
    @Rule
    public final AppTestSupport.FreshApp freshApp = new AppTestSupport.FreshApp();

    /** An interstitial the ad network filled; it records the activity it was shown over. */
    static class FilledAd extends InterstitialAd {
        /**
         * Stays null until show is called, so a null here means the ad was never shown.
         */
        Activity shownOver;

        @Override
        public void show(Activity activity) {
            shownOver = activity;
        }
    }

    /** The load callback the ad network holds for the request in progress (null when none). */
    private static InterstitialAdLoadCallback pendingLoad() throws Exception {
        // The field is read by name, so renaming it in AdManager fails these tests only at run
        // time.
        Field field = AdManager.class.getDeclaredField("pendingLoadCallback");
        field.setAccessible(true);
        return (InterstitialAdLoadCallback) field.get(AdManager.getInstance());
    }

    private static void setPremium(boolean premium) throws Exception {
        Field field = AdsAvailability.class.getDeclaredField("premium");
        field.setAccessible(true);
        // The field is static, so the target is null. FreshApp does not reset it, which is why
        // callers restore false in finally.
        field.setBoolean(null, premium);
    }

    private static Intent gameIntent() {
        Context app = AppTestSupport.app();
        Intent intent = new Intent(app, GameDetailsActivity.class);
        // The extra is the round 13 ALT-TUC game from the data the manager loaded, serialized to
        // JSON.
        intent.putExtra(GameDetailsActivity.GAME_DETAILS_EXTRA, new Gson().toJson(FTDataManager.getInstance(app).findGame(13, "ALT", "TUC")));
        return intent;
    }

    private static ActivityController<GameDetailsActivity> resumedGame() {
        // Stops at resumed rather than visible, so the test can deliver a fill before the window
        // is shown.
        return Robolectric.buildActivity(GameDetailsActivity.class, gameIntent()).create().start().postCreate(null).resume();
    }

    private static boolean bannerShown(Activity activity) {
        ViewGroup container = activity.findViewById(R.id.ad_view_container);
        // Both conditions are needed: a visible container without an AdView as its first child
        // does not count.
        return container.getVisibility() == View.VISIBLE && container.getChildAt(0) instanceof AdView;
    }

    @Test
    public void mainBannerOnlyWithNetworkAndAdsAllowed() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(bannerShown(main.get()));

        AdsAvailability.setAdsDisabled(true);
        try {
            // Pausing and resuming makes the activity check ad availability again without being
            // recreated.
            main.pause().resume();
            assertEquals(View.GONE, main.get().findViewById(R.id.ad_view_container).getVisibility());
        } finally {
            AdsAvailability.setAdsDisabled(false);
        }

        ConnectivityManager connectivity = (ConnectivityManager) AppTestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, a fresh launch must leave the container gone and add no AdView
        // at all.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity offline = AppTestSupport.launchMain();
        ViewGroup container = offline.findViewById(R.id.ad_view_container);
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void gameBannerOnlyOnTablets() {
        GameDetailsActivity phone = Robolectric.buildActivity(GameDetailsActivity.class, gameIntent()).setup().get();
        assertEquals(View.GONE, phone.findViewById(R.id.ad_view_container).getVisibility());

        // The leading + adds smallest-width 600dp to the current configuration, so only activities
        // built after this line see a tablet.
        RuntimeEnvironment.setQualifiers("+sw600dp");
        GameDetailsActivity tablet = Robolectric.buildActivity(GameDetailsActivity.class, gameIntent()).setup().get();
        assertTrue(bannerShown(tablet));
    }

    @Test
    public void interstitialRequestedOnScreensAndShownOnTheWayBack() throws Exception {
        MainActivity main = AppTestSupport.launchMain();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.menuitem_news, 0);
        assertNotNull("requested on a section switch", pendingLoad());
        // Idling the main looper lets the request finish with no fill, which clears the pending
        // callback.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("no fill ends the request", pendingLoad());

        ActivityController<GameDetailsActivity> game = resumedGame();
        FilledAd ad = new FilledAd();
        // Resuming the game screen started a new request; handing it a FilledAd acts as a network
        // fill, and the back press must show it over that same activity.
        pendingLoad().onAdLoaded(ad);
        game.visible();
        game.get().onBackPressed();
        assertSame(game.get(), ad.shownOver);

        Intent article = new Intent(AppTestSupport.app(), WebActivity.class).putExtra(WebActivity.EXTRA_URL, "https://news-primary.example/a.html");
        ActivityController<WebActivity> web = Robolectric.buildActivity(WebActivity.class, article).create().start().postCreate(null).resume();
        // The callback is kept before cancel, so the late fill can still be delivered to it; after
        // cancel the manager must drop that ad, and back shows nothing.
        InterstitialAdLoadCallback load = pendingLoad();
        assertNotNull("requested by the news page", load);
        AdManager.getInstance().cancel();
        FilledAd dropped = new FilledAd();
        load.onAdLoaded(dropped);
        web.visible();
        web.get().onBackPressed();
        assertNull(dropped.shownOver);
    }

    @Test
    public void paidUserSeesNoAdSlots() throws Exception {
        setPremium(true);
        try {
            // Tablet qualifiers would normally show the game banner, so its absence here comes
            // from premium alone.
            RuntimeEnvironment.setQualifiers("+sw600dp");
            MainActivity main = AppTestSupport.launchMain();
            assertEquals(View.GONE, main.findViewById(R.id.ad_view_container).getVisibility());

            ActivityController<GameDetailsActivity> game = resumedGame();
            assertNull("no interstitial requested", pendingLoad());
            assertEquals(View.GONE, game.get().findViewById(R.id.ad_view_container).getVisibility());

            main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.menuitem_news));
            // The news downloads in the background, so this waits until the list has more than
            // three rows.
            AppTestSupport.waitUntil(() -> main.findViewById(R.id.all_list) != null
                    && ((RecyclerView) main.findViewById(R.id.all_list)).getAdapter().getItemCount() > 3);
            RecyclerView news = main.findViewById(R.id.all_list);
            for (int i = 0; i < news.getAdapter().getItemCount(); i++) {
                // A holder is built for each row's view type, because the ad row is identified by
                // its holder class.
                assertNotEquals("no news ad row", NewsListAdapter.AdViewHolder.class, news.getAdapter().createViewHolder(news, news.getAdapter().getItemViewType(i)).getClass());
            }

            // The first back leaves the news for the matches. The second would open the exit sheet
            // for other users, but here it must finish the activity directly.
            main.onBackPressed();
            main.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
                assertFalse("no exit sheet", fragment instanceof ExitDialogFragment);
            }
            assertTrue(main.isFinishing());
        } finally {
            setPremium(false);
        }
    }
}
