/*
 * Holds the playback state for one audio player and a song queue, and moves between songs. Callers
 * load a queue with setPlayQueueList, which keeps an unshuffled copy (defaultPlayQueueList) and a
 * playing order (playQueueList) that is either shuffled or cloned from it. setUser must run before
 * the first play, because playSong and rePlaySong read the user's expiry. The ZensaviaAudioPlayer
 * is built on first play and then reused through next, and it reports back through playDone,
 * setCurrentPosition, setTotalTime and playError. Stop, next and previous report the seconds
 * played through addPlayCount on a background thread, and a record is kept locally when the user
 * is offline or the call fails.
 */
package com.zensavia.music;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zensavia.music.activity.player.ZensaviaAudioPlayer;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.manager.song.SongDbManager;
import com.zensavia.music.pojo.LoginPojo.ZensaviaUser;
import com.zensavia.music.pojo.Song;
import com.zensavia.music.pojo.db.PlayCount;
import com.zensavia.music.utils.ZensaviaSharedPreferenceUtils;
import com.zensavia.music.utils.ZensaviaUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.LogRecord;

public class PlayerController implements ZensaviaAudioPlayer.PlayerListener{

    /**
     * Preference key the constructor reads to restore the equalizer flag.
     */
    public static final String ENABLE_EQ = "ENABLE_EQ";

    private ZensaviaApplication mContext;
    private Song playingSong;
    private ArrayList<Song> playQueueList = new ArrayList<>();
    private ZensaviaAudioPlayer zensaviaAudioPlayer;
    /**
     * Kept equal to playingSong's id and cleared with it in stop; rePlaySong treats a non-empty
     * value as a sign that a song is loaded.
     */
    private String playingId;
    private boolean isRadio = false;
    private Constants.REPEAT_MODE repeatMode = Constants.REPEAT_MODE.REPEAT_MODE_OFF;
    /**
     * Persisted under KEY_SHUFFLE, except while a radio queue is loaded.
     */
    private boolean isShuffle;
    private boolean isPlaying = false;
    private boolean isPause = true;
    private android.os.Handler osHandler;
    private int seekToValue;
    /**
     * The queue in user order; moveSongTo and deleteSongs edit it, and turning shuffle off copies
     * it back into playQueueList.
     */
    private ArrayList<Song> defaultPlayQueueList;
    private ZensaviaUser mUser;
    private boolean enableEq;
    private SongDbManager songDbManager;
    /**
     * Preferred quality, set from the user's HQ setting; tempHQ instead records the quality of the
     * song started last, including one-off HQ or SQ plays.
     */
    private boolean isHQ;
    private boolean tempHQ;

    java.util.logging.Handler handler = new java.util.logging.Handler() {
        @Override
        public void publish(LogRecord record) {
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    /**
     * Restores the equalizer, shuffle and repeat settings from preferences; the stored repeat int
     * is mapped back through getRepeatModeByValue. No player is created here.
     */
    public PlayerController(ZensaviaApplication mContext) {
        this.mContext = mContext;
        songDbManager = mContext.getMainDbManager().getSongDbManager();
        enableEq = ZensaviaSharedPreferenceUtils.getBooleanValue(mContext,ENABLE_EQ);
        isShuffle = ZensaviaSharedPreferenceUtils.getBooleanValue(mContext, "KEY_SHUFFLE");
        int repeatMode = ZensaviaSharedPreferenceUtils.getIntValue(mContext, "KEY_REPEATMODE");
        this.repeatMode = Constants.REPEAT_MODE.getRepeatModeByValue(repeatMode);
    }



    /**
     * Unpauses an existing player before switching, so the new track does not start paused, and
     * plays at the preferred quality.
     */
    public void playSongNow(Song song) {
        isPlaying = true;
        if (zensaviaAudioPlayer != null) {
            zensaviaAudioPlayer.setPause(false);
        }
        playSong(song, isHQ);
    }

    /**
     * Forces HQ for this song only; isHQ is unchanged, so the next automatic advance uses the
     * preferred quality again.
     */
    public void playHQSongNow(Song song) {
        playSong(song,true);
        tempHQ = true;
    }


    public void playSQSongNow(Song song) {
        playSong(song,false);
        tempHQ = false;
    }

    /**
     * A null song means stop. Otherwise it logs analytics and history, resolves the URL for the
     * requested quality, and then creates or reuses the player. isPlaying is not changed here.
     */
    private void playSong(Song song, boolean isHQ) {
        tempHQ = isHQ;
        if (song == null) {
            stop();
        } else {
            mContext.getAnalyticsTracker().sendPlayTrackEvent(song.getSongId(), song.getSongName(), song.getArtists());
            playingSong = song;
            playingId = song.getSongId();
            songDbManager.addPlayedSongHistory(playingSong);
            String songUrl = ZensaviaUtils.getSongUrl(song, isHQ);
            if (zensaviaAudioPlayer == null) {
                zensaviaAudioPlayer = new ZensaviaAudioPlayer(mContext, songUrl, playingId, song.isFree(), mUser.isExpired());
                // The equalizer setting and the listener are applied before the player thread
                // starts.
                initAumeo();
                zensaviaAudioPlayer.setPlayerListener(this);
                zensaviaAudioPlayer.startPlayerThread();
            } else {
                // An existing player switches tracks in place instead of being rebuilt.
                zensaviaAudioPlayer.next(songUrl, playingId, song.isFree(),mUser.isExpired());
            }
            // Sent after playingSong is updated, so receivers that call getPlayingSong see the new
            // song.
            sendChangeSongBroadCast();
        }
    }

    private void sendChangeSongBroadCast() {
        Intent intent = new Intent();
        intent.setAction("com.zensavia.musice.changesong");
        mContext.sendBroadcast(intent);
    }

    private void sendPauseSongBroadCast() {
        Intent intent = new Intent();
        intent.setAction("com.zensavia.musice.pausesong");
        mContext.sendBroadcast(intent);
    }

    private void sendRePlaySongBroadCast() {
        Intent intent = new Intent();
        intent.setAction("com.zensavia.musice.replay");
        mContext.sendBroadcast(intent);
    }

    private void sendShufflePlaySongBroadCast() {
        Intent intent = new Intent();
        intent.setAction("com.zensavia.musice.shuffle");
        mContext.sendBroadcast(intent);
    }

    private void sendRepeatPlaySongBroadCast() {
        Intent intent = new Intent();
        intent.setAction("com.zensavia.musice.repeat");
        mContext.sendBroadcast(intent);
    }

    /**
     * Does nothing when there is no player; otherwise it clears isPlaying before the pause
     * broadcast.
     */
    public void pauseSong() {
        if (zensaviaAudioPlayer != null) {
            isPlaying = false;
            zensaviaAudioPlayer.setPause(true);
            sendPauseSongBroadCast();
        }
    }

    /**
     * Resumes the loaded song and records it in history again. If playError has dropped the
     * player, a new one is built from the song's own URL.
     */
    public void rePlaySong() {
        if (!TextUtils.isEmpty(playingId)) {
            isPlaying = true;
            songDbManager.addPlayedSongHistory(playingSong);
            if (zensaviaAudioPlayer != null) {
                zensaviaAudioPlayer.setPause(false);
            } else {
                zensaviaAudioPlayer = new ZensaviaAudioPlayer(mContext, playingSong.getSongUrl(), playingId, playingSong.isFree(),mUser.isExpired());
                initAumeo();
                zensaviaAudioPlayer.setPlayerListener(this);
                zensaviaAudioPlayer.startPlayerThread();
            }
            sendRePlaySongBroadCast();
        }
    }

    public void stop() {
        if (this.playingSong != null && this.zensaviaAudioPlayer != null) {
            // Seconds played are truncated, e.g. 95400 ms gives 95.4, cast to 95. The count is
            // taken before playingSong is cleared below.
            addPlayCount(playingSong.getSongId(), (int) (zensaviaAudioPlayer.getCurrentTime() / 1000f));
        }
        playingSong = null;
        playingId = null;
        // Sent even when nothing was playing.
        sendChangeSongBroadCast();
        if (zensaviaAudioPlayer != null) {
            zensaviaAudioPlayer.stop();
        }
    }


    /**
     * Repeat-one replays the same song. Otherwise it advances in queue order, e.g. index 2 of 3
     * goes to 0 with repeat on and to null with repeat off. playSong(null) then stops without
     * counting the play twice. A song missing from the queue (index -1) moves to the first entry,
     * or ends playback when the queue is empty.
     */
    private void playNextSong(boolean isAuto) {
        // With no current song, an automatic or manual advance does nothing, and no play count is
        // sent.
        if (playingSong != null) {
            if (zensaviaAudioPlayer != null) {
                addPlayCount(playingSong.getSongId(), (int) (zensaviaAudioPlayer.getCurrentTime() / 1000f));
            }
            if (repeatMode == Constants.REPEAT_MODE.REPEAT_MODE_ONE) {
                repeatOne();
            } else {
                // indexOf finds the first queue entry equal to the playing song.
                int playingIndex = playQueueList.indexOf(playingSong);
                if (playingIndex == playQueueList.size() - 1) {
                    // An empty queue (index -1) has no first entry to wrap to, so it ends too.
                    if (repeatMode == Constants.REPEAT_MODE.REPEAT_MODE_OFF || playingIndex < 0) {
                        playingSong = null;
                    } else {
                        playingSong = playQueueList.get(0);
                    }
                } else if (playingIndex < playQueueList.size() - 1) {
                    playingSong = playQueueList.get(playingIndex + 1);
                } else {
                    return;
                }
                playSong(playingSong, isHQ);
            }
        }
    }

    /**
     * Runs on a new thread so the network call stays off the caller's thread. An online user
     * reports to the API. A null or offline user, or any of the three caught exceptions, falls
     * back to a local record, so the count is not lost.
     */
    private void addPlayCount(final String songId, final int endTime) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    ZensaviaApplication zensaviaApplication = mContext;
                    if(zensaviaApplication.getZensaviaUser() != null && !zensaviaApplication.getZensaviaUser().isOffline()){
                        mContext.getMainApiManager().getPlayerApiManager().addPlayCount(songId,endTime,true);
                    }else{
                        savePlayCountItem(songId, endTime);
                    }
                } catch (ConnectionException e) {
                    savePlayCountItem(songId, endTime);
                    e.printStackTrace();
                } catch (InvalidNetworkException e) {
                    savePlayCountItem(songId, endTime);
                    e.printStackTrace();
                } catch (ResponseErrorException e) {
                    savePlayCountItem(songId, endTime);
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * createdAt is stored as Unix seconds in string form, e.g. 12345678 ms gives "12345". Records
     * are marked as not online.
     */
    public void savePlayCountItem(String songId, int endTime) {
        long createAt = System.currentTimeMillis()/1000;
        Log.i("savePlayCountItem", createAt + " >>>>>>>>>>>>>>>>>>>>>>>>> ");
        PlayCount playCount = new PlayCount();
        playCount.setSongId(songId);
        playCount.setEndTime(endTime);
        playCount.setIsOnline(false);
        playCount.setCreatedAt(String.valueOf(createAt));
        mContext.getPlayCountDbManager().addPlayCountItem(playCount);
    }

    /**
     * Beyond 5000 ms into the song, or in repeat-one, the song restarts through seekTo(0). Because
     * && binds tighter than ||, repeat-one restarts even without a player. Otherwise the play is
     * counted and the previous entry plays. Index 0 wraps to the last entry whatever the repeat
     * mode, e.g. index 0 of 3 goes to 2. A song missing from the queue returns after the count,
     * with the song unchanged.
     */
    public void playPreviouSong() {
        if (playingSong != null) {
            if (zensaviaAudioPlayer != null && zensaviaAudioPlayer.getCurrentTime() > 5000 ||
                    repeatMode == Constants.REPEAT_MODE.REPEAT_MODE_ONE) {
                seekTo(0);
            } else {
                if (zensaviaAudioPlayer != null) {
                    addPlayCount(playingSong.getSongId(), (int) (zensaviaAudioPlayer.getCurrentTime() / 1000f));
                }
                int playingIndex = playQueueList.indexOf(playingSong);
                if (playingIndex == 0) {
                    playingSong = playQueueList.get(playQueueList.size() - 1);
                } else if (playingIndex > 0) {
                    playingSong = playQueueList.get(playingIndex - 1);
                } else {
                    return;
                }
                playSong(playingSong, isHQ);
            }
        }
    }

    /**
     * Toggles the flag, applies it to any current player, and returns the new state.
     */
    public boolean enableEQ() {
        enableEq = !enableEq;
        initAumeo();
        return enableEq;
    }

    /**
     * Maps the flag to 1 or 0. Without a player nothing happens, and the flag is applied when
     * playSong or rePlaySong creates one.
     */
    private void initAumeo(){
        if (this.zensaviaAudioPlayer != null) {
            if (enableEq) {
                zensaviaAudioPlayer.enableAumeo(1);
            } else {
                zensaviaAudioPlayer.enableAumeo(0);
            }
        }
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setIsPlaying(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    public boolean isRadio() {
        return isRadio;
    }

    public void seekTo(int msec) {
        if(zensaviaAudioPlayer != null){
            seekToValue = msec;
        }
    }

    public Constants.REPEAT_MODE getRepeatMode() {
        return repeatMode;
    }

    /**
     * Persists the enum's int value so the constructor can restore it.
     */
    public void setRepeatMode(Constants.REPEAT_MODE repeatMode) {
        this.repeatMode = repeatMode;
        ZensaviaSharedPreferenceUtils.saveIntValue(mContext,"KEY_REPEATMODE",repeatMode.getValue());
    }

    /**
     * Forwards the position to the UI handler as an UPDATE_PLAY_TIME message with a boxed Double.
     * It is dropped when no handler is set.
     */
    @Override
    public void setCurrentPosition(double position) {
        if (osHandler != null) {
            Message msg = new Message();
            msg.what = Constants.UPDATE_PLAY_TIME;
            msg.obj = position;
            osHandler.sendMessage(msg);
        }
    }

    /**
     * Same as setCurrentPosition, but sends the length as a boxed Long under SETUP_SONGLENGTH.
     */
    @Override
    public void setTotalTime(long totalTime) {
        if (osHandler != null) {
            Message msg = new Message();
            msg.what = Constants.SETUP_SONGLENGTH;
            msg.obj = totalTime;
            osHandler.sendMessage(msg);
        }
    }

    /**
     * The end of a track advances automatically, following the repeat mode.
     */
    @Override
    public void playDone() {
        playNextSong(true);
    }

    private void repeatOne() {
        playSong(playingSong, isHQ);
    }

    public void setUser(ZensaviaUser mUser) {
        this.mUser = mUser;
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

    public void playNextSong() {
       playNextSong(false);
    }

    public Song getPlayingSong() {
        return playingSong;
    }

    public void setOsHandler(android.os.Handler osHandler) {
        this.osHandler = osHandler;
    }

    @Override
    public void playError() {
        // Dropping the reference makes the next playSong or rePlaySong build a fresh player.
        zensaviaAudioPlayer = null;
    }


    private void shufflePlayQueue() {
        // Shuffles the current playing order in place, so each call reshuffles.
        Collections.shuffle(playQueueList);
    }

    public String getPlayingId() {
        return playingId;
    }

    public void setPlayingId(String playingId) {
        this.playingId = playingId;
    }

    /**
     * Returns the live list. setIsShuffle and moveSongTo replace this reference, so a list fetched
     * earlier can go stale.
     */
    public ArrayList<Song> getPlayQueueList() {
        return playQueueList;
    }

    public boolean isShuffle() {
        return isShuffle;
    }

    public ArrayList<Song> getDefaultPlayQueueList() {
        return defaultPlayQueueList;
    }

    public void setDefaultPlayQueueList(ArrayList<Song> defaultPlayQueueList) {
        this.defaultPlayQueueList = defaultPlayQueueList;
    }

    /**
     * Turning shuffle on reshuffles playQueueList. Turning it off restores user order from
     * defaultPlayQueueList, which must already be set through setPlayQueueList.
     */
    public void setIsShuffle(boolean isShuffle) {
        this.isShuffle = isShuffle;
        if(!isRadio) {
            ZensaviaSharedPreferenceUtils.saveBooleanValue(mContext, "KEY_SHUFFLE", isShuffle);
        }
        if (isShuffle) {
            shufflePlayQueue();
        } else {
            playQueueList = (ArrayList<Song>) defaultPlayQueueList.clone();
        }
    }

    /**
     * The argument must be an ArrayList, or the cast throws ClassCastException. Both lists are
     * cloned, so later changes to the caller's list do not affect the queue. The current shuffle
     * setting is then reapplied.
     */
    public void setPlayQueueList(List<Song> playQueue, boolean isRadio) {
        Log.i("playQueue", " PlayQueue list >>> " + playQueue);
        this.isRadio = isRadio;
        defaultPlayQueueList = (ArrayList<Song>) ((ArrayList<Song>) playQueue).clone();
        playQueueList = (ArrayList<Song>)defaultPlayQueueList.clone();
        setIsShuffle(isShuffle);
    }

    /**
     * Edits the user order and replaces the playing order with it, dropping any shuffle order. For
     * example, [A,B,C] moved from 0 to 2 becomes [B,C] after the remove and [B,C,A] after the add.
     */
    public void moveSongTo(int oldIndex, int newIndex) {
        Song removeSong = defaultPlayQueueList.remove(oldIndex);
        defaultPlayQueueList.add(newIndex,removeSong);
        playQueueList = (ArrayList<Song>)defaultPlayQueueList.clone();
    }

    /**
     * The playing song stays in the queue because it is removed from the caller's list, which
     * mutates the argument. removeAll drops every entry equal to a listed song from both lists.
     */
    public void deleteSongs(List<Song> deleteSongList) {
        Song playingSong = getPlayingSong();
        if(deleteSongList.contains(playingSong)){
            deleteSongList.remove(playingSong);
        }
        defaultPlayQueueList.removeAll(deleteSongList);
        playQueueList.removeAll(deleteSongList);
    }
}
