/*
 * Turns media-button broadcasts into player commands. It ignores other actions, reads the KeyEvent
 * extra, and on key release sends headset hook, next, previous, close and two raw key codes to the
 * listener taken from the HeadSetUtil singleton. With no listener, any key release dismisses the
 * player notification instead.
 */
package com.zensavia.music.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.zensavia.music.manager.player.PlayerNotificationManager;
import com.zensavia.music.utils.HeadSetUtil;

public class MediaButtonReceiver extends BroadcastReceiver {

    private HeadSetUtil.OnHeadSetListener headSetListener = null;

    /**
     * The listener is read once here, so a listener set on HeadSetUtil after this receiver is
     * created is not seen by it.
     */
    public MediaButtonReceiver() {
        headSetListener = HeadSetUtil.getInstance().getHeadSetListener();
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            boolean isActionMediaButton = Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction());
            if (!isActionMediaButton) {
                return;
            }
            KeyEvent event = (KeyEvent) intent
                    .getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event == null) {
                return;
            }
            // Only ACTION_UP is handled, so one press gives one callback rather than one for down
            // and one for up.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                int action = event.getKeyCode();
                if (null != headSetListener) {
                    switch (action) {
                        case KeyEvent.KEYCODE_HEADSETHOOK:
                            headSetListener.onPlayPauseButtonClick();
                            break;
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            headSetListener.onNextButtonClick();
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            headSetListener.onPreviousButtonClick();
                            break;
                        case KeyEvent.KEYCODE_MEDIA_CLOSE:
                            headSetListener.onCloseAppClick();
                            break;
                        case 227:
                            headSetListener.onShufflePlayClick();
                            break;
                        case 228:
                            headSetListener.onRepeatPlayClick();
                            break;
                        // Other key codes are ignored, and in that case the notification stays.
                        default:
                            break;
                    }
                } else {
                    PlayerNotificationManager.dismissNotificationPlayer(context);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after a media-button key event was handled or after an exception; the early
        // returns above skip it.
        abortBroadcast();
    }

}
