/*
 * Plays one track at a time through a static Android MediaPlayer that all instances share, either
 * from a downloaded, encrypted copy that is decrypted to a temporary file or from a remote URL.
 * Callers store the track with initMusicData, then call startMediaPlayer, which resets the player,
 * asks for audio focus, picks a source and prepares asynchronously. The prepared callback starts
 * playback, records the duration in seconds and starts a polling thread. The static startProgress
 * flag is shared by that thread, the pause, stop and release methods and the focus listener, which
 * clear it to end polling. startMediaPlayer uses mediaPlayer without creating it, so callers must
 * assign it first.
 */
package com.zensavia.music;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.zensavia.music.utils.FileUtil;
import com.zensavia.music.utils.ZensaviaEncryption;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public class ZensaviaMediaPlayer{
    /**
     * Track state written by initMusicData; musicUrl, playingId and userToken are read when
     * startMediaPlayer picks a source.
     */
    private String musicUrl;
    private String playingId;
    private boolean isFree;
    private boolean isExpireUser;
    private String userToken;

    /**
     * Shared across instances: startMediaPlayer resets and reuses it, and releaseMediaPlayer nulls
     * it.
     */
    public static MediaPlayer mediaPlayer = null;
    private boolean isLoop = false;
    /**
     * Track length in whole seconds. It is zeroed by initMusicData and set once prepared, so
     * 215400 ms gives 215.
     */
    public static int duration = 0;
    /**
     * Volatile because it is written on callback and caller threads and read in ProgressThread's
     * loop.
     */
    public static volatile boolean startProgress = false;
    public static boolean isLocalSong = false;

    /**
     * Static so the static focus listener can reach it; it is assigned in the constructor, so an
     * instance must exist before abandonAudioFocus is called.
     */
    public static AudioManager audioManager;

    private ProgressListener progressListener;

    private ZensaviaApplication context;
    private boolean isLiveStream;

    public ZensaviaMediaPlayer(ZensaviaApplication context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Only records the track; playback begins when startMediaPlayer is called.
     */
    public void initMusicData(String url, String id, boolean isFree,  boolean isExpireUser, String userToken){
        this.musicUrl = url;
        this.playingId = id;
        this.isFree = isFree;
        this.isExpireUser = isExpireUser;
        this.userToken = userToken;
        duration = 0;
    }

    /**
     * Asks for long-term focus on the music stream and returns false when the request is not
     * granted.
     */
    protected boolean requestAudioFocus() {
        int state = audioManager.requestAudioFocus(onAudioFocusChangeListener, // listener to be called back
                AudioManager.STREAM_MUSIC, // the stream type.
                AudioManager.AUDIOFOCUS_GAIN); // the duration.

        return state == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public static void abandonAudioFocus(){
        audioManager.abandonAudioFocus(onAudioFocusChangeListener);

    }

    public void startMediaPlayer() {
        if (null != mediaPlayer) {
            // Clearing the flag before reset lets the previous ProgressThread exit instead of
            // polling a reset player.
            startProgress = false;
            mediaPlayer.reset();
        }

        boolean focusGranted = requestAudioFocus();
        // Without focus nothing plays, and the player is left reset.
        if (!focusGranted) {
            return;
        }

        // A downloaded copy wins over streaming whenever the file exists.
        String localSongPath = context.getDownloadManager().getFilePathOfSong(playingId);
        if (localSongPath != null && FileUtil.isExistFile(localSongPath)){
            Log.i("localSong", "Local Songe -------------------------");
            isLocalSong = true;
            // Decrypt the downloaded song to a temporary file and play it from there
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        File f = ZensaviaEncryption.decryptToFile(null, FileUtil.createFile(localSongPath));
                        FileInputStream fis = new FileInputStream(f);
                        try {
                            FileDescriptor fd = fis.getFD();
                            // MediaPlayer duplicates the descriptor, so the stream can be closed
                            // as soon as this returns.
                            mediaPlayer.setDataSource(fd);
                        } finally {
                            fis.close();
                        }
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                        {
                            public void onPrepared(MediaPlayer mp)
                            {
                                mp.start();
                                startProgress = true;
                                duration = mp.getDuration() / 1000;
                                // The decrypted copy is deleted only after prepare, once the
                                // player is reading through its own descriptor.
                                f.delete();
                                startProgressUpdate();
                            }
                        });
                        mediaPlayer.prepareAsync();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }else if (this.context.getZensaviaUser().isOffline()) {
            context.getPlayerController().stop();
        }else {
            isLocalSong = false;

            Log.i("remote Song", "remote Songe -------------------------");
            Log.i("player", musicUrl);
            try {
                String urlSong;

                // Live streams use the URL as given; other tracks get the token appended, so
                // "song.mp3" with token "abc" becomes "song.mp3?token=abc".
                if (isLiveStream)
                    urlSong = this.musicUrl;
                else
                    urlSong = musicUrl + "?token=" + userToken;

                mediaPlayer.setDataSource(urlSong);

                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        startProgress = true;
                        duration = mediaPlayer.getDuration() / 1000;
                        startProgressUpdate();
                    }
                });

                // The stream type is set before prepareAsync, which the player requires.
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isLiveStream() {
        return isLiveStream;
    }

    public void setLiveStream(boolean liveStream) {
        isLiveStream = liveStream;
    }

    /**
     * Each call starts a new thread, and each runs until startProgress is cleared.
     */
    public void startProgressUpdate() {
        new ProgressThread().start();
    }

    private class ProgressThread extends Thread {
        /**
         * A 100 ms poll gives about ten progress updates per second.
         */
        final int milliseconds = 100;

        @Override
        public void run() {
            // Because the sleep comes before the update, one more updateProgress can fire after
            // the flag is cleared mid-sleep.
            while(startProgress) {
                try {
                    Thread.sleep(milliseconds);
                } catch (InterruptedException e) {
                    // An interrupt does not end the loop; only the flag does.
                    e.printStackTrace();
                }
                if (progressListener != null)
                    progressListener.updateProgress();
            }
        }
    }

    /**
     * Static so abandonAudioFocus passes the same listener instance that requested focus.
     */
    public static AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                // Transient loss and regained focus are only logged, and playback carries on.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    Log.d("ZensaviaMediaPlayer", "AudioManager received onAudioFocusChange : AUDIOFOCUS_LOSS_TRANSIENT");
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    Log.d("ZensaviaMediaPlayer", "AudioManager received onAudioFocusChange : AUDIOFOCUS_GAIN");
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    Log.d("ZensaviaMediaPlayer", "AudioManager received onAudioFocusChange : AUDIOFOCUS_LOSS");
                    // On permanent loss, focus is given up and the player is paused with polling
                    // stopped.
                    audioManager.abandonAudioFocus(onAudioFocusChangeListener);

                    if (null != mediaPlayer) {
                        mediaPlayer.pause();
                        startProgress = false;
                    }
                    break;
            }
            Log.d("ZensaviaMediaPlayer", "AudioManager received onAudioFocusChange : " + focusChange);
        }
    };

    /**
     * Pause keeps the prepared state so start can resume; after stop the player must be prepared
     * again.
     */
    public void pauseMediaPlayer() {
        if (null != mediaPlayer) {
            mediaPlayer.pause();
            startProgress = false;
        }
    }

    public void stopMediaPlayer() {
        if (null != mediaPlayer) {
            mediaPlayer.stop();
            startProgress = false;
        }
    }

    /**
     * Once the field is null, the pause, stop and release methods do nothing until a new player is
     * assigned.
     */
    public void releaseMediaPlayer() {
        if (null != mediaPlayer) {
            mediaPlayer.release();
            mediaPlayer = null;
            startProgress = false;
        }
    }

    /**
     * Called on ProgressThread, not the main thread, about every 100 ms while playing.
     */
    public interface ProgressListener {
        void updateProgress();
    }
}
