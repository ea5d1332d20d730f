// Stand-in for the OneSignal push SDK, which reaches its public server at init and keeps retrying;
// no push service exists here. It keeps the app id, the click listeners, the log level and the
// user's tags. A push click is handed to the app where the SDK would do it:
// LibProApplication.handleNotificationClick(notification).
package com.onesignal;

import android.app.NotificationManager;
import android.content.Context;

import com.onesignal.debug.LogLevel;
import com.onesignal.notifications.INotificationClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OneSignal {

    private static Context context;
    private static String appId;
    private static final Notifications notifications = new Notifications();
    private static final Debug debug = new Debug();
    private static final User user = new User();

    public static void initWithContext(Context context, String appId) {
        OneSignal.context = context.getApplicationContext();
        OneSignal.appId = appId;
    }

    public static Notifications getNotifications() {
        return notifications;
    }

    public static Debug getDebug() {
        return debug;
    }

    public static User getUser() {
        return user;
    }

    public static class Notifications {
        private final List<INotificationClickListener> clickListeners = new ArrayList<>();

        public void addClickListener(INotificationClickListener listener) {
            clickListeners.add(listener);
        }

        /**
         * Answers whether the app may post notifications; nothing is prompted.
         */
        public void requestPermission(boolean fallbackToSettings, Continue<Boolean> continuation) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            continuation.resume(manager.areNotificationsEnabled());
        }
    }

    public static class Debug {
        private LogLevel logLevel = LogLevel.WARN;

        public void setLogLevel(LogLevel logLevel) {
            this.logLevel = logLevel;
        }
    }

    public static class User {
        private final Map<String, String> tags = new HashMap<>();

        public void addTag(String key, String value) {
            tags.put(key, value);
        }

        public Map<String, String> getTags() {
            return new HashMap<>(tags);
        }
    }
}
