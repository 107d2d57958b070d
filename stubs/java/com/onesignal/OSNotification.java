// Stand-in for OneSignal 3.x OSNotification: a received push notification.
package com.onesignal;

public class OSNotification {

    public OSNotificationPayload payload;
}
