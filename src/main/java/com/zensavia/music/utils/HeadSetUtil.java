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

    private static HeadSetUtil mHeadSetUtil;

    private OnHeadSetListener headSetListener = null;

    private HeadSetUtil() {
    }

    public static HeadSetUtil getInstance() {
        if (mHeadSetUtil == null) {
            mHeadSetUtil = new HeadSetUtil();
        }
        return mHeadSetUtil;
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
        audioManager.registerMediaButtonEventReceiver(getMediaButtonReceiverName(context));
    }

    /**
     * Gives up the media buttons and drops the listener.
     */
    public void close(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.unregisterMediaButtonEventReceiver(getMediaButtonReceiverName(context));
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
