/*
 * Drives GameDetailsActivity under Robolectric and reads its header, tabs and tab lists back as
 * strings joined by " | ". The activity is opened either from a real tap on the match list,
 * through tapFinal, or from an intent built by hand. The page helper finds each tab's fragment
 * through the fragment manager, and rows and narrationRows turn list adapters into comparable
 * strings. Opening the activity starts a full-game refresh at once, so a test that changes what a
 * stub host serves does so before open. Each such test then waits in waitRefreshed until the
 * refresh item's spinning view is gone.
 */
package com.belmevo.libpro;

import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belmevo.libpro.utils.PreferenceUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubFileServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game screen opened from the match list: header and tabs, full-game refresh, live narration.
 */
@RunWith(RobolectricTestRunner.class)
public class GameDetailsTest {

    @Rule
    public final AppTestSupport.FreshApp freshApp = new AppTestSupport.FreshApp();

    /**
     * The full-game file for round 13, ALT-TUC, under the primary host's served folder. The
     * narration test copies it into its own served folder so that a later poll finds a game to
     * load.
     */
    private static final File SERVED_GAME = new File(AppTestSupport.SERVER_FOLDERS,
            "data-primary.example/championships/libertadores-2025/data/13/ALT-TUC");

    /**
     * Serves as the primary host's root in the narration tests, so the round's files can be
     * written partway through a test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void tappedGameShowsHeaderAndTabs() throws Exception {
        // The tap's intent carries the game exactly as the match list holds it, with the 2 x 1
        // result.
        GameDetailsActivity a = open(tapFinal());

        assertEquals("LibPro | Nacional de Altamira | 2 | x | 1 | Esportivo Tucano | Sáb 29/11 - 17:00 | Estadio Monumental del Pacífico",
                AppTestSupport.texts(a.findViewById(R.id.toplayout)));
        // With no team crest, both images fall back to the genericteam drawable; the check goes
        // through the resource id that the shadow drawable recorded.
        assertEquals(R.drawable.genericteam, shadowOf(((ImageView) a.findViewById(R.id.team1image)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.genericteam, shadowOf(((ImageView) a.findViewById(R.id.team2image)).getDrawable()).getCreatedFromResId());
        assertEquals("Comparativo | Escalações | Tempo real | Lances", AppTestSupport.texts(a.findViewById(R.id.pager_tabs)));
        // The comparison tab is filled before any refresh ends. Each row is home value | label |
        // away value, and the first row lists each team's recent results after its label.
        assertEquals(Arrays.asList("Últimos jogos | E | V | V | V | V | V | V | V | E | D", "1º | Posição | 2º", "11 | Pontos | 10",
                "6 | Jogos | 6", "3 | Vitórias | 3", "2 | Empates | 1", "1 | Derrotas | 2", "7 | Gols pró | 6",
                "3 | Gols contra | 4", "4 | Saldo de gols | 2", "61% | Aproveitamento | 56%"), rows(page(a, CompareFragment.class), R.id.compareList));

        // The lineup and more-info tabs only get rows once the full game has been downloaded, so
        // the test waits for the refresh first.
        waitRefreshed(a);
        assertEquals(Arrays.asList("FORMAÇÃO", "4-3-3 | 4-4-2", "TÉCNICOS", "Marcelo Ortiz | Paulo Ramos", "TITULARES",
                "Diego Ferreyra | Goleiro | Caio Bastos | Goleiro", "Santiago Quiroga | Atacante | Leandro Pimentel | Atacante",
                "RESERVAS", "Nicolás Vera | Meia | Rafael Souto | Zagueiro"), rows(page(a, PlayersFragment.class), R.id.list));
        // Goals, cards and substitutions appear under their headings, with players shortened to
        // first name and initial and minutes given per half.
        assertEquals(Arrays.asList("GOLS", "Santiago Q. | Atacante | 23' do 1º tempo | Atacante | Leandro P. | 40' do 1º tempo",
                "Nicolás V. | Meia | 10' do 2º tempo", "CARTÕES", "Diego F. | Goleiro | 30' do 2º tempo | Goleiro | Caio B. | 44' do 2º tempo",
                "SUBSTITUIÇÕES", "Santiago Q. | Nicolás V. | 45' do 1º tempo | Leandro P. | Rafael S. | 20' do 2º tempo"),
                rows(page(a, MoreInfoFragment.class), R.id.list));
    }

    @Test
    public void headerBlanksMissingScoreAndPlaceAndOpensTabOfPushType() throws Exception {
        // Points of -1 stand for a game without a score, so only "x" and the penalties "[4 x 3]"
        // remain in the header. The year is dropped from the date, and a placeName of "-" becomes
        // "Local não informado".
        Intent intent = new Intent(AppTestSupport.app(), GameDetailsActivity.class)
                .putExtra(GameDetailsActivity.GAME_DETAILS_EXTRA, "{\"team1\":{\"name\":\"Real Pampa\"},\"team2\":{\"name\":\"Sporting Litoral\"},"
                        + "\"team1Key\":\"PAM\",\"team2Key\":\"LIT\",\"pointsTeam1\":-1,\"pointsTeam2\":-1,\"penaltisTeam1\":4,\"penaltisTeam2\":3,"
                        + "\"round\":9,\"date\":\"Ter 16/09/2025 - 19:00\",\"placeName\":\"-\"}")
                .putExtra("type", "GOAL");
        GameDetailsActivity a = open(intent);

        assertEquals("LibPro | Real Pampa | x | [4 x 3] | Sporting Litoral | Ter 16/09 - 19:00 | Local não informado",
                AppTestSupport.texts(a.findViewById(R.id.toplayout)));
        // The "type" extra GOAL selects index 3, the fourth tab ("Lances").
        assertEquals(3, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
        // Lets the refresh started by opening end before the test does.
        waitRefreshed(a);
    }

    @Test
    public void withoutAReadableGameTheScreenCloses() {
        // Neither a missing extra nor a truncated JSON gives a game, and in both cases the
        // activity finishes already during create().
        for (String game : new String[]{null, "{\"round\":"}) {
            Intent intent = new Intent(AppTestSupport.app(), GameDetailsActivity.class).putExtra(GameDetailsActivity.GAME_DETAILS_EXTRA, game);
            assertTrue(Robolectric.buildActivity(GameDetailsActivity.class, intent).create().get().isFinishing());
        }
    }

    @Test
    public void refreshItemReplacesPersistedGame() throws Exception {
        Intent intent = tapFinal();
        // Persists a game under the key for round 13, ALT and TUC, with formations and coaches
        // that differ from the served ones, so it is clear which source is shown.
        PreferenceUtils.putString(AppTestSupport.app(), "A_13_ALT_TUC_CONTENT_V2", "{\"team1Key\":\"ALT\",\"team2Key\":\"TUC\","
                + "\"team1Formation\":\"3-5-2\",\"team2Formation\":\"5-3-2\",\"players\":[{\"name\":\"Ortiz\",\"teamKey\":\"ALT\",\"playerType\":2},"
                + "{\"name\":\"Ramos\",\"teamKey\":\"TUC\",\"playerType\":2}],\"goals\":[],\"cards\":[],\"substitutions\":[]}");
        // A null folder makes the primary host answer nothing, so the first refresh brings no
        // game.
        StubFileServer.serve("data-primary.example", null);
        GameDetailsActivity a = open(intent);
        Fragment players = page(a, PlayersFragment.class);
        // The persisted game is shown at once, before any refresh has come back.
        assertEquals(Arrays.asList("FORMAÇÃO", "3-5-2 | 5-3-2", "TÉCNICOS", "Ortiz | Ramos"), rows(players, R.id.list));

        // Nothing answers the first refresh, so the persisted game stays; then the secondary server has it.
        waitRefreshed(a);
        assertEquals("3-5-2 | 5-3-2", rows(players, R.id.list).get(1));
        // The secondary host now serves the primary's folder. The next refresh can only succeed
        // through it.
        StubFileServer.serve("data-secondary.example", new File(AppTestSupport.SERVER_FOLDERS, "data-primary.example"));
        // The click handler starts a full refresh again, which brings back the spinning view that
        // waitRefreshed waits on.
        shadowOf(a).clickMenuItem(refreshItem(a).getItemId());
        waitRefreshed(a);
        // Row 1 is the formation row, now taken from the served game.
        assertEquals("4-3-3 | 4-4-2", rows(players, R.id.list).get(1));
        // The served game also fills the more-info tab, which the persisted game left without
        // goals.
        assertEquals("GOLS", rows(page(a, MoreInfoFragment.class), R.id.list).get(0));
    }

    @Test
    public void narrationPollsShowsNewestFirstAndGoalRefreshesGame() throws Exception {
        Intent intent = tapFinal();
        // Mirrors the served path for round 13. It starts empty, so the primary host has neither
        // game nor narration.
        File round = tmp.newFolder("championships", "libertadores-2025", "data", "13");
        StubFileServer.serve("data-primary.example", tmp.getRoot());
        GameDetailsActivity a = open(intent);
        waitRefreshed(a);
        Fragment moreInfo = page(a, MoreInfoFragment.class);
        // With no game file served, the more-info list has no adapter and rows gives an empty
        // list.
        assertEquals(0, rows(moreInfo, R.id.list).size());

        ((ViewGroup) a.<ViewGroup>findViewById(R.id.pager_tabs).getChildAt(0)).getChildAt(2).performClick();
        View narration = page(a, RealTimeNarrationFragment.class).getView();
        RecyclerView list = narration.findViewById(R.id.real_time_rv);
        // The first poll finds no narration, so the empty view is shown.
        AppTestSupport.waitUntil(() -> narration.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);

        // The game's files appear; the next poll, 20 s later, finds the narration with a goal on top.
        Files.write(new File(round, "ALT-TUC-NARRATION").toPath(), ("{\"Narracoes\":["
                + "{\"Id\":\"1\",\"Periodo\":\"Primeiro tempo\",\"Momento\":\"00:00\",\"Descricao\":\"Começa a final!\",\"AcaoImportante\":\"Começo de jogo\"},"
                + "{\"Id\":\"2\",\"Periodo\":\"Primeiro tempo\",\"Momento\":\"23:10\",\"Descricao\":\"Quiroga abre o placar.\",\"AcaoImportante\":\"Gol\"}]}")
                .getBytes(StandardCharsets.UTF_8));
        // The game file is needed so that the goal in the narration can trigger a full-game
        // refresh that succeeds.
        Files.copy(SERVED_GAME.toPath(), new File(round, "ALT-TUC").toPath());
        // Moving the main looper on by 20 seconds fires the next scheduled poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        AppTestSupport.waitUntil(() -> list.getAdapter().getItemCount() > 0);
        // Id 2 comes first: newest first. Momento 23:10 shows as "23'" with the golpro icon. The
        // kick-off item shows its action and text without a minute, with the whistle icon.
        assertEquals(Arrays.asList("23' | Gol | Quiroga abre o placar. | golpro", "Começo de jogo | Começa a final! | narration_whistle"),
                narrationRows(list));

        // The goal at the top makes the activity reload the game, after which the more-info tab
        // gets its "GOLS" rows.
        AppTestSupport.waitUntil(() -> rows(moreInfo, R.id.list).size() > 0);
        assertEquals("GOLS", rows(moreInfo, R.id.list).get(0));
    }

    @Test
    public void narrationWhoseNewestItemHasNoImportantActionIsListed() throws Exception {
        Intent intent = tapFinal();
        File round = tmp.newFolder("championships", "libertadores-2025", "data", "13");
        // A narration whose only item has no AcaoImportante field.
        Files.write(new File(round, "ALT-TUC-NARRATION").toPath(), ("{\"Narracoes\":[{\"Id\":\"1\",\"Periodo\":\"Primeiro tempo\","
                + "\"Momento\":\"05:00\",\"Descricao\":\"Falta no meio-campo.\"}]}").getBytes(StandardCharsets.UTF_8));
        StubFileServer.serve("data-primary.example", tmp.getRoot());
        GameDetailsActivity a = open(intent);
        waitRefreshed(a);

        ((ViewGroup) a.<ViewGroup>findViewById(R.id.pager_tabs).getChildAt(0)).getChildAt(2).performClick();
        RecyclerView list = page(a, RealTimeNarrationFragment.class).getView().findViewById(R.id.real_time_rv);
        AppTestSupport.waitUntil(() -> list.getAdapter().getItemCount() > 0);
        // Without an important action the row shows only the minute (05:00 gives "05'") and the
        // text, with the filled-circle icon.
        assertEquals(Arrays.asList("05' | Falta no meio-campo. | narration_circle_filled"), narrationRows(list));
    }

    /**
     * Taps the first game of the match list after launch (row 0 is the hidden date header): the
     * Final ALT x TUC of today's round 13. Returns the intent the tap started.
     */
    private static Intent tapFinal() throws Exception {
        MainActivity main = AppTestSupport.launchMain();
        ListView games = main.findViewById(R.id.gameslist);
        // Waits until row 1 shows the final's 2 x 1 result, so that the tapped game carries a
        // score.
        AppTestSupport.waitUntil(() -> AppTestSupport.texts(games.getAdapter().getView(1, null, games)).contains("2 | x | 1"));
        // Position 1 and id 1 match the row whose view was built.
        games.performItemClick(games.getAdapter().getView(1, null, games), 1, 1);
        // The intent is only recorded, not run; callers pass it to open.
        return shadowOf(main).getNextStartedActivity();
    }

    private static GameDetailsActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, which
        // starts the refresh.
        return Robolectric.buildActivity(GameDetailsActivity.class, intent).setup().get();
    }

    private static MenuItem refreshItem(GameDetailsActivity a) {
        // The refresh item is the first item of the toolbar menu.
        return ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().getItem(0);
    }

    /**
     * A refresh shows a spinning view on the refresh item until the full game has come back.
     */
    private static void waitRefreshed(GameDetailsActivity a) throws InterruptedException {
        AppTestSupport.waitUntil(() -> refreshItem(a).getActionView() == null);
    }

    private static <T extends Fragment> T page(GameDetailsActivity a, Class<T> type) {
        // Returns the first attached fragment of the wanted class and fails the test if the pager
        // has none.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static List<String> rows(Fragment page, int listId) {
        ListView list = page.getView().findViewById(listId);
        // A list not filled yet has no adapter, which is read as zero rows so size checks work
        // before data arrives.
        return list.getAdapter() == null ? new ArrayList<>() : AppTestSupport.rows(list.getAdapter(), list);
    }

    /**
     * Each narration row's texts and the name of its icon.
     */
    @SuppressWarnings("unchecked")
    private static List<String> narrationRows(RecyclerView list) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder is made for each position, always with view type 0.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            ImageView icon = holder.itemView.findViewById(R.id.icon_iv);
            // The icon is named through the resource id that the shadow drawable was created from,
            // for example "golpro".
            rows.add(AppTestSupport.texts(holder.itemView) + " | "
                    + list.getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId()));
        }
        return rows;
    }
}
