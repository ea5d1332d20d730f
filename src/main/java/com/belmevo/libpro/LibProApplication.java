/*
 * Sets up the application process. onCreate stores the application context in a static field,
 * creates the analytics tracker, configures the image loader, initialises the ad manager and
 * OneSignal push, and updates the stored version data. A OneSignal click listener passes tapped
 * notifications to handleNotificationClick. That method reads the notification's additional data
 * and starts MainActivity with extras that match the kind of target.
 */
package com.belmevo.libpro;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.multidex.MultiDex;

import com.belmevo.libpro.ads.AdManager;
import com.belmevo.libpro.data.FTVersionManager;
import com.belmevo.libpro.utils.AppUtils;
import com.belmevo.libpro.utils.PreferenceUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.onesignal.Continue;
import com.onesignal.OneSignal;
import com.onesignal.debug.LogLevel;
import com.onesignal.notifications.INotification;
import com.onesignal.notifications.INotificationClickEvent;
import com.onesignal.notifications.INotificationClickListener;

import org.json.JSONObject;

public class LibProApplication extends Application {

    /**
     * Static application context assigned at the start of onCreate and used as a fallback by
     * fragments that have no context of their own; it is null until then.
     */
    public static Context appContext;
    public static MainActivity currentMainActivity;
    public static GoogleAnalytics analytics;
    public static Tracker tracker;

    private static final String OneSignalAppID = "YOUR_ONESIGNAL_APP_ID";
    private static final String AnalyticsAppKey = "YOUR_ANALYTICS_TRACKING_ID";

    private void initAnalytics() {

        analytics = GoogleAnalytics.getInstance(this);
        // The dispatch period is given in seconds, so queued hits are sent every 1800 s, which is
        // 30 minutes.
        analytics.setLocalDispatchPeriod(1800);

        tracker = analytics.newTracker(AnalyticsAppKey); // replace with your Tracking ID
        tracker.enableExceptionReporting(true);
        tracker.enableAutoActivityTracking(true);
    }

    private void initOneSignal() {
        // Initialize OneSignal
        OneSignal.initWithContext(this, OneSignalAppID);

        // Set notification click listener
        OneSignal.getNotifications().addClickListener(new INotificationClickListener() {
            @Override
            public void onClick(INotificationClickEvent event) {
                // Clicks that arrive without an event or a notification are ignored.
                if (event != null && event.getNotification() != null) {
                    handleNotificationClick(event.getNotification());
                }
            }
        });

        // Enable verbose logging for debugging
        OneSignal.getDebug().setLogLevel(LogLevel.VERBOSE);

        // Request notification permission
        OneSignal.getNotifications().requestPermission(false, Continue.none());

        // Record permission request (Android 13+ only)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The count is only recorded on API 33 and higher, because the notification permission
            // is a runtime permission only from Android 13.
            PreferenceUtils.incrementInt(getApplicationContext(), "KEY_PUSH_NOTIFICATION_PROMPT_COUNT", 1);
        }
    }

    public static void initImageLoader(Context context) {
        // Loader threads run at priority NORM_PRIORITY - 2, which is 3, below normal. Only one
        // size of each image is cached in memory, disk cache files are named by an MD5 of the
        // image URI, and LIFO order loads the most recently requested images first. init must run
        // before the loader is used, which is why onCreate calls this.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex in attachBaseContext, before onCreate, makes classes in secondary
        // dex files loadable before any setup code needs them.
        MultiDex.install(this);
    }



    // Handle notification click - navigate based on type and data
    public void handleNotificationClick(INotification notification) {
        // Targets are checked in a fixed order: game (team1Key, team2Key and round all present),
        // then url, then externalUrl, then a plain launch. Missing keys read as null. Example: a
        // payload with round, both team keys and a url opens the game, and its url is ignored.
        if (notification != null) {

        JSONObject data = notification.getAdditionalData();
            if (data != null) {
                String url = data.optString("url", null);
                String externalUrl = data.optString("externalUrl", null);
                String round = data.optString("round", null);
                String team1Key = data.optString("team1Key", null);
                String team2Key = data.optString("team2Key", null);
                String type = data.optString("type", null);
                String extraInfo = data.optString("extraInfo", null);

                String urlTitle = data.optString("urlTitle", null);
                String urlDesc = data.optString("urlDesc", null);
                String urlDate = data.optString("urlDate", null);
                String urlImagePayload = data.optString("imageUrl", null);


                // Check if we have team data (navigate to game)
                if (team1Key != null && team2Key != null && round != null) {
                    // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from the
                    // application context. REORDER_TO_FRONT brings an existing MainActivity to the
                    // front rather than stacking a second one.
                    Intent intent = new Intent(appContext, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("round", round);
                    intent.putExtra("team1Key", team1Key);
                    intent.putExtra("team2Key", team2Key);
                    if (type != null) {
                        intent.putExtra("type", type);
                    }
                    if (extraInfo != null) {
                        intent.putExtra("extraInfo", extraInfo);
                    }
                    appContext.startActivity(intent);
                    return;
                }

                // Check if we have an internal URL
                if (url != null) {
                    // When AppUtils.isBlank reports the imageUrl field blank, the notification's
                    // big picture URL is passed instead.
                    String payloadImageUrl = AppUtils.isBlank(urlImagePayload) ? notification.getBigPicture() : urlImagePayload;
                    Intent intent = new Intent(appContext, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("url", url);
                    // The title, description and date extras are added even when they are null.
                    intent.putExtra("urlTitle", urlTitle);
                    intent.putExtra("urlDesc", urlDesc);
                    intent.putExtra("urlDate", urlDate);
                    intent.putExtra("imageUrl", payloadImageUrl);
                    appContext.startActivity(intent);
                    return;
                }

                // Check for external URL
                if (externalUrl != null) {
                    Intent intent = new Intent(appContext, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("externalUrl", externalUrl);
                    appContext.startActivity(intent);
                    return;
                }
            }

            // Default: Open MainActivity
            Intent intent = new Intent(appContext, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            appContext.startActivity(intent);
        }
    }


        @Override
    public void onCreate() {
        super.onCreate();

        // Assigned first so that the setup steps below, and any static users, can rely on
        // appContext.
        appContext = getApplicationContext();

        // Create the tracker
        initAnalytics();

        // Create the image loader
        initImageLoader(getApplicationContext());

        // Init the ad manager to handle ads
        AdManager.getInstance().init(this);

        // Initialize OneSignal for push notifications
        initOneSignal();

        // Save current version
        FTVersionManager.saveCurrentVersion(getApplicationContext());
        FTVersionManager.updateToVersion2025(getApplicationContext());
    }

}
