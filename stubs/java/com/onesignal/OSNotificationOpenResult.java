// Stand-in for OneSignal 3.x OSNotificationOpenResult: a notification the user opened.
package com.onesignal;

public class OSNotificationOpenResult {

    public OSNotification notification;
}
