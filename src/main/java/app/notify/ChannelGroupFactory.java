/*
 * Builds Android notification channel groups by passing the id and name straight to the platform
 * constructor.
 */
package app.notify;

import android.app.NotificationChannelGroup;

public abstract class ChannelGroupFactory {

    public static NotificationChannelGroup newChannelGroup(String id, CharSequence name) {
        return new NotificationChannelGroup(id, name);
    }
}
