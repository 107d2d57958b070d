// Stand-in for OneSignal 3.x OSNotificationPayload: the content of one push notification.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {

    public String title;
    public String body;
    /**
     * The custom key/value data sent with the notification.
     */
    public JSONObject additionalData;
}
