package com.belmevo.libpro;

import android.widget.ListView;

import com.belmevo.libpro.data.FTDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * README's start command (mvn test -Dtest=StartApp; left out of the plain test run): starts the
 * app as the launcher would, lets its first data load finish and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppTestSupport.freshStart();
        MainActivity activity = AppTestSupport.launchMain();
        AppTestSupport.waitUntil(() -> FTDataManager.getInstance(activity).getLastUpdatedDate() != null);
        Thread.sleep(500);
        AppTestSupport.waitUntil(() -> true);

        System.out.println("== " + AppTestSupport.toolbarTitle(activity) + " ==");
        System.out.println(AppTestSupport.texts(activity.findViewById(R.id.topbar)));
        ListView list = activity.findViewById(R.id.gameslist);
        for (String row : AppTestSupport.rows(list.getAdapter(), list)) {
            if (!row.isEmpty()) {
                System.out.println(row);
            }
        }
    }
}
