package com.zensavia.music.utils;

import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;

import com.zensavia.music.receiver.MediaButtonReceiver;

/**
 * Holds the app's headset/media-button listener and registers MediaButtonReceiver with the
 * AudioManager so hardware media keys reach it.
 */
public class HeadSetUtil {

    private static HeadSetUtil instance;

    private OnHeadSetListener headSetListener = null;

    private HeadSetUtil() {
    }

    public static synchronized HeadSetUtil getInstance() {
        if (instance == null) {
            instance = new HeadSetUtil();
        }
        return instance;
    }

    /**
     * Set this before open: MediaButtonReceiver reads the listener once, when it is built.
     */
    public void setOnHeadSetListener(OnHeadSetListener headSetListener) {
        this.headSetListener = headSetListener;
    }

    public OnHeadSetListener getHeadSetListener() {
        return headSetListener;
    }

    /**
     * Makes MediaButtonReceiver the receiver of media button events.
     */
    public void open(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.registerMediaButtonEventReceiver(getMediaButtonReceiverName(context));
        }
    }

    /**
     * Gives up the media buttons and drops the listener.
     */
    public void close(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.unregisterMediaButtonEventReceiver(getMediaButtonReceiverName(context));
        }
        headSetListener = null;
    }

    private ComponentName getMediaButtonReceiverName(Context context) {
        return new ComponentName(context.getPackageName(), MediaButtonReceiver.class.getName());
    }

    /**
     * Media button callbacks, one per key MediaButtonReceiver handles.
     */
    public interface OnHeadSetListener {

        /**
         * Headset hook (the single headset button).
         */
        void onPlayPauseButtonClick();

        void onPreviousButtonClick();

        void onNextButtonClick();

        void onCloseAppClick();

        void onShufflePlayClick();

        void onRepeatPlayClick();
    }
}
