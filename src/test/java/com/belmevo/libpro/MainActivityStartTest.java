/*
 * Checks the first launch while every host answers nothing, so the match list must come from the
 * season bundled as a raw resource. The list has to show today's round, under a progress dialog.
 * The test then compares the list row by row with the round's games read straight from that
 * resource. A second launch has to show the same rows without a new progress dialog, and the data
 * manager has to report data held.
 */
package com.belmevo.libpro;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.ListView;

import com.belmevo.libpro.data.FTDataManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import stubserver.StubFileServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Rule
    public final AppTestSupport.FreshApp freshApp = new AppTestSupport.FreshApp();

    @Before
    public void setUp() throws Exception {
        // Every host serves nothing, so the only data is the bundled season.
        for (String host : AppTestSupport.HOSTS) {
            StubFileServer.serve(host, null);
        }
    }

    @Test
    public void launchShowsTodaysRoundOfTheBundledSeasonAndKeepsItOnTheNextLaunch() throws Exception {
        MainActivity activity = AppTestSupport.launchMain();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        ListView list = activity.findViewById(R.id.gameslist);
        // Waits for both rows and a dismissed dialog, since either may come first.
        AppTestSupport.waitUntil(() -> list.getAdapter().getCount() > 0 && !progress.isShowing());

        assertEquals(activity.getString(R.string.matches_title), AppTestSupport.toolbarTitle(activity));
        // The round for today's date, as the data manager works it out, is the round the list
        // shows.
        int round = FTDataManager.getInstance(activity).getCurrentRoundByDate(new Date());
        InputStream raw = activity.getResources().openRawResource(R.raw.default_libertadores_games);
        // The "\\A" delimiter makes the whole stream a single token.
        String season = new Scanner(raw, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        List<String> rows = AppTestSupport.rows(list.getAdapter(), list);
        // Drops rows with no text so that only game rows remain to be matched.
        rows.removeIf(String::isEmpty);
        int games = 0;
        for (String line : season.split("\n")) {
            String[] fields = line.split("\\|");
            // Bundled lines are pipe-separated. Lines starting "G" are games and field 1 is their
            // round. Fields 6 and 10 must both appear in the row at the same position.
            if (fields[0].equals("G") && fields[1].equals(String.valueOf(round))) {
                String row = rows.get(games++);
                assertTrue(row, row.contains(fields[6]) && row.contains(fields[10]));
            }
        }
        int shown = games;
        assertTrue(shown > 0);
        // Equal counts mean the list holds no games beyond the round's own.
        assertEquals(shown, rows.size());

        MainActivity second = AppTestSupport.launchMain();
        ListView secondList = second.findViewById(R.id.gameslist);
        AppTestSupport.waitUntil(() -> AppTestSupport.rows(secondList.getAdapter(), secondList).equals(AppTestSupport.rows(list.getAdapter(), list)));
        // The latest dialog is still the first launch's, so the second launch opened no progress
        // dialog.
        assertSame(progress, ShadowDialog.getLatestDialog());
        assertFalse(FTDataManager.getInstance(second).isDataEmpty());
    }
}
