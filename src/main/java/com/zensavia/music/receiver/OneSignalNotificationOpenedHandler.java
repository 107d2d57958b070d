/*
 * Handles the user opening a OneSignal push notification. It reads the action-link value from the
 * payload's additional data and passes it to the running MainActivity, or, when the app is not
 * running or no activity instance is available, starts MainActivity with the link in the DEEPLINK
 * extra.
 */
package com.zensavia.music.receiver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;
import com.zensavia.music.activity.MainActivity;
import com.zensavia.music.utils.Processor;

public class OneSignalNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
    private Context context;
    private MainActivity activity;
    public OneSignalNotificationOpenedHandler(Context context) {
        this.context = context;
    }

    @Override
    public void notificationOpened(OSNotificationOpenResult openedResult) {
        // An empty string results when there is no additional data, and optString also gives an
        // empty string when the key is missing.
        String deeplink = openedResult.notification.payload.additionalData != null
                ? openedResult.notification.payload.additionalData.optString("action-link") : "";
        Log.i("ONESIGNAL", deeplink);
        activity = MainActivity.getMainActivity();
        boolean isAppRunning = Processor.isAppRunning(context, context.getPackageName());
        if (isAppRunning && activity != null) {

            if (deeplink != null) {
                activity.handleDeepLink(deeplink);
            }
        } else {
            Intent intent = new Intent(context, MainActivity.class);
            // NEW_TASK is needed to start an activity from a context that is not an Activity;
            // REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking
            // another.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("DEEPLINK", deeplink);
            context.startActivity(intent);
        }
    }
}
