package com.zensavia.music.activity.player;

import com.zensavia.music.HttpReceiver;
import com.zensavia.music.ZensaviaApplication;

/**
 * The player PlayerController drives. It is HttpReceiver under the name the controller uses, plus
 * startPlayerThread to run it on its own thread.
 */
public class ZensaviaAudioPlayer extends HttpReceiver {

    /**
     * HttpReceiver's listener plus setTotalTime, which the controller implements.
     */
    public interface PlayerListener extends HttpReceiver.PlayerListener {
        void setTotalTime(long totalTime);
    }

    public ZensaviaAudioPlayer(ZensaviaApplication context, String musicUrl, String id, boolean isFree, boolean isExpireUser) {
        // HttpReceiver keeps the handler but never posts to it, so none is given.
        super(null, context, musicUrl, id, isFree, isExpireUser);
    }

    public void startPlayerThread() {
        new Thread(this).start();
    }
}
