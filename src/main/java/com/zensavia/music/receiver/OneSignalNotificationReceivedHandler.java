/*
 * Runs when a OneSignal notification arrives: it logs the additional data and, when MainActivity's
 * static accessor returns an instance, hands the action-link value to its handleDeepLink.
 */
package com.zensavia.music.receiver;

import android.util.Log;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;
import com.zensavia.music.activity.MainActivity;

import org.json.JSONObject;

public class OneSignalNotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {
    private MainActivity activity;

    @Override
    public void notificationReceived(OSNotification notification) {
        String title = notification.payload.title;
        String bodyText = notification.payload.body;
        JSONObject json = notification.payload.additionalData;
        // Empty string when there is no additional data or no action-link key, so handleDeepLink
        // can receive an empty link.
        String deeplink = json != null ? json.optString("action-link") : "";
        Log.i("ONESIGNAL", String.valueOf(json));

        activity = MainActivity.getMainActivity();
        // The main activity is absent while the app is not in the foreground
        if (activity != null) {
            activity.handleDeepLink(deeplink);
        }
    }
}
