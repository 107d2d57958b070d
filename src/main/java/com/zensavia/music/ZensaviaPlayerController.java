/*
 * Coordinates music playback on top of ZensaviaMediaPlayer, whose static MediaPlayer is shared by
 * every caller and created lazily in setupMediaPlayer. Callers load a queue with setPlayQueueList,
 * set the user with setUser, then start a track with playSongNow; playSong picks a stream quality,
 * hands the URL to ZensaviaMediaPlayer and announces the change. Next, previous, repeat and
 * shuffle work on playQueueList, a possibly shuffled copy of defaultPlayQueueList. Each state
 * change sends an app broadcast and updates the player notification. Listened seconds are reported
 * per track on a background thread, or stored in the database when offline or when the request
 * fails.
 */
package com.zensavia.music;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.zensavia.music.activity.MainActivity;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.manager.player.PlayerNotificationManager;
import com.zensavia.music.manager.song.SongDbManager;
import com.zensavia.music.pojo.LoginPojo.ZensaviaUser;
import com.zensavia.music.pojo.Song;
import com.zensavia.music.pojo.db.PlayCount;
import com.zensavia.music.utils.ZensaviaSharedPreferenceUtils;
import com.zensavia.music.utils.ZensaviaUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ZensaviaPlayerController implements ZensaviaMediaPlayer.ProgressListener {

    private static final String TAG = "ZensaviaPlayerController";
    /**
     * Current track; null means nothing is loaded, and stop and the broadcasts use that to dismiss
     * the notification.
     */
    private Song playingSong;
    private String playingId;
    private boolean enableEq;
    public static final String ENABLE_EQ = "ENABLE_EQ";

    public boolean isShuffle() {
        return isShuffle;
    }

    private boolean isShuffle;
    private boolean isHQ;

    private Constants.REPEAT_MODE repeatMode = Constants.REPEAT_MODE.REPEAT_MODE_OFF;
    private Handler handler;
    private ZensaviaApplication mContext;
    /**
     * Unshuffled queue order. It stays null until setPlayQueueList runs, so the queue-editing
     * methods and the non-shuffle branch of setIsShuffle need that call first.
     */
    private ArrayList<Song> defaultPlayQueueList;
    private ArrayList<Song> playQueueList = new ArrayList<>();
    private String mPlaylistId;
    private SongDbManager songDbManager;
    private boolean isPlaying = false;
    private ZensaviaMediaPlayer zensaviaMediaPlayer;
    /**
     * tempHQ and tempXQ hold the quality choice for the next playSong; playSong overwrites them
     * when user settings or missing URLs change the quality.
     */
    private boolean tempHQ;
    private boolean tempXQ;
    private boolean isLoading = false;
    /**
     * Only the Handler stored here may hide the live-stream loading indicator; setting it to null
     * makes messages already sent to older handlers do nothing.
     */
    private Handler mLoadingHandler;
    private ZensaviaUser mUser;
    private Constants.MediaQuality currentQuality;
    /**
     * Set by updateProgress while a live stream is still at position 0, so the loading indicator
     * is hidden once playback actually moves.
     */
    private boolean isChangeSong = false;

    public ZensaviaPlayerController(ZensaviaApplication context) {
        mPlaylistId = "";
        this.mContext = context;
        songDbManager = mContext.getMainDbManager().getSongDbManager();
        // Restores equalizer, shuffle and repeat settings saved earlier; the stored repeat int is
        // turned back into the enum.
        enableEq = ZensaviaSharedPreferenceUtils.getBooleanValue(mContext, ENABLE_EQ);
        isShuffle = ZensaviaSharedPreferenceUtils.getBooleanValue(mContext, "KEY_SHUFFLE");
        int repeatMode = ZensaviaSharedPreferenceUtils.getIntValue(mContext, "KEY_REPEATMODE");
        this.repeatMode = Constants.REPEAT_MODE.getRepeatModeByValue(repeatMode);
        // Only the wrapper is built here; the shared MediaPlayer itself is created by
        // setupMediaPlayer on first play.
        zensaviaMediaPlayer = new ZensaviaMediaPlayer(context);
    }

    public void playSongNow(Song song) {
        mPlaylistId = "";
        setupMediaPlayer();
        playSong(song, isHQ);
    }

    public void playSongNow(Song song, String playListId) {
        // Whatever id is stored here is later compared with equals in isSamePlayList, so a null id
        // would make that call throw.
        mPlaylistId = playListId;
        setupMediaPlayer();
        playSong(song, isHQ);
    }

    /**
     * Does nothing when the shared player already exists, so listeners are attached once per
     * MediaPlayer instance, not once per track.
     */
    public void setupMediaPlayer() {
        if(ZensaviaMediaPlayer.mediaPlayer == null) {
            ZensaviaMediaPlayer.mediaPlayer = new MediaPlayer();
            setMediaPlayerOnComplete(ZensaviaMediaPlayer.mediaPlayer);
            setMediaPlayerOnError(ZensaviaMediaPlayer.mediaPlayer);
            setMediaPlayerOnSeekComplete(ZensaviaMediaPlayer.mediaPlayer);
            zensaviaMediaPlayer.setProgressListener(this);
            // With looping on, MediaPlayer repeats the track itself and does not call the
            // completion listener between plays. Looping is set when a new player is created
            // here, and setRepeatMode updates it afterwards.
            if (repeatMode == Constants.REPEAT_MODE.REPEAT_MODE_ONE) {
                ZensaviaMediaPlayer.mediaPlayer.setLooping(true);
            }

            initAumeo();
        }
    }

    /**
     * The three quality entry points only set tempHQ and tempXQ; an XQ or HQ flag on the user
     * still overrides them inside playSong.
     */
    public void playXQSongNow(Song song) {
        tempHQ = false;
        tempXQ = true;
        playSong(song, true);
    }

    public void playHQSongNow(Song song) {
        tempHQ = true;
        tempXQ = false;
        playSong(song, true);
    }

    public void playSQSongNow(Song song) {
        tempHQ = false;
        tempXQ = false;
        playSong(song, false);
    }

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * Clearing mLoadingHandler here stops any pending hide message from taking effect.
     */
    public void setIsLoading(boolean isLoading) {
        mLoadingHandler = null;
        this.isLoading = isLoading;
    }

    public void hideLoading(){
        mLoadingHandler = null;
        isLoading = false;
        MainActivity.getMainActivity().hidLoading();
    }

    /**
     * Dereferences mUser, so setUser must have been called with a user before any track is played.
     * A null song stops playback and clears the notification through stop.
     */
    private void playSong(Song song, boolean isHQ) {
        if (song == null) {
            stop();
        } else {
            mContext.getAnalyticsTracker().sendPlayTrackEvent(song.getSongId(),song.getSongName(), song.getArtists());
            playingSong = song;
            // A live stream shows the loading indicator only if it is not already showing, then
            // replaces mLoadingHandler so that only the newest stream's handler can hide it.
            if(song.isLiveStream()){
                if(!isLoading) {
                    isChangeSong = false;
                    MainActivity.getMainActivity().showLoading();
                }
                isLoading = true;
                // A Handler built without a Looper binds to the calling thread's Looper, so
                // playSong must run on a thread that has one, such as the main thread.
                mLoadingHandler = new Handler(){
                    public void handleMessage(Message msg){
                        if(this == mLoadingHandler){
                            hideLoading();
                        }
                    }
                };
            }

            playingId = song.getSongId();
            //save to history play
            songDbManager.addPlayedSongHistory(playingSong);

            // Quality starts at the temp flags, then the user's XQ and HQ settings override them;
            // HQ is checked last, so a user with both enabled gets hq.
            String mediaUrl;
            Constants.MediaQuality quality = Constants.MediaQuality.sd;
            if(!tempXQ && !tempHQ) {
                quality = Constants.MediaQuality.sd;
            }

            if(tempHQ) {
                quality = Constants.MediaQuality.hq;
            }

            if(tempXQ) {
                quality = Constants.MediaQuality.xq;
            }

            if(mUser.isEnableXQ()){
                tempXQ = true;
                tempHQ = false;
                quality = Constants.MediaQuality.xq;
                Log.d("SONG_URL", quality.getValue());
            }

            if(mUser.isEnableHQ()){
                tempXQ = false;
                tempHQ = true;
                quality = Constants.MediaQuality.hq;
                Log.d("SONG_URL", quality.getValue());
            }

            Log.d("SONG_URL", "quality " + quality.getValue());

            // Falls back one step at a time when a URL is missing. For example, xq requested with
            // no xq URL tries hq, and if hq is also null it ends at sd with both temp flags
            // cleared.
            mediaUrl = ZensaviaUtils.getSongUrl(song, quality);
            if(mediaUrl == null && quality.equals(Constants.MediaQuality.xq)){
                mediaUrl = ZensaviaUtils.getSongUrl(song, Constants.MediaQuality.hq);
                quality = Constants.MediaQuality.hq;
                tempXQ = false;
                tempHQ = true;
            }

            if(mediaUrl == null && quality.equals(Constants.MediaQuality.hq)){
                mediaUrl = ZensaviaUtils.getSongUrl(song, Constants.MediaQuality.sd);
                quality = Constants.MediaQuality.sd;
                tempXQ = false;
                tempHQ = false;
            }

            // Records the quality actually requested after fallback, which getCurrentQuality
            // reports.
            currentQuality = quality;

            zensaviaMediaPlayer.initMusicData(mediaUrl, playingId, song.isFree(), mUser.isExpired(), mUser.getToken());
            zensaviaMediaPlayer.setLiveStream(song.isLiveStream());

            // The shared player can be released between tracks, for example by stop or by pausing
            // a live stream, so it is recreated here before starting.
            if (ZensaviaMediaPlayer.mediaPlayer == null) {
                setupMediaPlayer();
            }
            isPlaying = true;
            zensaviaMediaPlayer.startMediaPlayer();
            sendChangeSongBroadCast();

            Log.i("PlayerController", "mPlaylistId = " + mPlaylistId);
        }
    }

    private void sendChangeSongBroadCast() {
        Intent intent = new Intent();
        intent.setAction("com.zensavia.musice.changesong");
        mContext.sendBroadcast(intent);
        if (playingSong == null) {
            PlayerNotificationManager.dismissNotificationPlayer(mContext);
        } else {
            Log.v(getClass().getSimpleName(), "Image URL = " + playingSong.getImageUrl());
            String imageUrl = getImageUrlFromPlaySongList(playingSong);
            PlayerNotificationManager.setNotification(mContext, playingSong.getArtists(), playingSong, playingSong.getSongName(), imageUrl, true, isShuffle, repeatMode);
        }
    }

    @NonNull
    private String getImageUrlFromPlaySongList(Song playingSong) {
        String imageUrl = "";
        if (ZensaviaUtils.getSongImageUrl(playingSong) != null) {
            imageUrl = ZensaviaUtils.getSongImageUrl(playingSong);
        } else if (playingSong.getArtists().size() > 0 && playingSong.getArtists().get(0).getArtistImageUrl() != null) {
            imageUrl = playingSong.getArtists().get(0).getArtistImageUrl();
        }
        if (imageUrl == null) {
            Log.e("ZensaviaPlayerController", "imageUrl is empty");
        }
        return imageUrl;
    }

    public Constants.MediaQuality getCurrentQuality(){
        return currentQuality;
    }


    private void sendPauseSongBroadCast() {
        Intent intent = new Intent();
        intent.setAction("com.zensavia.musice.pausesong");
        mContext.sendBroadcast(intent);
        // The notification shows pause or play from isPlaying, so callers must update that flag
        // before calling this.
        PlayerNotificationManager.updateNotificationPlayerToPauseOrPlay(mContext, getPlayingSong(), isPlaying);
    }

    private void sendRePlaySongBroadCast() {
        Intent intent = new Intent();
        intent.setAction("com.zensavia.musice.replay");
        mContext.sendBroadcast(intent);

        if (playingSong == null) {
            PlayerNotificationManager.dismissNotificationPlayer(mContext);
        } else {
            String imageUrl = getImageUrlFromPlaySongList(playingSong);
            PlayerNotificationManager.setNotification(mContext, playingSong.getArtists(), playingSong, playingSong.getSongName(), imageUrl, true, isShuffle, repeatMode);
        }
        // The notification is rebuilt first, then switched to its play or pause state.
        PlayerNotificationManager.updateNotificationPlayerToPauseOrPlay(mContext, getPlayingSong(), isPlaying);
    }

    public void pauseSong() {
        if (ZensaviaMediaPlayer.mediaPlayer != null) {
            // A live stream is not paused but stopped, reset and released, so resuming it
            // reconnects through playSong in rePlaySong.
            if(getPlayingSong() != null && getPlayingSong().isLiveStream()){
                if(ZensaviaMediaPlayer.mediaPlayer != null) {
                    zensaviaMediaPlayer.stopMediaPlayer();
                    ZensaviaMediaPlayer.mediaPlayer.reset();
                    zensaviaMediaPlayer.releaseMediaPlayer();
                }
            } else {
                ZensaviaMediaPlayer.mediaPlayer.pause();
            }
            ZensaviaMediaPlayer.startProgress = false;
            isPlaying = false;
        }
        sendPauseSongBroadCast();
    }

    /**
     * Resumes a paused track. If start leaves the player not playing, for example after onError
     * reset it, the track is reloaded from getSongUrl and started again, and counted in history
     * again.
     */
    public void rePlaySong() {
        if(getPlayingSong() != null && getPlayingSong().isLiveStream()){
            playSong(getPlayingSong(), tempHQ);
        } else if (playingId != null && !TextUtils.isEmpty(playingId)) {
            if (ZensaviaMediaPlayer.mediaPlayer != null) {
                ZensaviaMediaPlayer.mediaPlayer.start();
                if (!ZensaviaMediaPlayer.mediaPlayer.isPlaying()) {
                    songDbManager.addPlayedSongHistory(playingSong);
                    zensaviaMediaPlayer.initMusicData(playingSong.getSongUrl(), playingId, playingSong.isFree(), mUser.isExpired(), mUser.getToken());
                    zensaviaMediaPlayer.startMediaPlayer();
                } else {
                    // Still playing after start, so only the progress ticks that pauseSong stopped
                    // need to resume.
                    ZensaviaMediaPlayer.startProgress = true;
                    zensaviaMediaPlayer.startProgressUpdate();
                }
            }
            isPlaying = true;
            sendRePlaySongBroadCast();
        }
    }

    /**
     * Reports the listened seconds before clearing state (95,400 ms gives 95). playingSong is
     * cleared before the broadcast so the notification is dismissed, and the player is then
     * stopped and released.
     */
    public void stop() {
        if(playingSong != null && ZensaviaMediaPlayer.mediaPlayer != null){
            addPlayCount(playingSong.getSongId(), ZensaviaMediaPlayer.mediaPlayer.getCurrentPosition()/1000);
        }
        isPlaying = false;
        playingSong = null;
        playingId = null;
        ZensaviaMediaPlayer.startProgress = false;
        sendChangeSongBroadCast();
        if (ZensaviaMediaPlayer.mediaPlayer != null) {
            zensaviaMediaPlayer.stopMediaPlayer();
            zensaviaMediaPlayer.releaseMediaPlayer();
        }
    }

    public void playNextSong() {
        playNextSong(false);
    }

    /**
     * Records the finished track, then either replays it (repeat one, not radio) or moves along
     * playQueueList. At the last entry, repeat off ends playback through playSong(null); any other
     * repeat mode wraps to the first entry. A track missing from a non-empty queue gives index -1
     * and starts from entry 0.
     */
    private void playNextSong(boolean now) {
        if (playingSong != null) {
            if(ZensaviaMediaPlayer.mediaPlayer != null){
                addPlayCount(playingSong.getSongId(), ZensaviaMediaPlayer.mediaPlayer.getCurrentPosition()/1000);
            }
            if (repeatMode == Constants.REPEAT_MODE.REPEAT_MODE_ONE && !isRadio()) {
                repeatOne();
            } else {
                int playingIndex = playQueueList.indexOf(playingSong);
                if (playingIndex == playQueueList.size() - 1) {
                    // An empty queue (index -1) has no first entry to wrap to, so it ends too.
                    if (repeatMode == Constants.REPEAT_MODE.REPEAT_MODE_OFF || playingIndex < 0) {
                        playingSong = null;
                    } else {
                        playingSong = playQueueList.get(0);
                    }
                } else {
                    if (playingIndex < playQueueList.size() - 1) {
                        playingSong = playQueueList.get(playingIndex + 1);
                    } else {
                        return;
                    }
                }
                playSong(playingSong, isHQ);
            }
        }
    }

    /**
     * Runs on a new thread so network and database work stay off the caller's thread. Nothing is
     * recorded when the application has no user. The online flag is the inverse of the user's
     * offline state, and an offline user or any of the three request exceptions sends the count to
     * the local database.
     */
    private void addPlayCount(String songId, int endTime){
        new Thread() {
            @Override
            public void run() {
                super.run();
                boolean isOnlineSong = false;
                try {
                    ZensaviaApplication app = mContext;
                    if(app.getZensaviaUser() != null) {
                        app.getDownloadManager().getFilePathOfSong(playingId);
                        isOnlineSong = app.getZensaviaUser().isOffline() ? false : true;
                        if (app.getZensaviaUser() != null && !app.getZensaviaUser().isOffline()) {
                            mContext.getMainApiManager().getPlayerApiManager().addPlayCount(songId, endTime, isOnlineSong);
                        } else {
                            // save to db playCount
                            savePlayCountItem(songId, endTime, isOnlineSong);
                        }
                    }
                } catch (ConnectionException e) {
                    // save to db playCount
                    savePlayCountItem(songId, endTime, isOnlineSong);
                    e.printStackTrace();
                } catch (InvalidNetworkException e) {
                    // save to db playCount
                    savePlayCountItem(songId, endTime, isOnlineSong);
                    e.printStackTrace();
                } catch (ResponseErrorException e) {
                    // save to db playCount
                    savePlayCountItem(songId, endTime, isOnlineSong);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public void savePlayCountItem(String songId, int endTime, boolean isOnlineSong){
        // Timestamp in whole seconds, stored as a string; 12,345,678 ms becomes "12345".
        long createAt = System.currentTimeMillis()/1000;

        Log.i("savePlayCountItem", createAt + " >>>>>>>>>>>>>>>>>>>>>>>>> ");
        PlayCount playCount = new PlayCount();
        playCount.setSongId(songId);
        playCount.setEndTime(endTime);
        playCount.setIsOnline(isOnlineSong);
        playCount.setCreatedAt(String.valueOf(createAt));
        mContext.getPlayCountDbManager().addPlayCountItem(playCount);
    }

    /**
     * More than 5 seconds into a track, or with repeat one, this restarts the current track
     * instead of going back. The && binds tighter than ||, so repeat one restarts even without a
     * player. From the first entry it wraps to the last, and a track missing from the queue does
     * nothing.
     */
    public void playPreviouSong() {
        if (playingSong != null) {
            if (ZensaviaMediaPlayer.mediaPlayer != null && ZensaviaMediaPlayer.mediaPlayer.getCurrentPosition() > 5000
                    || repeatMode == Constants.REPEAT_MODE.REPEAT_MODE_ONE) {
                seekTo(0);
                isPlaying = true;
            } else {
                if(ZensaviaMediaPlayer.mediaPlayer != null) {
                    addPlayCount(playingSong.getSongId(), ZensaviaMediaPlayer.mediaPlayer.getCurrentPosition() / 1000);
                }
                int playingIndex = playQueueList.indexOf(playingSong);
                if (playingIndex == 0) {
                    playingSong = playQueueList.get(playQueueList.size() - 1);
                } else {
                    if (playingIndex > 0) {
                        playingSong = playQueueList.get(playingIndex - 1);
                    } else {
                        return;
                    }
                }
                playSong(playingSong, isHQ);
            }
        }
    }

    public void setOsHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * The toggled flag is not saved to preferences here, although the constructor reads ENABLE_EQ
     * from them.
     */
    public boolean enableEQ() {
        enableEq = !enableEq;
        initAumeo();
        return enableEq;
    }

    private void initAumeo() {
    }

    /**
     * Also false whenever the shared player has been released, even if the flag is still set.
     */
    public boolean isPlaying() {
        return (ZensaviaMediaPlayer.mediaPlayer != null && isPlaying);
    }

    public boolean isRadio() {
        return isRadio;
    }

    /**
     * Radio queues ignore repeat one in playNextSong, reject added songs and do not save the
     * shuffle setting.
     */
    private boolean isRadio = false;

    public void seekTo(int msec) {
        if (ZensaviaMediaPlayer.mediaPlayer != null) {
            ZensaviaMediaPlayer.mediaPlayer.seekTo(msec);
        }
    }

    public Constants.REPEAT_MODE getRepeatMode() {
        return repeatMode;
    }

    /**
     * Saves the mode and changes looping on any live player, so repeat one loops without a
     * completion callback; setupMediaPlayer applies it to players created later.
     */
    public void setRepeatMode(Constants.REPEAT_MODE repeatMode) {
        this.repeatMode = repeatMode;
        ZensaviaSharedPreferenceUtils.saveIntValue(mContext, "KEY_REPEATMODE", repeatMode.getValue());
        if (ZensaviaMediaPlayer.mediaPlayer != null) {
            ZensaviaMediaPlayer.mediaPlayer.setLooping(repeatMode == Constants.REPEAT_MODE.REPEAT_MODE_ONE);
        }
        PlayerNotificationManager.updateNotificationPlayerToRepeatOrNot(mContext, getPlayingSong(), repeatMode);
    }

    /**
     * Restarts the loaded track from zero without reloading it, and resumes progress updates.
     */
    private void repeatOne() {
        if (ZensaviaMediaPlayer.mediaPlayer != null) {
            isPlaying = true;
            ZensaviaMediaPlayer.mediaPlayer.seekTo(0);
            ZensaviaMediaPlayer.startProgress = true;
            ZensaviaMediaPlayer.mediaPlayer.start();
            zensaviaMediaPlayer.startProgressUpdate();
        }
    }

    public void setUser(ZensaviaUser user) {
        mUser = user;
    }

    public boolean isTempHQ() {
        return tempHQ;
    }

    public boolean isHQ() {
        return isHQ;
    }

    public void setIsHQ(boolean isHQ) {
        this.isHQ = isHQ;
    }

    public Song getPlayingSong() {
        return playingSong;
    }

    /**
     * Shuffles the current playQueueList in place, which may already be in shuffled order.
     */
    private void shufflePlayQueue() {
        Collections.shuffle(playQueueList);
    }

    public String getPlayingId() {
        return playingId;
    }

    public ArrayList<Song> getPlayQueueList() {
        return playQueueList;
    }

    public ArrayList<Song> getDefaultPlayQueueList() {
        return defaultPlayQueueList;
    }

    /**
     * Turning shuffle on (not radio) shuffles the queue in place. Turning it off, or any call in
     * radio mode, restores the queue from a copy of defaultPlayQueueList.
     */
    public void setIsShuffle(boolean isShuffle) {
        this.isShuffle = isShuffle;
        if (!isRadio) ZensaviaSharedPreferenceUtils.saveBooleanValue(mContext, "KEY_SHUFFLE", isShuffle);
        if (!isRadio && isShuffle) {
            shufflePlayQueue();
        } else {
            playQueueList = (ArrayList<Song>) defaultPlayQueueList.clone();
        }

        Intent intent = new Intent();
        intent.setAction("com.zensavia.musice.shuffle");
        mContext.sendBroadcast(intent);
        PlayerNotificationManager.updateNotificationPlayerToShuffleOrNot(mContext, getPlayingSong(), isShuffle);
    }

    public String getPlaylistId() {
        return mPlaylistId;
    }

    public boolean isSamePlayList(String playListId) {
        return mPlaylistId.equals(playListId);
    }

    /**
     * The cast requires an ArrayList argument; any other List implementation throws
     * ClassCastException. Both lists become copies, so later changes by the caller do not affect
     * the queue, and the saved shuffle setting is applied straight away.
     */
    public void setPlayQueueList(List<Song> playQueue, boolean isRadio) {

        Log.i("playQueue", " PlayQueue list >>> " + playQueue);
        this.isRadio = isRadio;
        defaultPlayQueueList = (ArrayList<Song>) ((ArrayList<Song>) playQueue).clone();
        playQueueList = (ArrayList<Song>) defaultPlayQueueList.clone();
        setIsShuffle(isShuffle);
    }

    public void addSongToQueue(Song song) {
        if (!isRadio) {
            defaultPlayQueueList.add(song);
            playQueueList.add(song);
        }
    }

    /**
     * Moves within the unshuffled order, then replaces playQueueList with a fresh copy, so any
     * shuffle order is lost. For example, [A, B, C] moved from 0 to 2 gives [B, C, A].
     */
    public void moveSongTo(int from, int to) {
        Song song = defaultPlayQueueList.remove(from);
        defaultPlayQueueList.add(to, song);
        playQueueList = (ArrayList<Song>) defaultPlayQueueList.clone();
    }

    /**
     * The playing track is removed from the caller's list, which the caller will see, so it stays
     * in both queues; removeAll then drops every equal entry from each queue.
     */
    public void deleteSongs(List<Song> deleteSongList) {
        Song playingSong = getPlayingSong();
        if (deleteSongList.contains(playingSong)) {
            deleteSongList.remove(playingSong);
        }
        defaultPlayQueueList.removeAll(deleteSongList);
        playQueueList.removeAll(deleteSongList);
    }

    private void setMediaPlayerOnComplete(final MediaPlayer mediaPlayer) {
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // While looping is on for repeat one, this listener is not called between plays.
                Log.e("", "onCompletion");
                ZensaviaMediaPlayer.startProgress = false;
                // Progress updates stop and audio focus is given up before moving on; playNextSong
                // then plays the next track or ends playback.
                ZensaviaMediaPlayer.abandonAudioFocus();
                if (mediaPlayer != null) {
                    playNextSong(true);
                }
            }
        });
    }

    private void setMediaPlayerOnError(MediaPlayer mediaPlayer) {
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Errors with this what code are ignored. Returning true marks every error as
                // handled, so MediaPlayer does not call the completion listener afterwards. Any
                // other error resets the player and shows the paused state, and rePlaySong later
                // reloads the track.
                if (what != -38) {
                    ZensaviaMediaPlayer.startProgress = false;
                    mp.reset();
                    isPlaying = false;
                    sendPauseSongBroadCast();
                }
                return true;
            }
        });
    }

    private void setMediaPlayerOnSeekComplete(MediaPlayer mediaPlayer) {
        mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mediaPlayer) {

            }
        });
    }

    @Override
    public void updateProgress() {
        if(ZensaviaMediaPlayer.mediaPlayer != null && playingSong != null && playingSong.isLiveStream()){
            if(ZensaviaMediaPlayer.mediaPlayer.getCurrentPosition() == 0) {
                isChangeSong = true;
            } else {
                if(isChangeSong) {
                    // Send handler to hide loading change song live stream
                    if(mLoadingHandler != null) {
                        isChangeSong = false;
                        Message m = new Message();
                        mLoadingHandler.sendMessage(m);
                    }
                }

            }
        }

        // The UI handler registered through setOsHandler gets an UPDATE_PLAY_TIME message on every
        // tick.
        if (handler != null){
            Message msg = new Message();
            msg.what = Constants.UPDATE_PLAY_TIME;
            handler.sendMessage(msg);
        }

        if(playingSong != null){
            if(ZensaviaMediaPlayer.isLocalSong){
                if(mContext.getZensaviaUser().isExpired() && !playingSong.getIsFree()){
                    if(ZensaviaMediaPlayer.mediaPlayer != null) {
                        if (ZensaviaMediaPlayer.mediaPlayer.isPlaying()) {
                            // expired users only get the first 30 seconds of non-free local songs
                            if (ZensaviaMediaPlayer.mediaPlayer.getCurrentPosition() >= 30000.0) {
                                // Goes through playNextSong, which reports the 30 listened seconds
                                // and then advances, repeats or stops as the repeat mode decides.
                                playNextSong();
                            }
                        }
                    }
                }
            }
        }
    }
}
