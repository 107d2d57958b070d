package com.zensavia.music.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zensavia.music.Constants;

/**
 * Keeps the app in the foreground while the player notification is shown. PlayerNotificationManager
 * starts it with every new notification, and each one replaces the foreground notification under id
 * 1, the id the manager also uses to notify and cancel it.
 */
public class NotificationService extends Service {

    private static final int NOTIFICATION_ID = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart by the system has no intent; nothing is shown until the manager sends one.
        if (intent != null) {
            Notification notification = intent.getParcelableExtra(Constants.SERVICE_NOTIFICATION);
            if (notification != null) {
                startForeground(NOTIFICATION_ID, notification);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
