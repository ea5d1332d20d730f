/*
 * Drives MainActivity under Robolectric through the season screens and checks what its lists,
 * toolbar, toasts and preferences show, with the season data served by StubFileServer. Every test
 * begins with started(), which launches the app, waits for the first download to record a
 * last-updated date, then lets settle() pass the pause between downloads and any running refresh.
 * A test that needs other data rewrites the served season file with servePrimary before it
 * refreshes or opens a screen. open() switches screens through the drawer's selection handler. The
 * server's host-to-folder map is static, so a serve call stays in force for later requests.
 */
package com.belmevo.libpro;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.belmevo.libpro.controls.PinnedSectionListView;
import com.belmevo.libpro.data.FTDataManager;
import com.belmevo.libpro.data.FTGame;
import com.belmevo.libpro.utils.PreferenceUtils;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubFileServer;

import static com.belmevo.libpro.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The season's jobs seen from MainActivity: refresh, match list, table, scorers, history and the
 * start-up migration, with the data server stand-in serving.
 */
@RunWith(RobolectricTestRunner.class)
public class SeasonDataTest {

    @Rule
    public final AppTestSupport.FreshApp freshApp = new AppTestSupport.FreshApp();

    /**
     * The path is relative to a host's folder; servePrimary reads the original and writes the
     * rewritten copy under this same path, so the stub server finds it either way.
     */
    private static final String SEASON = "championships/libertadores-2025/data/simplegamedata";

    /**
     * A new empty folder is made for each test and holds only the rewritten season file.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void refreshItemDownloadsTheSeasonIntoTheOpenTable() throws Exception {
        MainActivity activity = started();
        open(activity, R.id.menuitem_classification);
        settle(activity);
        // Real Pampa's field after its name goes from 11 to 14, and the table row below must show
        // 14 in its third column.
        servePrimary("C|1|A|PAM|Real Pampa|11|", "C|1|A|PAM|Real Pampa|14|");

        refreshIcon(activity).performClick();
        // An animation right after the click shows that a refresh began; its removal marks the
        // end.
        assertNotNull("spinning", refreshIcon(activity).getAnimation());
        waitUntil(() -> refreshIcon(activity).getAnimation() == null);

        ListView table = activity.findViewById(R.id.classificationList);
        assertEquals("1 | Real Pampa | 14 | 6 | 3 | 2 | 1 | 7 | 1", rows(table.getAdapter(), table).get(1));
    }

    @Test
    public void refreshWithBothHostsDownKeepsTheRowsAndSaysNotUpdated() throws Exception {
        MainActivity activity = started();
        // A null folder drops the host's mapping, so both hosts answer 404 and the download cannot
        // succeed.
        StubFileServer.serve("data-primary.example", null);
        StubFileServer.serve("data-secondary.example", null);

        refreshIcon(activity).performClick();
        waitUntil(() -> activity.getString(R.string.data_not_udpated).equals(ShadowToast.getTextOfLatestToast()));

        ListView games = activity.findViewById(R.id.gameslist);
        // The second row still holds a game from the first download, so a failed refresh leaves
        // cached rows in place.
        assertTrue(rows(games.getAdapter(), games).get(1).contains("Nacional de Altamira | 2 | x | 1 | Esportivo Tucano"));
        assertNull(refreshIcon(activity).getAnimation());
    }

    @Test
    public void matchListMovesBetweenRoundsAndOpensAGame() throws Exception {
        MainActivity activity = started();
        TextView round = activity.findViewById(R.id.roundButton);
        ListView games = activity.findViewById(R.id.gameslist);
        // The match list opens on the final round, and pressing next there does not move past it.
        assertEquals("FINAL", round.getText().toString());
        activity.findViewById(R.id.nextRoundButton).performClick();
        assertEquals("FINAL", round.getText().toString());
        activity.findViewById(R.id.previousRoundButton).performClick();
        assertEquals("SEMIFINAL - VOLTA", round.getText().toString());

        round.performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(picker).getItems();
        // The picker's twelfth and thirteenth entries are the last two rounds, and only the
        // current one carries "(atual)".
        assertEquals("Semifinal - Volta", items[11].toString());
        assertEquals("Final (atual)", items[12].toString());
        // Picking entry 0 jumps to the first round; pressing previous there stays on it, which
        // checks the lower bound.
        shadowOf(picker).clickOnItem(0);
        activity.findViewById(R.id.previousRoundButton).performClick();
        assertEquals("1ª RODADA", round.getText().toString());
        // The wait needs the 17 adapter rows and at least two drawn children before getChildAt(1)
        // can be clicked.
        waitUntil(() -> games.getAdapter().getCount() == 17 && games.getChildCount() > 1);

        View row = games.getChildAt(1);
        // The position is the first visible one plus 1, so it matches the child taken from index
        // 1.
        games.performItemClick(row, games.getFirstVisiblePosition() + 1, 0);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details screen gets the game as Gson JSON in the GAME_DETAILS_EXTRA extra.
        FTGame game = new Gson().fromJson(details.getStringExtra("GAME_DETAILS_EXTRA"), FTGame.class);
        assertTrue(texts(row).contains("Atlético Serrano | 1 | x | 1 | Deportivo Andino"));
        assertEquals(1, game.round);
        assertEquals("SER-AND", game.team1Key + "-" + game.team2Key);
    }

    @Test
    public void tableShowsGroupsInOrderPinsTheirHeaderAndNamesATappedTeam() throws Exception {
        MainActivity activity = started();
        open(activity, R.id.menuitem_classification);
        PinnedSectionListView table = activity.findViewById(R.id.classificationList);
        List<String> rows = rows(table.getAdapter(), table);
        for (int group = 0; group < 8; group++) {
            // Each group takes five rows with its header first, so group g's header sits at g*5;
            // group C's is at 10.
            assertEquals("GRUPO " + (char) ('A' + group), rows.get(group * 5));
        }

        // Position 12 lies inside group C (header at 10), so that group's header is the one
        // expected to be pinned.
        table.setSelection(12);
        waitUntil(() -> table.getFirstVisiblePosition() == 12);
        // The list is drawn once onto an off-screen bitmap before the private pinnedView field is
        // read by reflection.
        table.draw(new Canvas(Bitmap.createBitmap(table.getWidth(), table.getHeight(), Bitmap.Config.ARGB_8888)));
        Field pinned = PinnedSectionListView.class.getDeclaredField("pinnedView");
        pinned.setAccessible(true);
        assertEquals("GRUPO C", texts((View) pinned.get(table)));

        // Since the first visible position is 12, child 0 is that row; tapping a team row toasts
        // the team's name.
        table.performItemClick(table.getChildAt(0), 12, 0);
        assertEquals("Estrella del Valle", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scorersComeByGoalsThenName() throws Exception {
        MainActivity activity = started();
        // Arguments come in (from, to) pairs, so three scorers are replaced: the new lines put
        // Bruno and Ana on 11 goals and Zeca on 5.
        servePrimary("A|1|10|Leandro Pimentel|", "A|3|5|Zeca|", "A|2|9|Iván Cárdenas|", "A|1|11|Bruno|",
                "A|3|8|Felipe Carvajal|", "A|1|11|Ana|");
        open(activity, R.id.menuitem_artillery);
        ListView scorers = activity.findViewById(R.id.artilleryList);
        // Ana tops the list only once the rewritten data has loaded and she has come before Bruno
        // by name.
        waitUntil(() -> rows(scorers.getAdapter(), scorers).get(0).contains("Ana"));

        List<String> names = new ArrayList<>();
        for (String row : rows(scorers.getAdapter(), scorers)) {
            // The second and third columns of a row are the name and the goal count.
            names.add(row.split(" \\| ")[1] + " " + row.split(" \\| ")[2]);
        }
        // Ties on 11 and on 7 goals are ordered by name, and Zeca with 5 comes last.
        assertEquals(Arrays.asList("Ana 11", "Bruno 11", "Santiago Quiroga 8", "Facundo Ríos 7", "Nicolás Ferreyra 7",
                "Pedro Galvão 7", "Tomás Benítez 7", "Zeca 5"), names);
    }

    @Test
    public void historyShowsNewestYearFirst() throws Exception {
        MainActivity activity = started();
        open(activity, R.id.menuitem_history);
        ListView history = activity.findViewById(R.id.historyList);
        List<String> rows = rows(history.getAdapter(), history);
        assertEquals("Campeões", toolbarTitle(activity));
        assertEquals("2024 | Atlético Riachuelo", rows.get(0));
        for (int i = 1; i < rows.size(); i++) {
            // Each row must compare strictly greater than the next, so the years run newest first
            // with none repeated.
            assertTrue(rows.get(i - 1).compareTo(rows.get(i)) > 0);
        }
        assertEquals(10, rows.size());
    }

    @Test
    public void startUpSavesTheVersionAndWipesTheCachedSeasonOnce() throws Exception {
        started();
        SharedPreferences prefs = PreferenceUtils.getPreferences(app());
        // Start-up stores the app's version code under CurrentVersion.
        assertEquals(1160302, prefs.getInt("CurrentVersion", 0));
        // The cached games are kept so they can be put back for the second restart.
        String cachedGames = prefs.getString(FTDataManager.PERSISTED_GAMES_ARRAY, null);
        assertNotNull(cachedGames);

        // an install from before the 2025 update starts
        prefs.edit().remove("Version2025UpdateNew").commit();
        ((LibProApplication) app()).onCreate();
        // Removing the Version2025UpdateNew flag makes the next onCreate clear both the cached
        // games and the last-updated date.
        assertFalse(prefs.contains(FTDataManager.PERSISTED_GAMES_ARRAY));
        assertFalse(prefs.contains(FTDataManager.DATA_LAST_UPDATED_DATE));

        // the next start keeps what was cached since
        prefs.edit().putString(FTDataManager.PERSISTED_GAMES_ARRAY, cachedGames).commit();
        ((LibProApplication) app()).onCreate();
        // The cache survives this restart only if the previous one stored the flag again, so the
        // wipe runs once.
        assertEquals(cachedGames, prefs.getString(FTDataManager.PERSISTED_GAMES_ARRAY, null));
    }

    /**
     * The app as started from the launcher, with its first download done and the spinner stopped.
     */
    private MainActivity started() throws Exception {
        MainActivity activity = launchMain();
        // A non-null last-updated date is the sign that the first download has finished.
        waitUntil(() -> FTDataManager.getInstance(activity).getLastUpdatedDate() != null);
        settle(activity);
        return activity;
    }

    /**
     * Past the one second the manager waits between downloads, with no refresh running.
     */
    private void settle(MainActivity activity) throws Exception {
        // This sleep plus the canUpdateData wait covers the one-second gap the manager needs
        // before another download is allowed.
        Thread.sleep(900);
        waitUntil(() -> refreshIcon(activity).getAnimation() == null && FTDataManager.getInstance(activity).canUpdateData());
    }

    private View refreshIcon(MainActivity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The refresh button is the action view of the toolbar menu item, and its animation is the
        // spinning indicator the tests watch.
        return toolbar.getMenu().findItem(R.id.action_refresh).getActionView();
    }

    private void open(MainActivity activity, int menuItemId) throws Exception {
        NavigationView drawer = activity.findViewById(R.id.nav_view);
        activity.onNavigationItemSelected(drawer.getMenu().findItem(menuItemId));
        waitUntil(() -> true);
    }

    /**
     * Serves on the primary host the served season with each pair (from, to) replaced.
     */
    private void servePrimary(String... replacements) throws Exception {
        String season = new String(Files.readAllBytes(new File(SERVER_FOLDERS, "data-primary.example/" + SEASON).toPath()), StandardCharsets.UTF_8);
        // Pairs are applied in order and each replaces every match; an odd count makes the last
        // index read past the array and throw.
        for (int i = 0; i < replacements.length; i += 2) {
            season = season.replace(replacements[i], replacements[i + 1]);
        }
        File file = new File(folder.getRoot(), SEASON);
        // SEASON has nested folders, so they are created before the write.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), season.getBytes(StandardCharsets.UTF_8));
        // The primary host now serves only this folder, gzipped by default, so any other path on
        // it answers 404.
        StubFileServer.serve("data-primary.example", folder.getRoot());
    }
}
