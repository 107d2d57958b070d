/*
 * Builds and refreshes the ongoing media-player notification, a custom layout with the title,
 * album art and previous, play/pause, next, close, shuffle and repeat buttons. setNotification
 * builds a fresh template, records it in sCurrentTemplate and passes the built Notification to
 * NotificationService. Each update method changes one icon on that recorded template and passes on
 * a rebuilt notification, so the other views keep their state. Every button fires a media-button
 * broadcast with a key code to MediaButtonReceiver. dismissNotificationPlayer clears the recorded
 * template and cancels id 1, the id the album-art callback posts under.
 */
package com.zensavia.music.manager.player;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RemoteViews;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zensavia.music.Constants;
import com.zensavia.music.activity.MainActivity;
import com.zensavia.music.pojo.Artist;
import com.zensavia.music.pojo.Song;
import com.zensavia.music.receiver.MediaButtonReceiver;
import com.zensavia.music.service.NotificationService;
import com.zensavia.musice.R;

import java.util.List;

public class PlayerNotificationManager {

    // Template of the player notification now shown, or null once it has been dismissed.
    private static RemoteViews sCurrentTemplate;

    /**
     * Builds a new template, so it discards any icon state set by the update methods. artistList
     * and repeatMode are used without null checks.
     */
    public static void setNotification(Context context, List<Artist> artistList, Song item,
                                       String songName, String albumArtUrl, boolean isPlaying, boolean isShuffleMode,
                                       Constants.REPEAT_MODE repeatMode) {


        NotificationManager nm = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        RemoteViews mNotificationTemplate = getRemoteViews(context, item);

        Intent notIntent = new Intent(context, MainActivity.class);

        // Request code 0 with no flags means every call gets the same PendingIntent, which opens
        // MainActivity when the notification body is tapped.
        PendingIntent pendInt = PendingIntent.getActivity(context, 0,
                notIntent, 0);

        String artistNames = "";
        // Names are joined with ", ", so ["A", "B"] gives "A, B"; an empty list gives "", and the
        // title then ends in " - ".
        for(int i = 0; i < artistList.size(); i++)
        {
            Artist objArtist = artistList.get(i);
            if (i > 0) {
                artistNames += ", ";
            }
            artistNames += objArtist.getArtistName();
        }

        Notification.Builder builder = new Notification.Builder(context);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.notification_icon))
                .setSmallIcon(R.mipmap.status_bar_icon)
                .setContent(mNotificationTemplate)
                .setContentIntent(pendInt)
                .setOngoing(true)
                .setWhen(System.currentTimeMillis());
        final Notification notification = builder.build();
        // FLAG_NO_CLEAR, on top of setOngoing, keeps the notification from being removed by the
        // user's clear-all.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        // This is recorded before the image load starts, so the callback's identity check sees
        // this template as current.
        sCurrentTemplate = mNotificationTemplate;

        // The placeholder stays if the load fails or is cancelled, because those callbacks do
        // nothing.
        mNotificationTemplate.setImageViewResource(R.id.notification_player_image_view, R.mipmap.general_placeholder_img_thumbnail_small);

        // This callback can run after setNotification has returned. It sets the art on the
        // template and posts the notification again under id 1, unless that template has since
        // been replaced or dismissed.
        ImageLoader.getInstance().loadImage(albumArtUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                // A null bitmap or one of zero bytes is skipped as well, which leaves the
                // placeholder shown.
                if (bitmap != null&&bitmap.getByteCount()!=0 && mNotificationTemplate == sCurrentTemplate) {

                    Matrix matrix = new Matrix();
                    // Scaling by half turns a 600x600 cover into 300x300, with filtering on.
                    matrix.postScale(0.5f,0.5f);
                    Bitmap resizeBmp= Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);

                    mNotificationTemplate.setImageViewBitmap(R.id.notification_player_image_view, resizeBmp);
                    NotificationManager nm = (NotificationManager)
                            context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // The notification built above is reposted, and its content is this same
                    // template, now holding the art.
                    nm.notify(1, notification);
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
        // The title reads "Song - Artist1, Artist2".
        mNotificationTemplate.setTextViewText(R.id.notification_player_title, songName + " - " +  artistNames);

        mNotificationTemplate.setImageViewResource(R.id.notification_player_play_pause, isPlaying?R.mipmap.btn_pause : R.mipmap.btn_play);

        mNotificationTemplate.setImageViewResource(R.id.notification_player_shuffle_play, isShuffleMode ? R.mipmap.btn_shuffle_arrow_clicked : R.mipmap.btn_shuffle_arrow);
        int rePeatRes = R.mipmap.btn_repeat;
        // Repeat value 2 selects the clicked icon, value 0 the pink icon, and any other value the
        // plain one. The update method for repeat uses the same mapping.
        if (repeatMode.equals(Constants.REPEAT_MODE.getRepeatModeByValue(2))) {
            rePeatRes = R.mipmap.btn_repeat_clicked;
        } else if (repeatMode.equals(Constants.REPEAT_MODE.getRepeatModeByValue(0))) {
            rePeatRes = R.mipmap.btn_repeat_clicked_pink;
        }

        mNotificationTemplate.setImageViewResource(R.id.notification_player_repeat, rePeatRes);

        // The button intents are attached after all icons are set, on the same template the
        // notification uses.
        initNotificationViewListener(context, mNotificationTemplate);

        Intent i = new Intent(context, NotificationService.class);
        // The built Notification travels to NotificationService as a Parcelable extra; this method
        // does not post it through nm itself.
        i.putExtra("SERVICE_NOTIFICATION", notification);
        context.startService(i);
    }

    /**
     * Each of the six buttons gets its own broadcast PendingIntent, keyed by its view id.
     */
    private static void initNotificationViewListener(Context context, RemoteViews mNotificationTemplate)
    {
        //-------------- Remote view actions ------------------

        setPendingBroadcast(context, KeyEvent.KEYCODE_MEDIA_PREVIOUS, mNotificationTemplate, R.id.notification_player_previous);
        // The play/pause button always sends the headset-hook key code, whatever icon it shows, so
        // the receiver decides whether to play or pause.
        setPendingBroadcast(context, KeyEvent.KEYCODE_HEADSETHOOK, mNotificationTemplate, R.id.notification_player_play_pause);
        setPendingBroadcast(context, KeyEvent.KEYCODE_MEDIA_NEXT, mNotificationTemplate, R.id.notification_player_next);
        setPendingBroadcast(context, KeyEvent.KEYCODE_MEDIA_CLOSE, mNotificationTemplate, R.id.notification_player_close);

        // app-defined key codes for shuffle and repeat
        setPendingBroadcast(context, 227, mNotificationTemplate, R.id.notification_player_shuffle_play);
        setPendingBroadcast(context, 228, mNotificationTemplate, R.id.notification_player_repeat);
    }

    public static void dismissNotificationPlayer(Context context)
    {
        NotificationManager nm = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Clearing the template before cancelling makes any pending album-art callback fail its
        // identity check, so it cannot bring the notification back. It also makes later updates
        // build a fresh template.
        sCurrentTemplate = null;
        nm.cancel(1);
    }

    /**
     * This sets the play/pause icon on the current template, so the title, art, shuffle and
     * repeat views are kept. A fresh template is built only when none is current.
     */
    public static void updateNotificationPlayerToPauseOrPlay(Context context, Song song, boolean isPlaying)
    {
        // The fresh template gets only button visibility, with no title or art, and is not
        // recorded in sCurrentTemplate, so each later update builds another.
        RemoteViews views = sCurrentTemplate != null ? sCurrentTemplate : getRemoteViews(context, song);

        views.setImageViewResource(R.id.notification_player_play_pause, isPlaying?R.mipmap.btn_pause : R.mipmap.btn_play);

        NotificationManager nm = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notIntent = new Intent(context, MainActivity.class);

        PendingIntent pendInt = PendingIntent.getActivity(context, 0,
                notIntent, 0);

        Notification.Builder nb = new Notification.Builder(context);
        nb.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.notification_icon))
                .setSmallIcon(R.mipmap.status_bar_icon)
                .setContent(views)
                .setContentIntent(pendInt)
                .setOngoing(true)
                .setWhen(System.currentTimeMillis());

        // Like the other updates, this rebuilt notification goes to NotificationService rather
        // than being posted here.
        Notification notification = nb.build();

        //-------------- Remote view actions ------------------

        initNotificationViewListener(context, views);

        Intent i = new Intent(context, NotificationService.class);
        i.putExtra("SERVICE_NOTIFICATION", notification);
        context.startService(i);
    }

    /**
     * Like the play/pause update, only the shuffle icon is set, on the current template when
     * there is one.
     */
    public static void updateNotificationPlayerToShuffleOrNot(Context context, Song song, boolean isShuffleMode)
    {
        // The same fallback applies here: with no current template, the result shows only the
        // shuffle icon on an otherwise blank layout.
        RemoteViews views = sCurrentTemplate != null ? sCurrentTemplate : getRemoteViews(context, song);

        if (isShuffleMode) {
            views.setImageViewResource(R.id.notification_player_shuffle_play, R.mipmap.btn_shuffle_arrow_clicked);
        } else {
            views.setImageViewResource(R.id.notification_player_shuffle_play, R.mipmap.btn_shuffle_arrow);
        }


        NotificationManager nm = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notIntent = new Intent(context, MainActivity.class);

        PendingIntent pendInt = PendingIntent.getActivity(context, 0,
                notIntent, 0);

        Notification.Builder nb = new Notification.Builder(context);
        nb.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.notification_icon))
                .setSmallIcon(R.mipmap.status_bar_icon)
                .setContent(views)
                .setContentIntent(pendInt)
                .setOngoing(true)
                .setWhen(System.currentTimeMillis());

        Notification notification = nb.build();

        //-------------- Remote view actions ------------------

        initNotificationViewListener(context, views);

        Intent i = new Intent(context, NotificationService.class);
        i.putExtra("SERVICE_NOTIFICATION", notification);
        context.startService(i);
    }

    /**
     * Only the repeat icon is set, on the current template when there is one.
     */
    public static void updateNotificationPlayerToRepeatOrNot(Context context, Song song, Constants.REPEAT_MODE repeatMode)
    {
        // This follows the same fallback as the other updates and the same value mapping as
        // setNotification.
        RemoteViews views = sCurrentTemplate != null ? sCurrentTemplate : getRemoteViews(context, song);

        if (repeatMode.equals(Constants.REPEAT_MODE.getRepeatModeByValue(2))) {
            views.setImageViewResource(R.id.notification_player_repeat, R.mipmap.btn_repeat_clicked);
        } else if (repeatMode.equals(Constants.REPEAT_MODE.getRepeatModeByValue(0))) {
            views.setImageViewResource(R.id.notification_player_repeat, R.mipmap.btn_repeat_clicked_pink);
        } else {
            views.setImageViewResource(R.id.notification_player_repeat, R.mipmap.btn_repeat);
        }

        NotificationManager nm = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notIntent = new Intent(context, MainActivity.class);

        PendingIntent pendInt = PendingIntent.getActivity(context, 0,
                notIntent, 0);

        Notification.Builder nb = new Notification.Builder(context);
        nb.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.notification_icon))
                .setSmallIcon(R.mipmap.status_bar_icon)
                .setContent(views)
                .setContentIntent(pendInt)
                .setOngoing(true)
                .setWhen(System.currentTimeMillis());

        Notification notification = nb.build();

        //-------------- Remote view actions ------------------

        initNotificationViewListener(context, views);

        Intent i = new Intent(context, NotificationService.class);
        i.putExtra("SERVICE_NOTIFICATION", notification);
        context.startService(i);
    }

    /**
     * The view id serves as the request code so that each button keeps its own PendingIntent.
     * Intents that differ only in extras count as equal, so with one shared code
     * FLAG_UPDATE_CURRENT would leave every button sending the last key code set.
     */
    private static void setPendingBroadcast(Context context, int keyEvent, RemoteViews views, int viewID)
    {
        Intent nextHostIntent = new Intent(context, MediaButtonReceiver.class);
        // Only an ACTION_UP event is sent, with no matching ACTION_DOWN.
        KeyEvent ke = new KeyEvent(KeyEvent.ACTION_UP, keyEvent);

        nextHostIntent.putExtra(Intent.EXTRA_KEY_EVENT, ke);
        nextHostIntent.setAction(Intent.ACTION_MEDIA_BUTTON);
        PendingIntent pendingPreviousIntent = PendingIntent.getBroadcast(context,
                viewID,
                nextHostIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(viewID, pendingPreviousIntent);
    }

    /**
     * For a live stream, shuffle, previous, next and repeat are hidden and their shelter views are
     * shown in their place. Any other song, including null, shows the buttons and hides the
     * shelters. Both branches set all eight views, so the result never depends on the layout's
     * defaults.
     */
    private static RemoteViews getRemoteViews(Context context, Song song)
    {
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.notification_player);

        if (song != null && song.isLiveStream()) {
            // LIVE

            views.setViewVisibility(R.id.notification_player_shuffle_play, View.GONE);
            views.setViewVisibility(R.id.notification_player_shuffle_play_shelter, View.VISIBLE);

            views.setViewVisibility(R.id.notification_player_previous, View.GONE);
            views.setViewVisibility(R.id.notification_player_previous_shelter, View.VISIBLE);

            views.setViewVisibility(R.id.notification_player_next, View.GONE);
            views.setViewVisibility(R.id.notification_player_next_shelter, View.VISIBLE);

            views.setViewVisibility(R.id.notification_player_repeat, View.GONE);
            views.setViewVisibility(R.id.notification_player_repeat_shelter, View.VISIBLE);

        } else {
            // NOT LIVE

            views.setViewVisibility(R.id.notification_player_shuffle_play, View.VISIBLE);
            views.setViewVisibility(R.id.notification_player_shuffle_play_shelter, View.GONE);

            views.setViewVisibility(R.id.notification_player_previous, View.VISIBLE);
            views.setViewVisibility(R.id.notification_player_previous_shelter, View.GONE);

            views.setViewVisibility(R.id.notification_player_next, View.VISIBLE);
            views.setViewVisibility(R.id.notification_player_next_shelter, View.GONE);

            views.setViewVisibility(R.id.notification_player_repeat, View.VISIBLE);
            views.setViewVisibility(R.id.notification_player_repeat_shelter, View.GONE);
        }

        return views;
    }
}
