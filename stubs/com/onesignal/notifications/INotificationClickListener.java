// Stand-in for the OneSignal SDK's click listener (no push service here).
package com.onesignal.notifications;

public interface INotificationClickListener {

    void onClick(INotificationClickEvent event);
}
