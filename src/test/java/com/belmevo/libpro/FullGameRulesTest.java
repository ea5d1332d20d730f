/*
 * Robolectric tests of the data behind the game screen. A full game is downloaded through
 * FTFullGameManager from a file named by team keys under the round's folder, and the result is
 * checked field by field. Narration items are sorted with their own compareTo, and goals are
 * ordered through GameInfoAdapter. The compare tab's recent results come from the bundled season
 * through FTDataManager. Downloads are awaited through a callback while the main looper runs.
 */
package com.belmevo.libpro;

import android.widget.FrameLayout;

import com.belmevo.libpro.adapters.GameInfoAdapter;
import com.belmevo.libpro.data.FTDataManager;
import com.belmevo.libpro.data.FTDataManager.MatchResultType;
import com.belmevo.libpro.data.fullgame.FTFullGameManager;
import com.belmevo.libpro.data.fullgame.v2.FTCardV2;
import com.belmevo.libpro.data.fullgame.v2.FTFullGameV2;
import com.belmevo.libpro.data.fullgame.v2.FTGoalV2;
import com.belmevo.libpro.data.fullgame.v2.FTPlayerV2;
import com.belmevo.libpro.data.fullgame.v2.FTSubstitutionV2;
import com.belmevo.libpro.data.narration.FTNarrationItemDTO;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubserver.StubFileServer;

import static com.belmevo.libpro.data.FTDataManager.MatchResultType.MatchResultLost;
import static com.belmevo.libpro.data.FTDataManager.MatchResultType.MatchResultTied;
import static com.belmevo.libpro.data.FTDataManager.MatchResultType.MatchResultWon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The rules the game screen rests on: the full game's pipe format and cache, narration order,
 * event minute order and the latest results of the compare tab.
 */
@RunWith(RobolectricTestRunner.class)
public class FullGameRulesTest {

    /**
     * Resets the managers and the served folders, and drains background tasks after each test.
     */
    @Rule
    public final AppTestSupport.FreshApp freshApp = new AppTestSupport.FreshApp();

    /**
     * Holds the altered full-game files the primary host serves.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void fullGameParsesRowsDropsBadNumberAndIsCachedFor15Seconds() throws Exception {
        // Mirrors the server path: the round number is the folder and the file is named by the two
        // team keys.
        File round = tmp.newFolder("championships", "libertadores-2025", "data", "13");
        // The header has one formation and the player row has X as its number; the test expects
        // such a file to yield null and nothing persisted.
        Files.write(new File(round, "ALT-TUC").toPath(), "13|ALT-TUC|4-3-3\n1|PLAYER|Ortiz|X|-|-\n".getBytes());
        StubFileServer.serve("data-primary.example", tmp.getRoot());
        assertNull(update());
        assertNull(FTFullGameManager.getInstance(AppTestSupport.app()).getPersistedFullGame(13, "ALT", "TUC"));

        // Switches back to the default folder, whose ALT-TUC file yields the values asserted
        // below.
        StubFileServer.serve("data-primary.example", new File(AppTestSupport.SERVER_FOLDERS, "data-primary.example"));
        FTFullGameV2 game = update();
        assertEquals("4-3-3 4-4-2 - TV Continental Hernán Ledesma",
                game.team1Formation + " " + game.team2Formation + " " + game.bestMomentsUrl + " " + game.transmission + " " + game.referee);
        // Index 6 of the 8 players; each assertion joins the list size with one item's fields, so
        // a shifted column shows up as a changed string.
        FTPlayerV2 p = game.players.get(6);
        assertEquals("8 ALT Nicolás Vera 1 Meia -", game.players.size() + " " + p.teamKey + " " + p.name + " " + p.playerType + " " + p.role + " " + p.extra);
        FTGoalV2 g = game.goals.get(2);
        assertEquals("3 TUC 0 Leandro Pimentel Atacante 1T-40", game.goals.size() + " " + g.teamKey + " " + g.goalType + " " + g.playerName + " " + g.playerRole + " " + g.goalTime);
        FTCardV2 c = game.cards.get(1);
        assertEquals("2 TUC 1 Caio Bastos Goleiro 2T-44", game.cards.size() + " " + c.teamKey + " " + c.cardType + " " + c.playerName + " " + c.playerRole + " " + c.cardTime);
        FTSubstitutionV2 s = game.substitutions.get(0);
        assertEquals("2 ALT Santiago Quiroga Nicolás Vera 1T-45", game.substitutions.size() + " " + s.teamKey + " " + s.playerOut + " " + s.playerIn + " " + s.substitutionTime);

        // Within 15 s of the download the persisted game answers, whatever the server now holds.
        Files.write(new File(round, "ALT-TUC").toPath(), "13|ALT-TUC|3-5-2|5-3-2\n".getBytes());
        StubFileServer.serve("data-primary.example", tmp.getRoot());
        // The new file would give 3-5-2, so 4-3-3 proves the persisted copy answered.
        assertEquals("4-3-3", update().team1Formation);
    }

    @Test
    public void narrationItemsSortByPeriodThenMomentThenId() {
        List<FTNarrationItemDTO> items = new ArrayList<>(Arrays.asList(item("9", "Segundo tempo", "01:00"),
                item("10", "Segundo tempo", "01:00"), item("4", "Segundo tempo", "00:59"), item("3", "Primeiro tempo", "45:30"),
                item("5", "Partida encerrada", "00:00"), item("6", "Outro", "50:00")));
        // Uses FTNarrationItemDTO's compareTo. Period comes first, with Outro before the first
        // half and the end of the match last. Inside the second half, the moment decides: 00:59
        // comes before 01:00. At equal moments, id 10 comes before id 9.
        Collections.sort(items);
        List<String> ids = new ArrayList<>();
        for (FTNarrationItemDTO i : items) {
            ids.add(i.getId());
        }
        assertEquals(Arrays.asList("6", "3", "4", "10", "9", "5"), ids);
    }

    @Test
    public void eventsSortByMinuteWithinHalves() {
        // Gson reads this unquoted JSON leniently; the goals are given in reverse order.
        FTFullGameV2 game = new Gson().fromJson("{team1Key:ALT,team2Key:TUC,players:[{name:Ortiz,teamKey:ALT}],cards:[],substitutions:[],"
                + "goals:[{teamKey:ALT,goalTime:'2T-10',playerName:Vera,playerRole:'-'},{teamKey:ALT,goalTime:'1T-45+2',playerName:Silva,playerRole:'-'},"
                + "{teamKey:ALT,goalTime:'1T-45',playerName:Ruiz,playerRole:'-'},{teamKey:ALT,goalTime:'1T-23',playerName:Quiroga,playerRole:'-'}]}", FTFullGameV2.class);
        GameInfoAdapter adapter = new GameInfoAdapter(AppTestSupport.app(), android.R.layout.simple_list_item_1, android.R.id.text1, game);
        // After the heading, goals run by half and then by minute, so 1T-45+2 follows 1T-45 and
        // comes before 2T-10.
        assertEquals(Arrays.asList("GOLS", "Quiroga | 23' do 1º tempo", "Ruiz | 45' do 1º tempo", "Silva | 45+2' do 1º tempo", "Vera | 10' do 2º tempo"),
                AppTestSupport.rows(adapter, new FrameLayout(AppTestSupport.app())));
    }

    @Test
    public void compareShowsLastFivePlayedResultsOldestFirst() {
        // The bundled season: the Final (ALT x TUC) is not played yet and is left out.
        Map<String, ArrayList<MatchResultType>> results = FTDataManager.getInstance(AppTestSupport.app()).getLatestMatchesResult("ALT", "TUC");
        // The last five played games of each team, oldest first, counted before the unplayed
        // Final.
        assertEquals(Arrays.asList(MatchResultWon, MatchResultTied, MatchResultWon, MatchResultWon, MatchResultWon), results.get("ALT"));
        assertEquals(Arrays.asList(MatchResultLost, MatchResultWon, MatchResultWon, MatchResultWon, MatchResultTied), results.get("TUC"));
    }

    private static FTFullGameV2 update() throws InterruptedException {
        // One-element arrays let the lambda store its result, since it cannot assign local
        // variables.
        FTFullGameV2[] result = new FTFullGameV2[1];
        boolean[] done = {false};
        // The second callback argument is ignored; only the returned game is checked.
        FTFullGameManager.getInstance(AppTestSupport.app()).updateFullGame(AppTestSupport.app(), 13, "ALT", "TUC", (game, fromServer) -> {
            result[0] = game;
            done[0] = true;
        });
        AppTestSupport.waitUntil(() -> done[0]);
        return result[0];
    }

    private static FTNarrationItemDTO item(String id, String periodo, String momento) {
        // Only id, period and moment are set, because sorting reads nothing else.
        return new FTNarrationItemDTO(id, null, null, null, null, null, periodo, momento, null, null, null, null);
    }
}
