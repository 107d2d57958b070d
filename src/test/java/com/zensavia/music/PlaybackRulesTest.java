/*
 * Checks the player controller's playback rules in a signed-in app under Robolectric: stepping
 * through the queue, repeat and shuffle modes and whether they are saved, stream quality fallback,
 * offline play counts, and the cut for expired accounts. Each test signs in through the login
 * screen, fetches song details from the back end, loads them as the queue, then drives the
 * controller directly and lets the main looper settle between steps. Setup and teardown borrow
 * PlaybackTest's, so the media player's statics start empty and every source lasts 200 s.
 */
package com.zensavia.music;

import static com.zensavia.music.AppDriver.*;
import static com.zensavia.music.PlaybackTest.*;
import static com.zensavia.musice.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.zensavia.music.Constants.REPEAT_MODE;
import com.zensavia.music.activity.MainActivity;
import com.zensavia.music.fragment.explore.ExploreFragment;
import com.zensavia.music.pojo.Song;
import com.zensavia.music.pojo.db.PlayCount;
import com.zensavia.musice.R;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules playback rests on: queue order, repeat and shuffle, quality fallback, play counts, the expiry cut. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackRulesTest {

    /**
     * The activity from the last sign-in, kept so tests can tap its views afterwards.
     */
    private MainActivity a;

    @Before
    public void mediaDurations() {
        // A throwaway PlaybackTest instance is used only to reach its setup; that instance's own
        // activity field plays no part.
        new PlaybackTest().mediaDurations();
    }

    @After
    public void freshProcess() {
        new PlaybackTest().freshProcess();
    }

    /** Signs in and returns the back end's songs with these ids, as a queue. */
    private List<Song> signIn(String email, String password, String... ids) throws Exception {
        // Detail requests start only once Explore is showing after the login.
        waitForScreen(a = loginAs(email, password), ExploreFragment.class);
        List<Song> songs = new ArrayList<>();
        for (String id : ids) {
            // Songs are fetched one at a time in argument order, so the queue's order matches the
            // ids given; a failed request throws out of the test.
            songs.add(app().getMainApiManager().getSongApiManager().getSongDetail(id).getSongDetail());
        }
        // false marks this as an ordinary queue; with true, as the shuffle test shows, shuffle
        // neither reorders the queue nor is saved.
        player().setPlayQueueList(songs, false);
        return songs;
    }

    private static void play(Song song) {
        player().playSongNow(song);
        // Compared by identity, so the controller must be playing the very Song object passed in,
        // not an equal copy.
        waitFor("the song playing", () -> playing() && song == player().getPlayingSong());
    }

    private static void at(int seconds) {
        // seekTo takes milliseconds; settling lets position-based rules (previous restarting, the
        // expiry cut) see the new time.
        player().seekTo(seconds * 1000);
        settle();
    }

    /** The play counts kept on the device (no table yet: none). */
    private static List<PlayCount> stored() {
        // A null list from the manager becomes an empty one, so callers can stream it without a
        // null check.
        return Optional.ofNullable(app().getPlayCountDbManager().getAllPlayCountItems()).orElse(new ArrayList<>());
    }

    @Test
    public void nextPreviousAndRepeatOrder() throws Exception {
        List<Song> queue = signIn(PAID_EMAIL, PASSWORD, "101", "102", "103");
        Song first = queue.get(0), last = queue.get(2);
        play(first);
        player().playNextSong();
        assertSame(queue.get(1), player().getPlayingSong());
        player().playNextSong();
        // Two more steps run past the last song with repeat off, which leaves nothing playing.
        player().playNextSong();
        assertNull(player().getPlayingSong());

        play(first);
        // Previous from the first song wraps round to the last one.
        player().playPreviouSong();
        assertSame(last, player().getPlayingSong());
        // Six seconds in, previous restarts the same song rather than going back, so the position
        // drops under 5 s.
        at(6);
        player().playPreviouSong();
        settle();
        assertSame(last, player().getPlayingSong());
        assertTrue(ZensaviaMediaPlayer.mediaPlayer.getCurrentPosition() < 5000);

        // With repeat all, next from the last song wraps to the first.
        player().setRepeatMode(REPEAT_MODE.REPEAT_MODE_ON);
        player().playNextSong();
        assertSame(first, player().getPlayingSong());
        player().setRepeatMode(REPEAT_MODE.REPEAT_MODE_ONE);
        // Under repeat one, the song completing at 50 s starts that same song again.
        at(50);
        shadowOf(ZensaviaMediaPlayer.mediaPlayer).invokeCompletionListener();
        settle();
        assertSame(first, player().getPlayingSong());
        // After the queue is reloaded with the radio flag, an explicit next still leaves the first
        // song although repeat one is on.
        player().setPlayQueueList(queue, true);
        player().playNextSong();
        assertNotSame(first, player().getPlayingSong());
    }

    @Test
    public void leavingRepeatOneLetsTheSongEndAndTheQueueMoveOn() throws Exception {
        List<Song> queue = signIn(PAID_EMAIL, PASSWORD, "101", "102");
        player().setRepeatMode(REPEAT_MODE.REPEAT_MODE_ONE);
        play(queue.get(0));
        // Repeat all is set while the song plays, so at its 200 s end (one second after the seek)
        // the queue moves on to the second song instead of replaying.
        player().setRepeatMode(REPEAT_MODE.REPEAT_MODE_ON);
        at(199);
        waitFor("the next song", () -> queue.get(1) == player().getPlayingSong());
    }

    @Test
    public void secondPlayerEndsASongPlayedWithNoQueueUnderRepeatAll() throws Exception {
        waitForScreen(a = loginAs(PAID_EMAIL, PASSWORD), ExploreFragment.class);
        Song song = app().getMainApiManager().getSongApiManager().getSongDetail("102").getSongDetail();
        // A separate controller, not the app's shared one, given the signed-in user.
        PlayerController second = new PlayerController(app());
        second.setUser(app().getZensaviaUser());
        second.setRepeatMode(REPEAT_MODE.REPEAT_MODE_ON);
        second.playSongNow(song);
        // No queue is loaded, so the song ends and the playing song becomes null even under repeat
        // all.
        waitFor("the song's end", () -> second.getPlayingSong() == null);
    }

    @Test
    public void shuffleAndRepeatKeptInPreferencesButNotForRadio() throws Exception {
        List<Song> queue = signIn(PAID_EMAIL, PASSWORD, "101", "102", "103", "104", "105", "106", "107");
        player().setIsShuffle(true);
        player().setRepeatMode(REPEAT_MODE.REPEAT_MODE_ONE);
        // Shuffle only reorders: the queue still holds the same seven songs.
        assertEquals(new HashSet<>(queue), new HashSet<>(player().getPlayQueueList()));
        assertTrue(shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> Constants.SHUFFLE_PLAY_BROADCAST.equals(i.getAction())));
        // A controller built fresh on the same app reads shuffle and repeat one back, which shows
        // both were kept in preferences.
        ZensaviaPlayerController restarted = new ZensaviaPlayerController(app());
        assertTrue(restarted.isShuffle());
        assertEquals(REPEAT_MODE.REPEAT_MODE_ONE, restarted.getRepeatMode());

        // Turning shuffle off restores the original order exactly.
        player().setIsShuffle(false);
        assertEquals(queue, player().getPlayQueueList());
        // With the queue flagged as radio, shuffle leaves the order alone and its flag isn't
        // saved, so a new controller reads false.
        player().setPlayQueueList(queue, true);
        player().setIsShuffle(true);
        assertEquals(queue, player().getPlayQueueList());
        assertFalse(new ZensaviaPlayerController(app()).isShuffle());
    }

    @Test
    public void qualityFallsBackFromXqToHqToSd() throws Exception {
        List<Song> songs = signIn(PAID_EMAIL, PASSWORD, "101", "102", "105");
        // Song 105 loses its HQ address; with HQ off and XQ on for the user, the expected
        // qualities step down xq, hq, sd across the three songs.
        songs.get(2).setSongHQUrl(null);
        app().getZensaviaUser().setIsEnableHQ(false);
        app().getZensaviaUser().setIsEnableXQ(true);
        Constants.MediaQuality[] expected = {Constants.MediaQuality.xq, Constants.MediaQuality.hq, Constants.MediaQuality.sd};
        for (int i = 0; i < 3; i++) {
            play(songs.get(i));
            assertEquals(expected[i], player().getCurrentQuality());
        }
        // The last source opened is the SD stream for song2, carrying the user's token.
        assertEquals(stream("song2.mp3"), source());
    }

    @Test
    public void offlinePlayCountsUploadedAtTheNextOnlineLogin() throws Exception {
        List<Song> queue = signIn(PAID_EMAIL, PASSWORD, "101", "102");
        // Song 101 played to 95 s and skipped while online.
        play(queue.get(0));
        at(95);
        player().playNextSong();
        play(queue.get(0));
        at(42);
        // Going offline before skipping at 42 s makes this play's count stored on the device.
        app().getZensaviaUser().setIsOffline(true);
        player().playNextSong();
        PlayCount count = waitFor("the count stored", () -> stored().stream().filter(c -> c.getSongId().equals("101")).findFirst().orElse(null));
        assertEquals(42, count.getEndTime());
        assertFalse(count.isOnline());
        // No stored count is online and the 95 s play left none, so counts made online aren't kept
        // locally.
        assertTrue(stored().stream().noneMatch(c -> c.isOnline() || c.getEndTime() == 95));

        // Tapping the offline-mode label brings the user back online; the stored counts are then
        // uploaded and the local table empties.
        tap(a, activity_mOfflineModeTxt);
        waitFor("the upload", () -> !app().getZensaviaUser().isOffline() && stored().isEmpty());
    }

    @Test
    public void expiredAccountGetsThirtySecondsOfDownloadsAndNoDownloading() throws Exception {
        // Signs in as an account whose subscription has run out.
        List<Song> songs = signIn("ben@example.com", "ben123", "102", "101", "103");
        Song paid = songs.get(0), free = songs.get(1), streamed = songs.get(2);
        // copies kept on the device from before the subscription ran out
        app().getDownloadManager().downloadMutipleSongs(Arrays.asList(paid, free));
        waitFor("the copies", () -> app().getDownloadManager().getFilePathOfSong("102") != null
                && app().getDownloadManager().getFilePathOfSong("101") != null);
        // A streamed song keeps playing past 30 s.
        play(streamed);
        at(31);
        assertSame(streamed, player().getPlayingSong());
        // The downloaded paid song plays from its file and still plays at 29 s.
        play(paid);
        assertTrue(ZensaviaMediaPlayer.isLocalSong);
        at(29);
        assertSame(paid, player().getPlayingSong());
        // Past 30 s the local paid song is cut and the queue moves on to the free song, which
        // plays.
        at(31);
        waitFor("the cut at 30 s", () -> free == player().getPlayingSong() && playing());
        // The free song is not cut at 31 s.
        at(31);
        assertSame(free, player().getPlayingSong());

        // Downloading from the player's more arc shows the expired message and creates no download
        // entry for 103.
        player().stop();
        playFromChart(a);
        tapArc(a, true, R.mipmap.player_more_btn_download_white);
        assertTrue(dialogMessage().contains(a.getString(R.string.user_expired)));
        assertNull(app().getDownloadManager().getDownItemStatus("103"));
    }
}
