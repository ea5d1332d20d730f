/*
 * Robolectric tests of MainActivity's drawer, back handling and settings screen. Each test
 * launches the app as the launcher does. Because Robolectric draws no frames, the drawer's slide
 * is advanced by hand after every tap. Activities started by buttons are read one at a time from
 * the application's started-activity queue, so intents must be read in the order the taps happen.
 * The section kept in SectionState decides where back goes: any section other than the matches
 * returns to the matches first, and only from the matches does back open the exit sheet.
 */
package com.belmevo.libpro;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationView;
import com.onesignal.OneSignal;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The drawer opens each section, back closes the drawer, returns to the matches and then asks
 * before leaving; the settings buttons leave the app with their intents.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerSettingsTest {

    /**
     * Resets the singletons, the section and the served folders before each test, and drains
     * background tasks after it.
     */
    @Rule
    public final AppTestSupport.FreshApp freshApp = new AppTestSupport.FreshApp();

    /**
     * A fresh activity and drawer come from setUp for every test.
     */
    private MainActivity main;
    private DrawerLayout drawer;

    @Before
    public void setUp() throws Exception {
        main = AppTestSupport.launchMain();
        drawer = main.findViewById(R.id.drawer_layout);
    }

    private Intent next() {
        // Removes and returns the oldest intent not yet read; it gives null when nothing was
        // started, so each call must follow exactly one start.
        return shadowOf((Application) AppTestSupport.app()).getNextStartedActivity();
    }

    /** Taps the toolbar's drawer icon. */
    private void tapDrawerIcon() {
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The drawer toggle is an ImageButton child of the toolbar; every ImageButton child
            // found is clicked.
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        settleDrawer();
    }

    /** Robolectric draws no frames: scroll the drawer's slide as frames would, until it rests. */
    private void settleDrawer() {
        for (int i = 0; i < 4; i++) {
            // Four 500 ms steps move the clock 2 s, and computeScroll after each step advances the
            // drawer's scroller the way a drawn frame would.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            drawer.computeScroll();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tapItem(int id) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // This goes through the menu's selection listener, as a tap does, rather than calling the
        // activity directly.
        nav.getMenu().performIdentifierAction(id, 0);
        settleDrawer();
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private boolean refreshVisible() {
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_refresh).isVisible();
    }

    @Test
    public void drawerItemsOpenTheirSections() {
        tapDrawerIcon();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // Selecting an item must also close the open drawer.
        tapItem(R.id.menuitem_classification);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // Each row holds the menu id, the expected toolbar title, the fragment class shown and
        // whether the refresh item is visible.
        Object[][] sections = {
                {R.id.menuitem_classification, "Classificação", ClassificationFragment.class, true},
                {R.id.menuitem_artillery, "Artilharia", ArtilleryFragment.class, true},
                {R.id.menuitem_history, "Campeões", HistoryFragment.class, false},
                {R.id.menuitem_news, "Notícias", NewsListFragment.class, true},
                {R.id.menuitem_settings, "Configurações", SettingsFragment.class, false},
                {R.id.menuitem_games, "Jogos", GamesFragment.class, true}};
        // The list ends on the games, so the section is back on the matches when the loop
        // finishes.
        for (Object[] section : sections) {
            tapItem((Integer) section[0]);
            assertEquals(section[1], AppTestSupport.toolbarTitle(main));
            assertEquals(section[2], shown().getClass());
            assertEquals(section[1] + " refresh", section[3], refreshVisible());

            // Its view destroyed and made again (detached, then attached), the section shows its
            // kept view again.
            Fragment fragment = shown();
            View view = fragment.getView();
            // commitNow runs each step at once, so the view is destroyed and recreated before the
            // assertions.
            main.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
            main.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
            // The same View instance must come back, attached to the container again.
            assertEquals(view, fragment.getView());
            assertEquals(main.findViewById(R.id.container), view.getParent());
        }

        tapItem(R.id.menuitem_rate);
        // These items leave the app: each starts an activity with a market URI for its package.
        assertEquals("market://details?id=com.belmevo.libpro", next().getDataString());
        tapItem(R.id.menuitem_libertadores);
        assertEquals("market://details?id=com.belmevo.brpro", next().getDataString());
    }

    @Test
    public void backClosesDrawerThenReturnsToMatchesThenAsksToExit() {
        tapItem(R.id.menuitem_news);
        tapDrawerIcon();
        // With the drawer open, back only closes it and the section stays the same.
        main.onBackPressed();
        settleDrawer();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals("Notícias", AppTestSupport.toolbarTitle(main));

        // From a section other than the matches, back returns to the matches without showing the
        // exit sheet.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Jogos", AppTestSupport.toolbarTitle(main));
        assertEquals(GamesFragment.class, shown().getClass());

        ExitDialogFragment sheet = backToExitSheet();
        BottomSheetDialog dialog = (BottomSheetDialog) sheet.getDialog();
        // The sheet opens fully expanded and carries an AdView in its own ad slot.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, dialog.getBehavior().getState());
        assertTrue(((android.view.ViewGroup) dialog.findViewById(R.id.exitAdView)).getChildAt(0) instanceof AdView);
        // Cancel dismisses the sheet without finishing, so another back must show it again.
        dialog.findViewById(R.id.exitCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        sheet = backToExitSheet();
        sheet.getDialog().findViewById(R.id.exitConfirm).performClick();
        assertTrue(main.isFinishing());
    }

    private ExitDialogFragment backToExitSheet() {
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ExitDialogFragment sheet = null;
        // The exit sheet is found by type among all fragments; when more than one matches, the
        // last one is kept.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ExitDialogFragment) {
                sheet = (ExitDialogFragment) f;
            }
        }
        assertTrue(sheet.getDialog().isShowing());
        return sheet;
    }

    @Test
    public void settingsButtonsLeaveWithTheirIntents() {
        tapItem(R.id.menuitem_settings);
        View settings = shown().getView();

        // Each click is followed by exactly one next(), because next() reads the started intents
        // in order.
        settings.findViewById(R.id.btnNotifications).performClick();
        Intent intent = next();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.getAction());
        assertEquals("com.belmevo.libpro", intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        settings.findViewById(R.id.btnSuggestions).performClick();
        intent = next();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("mailto:", intent.getDataString());
        assertEquals("Sugestão para o LibPro", intent.getStringExtra(Intent.EXTRA_SUBJECT));

        settings.findViewById(R.id.btnShare).performClick();
        intent = next();
        assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
        assertEquals("Compartilhar", intent.getStringExtra(Intent.EXTRA_TITLE));
        // The share button starts a chooser that wraps the actual send intent under EXTRA_INTENT.
        Intent shared = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(main.getString(R.string.share_message), shared.getStringExtra(Intent.EXTRA_TEXT));

        settings.findViewById(R.id.btnRate).performClick();
        assertEquals("market://details?id=com.belmevo.libpro", next().getDataString());

        settings.findViewById(R.id.btnPrivacyPolicy).performClick();
        assertEquals("https://www.example.com/libpro/privacidade", next().getDataString());

        assertEquals("Versão v1.16.3.2", ((TextView) settings.findViewById(R.id.version_textview)).getText().toString());
    }

    @Test
    public void logoTappedExactly17TimesTagsPushTesterOnLeaving() {
        // The first visit stops at 16 taps, one short, so the tag must stay absent; the second
        // visit taps 17 times.
        tapLogoAndLeave(16);
        assertNull(OneSignal.getUser().getTags().get("testingPushNotifications"));
        tapLogoAndLeave(17);
        assertEquals("true", OneSignal.getUser().getTags().get("testingPushNotifications"));
    }

    private void tapLogoAndLeave(int taps) {
        tapItem(R.id.menuitem_settings);
        View logo = shown().getView().findViewById(R.id.libprologo);
        for (int i = 0; i < taps; i++) {
            logo.performClick();
        }
        // Opening the games leaves the settings section, which is the point at which the test
        // expects the tag to be set.
        tapItem(R.id.menuitem_games);
    }
}
