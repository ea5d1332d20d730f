/*
 * Robolectric tests of FTDataManager's season download and round lookup. Each test serves the
 * season from the primary and secondary hosts, or from a temporary copy with lines appended, and
 * waits for updateDataArrayForCurrentSerie to report through its callback. After a download, the
 * tests check the callback's flag, the last-updated date and the games the manager holds. Where a
 * download is rejected, the bundled season stays in place, so its unplayed Final separates what
 * was kept from what was served.
 */
package com.belmevo.libpro;

import com.belmevo.libpro.data.FTDataManager;
import com.belmevo.libpro.data.FTFullApplicationData;
import com.belmevo.libpro.data.FTGame;
import com.belmevo.libpro.data.FTTopScorerData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import stubserver.StubFileServer;

import static com.belmevo.libpro.AppTestSupport.*;
import static org.junit.Assert.*;

/**
 * The rules the season download and the match list rest on, through FTDataManager as the
 * fragments call it.
 */
@RunWith(RobolectricTestRunner.class)
public class FTDataManagerTest {

    /**
     * Resets the singletons and the default served folders before each test.
     */
    @Rule
    public final AppTestSupport.FreshApp freshApp = new AppTestSupport.FreshApp();

    private static final String PRIMARY = "data-primary.example";
    private static final String SECONDARY = "data-secondary.example";
    /**
     * The season file is read from this folder, and the secondary host can be pointed at it too.
     */
    private static final File SERVED = new File(SERVER_FOLDERS, PRIMARY);
    private static final String SEASON = "championships/libertadores-2025/data/simplegamedata";

    /**
     * Holds altered copies of the season, laid out under the same relative path the server
     * expects.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FTFullApplicationData result;
    /**
     * The wrapper type lets null mean the callback has not run yet, which is what update waits on.
     */
    private Boolean updated;

    @Test
    public void secondaryHostIsUsedWhenThePrimaryGivesNoGzipOrNothing() throws Exception {
        StubFileServer.serve(SECONDARY, SERVED);
        // The primary still serves files, but with the flag false. The last tracker hit's &ea
        // value is then GZIP_EXCEPTION, and the data must come from the secondary host.
        StubFileServer.serve(PRIMARY, SERVED, false);
        update();
        assertTrue(updated);
        assertEquals("served Final, 2-1", 2, finalOf(result).pointsTeam1);
        List<Map<String, String>> hits = LibProApplication.tracker.getHits();
        assertEquals("GZIP_EXCEPTION", hits.get(hits.size() - 1).get("&ea"));

        // A null folder leaves the primary with nothing to serve, so the second update can only
        // succeed through the secondary host.
        StubFileServer.serve(PRIMARY, null);
        Date firstDownload = FTDataManager.getInstance(app()).getLastUpdatedDate();
        Thread.sleep(1100); // the manager downloads at most once a second
        update();
        assertTrue(updated);
        // A later date shows this was a new download rather than the earlier result returned
        // again.
        assertTrue(FTDataManager.getInstance(app()).getLastUpdatedDate().after(firstDownload));
        assertEquals(2, finalOf(result).pointsTeam1);
    }

    @Test
    public void aMalformedGameLineDropsTheWholeDownload() throws Exception {
        // The appended game line has x in a field the other game lines fill with a number. That
        // single line makes the callback report false and leaves no last-updated date.
        serveSeasonWith("G|13|Final|Sáb 29/11/2025 - 17:00|9|ALT|Altamira|x|-1|TUC|Tucano|1|-1|Estadio|-\n");

        update();
        assertFalse(updated);
        assertNull(FTDataManager.getInstance(app()).getLastUpdatedDate());
        // the bundled season stays, whose Final is not played (served: 2-1)
        assertEquals(-1, FTDataManager.getInstance(app()).gamesArrayForRound(13).get(0).pointsTeam1);
    }

    @Test
    public void aGameNotDatedYetAndAScorerWithoutPhotoKeepTheDownload() throws Exception {
        serveSeasonWith("G|13|Final|A definir|2|SER|Atlético Serrano|-1|-1|AND|Deportivo Andino|-1|-1|-|-\n"
                + "A|9|1|Nicolás Vera|ALT|Nacional de Altamira|Meia|\n");

        update();
        assertTrue(updated);
        FTGame notDated = FTDataManager.getInstance(app()).findGame(13, "SER", "AND");
        // The undated game is read as Long.MAX_VALUE milliseconds, which places it after every
        // dated game.
        assertEquals(Long.MAX_VALUE, notDated.getDateAsDate().getTime());
        // The appended scorer is the last in the list, and its empty last field becomes a null
        // photo.
        FTTopScorerData scorer = result.topScorersArray.get(result.topScorersArray.size() - 1);
        assertEquals("Nicolás Vera Meia null", scorer.name + " " + scorer.playerType + " " + scorer.photo);
    }

    @Test
    public void roundIsPickedByDate() {
        FTDataManager manager = FTDataManager.getInstance(app());
        assertEquals("before the first round", 1, manager.getCurrentRoundByDate(date(2025, 3, 20)));
        assertEquals("inside round 5 (13-14 May)", 5, manager.getCurrentRoundByDate(date(2025, 5, 13)));
        // A date between two rounds gives the following round; dates past the Final stay on round
        // 13.
        assertEquals("between rounds 5 and 6", 6, manager.getCurrentRoundByDate(date(2025, 5, 20)));
        assertEquals("after the Final", 13, manager.getCurrentRoundByDate(date(2025, 12, 15)));
    }

    /** Serves the season with the given lines added at its end; the secondary host has nothing. */
    private void serveSeasonWith(String lines) throws Exception {
        // The served season is copied with the lines added at its end, so every other game is
        // unchanged.
        String season = new String(Files.readAllBytes(new File(SERVED, SEASON).toPath()), StandardCharsets.UTF_8);
        File file = new File(folder.getRoot(), SEASON);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), (season + lines).getBytes(StandardCharsets.UTF_8));
        StubFileServer.serve(PRIMARY, folder.getRoot());
        // With the secondary host empty, a rejected primary file cannot be replaced by a good
        // copy.
        StubFileServer.serve(SECONDARY, null);
    }

    private void update() throws Exception {
        result = null;
        updated = null;
        FTDataManager.getInstance(app()).updateDataArrayForCurrentSerie(app(), (data, success) -> {
            result = data;
            updated = success;
        });
        // Polls up to 20 s while running the main looper, so the callback posted by the background
        // task can run.
        waitUntil(() -> updated != null);
    }

    private static FTGame finalOf(FTFullApplicationData data) {
        for (FTGame game : data.gamesArray) {
            // Returns the first game of round 13, or null when the data has none.
            if (game.round == 13) {
                return game;
            }
        }
        return null;
    }

    private static Date date(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, hence month - 1; noon keeps the date on the same day
        // across time zone offsets.
        calendar.set(year, month - 1, day, 12, 0, 0);
        return calendar.getTime();
    }
}
