// Stand-in for the OneSignal SDK's received push (no push service here): the payload's additional
// data and its big picture.
package com.onesignal.notifications;

import org.json.JSONObject;

public interface INotification {

    JSONObject getAdditionalData();

    String getBigPicture();
}
