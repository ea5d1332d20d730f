// Stand-in for the OneSignal SDK's click event (no push service here).
package com.onesignal.notifications;

public interface INotificationClickEvent {

    INotification getNotification();
}
