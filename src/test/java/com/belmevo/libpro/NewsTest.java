/*
 * Covers the News drawer item and WebActivity, which opens a tapped news item. The feed is served
 * as a JSON array at a host's teams/LIBERTADORES by serveFeed, or by the default served folders
 * when a test serves none. openNews selects the drawer item and waits until the loading text is
 * gone. rows binds each adapter position into a holder and reads its texts, marking ad rows. The
 * default time zone is fixed for each test and restored afterwards, because the dates shown depend
 * on it.
 */
package com.belmevo.libpro;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.belmevo.libpro.adapters.NewsListAdapter;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import stubserver.StubFileServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The News drawer item: the feed served at news-primary.example/teams/LIBERTADORES as the list,
 * and a tapped news opened in WebActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Rule
    public final AppTestSupport.FreshApp freshApp = new AppTestSupport.FreshApp();

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * The zone in force before the test, kept so that tearDown can restore it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        // Date labels are formatted in the default zone, so pinning it keeps "15 Dec, 20:00" and
        // similar labels stable.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo")); // the feed's -0300
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void drawerNewsShowsFeedNewestFirstWithAdRowsAndRefreshReloads() throws Exception {
        MainActivity activity = AppTestSupport.launchMain();
        RecyclerView list = openNews(activity);

        // Items are sorted newest first, and an ad row follows each group of three news rows, at
        // positions 3 and 7.
        assertEquals(Arrays.asList(
                "Sorteio dos grupos de 2026 | Conmebol define os grupos | 15 Dec, 20:00",
                "Palmeiras anuncia reforço para 2026 | Gazeta | 02 Dec, 10:05",
                "Flamengo é campeão da Libertadores | Globo | 29 Nov, 19:40",
                "AD:",
                "Final em Lima: ingressos esgotados | Olé | 26 Nov, 08:30",
                "Semifinais definidas | Lance | 31 Oct, 23:15",
                "Racing elimina o Vélez | Olé | 25 Sep, 22:50",
                "AD:",
                "Sorteio das oitavas | Lance | 02 Jun, 14:00"), rows(list));
        ImageView image = bind(list, 0).itemView.findViewById(R.id.rss_icon_background);
        // An item without an image shows the empty_rss_image drawable.
        assertEquals(R.drawable.empty_rss_image, shadowOf(image.getDrawable()).getCreatedFromResId());

        // Replaces the primary feed before the refresh, so the reload can only show the new single
        // item.
        serveFeed("news-primary.example", "{\"title\":\"Nova notícia\",\"providerName\":\"Olé\"}");
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getMenu().findItem(R.id.action_refresh).getActionView().performClick();
        // A single item brings no ad row, and an item without a date shows no time.
        AppTestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Nova notícia | Olé"), rows(list));
    }

    @Test
    public void tappedNewsOpensWebActivityWithUnwrappedGoogleNewsUrl() throws Exception {
        MainActivity activity = AppTestSupport.launchMain();
        RecyclerView list = openNews(activity);
        bind(list, 2).itemView.performClick(); // Flamengo, a Google News link

        Intent intent = shadowOf(activity).getNextStartedActivity();
        String link = "https://news.google.com/news/url?sa=t&url=https%3A%2F%2Fwww.example.com%2Ffinal%3Fid%3D13";
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        // The extra keeps the wrapped link exactly as in the feed. Only the page loaded inside
        // WebActivity uses the unwrapped address.
        assertEquals(link, intent.getStringExtra(WebActivity.EXTRA_URL));
        assertEquals("FEED_TYPE_APP_LIST", intent.getStringExtra(WebActivity.NEWS_ORIGIN_TYPE));

        // The url query parameter, once decoded, is what the web view loads.
        assertEquals("https://www.example.com/final?id=13", loadedUrl(intent));
        // The last tracked hit carries category, action and label as "&ec", "&ea" and "&el".
        Map<String, String> hit = LibProApplication.tracker.getHits().get(LibProApplication.tracker.getHits().size() - 1);
        assertEquals(Arrays.asList("OPENED_NEWS", "FEED_TYPE_APP_LIST", link), Arrays.asList(hit.get("&ec"), hit.get("&ea"), hit.get("&el")));
    }

    @Test
    public void webActivityRefreshSharesAndBackWalksHistory() {
        WebActivity web = Robolectric.buildActivity(WebActivity.class, webIntent("https://www.example.com/a")).setup().get();
        ShadowWebView webView = shadowOf((WebView) web.findViewById(R.id.webView1));
        webView.pushEntryToHistory("https://www.example.com/a"); // the stand-in keeps no history itself
        webView.pushEntryToHistory("https://www.example.com/b"); // a link followed in the page
        Menu menu = ((Toolbar) web.findViewById(R.id.toolbar)).getMenu();

        web.onOptionsItemSelected(itemTitled(menu, "Atualizar"));
        // Refresh reloads the web view's current page, the last history entry, not the intent's
        // url.
        assertEquals("https://www.example.com/b", webView.getLastLoadedUrl());

        web.onOptionsItemSelected(itemTitled(menu, "Compartilhar"));
        Intent chooser = shadowOf(web).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps a send intent whose text is the current url followed by " - via
        // LibPro".
        assertEquals("https://www.example.com/b - via LibPro", send.getStringExtra(Intent.EXTRA_TEXT));

        // The first back goes back one history entry and keeps the activity. The second, with no
        // history left, finishes it.
        pressBack(web);
        assertFalse(web.isFinishing());
        assertEquals("https://www.example.com/a", ((WebView) web.findViewById(R.id.webView1)).getUrl());
        pressBack(web);
        assertTrue(web.isFinishing());
    }

    @Test
    public void convertUrlKeepsMobileUrlsAndLinksWithTwoUrlParameters() {
        // A mobile host link and a link with two url parameters are both loaded unchanged.
        String mobile = "https://m.news.google.com/articles?url=https%3A%2F%2Fwww.example.com%2Fa";
        String twoUrls = "https://news.google.com/news?url=https%3A%2F%2Fa.example&url=https%3A%2F%2Fb.example";
        assertEquals(mobile, loadedUrl(webIntent(mobile)));
        assertEquals(twoUrls, loadedUrl(webIntent(twoUrls)));
    }

    @Test
    public void secondaryFeedUsedWhenPrimaryIsEmpty() throws Exception {
        // An empty array at the primary host sends the app to the secondary host.
        serveFeed("news-primary.example", "");
        serveFeed("news-secondary.example", "{\"title\":\"Do secundário\",\"providerName\":\"Lance\"}");
        RecyclerView list = openNews(AppTestSupport.launchMain());
        assertEquals(Arrays.asList("Do secundário | Lance"), rows(list));
    }

    @Test
    public void itemWithoutDateShowsNoTimeAndLeavesFeedOrderOrGoesAfterTheDated() throws Exception {
        Date now = new Date();
        // Formats the current time in the feed's English date format, so the item is dated today.
        String today = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH).format(now);
        serveFeed("news-primary.example", "{\"title\":\"Sem data\",\"providerName\":\"Olé\"},"
                + "{\"title\":\"De hoje\",\"providerName\":\"Lance\",\"date\":\"" + today + "\"}");
        RecyclerView list = openNews(AppTestSupport.launchMain());
        // When the first item has no date the feed order is kept. An item dated today shows
        // "Hoje," followed by the local time.
        assertEquals(Arrays.asList("Sem data | Olé", "De hoje | Lance | Hoje, " + new SimpleDateFormat("HH:mm").format(now)), rows(list));

        // A dated first item sorts the feed newest first; one without a date goes after the dated.
        serveFeed("news-primary.example", "{\"title\":\"Antiga\",\"providerName\":\"Gazeta\",\"date\":\"Tue, 02 Dec 2025 10:05:00 -0300\"},"
                + "{\"title\":\"Sem data\",\"providerName\":\"Olé\"},{\"title\":\"De hoje\",\"providerName\":\"Lance\",\"date\":\"" + today + "\"}");
        list = openNews(AppTestSupport.launchMain());
        // Now that the first item is dated, the list is sorted newest first and the undated item
        // goes after all dated ones.
        assertEquals(Arrays.asList("De hoje | Lance | Hoje, " + new SimpleDateFormat("HH:mm").format(now), "Antiga | Gazeta | 02 Dec, 10:05",
                "Sem data | Olé"), rows(list));
    }

    @Test
    public void noNetworkShowsNoNewsAtOnce() {
        MainActivity activity = AppTestSupport.launchMain();
        // A null active network means the app sees no connection.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.menuitem_news));
        // Running the posted work without any waiting shows that the empty message needs no
        // download attempt.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Nenhuma notícia disponível no momento.", AppTestSupport.texts(activity.findViewById(R.id.container)));
    }

    /** Opens News from the drawer and waits for the downloaded list. */
    private static RecyclerView openNews(MainActivity activity) throws Exception {
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.menuitem_news));
        // The loading text has to exist and be GONE. A missing view would otherwise pass the
        // visibility check too early.
        AppTestSupport.waitUntil(() -> activity.findViewById(R.id.loadingFirstTimeText) != null
                && activity.findViewById(R.id.loadingFirstTimeText).getVisibility() == View.GONE);
        assertEquals("Notícias", AppTestSupport.toolbarTitle(activity));
        return activity.findViewById(R.id.all_list);
    }

    /** Serves a feed of the given JSON objects at host/teams/LIBERTADORES. */
    private void serveFeed(String host, String items) throws Exception {
        // A fresh folder for each call, so serving a host twice in one test gives separate roots.
        File folder = temp.newFolder();
        new File(folder, "teams").mkdir();
        // The items are wrapped in brackets to form the JSON array that the feed is.
        Files.write(new File(folder, "teams/LIBERTADORES").toPath(), ("[" + items + "]").getBytes(StandardCharsets.UTF_8));
        StubFileServer.serve(host, folder);
    }

    private static RecyclerView.ViewHolder bind(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Asking for the position's view type gives ad positions their ad holder.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    /** Each row's texts; an ad row starts with "AD:". */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = bind(list, i);
            String texts = AppTestSupport.texts(holder.itemView);
            rows.add(holder instanceof NewsListAdapter.AdViewHolder ? "AD:" + texts : texts);
        }
        return rows;
    }

    private static Intent webIntent(String url) {
        return new Intent(AppTestSupport.app(), WebActivity.class).putExtra(WebActivity.EXTRA_URL, url);
    }

    private static String loadedUrl(Intent intent) {
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        return shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl();
    }

    private static android.view.MenuItem itemTitled(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            // contentEquals is used because getTitle returns a CharSequence.
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                return menu.getItem(i);
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    private static void pressBack(WebActivity web) {
        // A complete key press, down then up, is sent, as a real back press would be.
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
