/*
 * Hands push clicks to the application in the way the push service does, then follows the intents
 * that result. A click always starts MainActivity in a new task. Opening that activity with the
 * click's intent then starts a game screen, a web article, an external view or nothing, and next()
 * reads each started intent from the application shadow. tabOfGameOpened builds the game screen
 * from that intent and returns its selected tab. Opening the same game push a second time is
 * remembered through a stored identifier, so the game is not opened again.
 */
package com.belmevo.libpro;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.belmevo.libpro.data.FTDataManager;
import com.belmevo.libpro.utils.PreferenceUtils;
import com.onesignal.notifications.INotification;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pushes: a push click, handed over where the push service gives it to the app, opens the game, the
 * article or the external link it carries; a push opened before only shows the matches.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNavigationTest {

    @Rule
    public final AppTestSupport.FreshApp freshApp = new AppTestSupport.FreshApp();

    /**
     * The final's team keys and round as a JSON fragment, with the round as a string.
     */
    private static final String FINAL = "\"team1Key\":\"ALT\",\"team2Key\":\"TUC\",\"round\":\"13\"";
    private static final String ARTICLE = "https://news-primary.example/a.html";

    /** The push service hands the click over; returns the intent the app asked the system to start. */
    private Intent click(String data) throws Exception {
        // Null data gives the notification no additional data, the case of a push without a
        // payload.
        final JSONObject json = data == null ? null : new JSONObject(data);
        ((LibProApplication) AppTestSupport.app()).handleNotificationClick(new INotification() {
            public JSONObject getAdditionalData() {
                return json;
            }

            // The big picture is returned so that a push with a blank imageUrl can take it
            // instead.
            public String getBigPicture() {
                return "https://news-primary.example/big.jpg";
            }
        });
        Intent intent = next();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Clicks arrive from the application, not from an activity, so the start must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return intent;
    }

    private static MainActivity open(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static Intent next() {
        return shadowOf((Application) AppTestSupport.app()).getNextStartedActivity();
    }

    private static int tabOfGameOpened(String team1Name) {
        Intent intent = next();
        assertEquals(GameDetailsActivity.class.getName(), intent.getComponent().getClassName());
        GameDetailsActivity game = Robolectric.buildActivity(GameDetailsActivity.class, intent).setup().get();
        // The header must name the home team, which shows that the push's team keys were matched
        // to the season's game.
        assertTrue(AppTestSupport.texts(game.findViewById(R.id.toplayout)).contains(team1Name));
        return ((ViewPager) game.findViewById(R.id.pager)).getCurrentItem();
    }

    @Test
    public void gamePushOpensItsGameOnceOnFreshInstallAndLaterStart() throws Exception {
        // A GOAL push carrying extraInfo, which becomes part of the stored identifier.
        Intent push = click("{" + FINAL + ",\"type\":\"GOAL\",\"extraInfo\":\"2-1\"}");
        MainActivity main = open(push);
        assertEquals("Jogos", AppTestSupport.toolbarTitle(main));
        assertEquals(3, tabOfGameOpened("Nacional de Altamira"));
        // The identifier is round, team keys, type and extraInfo joined by "-".
        assertEquals("13-ALT-TUC-GOAL-2-1", PreferenceUtils.getPreferences(main).getString("LAST_OPENED_INTENT_IDENTIFIER", null));

        // The season download of this start finishes (the Final played 2-1).
        AppTestSupport.waitUntil(() -> FTDataManager.getInstance(main).getLastUpdatedDate() != null);
        // Gives the work that the finished download posted time to reach the main looper, and then
        // runs it.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        MainActivity again = open(push);
        // The same push opened again starts nothing, because its identifier equals the stored one.
        assertNull(next());
        assertEquals("Jogos", AppTestSupport.toolbarTitle(again));

        open(click("{" + FINAL + ",\"type\":\"FORMATION\"}"));
        // A FORMATION push selects tab 1, and the header now carries the downloaded 2 x 1 score.
        assertEquals(1, tabOfGameOpened("Nacional de Altamira | 2 | x | 1 | Esportivo Tucano"));
    }

    @Test
    public void newsPushOpensTheArticleAndTheNews() throws Exception {
        // The imageUrl here is a single space. Counted as blank, it is replaced by the
        // notification's big picture, as the next line checks.
        Intent push = click("{\"url\":\"" + ARTICLE + "\",\"imageUrl\":\" \"}");
        assertEquals("https://news-primary.example/big.jpg", push.getStringExtra("imageUrl"));
        MainActivity main = open(push);
        Intent article = next();
        assertEquals(WebActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(ARTICLE, article.getStringExtra(WebActivity.EXTRA_URL));
        assertEquals("FEED_TYPE_PUSH", article.getStringExtra(WebActivity.NEWS_ORIGIN_TYPE));
        assertEquals("Notícias", AppTestSupport.toolbarTitle(main));
    }

    @Test
    public void externalPushOpensTheLinkOrSaysNothingCanOpenIt() throws Exception {
        open(click("{\"externalUrl\":\"https://www.example.com/promo\"}"));
        Intent view = next();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.example.com/promo", view.getDataString());

        shadowOf((Application) AppTestSupport.app()).checkActivities(true);
        MainActivity main = open(click("{\"externalUrl\":\"nothing://opens/this\"}"));
        assertNull(next());
        // The failed start is reported with a toast, and the matches stay on screen.
        assertEquals(main.getString(R.string.external_intent_no_browser_found), ShadowToast.getTextOfLatestToast());
        assertEquals("Jogos", AppTestSupport.toolbarTitle(main));
    }

    @Test
    public void pushWhileMainRunsGoesThroughOnNewIntent() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The push reaches the running activity through onNewIntent. With no type given, the game
        // opens on tab 0.
        main.newIntent(click("{\"team1Key\":\"SER\",\"team2Key\":\"AND\",\"round\":\"1\"}"));
        assertEquals(0, tabOfGameOpened("Atlético Serrano"));
    }

    @Test
    public void pushIntentRules() throws Exception {
        // No data: the plain start, on the matches.
        MainActivity main = open(click(null));
        assertNull(next());
        assertEquals("Jogos", AppTestSupport.toolbarTitle(main));

        // Round "0" is no match push; nothing else in it either.
        open(push("team1Key", "ALT", "team2Key", "TUC", "round", "0"));
        // Nothing is started, not even the matches' game.
        assertNull(next());

        // Round "abc" is no match push: the url in it is tried instead.
        main = open(push("team1Key", "ALT", "team2Key", "TUC", "round", "abc", "url", ARTICLE));
        assertEquals(WebActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("Notícias", AppTestSupport.toolbarTitle(main));

        // An empty team key counts as missing: the external url is taken.
        open(push("team1Key", "", "team2Key", "TUC", "round", "13", "externalUrl", "https://www.example.com/x"));
        // The push falls through to ACTION_VIEW for the external url.
        assertEquals(Intent.ACTION_VIEW, next().getAction());

        // A game not in the season (home and away swapped): the matches.
        main = open(push("team1Key", "TUC", "team2Key", "ALT", "round", "13"));
        assertNull(next());
        assertEquals("Jogos", AppTestSupport.toolbarTitle(main));
    }

    private static Intent push(String... extras) {
        Intent intent = new Intent(AppTestSupport.app(), MainActivity.class);
        // Extras are given as key, value pairs. An odd count would fail at extras[i + 1].
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return intent;
    }
}
