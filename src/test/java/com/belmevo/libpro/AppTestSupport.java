package com.belmevo.libpro;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.belmevo.libpro.ads.AdManager;
import com.belmevo.libpro.data.FTDataManager;
import com.belmevo.libpro.data.fullgame.FTFullGameManager;
import com.belmevo.libpro.data.narration.FTNarrationManager;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import g.SectionState;
import stubserver.StubFileServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as the launcher does, with the data and news server stand-in serving the folders
 * under src/test/resources/server (one per host name), and reads what the screen shows.
 */
public class AppTestSupport {

    static final String[] HOSTS = {"data-primary.example", "data-secondary.example", "news-primary.example", "news-secondary.example"};
    static final File SERVER_FOLDERS = new File("src/test/resources/server");

    /**
     * The app keeps singletons and the section in static fields, which outlive a test's
     * application; each test starts from a fresh process state and the default server folders.
     */
    static void freshStart() throws Exception {
        for (Class<?> c : new Class<?>[]{FTDataManager.class, FTFullGameManager.class, FTNarrationManager.class, AdManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // Made at once with this test's application, so that a late callback of the previous
        // test's tasks cannot make them with its own, stale context. The application initialised
        // the AdManager just dropped; the new one is set up the same way.
        FTDataManager.getInstance(app());
        FTFullGameManager.getInstance(app());
        FTNarrationManager.getInstance(app());
        AdManager.getInstance().init(RuntimeEnvironment.getApplication());
        SectionState.setCurrent(SectionState.Section.FragmentMatches);
        StubFileServer.start();
        for (String host : HOSTS) {
            StubFileServer.serve(host, new File(SERVER_FOLDERS, host));
        }
    }

    /**
     * Lets the test's background tasks (the app runs them all on AsyncTask's serial executor)
     * finish and deliver their results, so that none reaches into the next test; call it in
     * @After.
     */
    static void finishTasks() throws InterruptedException {
        for (int round = 0; round < 20; round++) {
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            done.await(60, TimeUnit.SECONDS);
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Each test starts from freshStart and ends with finishTasks.
     */
    public static class FreshApp extends ExternalResource {
        @Override
        protected void before() throws Throwable {
            freshStart();
        }

        @Override
        protected void after() {
            try {
                finishTasks();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static MainActivity launchMain() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /**
     * Runs the main looper, letting background tasks post their results, until the condition
     * holds; fails after 20 s.
     */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not reached in 20 s");
            }
            Thread.sleep(20);
        }
    }

    static String toolbarTitle(MainActivity activity) {
        return String.valueOf(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
    }

    /**
     * Each row of the adapter as the texts of its visible TextViews, joined by " | ".
     */
    static List<String> rows(ListAdapter adapter, ViewGroup parent) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(texts(adapter.getView(i, null, parent)));
        }
        return rows;
    }

    static String texts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return String.join(" | ", texts);
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
