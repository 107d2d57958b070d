/*
 * Drives playback end to end under Robolectric, as a user would: signing in, playing from
 * Explore's chart, working the player page, editing the queue, the mini player, the notification,
 * video, radio stations, and an equalised decode through a second controller. The static helpers
 * here (app and player access, view searches, taps, scrolling, drags, dialogs) are shared with
 * PlaybackRulesTest and build on AppDriver's loginAs, waitFor, waitForScreen, tap and settle. Each
 * test begins and ends with freshProcess, every media source reports 200 s, and the Speaker shadow
 * records the audio blocks written so decoded output can be checked.
 */
package com.zensavia.music;

import static com.zensavia.music.AppDriver.*;
import static com.zensavia.musice.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.*;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.*;
import android.widget.*;

import com.zensavia.music.activity.MainActivity;
import com.zensavia.music.activity.VideoPlayerActivity;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.Radio.*;
import com.zensavia.music.fragment.SongListManage.PlayQueueManageFragment;
import com.zensavia.music.fragment.ZensaviaWebViewFragment;
import com.zensavia.music.fragment.artist.ArtistMainFragment;
import com.zensavia.music.fragment.chart.ChartTabFragment;
import com.zensavia.music.fragment.explore.ExploreFragment;
import com.zensavia.music.fragment.me.MeTabFragment;
import com.zensavia.music.fragment.me.settings.*;
import com.zensavia.music.fragment.playList.AddToPlaylistFragment;
import com.zensavia.music.fragment.player.*;
import com.zensavia.music.manager.download.DownloadManager;
import com.zensavia.music.pojo.RadioPojo.Radio;
import com.zensavia.music.pojo.Song;
import com.zensavia.music.receiver.MediaButtonReceiver;
import com.zensavia.music.service.NotificationService;
import com.zensavia.musice.R;

import java.io.File;
import java.io.FileInputStream;
import java.util.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

/** Playback, the player screens, video and radio, driven from MainActivity as a user does. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /**
     * The activity returned by loginAs in the current test.
     */
    private MainActivity a;

    /** Every stream and file the device's media player opens lasts 200 s. */
    @Before
    public void mediaDurations() {
        // Clears the statics before the test as well as after, so it starts from the same state
        // whichever test ran before.
        freshProcess();
        // MediaInfo(200000, 0): every data source lasts 200000 ms and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200000, 0));
    }

    /** Each test is a new app process: its tasks end in it, and the player's statics (they outlive a test in the sandbox) start empty. */
    @After
    public void freshProcess() {
        finishTasks();
        // These are statics on the media player class; with mediaPlayer null, playing() stays
        // false until a new player is made.
        ZensaviaMediaPlayer.startProgress = false;
        ZensaviaMediaPlayer.mediaPlayer = null;
        ZensaviaMediaPlayer.isLocalSong = false;
    }

    static ZensaviaApplication app() {
        // The Robolectric application cast to the app's own class; all helpers reach managers
        // through it.
        return (ZensaviaApplication) RuntimeEnvironment.getApplication();
    }

    static ZensaviaPlayerController player() {
        // The app's shared controller; PlayerController objects created in tests are separate from
        // it.
        return app().getPlayerController();
    }

    static boolean playing() {
        // False, rather than an exception, when no media player exists yet.
        return ZensaviaMediaPlayer.mediaPlayer != null && ZensaviaMediaPlayer.mediaPlayer.isPlaying();
    }

    static DataSource source() {
        // The data source given to the current media player; a player must already exist.
        return shadowOf(ZensaviaMediaPlayer.mediaPlayer).getDataSource();
    }

    static DataSource stream(String file) {
        // The expected stream for a media file, with the user's current token appended, so it can
        // only match after sign-in has set a token.
        return DataSource.toDataSource("http://api.melodyhub.example/media/" + file + "?token=" + app().getZensaviaUser().getToken());
    }

    static String lastPlayed() {
        // Song id of the history's first entry; tests check it right after a play, so that entry
        // is the one just played.
        return app().getMainDbManager().getSongDbManager().getPlayedSongHistory().get(0).getSongId();
    }

    /** Taps the first song of Explore's chart; the player page opens. */
    static View playFromChart(MainActivity a) {
        waitForScreen(a, ExploreFragment.class);
        // Waits for a chart cell to be inflated; findViewById returns the first one, the chart's
        // top row.
        View row = waitFor("a chart row", () -> a.findViewById(CompChartCell_layout));
        // Lets pending layout and loading finish before the click.
        settle();
        row.performClick();
        View page = waitForScreen(a, SongPlayerFragment.class).getView();
        // Returns only once the media player reports playing, so callers can check the playing
        // song straight away.
        waitFor("the song playing", PlaybackTest::playing);
        return page;
    }

    static String text(Activity a, int id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    static AbsListView list(Fragment page, int id) {
        // Looks only inside the fragment's own view, so the same id on another screen can't match.
        return (AbsListView) page.getView().findViewById(id);
    }

    /**
     * Depth-first search in child order that skips hidden subtrees.
     */
    static View find(View root, Predicate<View> match) {
        // One test covers both stops: a root that isn't VISIBLE yields null without its children
        // being searched, even if it matches; a visible match yields itself.
        if (root.getVisibility() != View.VISIBLE || match.test(root)) {
            return root.getVisibility() == View.VISIBLE ? root : null;
        }
        View found = null;
        // The loop ends at the first match; a view that isn't a ViewGroup has no children, so the
        // body never runs for it.
        for (int i = 0; found == null && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found = find(((ViewGroup) root).getChildAt(i), match);
        }
        return found;
    }

    /** The shown button with that image (an arc's item), or null. */
    static View image(Activity a, int image) {
        ViewGroup content = (ViewGroup) view(a, android.R.id.content);
        View found = null;
        for (int i = content.getChildCount() - 1; found == null && i >= 0; i--) { // the arcs lie over the page's own buttons
            // Matches on the resource id the drawable was created from, as the Robolectric shadow
            // records it.
            found = find(content.getChildAt(i), v -> v instanceof ImageView && ((ImageView) v).getDrawable() != null
                    && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == image);
        }
        return found;
    }

    static void tapText(View root, String text) {
        // Matches the whole text exactly and waits until such a view appears.
        View found = waitFor(text, () -> find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString())));
        // Climbs to the nearest clickable ancestor, since a row often takes clicks on its
        // container rather than its label.
        while (!found.isClickable()) {
            found = (View) found.getParent();
        }
        found.performClick();
        settle();
    }

    static void tapRightButton(Fragment page) {
        ((ViewGroup) page.getView().findViewById(PageActionBar_mRightBtnHolder)).getChildAt(0).performClick();
        settle();
    }

    /** Taps the item with that image on the player's more (last button) or quality (first) arc. */
    static void tapArc(Activity a, boolean more, int image) {
        ViewGroup ops = (ViewGroup) view(a, pagePlayer_operationBar);
        // The more arc opens from the operation bar's last child, the quality arc from its first.
        View opener = ops.getChildAt(more ? ops.getChildCount() - 1 : 0);
        // The opener is waited on until it is enabled, which happens once the song's detail has
        // loaded.
        waitFor("the song's detail", opener::isEnabled);
        opener.performClick();
        settle();
        // The arc's items appear only after the opener's click and a settle.
        waitFor("the arc's item", () -> image(a, image)).performClick();
        settle();
    }

    /** The row (shown or scrolled away) showing the text, or -1. */
    static int indexOf(AbsListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built from the adapter with no recycled view, so rows off screen are
            // checked too.
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    static View scrollTo(AbsListView list, String text) {
        // Yields null while the text is missing, so the wait goes on until the row exists.
        int row = waitFor(text, () -> indexOf(list, text) >= 0 ? indexOf(list, text) : null);
        list.setSelection(row);
        settle();
        // The child index is the row's position minus the first visible one; row 12 with row 10
        // first on screen is child 2.
        return waitFor("the row laid out", () -> list.getChildAt(row - list.getFirstVisiblePosition()));
    }

    static void tapRow(AbsListView list, String text) {
        View row = scrollTo(list, text);
        // performItemClick runs the list's item click listener, which clicking the row view itself
        // would not.
        list.performItemClick(row, list.getPositionForView(row), 0);
        settle();
    }

    /** A finger on the first row's sort handle, moved down the given number of rows and lifted. */
    static void drag(AbsListView list, int rows) {
        View cell = list.getChildAt(0), handle = cell.findViewById(CompEditChartCell_mSortBtn);
        // x is the handle's centre; y starts at mid-row and the target lies rows + 0.5 rows lower,
        // so 2 rows of 100 px go from 50 to 300.
        float x = handle.getLeft() + handle.getWidth() / 2f, y = cell.getHeight() / 2f, to = y + (rows + 0.5f) * cell.getHeight();
        long now = SystemClock.uptimeMillis();
        for (int step = 0; step <= 11; step++) {
            // Twelve events 20 ms apart: DOWN at step 0, MOVE for steps 1 to 10 in tenths of the
            // distance, and UP at step 11, which min keeps at the target.
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 20, action, x, y + (to - y) * Math.min(step, 10) / 10, 0));
            // Settling after each event lets the list react between moves.
            settle();
        }
    }

    static void confirmDialog() {
        ((AlertDialog) waitFor("a dialog", ShadowDialog::getLatestDialog)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    static void back(MainActivity a) {
        // Back goes through the activity's own onKeyDown, so its page stack handling runs.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
    }

    @Test
    public void trackStreamsWithTheTokenThenPlaysItsDownloadedCopy() {
        a = loginAs(PAID_EMAIL, PASSWORD);
        playFromChart(a);
        assertEquals("Iron Wings", player().getPlayingSong().getSongName());
        // The chart's first row is song 103, streamed from song3 with the user's token.
        assertEquals(stream("song3.mp3"), source());
        assertEquals("103", lastPlayed());
        // Downloads from the more arc, then waits until the manager knows the file's path.
        tapArc(a, true, R.mipmap.player_more_btn_download_white);
        waitFor("the download", () -> app().getDownloadManager().getFilePathOfSong("103") != null);
        tap(a, pagePlayer_closeBtn);
        // Playing the same row again uses the local copy: isLocalSong is set and the source is no
        // longer the stream.
        a.findViewById(CompChartCell_layout).performClick();
        waitFor("the local copy", () -> ZensaviaMediaPlayer.isLocalSong && playing());
        assertNotEquals(stream("song3.mp3"), source());
    }

    @Test
    public void playerPageShowsTheSongAndItsControlsWork() throws Exception {
        a = loginAs(PAID_EMAIL, PASSWORD);
        View page = playFromChart(a);
        waitFor("the song's detail", () -> texts(page).contains("The Copper Kites - Copper Skies"));
        assertTrue(texts(page).contains("We fly on iron wings tonight"));
        SeekBar bar = (SeekBar) view(a, pagePlayer_songSeekBar);
        // The seek bar's maximum is in seconds: 200 for a 200 s song.
        waitFor("the seek bar", () -> bar.getMax() == 200);
        // Setting 42 and ending the touch performs the seek, shown as 00:42.
        bar.setProgress(42);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        waitFor("the time shown", () -> "00:42".equals(text(a, pagePlayer_mMusicTimeNow)));
        // The play button pauses the song that is playing.
        tap(a, pagePlayer_playBtn);
        assertFalse(playing());
        // The favourite tap is checked against the server as a toggle, whichever state it started
        // in.
        boolean wasFavourite = serverFavourites().contains("103");
        tap(a, pagePlayer_favouriteBtn);
        waitFor("the favourite", () -> serverFavourites().contains("103") != wasFavourite);

        // Picking HQ on the quality arc restarts the song at HQ.
        tapArc(a, false, R.mipmap.player_more_btn_hq_on);
        assertTrue("the song restarts", ZensaviaMediaPlayer.mediaPlayer.getCurrentPosition() < 5000);
        assertEquals(Constants.MediaQuality.hq, player().getCurrentQuality());
        tap(a, pagePlayer_mLyricesReport);
        // The report page opens with an address built from the song id and the user's token.
        assertEquals("https://api.music-service.example/v4/weblink/report/103/lyrics?token=" + app().getZensaviaUser().getToken(),
                waitForScreen(a, ZensaviaWebViewFragment.class).getArguments().getString(ZensaviaWebViewFragment.KEY_URL));
        back(a);
        // Next moves to the second queued song, whose timed lyrics appear in the lyric view.
        tap(a, pagePlayer_nextBtn);
        waitFor("timed lyrics", () -> texts(view(a, pagePlayer_lyricView)).contains("Every step a little gold"));
        assertEquals("Sunrise Road", text(a, pagePlayer_trackTitle));

        tapArc(a, true, R.mipmap.player_more_btn_share_blue);
        // Sharing starts a chooser whose inner intent carries artist, title and share link as its
        // text.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Aria Lane - Sunrise Road http://api.melodyhub.example/share/music/101",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        image(a, R.mipmap.player_more_btn_add_to_playlist_white).performClick(); // the share left the arc open
        settle();
        AddToPlaylistFragment add = waitForScreen(a, AddToPlaylistFragment.class);
        // Add to playlist hands the song over under KEY_SONG0.
        assertEquals("101", ((Song) add.getArguments().getSerializable("KEY_SONG0")).getSongId());
    }

    static List<String> serverFavourites() throws Exception {
        // Reads favourites from the server rather than the app's state, so the check sees what the
        // tap actually sent.
        try {
            return app().getMainApiManager().getFavouriteApiManager().getFavouriteSongs(null, 1, null).getSongList().stream()
                    .map(Song::getSongId).collect(Collectors.toList());
        } catch (ResponseErrorException none) {
            return new ArrayList<>(); // 404: no favourites
        }
    }

    @Test
    public void queueDeletesAndReordersTrackInfoLeadsOn() {
        a = loginAs(PAID_EMAIL, PASSWORD);
        playFromChart(a);
        // The queue's second song, remembered before it is deleted.
        Song second = player().getPlayQueueList().get(1);
        tap(a, pagePlayer_playQueueBtn);
        PlayQueueFragment queue = waitForScreen(a, PlayQueueFragment.class);
        // The right button opens a menu; Delete opens multi-select, where the row is picked,
        // Delete (1) tapped and the dialog confirmed.
        tapRightButton(queue);
        tapText(view(a, android.R.id.content), a.getString(R.string.submenu_title_delete));
        PlayQueueManageFragment delete = waitForScreen(a, PlayQueueManageFragment.class);
        tapRow(list(delete, pageMultipleSongs_songsLv), second.getSongName());
        tapText(delete.getView(), a.getString(R.string.delete, 1));
        confirmDialog();
        waitForScreen(a, PlayQueueFragment.class);
        assertFalse(player().getPlayQueueList().contains(second));

        // Reorder: dragging the first row's handle down two rows must move that song to index 2.
        tapRightButton(queue);
        tapText(view(a, android.R.id.content), a.getString(R.string.submenu_title_reorder));
        Song first = player().getPlayQueueList().get(0);
        drag(list(waitForScreen(a, PlayQueueManageFragment.class), pageMultipleSongs_songsLv), 2);
        assertSame(first, player().getPlayQueueList().get(2));

        back(a);
        // Back returns to the player page, whose track info button opens the credits.
        tap(a, pagePlayer_trackInfoBtn);
        TrackInfoFragment info = waitForScreen(a, TrackInfoFragment.class);
        waitFor("the credits", () -> texts(info.getView()).contains("Copper Skies"));
        // A result above 0 places the MV row after the first row.
        assertTrue(indexOf(list(info, pageTrackInfo_maiLv), "Iron Wings (MV)") > 0);
        tapText(scrollTo(list(info, pageTrackInfo_maiLv), "Iron Wings (MV)"), "Iron Wings (MV)");
        // The video screen is built from the intent the tap started, since Robolectric records
        // started activities instead of launching them.
        VideoPlayerActivity video = Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("Iron Wings (MV)", text(video, PageVideoPlayer_mVideoTitleTxt));
        // The composer row opens that artist's page.
        info.getView().findViewById(CompTrackInfoCell_mComposerLy).performClick();
        ArtistMainFragment artist = waitForScreen(a, ArtistMainFragment.class);
        waitFor("the artist's page", () -> texts(artist.getView()).contains("The Copper Kites"));
    }

    @Test
    public void miniPlayerAndShortcutArcMirroredByHandedness() {
        a = loginAs(PAID_EMAIL, PASSWORD);
        playFromChart(a);
        // Closing the player page leaves the mini player showing the song.
        tap(a, pagePlayer_closeBtn);
        assertEquals("Iron Wings", text(a, CompMiniPlayer_mTitleTxt));
        tap(a, CompMiniPlayer_mPlayOrPauseBtn);
        assertFalse(player().isPlaying());
        tap(a, CompMiniPlayer_mNextBtn);
        waitFor("the next song", () -> text(a, CompMiniPlayer_mTitleTxt).equals("Sunrise Road"));
        assertTrue(player().isPlaying());

        tap(a, CompMenuBar_mPlayerBtn);
        View inside = view(a, PageMainTab_mInsidePlayBtn);
        // Right-handed by default, the inside play button sits flush with its parent's right edge.
        assertEquals("right hand: the arc's button sits right", ((View) inside.getParent()).getWidth(), inside.getRight());
        waitFor("the shortcuts", () -> image(a, R.mipmap.shortcut_img_chart)).performClick();
        waitForScreen(a, ChartTabFragment.class);

        tap(a, CompMenuBar_mMeBtn);
        tapText(waitForScreen(a, MeTabFragment.class).getView(), a.getString(R.string.settings));
        // Picking left hand in Settings moves the menu bar's player button to the bar's first
        // child.
        tapRow(list(waitForScreen(a, SettingsFragment.class), PageSettings_mListView), a.getString(R.string.handedness));
        tapRow(list(waitForScreen(a, HandednessFragment.class), PageSettingSingleSelect_mListView), a.getString(R.string.handedness_left));
        assertSame(view(a, CompMenuBar_mPlayerBtn), ((ViewGroup) view(a, CompMenuBar_mRootLy)).getChildAt(0));
        tap(a, CompMenuBar_mPlayerBtn);
        waitFor("the shortcuts", () -> image(a, R.mipmap.shortcut_img_offlinesongs));
        // Once the shortcuts arc has opened again, the inside button sits at its parent's left
        // edge.
        assertEquals("left hand: the arc's button sits left", 0, inside.getLeft());
    }

    @Test
    public void notificationButtonsDriveThePlayer() {
        playFromChart(loginAs(PAID_EMAIL, PASSWORD));
        Intent start = null;
        // Drains the started services; the last one is the start to replay.
        for (Intent next; (next = shadowOf(app()).getNextStartedService()) != null; ) {
            start = next;
        }
        // The service is built from that intent and started with flags 0 and start id 1.
        NotificationService service = Robolectric.buildService(NotificationService.class, start).create().startCommand(0, 1).get();
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        // Inflates the notification's remote views into real views so their buttons can be
        // clicked.
        View shown = shadowOf(service).getLastForegroundNotification().contentView.apply(app(), new FrameLayout(app()));
        assertEquals("Iron Wings - The Copper Kites", ((TextView) shown.findViewById(notification_player_title)).getText().toString());
        // Android builds a manifest receiver per broadcast; Robolectric built it before MainActivity set the headset listener
        shadowOf(app()).getReceiversForIntent(new Intent(Intent.ACTION_MEDIA_BUTTON)).forEach(app()::unregisterReceiver);
        // A receiver registered at runtime, after the manifest ones are removed, takes the
        // media-button broadcasts the buttons below rely on.
        app().registerReceiver(new MediaButtonReceiver(), new IntentFilter(Intent.ACTION_MEDIA_BUTTON));
        shown.findViewById(notification_player_next).performClick();
        settle();
        assertEquals("Sunrise Road", player().getPlayingSong().getSongName());
        shown.findViewById(notification_player_play_pause).performClick();
        settle();
        assertFalse(playing());
        // One tap on repeat sets repeat all.
        shown.findViewById(notification_player_repeat).performClick();
        settle();
        assertEquals(Constants.REPEAT_MODE.REPEAT_MODE_ON, player().getRepeatMode());
    }

    @Test
    public void videoPausesMusicAndPlaysThroughTheList() {
        a = loginAs(PAID_EMAIL, PASSWORD);
        playFromChart(a);
        tap(a, pagePlayer_closeBtn);
        tapText(scrollTo((AbsListView) view(a, PageExplore_mListView), "Kite String (MV)"), "Kite String (MV)");
        VideoPlayerActivity video = Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // Opening a video pauses the music.
        assertFalse(player().isPlaying());
        assertEquals("Kite String (MV)", text(video, PageVideoPlayer_mVideoTitleTxt));
        assertEquals("The Copper Kites", text(video, PageVideoPlayer_mArtistNameTxt));
        VideoView screen = (VideoView) view(video, PageVideoPlayer_mVideoView);
        // The video plays the stream for video1 with the user's token.
        assertEquals(stream("video1.mp4"), DataSource.toDataSource(shadowOf(screen).getVideoURIString()));
        // Completion moves the screen on to the next video in the list.
        shadowOf(screen).getOnCompletionListener().onCompletion(null);
        assertEquals("Iron Wings (MV)", text(video, PageVideoPlayer_mVideoTitleTxt));
        view(video, PageVideoPlayer_mCloseBtn).performClick();
        assertTrue(video.isFinishing());
    }

    static RadioFragment radioTab(MainActivity a) {
        // Waits for Explore first, so the menu bar is in place before the radio tab is tapped.
        waitForScreen(a, ExploreFragment.class);
        tap(a, CompMenuBar_mRadioBtn);
        return waitForScreen(a, RadioFragment.class);
    }

    /** Taps the station's row (bringing it to the top, where its buttons work), then the button. */
    static void tapStation(RadioFragment radio, String name, int button) {
        AbsListView stations = list(radio, page_radio_LV);
        scrollTo(stations, name).findViewById(CompRadioCell_mRootLayout).performClick();
        settle();
        // Scrolls again on every check, since the list can reload; the button counts only once it
        // is enabled.
        waitFor("the station's button", () -> {
            View found = scrollTo(stations, name).findViewById(button);
            return found.isEnabled() ? found : null;
        }).performClick();
        settle();
    }

    @Test
    public void featuredRadioPlaysAStationsQueueAndALiveStream() {
        a = loginAs(PAID_EMAIL, PASSWORD);
        waitForScreen(a, ExploreFragment.class);
        // The Radio module's more button opens the radio tab.
        scrollTo((AbsListView) view(a, PageExplore_mListView), "Radio").findViewById(CompModuleHeader_mMoreBtn).performClick();
        settle();
        RadioFragment radio = waitForScreen(a, RadioFragment.class);
        // Only featured stations are listed.
        waitFor("the featured stations", () -> indexOf(list(radio, page_radio_LV), "Pop Hits Radio") >= 0);
        assertEquals("not featured", -1, indexOf(list(radio, page_radio_LV), "Rock and Jazz Mix"));
        tapStation(radio, "Pop Hits Radio", CompRadioCell_mPlayRadioBtn);
        waitFor("the queue", PlaybackTest::playing);
        // A station's queue is flagged radio, every song has genre "1", and the mini player's
        // previous button takes no clicks.
        assertTrue(player().isRadio());
        player().getPlayQueueList().forEach(song -> assertEquals("1", song.getGenre()));
        assertFalse(view(a, CompMiniPlayer_mPreviouBtn).isClickable());

        tapStation(radio, "Harbour FM Live", CompRadioCell_mPlayRadioBtn);
        // A live station plays its own stream, shows its name, and disables next.
        waitFor("the live stream", () -> player().getPlayingSong().isLiveStream() && playing());
        assertEquals(DataSource.toDataSource("http://api.streamhub.example/media/live.mp3"), source());
        assertEquals("Harbour FM Live", text(a, CompMiniPlayer_mTitleTxt));
        assertFalse(view(a, CompMiniPlayer_mNextBtn).isClickable());
        view(a, PageMainTab_mMiniPlayer).performClick();
        View page = waitForScreen(a, RadioPlayerFragment.class).getView();
        // The radio player page hides the operation bar.
        assertEquals(View.GONE, page.findViewById(pagePlayer_operationBar).getVisibility());
    }

    @Test
    public void ownStationMixedRenamedAndDeleted() throws Exception {
        a = loginAs(PAID_EMAIL, PASSWORD);
        RadioFragment radio = radioTab(a);
        view(a, page_radio_createownStationRL).performClick(); // RadioFragment keeps this row hidden
        View criteria = waitForScreen(a, CreateOwnStationFragment.class).getView();
        tapText(criteria, "Jazz");
        tapText(criteria, "Aria Lane");
        tap(a, page_create_own_station_nextBtn);
        waitForScreen(a, NameStationFragment.class);
        // nanoTime keeps the name unique, so a station left from an earlier run can't match.
        String station = "Player mix " + System.nanoTime(), renamed = station + " renamed";
        type(a, page_name_station_editText, station);
        choosePhoto(a);
        tap(a, page_name_station_doneOrRemoveBtn);
        // Waits for the station on the server and keeps its photo address to compare after the
        // edit.
        String photo = waitFor("the new station", () -> serverStation(station)).getAvatarUrl();

        tapStation(radio, station, CompRadioCell_mEditBtn); // the list reloaded when the page closed
        NameStationFragment edit = waitForScreen(a, NameStationFragment.class);
        type(a, page_name_station_editText, renamed);
        choosePhoto(a);
        tapRightButton(edit);
        // A changed photo address under the new name shows both the rename and the photo were
        // saved.
        waitFor("the new name and photo", () -> !photo.equals(serverStation(renamed).getAvatarUrl()));
        tapStation(radio, renamed, CompRadioCell_mEditBtn);
        // The same button removes the station once the dialog is confirmed.
        tap(a, page_name_station_doneOrRemoveBtn);
        confirmDialog();
        waitFor("the station deleted", () -> serverStation(renamed) == null);
    }

    /** The photo's gallery pick (one of the stand-in's images) and crop, as the host answers them. */
    static void choosePhoto(MainActivity a) throws Exception {
        // The photo button opens a chooser dialog; its first item is taken.
        tap(a, page_name_station_stationImg);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        settle();
        Uri photo = Uri.fromFile(new File("stubs/server/media/radio1.png").getAbsoluteFile());
        // Answers the gallery request with the image file's URI.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(photo));
        settle();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()); // the crop
        settle();
    }

    static Radio serverStation(String name) throws Exception {
        // Searches the first page of stations only; null when the name is absent, which the
        // deletion wait relies on.
        return app().getMainApiManager().getRadioApiManager().getRadioStationList(false, 1).getData().stream()
                .filter(radio -> name.equals(radio.getName())).findFirst().orElse(null);
    }

    /** The device's speaker: it keeps each block the player writes. */
    @Implements(AudioTrack.class)
    public static class Speaker extends ShadowAudioTrack {
        /**
         * Static and synchronized so blocks written from any thread land in one list; the test
         * clears it before it plays.
         */
        static final List<short[]> played = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            // Copies the written slice, so later reuse of the caller's array can't change the
            // record, and reports all shorts as written.
            played.add(Arrays.copyOfRange(data, offset, offset + size));
            return size;
        }
    }

    @Test
    @Config(shadows = Speaker.class)
    public void secondPlayerDecodesASongWithTheHearingProfile() throws Exception {
        Speaker.played.clear();
        waitForScreen(loginAs(PAID_EMAIL, PASSWORD), ExploreFragment.class);
        // Only band l250 is set to 6 in the default preferences; the log check expects l50 and
        // l125 at 6 too.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putFloat("l250", 6f).commit();
        Song song = app().getMainApiManager().getSongApiManager().getSongDetail("102").getSongDetail();
        PlayerController second = new PlayerController(app());
        second.setUser(app().getZensaviaUser());
        second.setPlayQueueList(new ArrayList<>(Collections.singletonList(song)), false);
        // The equaliser is enabled before playback starts.
        second.enableEQ();
        second.playSongNow(song);
        waitFor("the song decoded to its end", () -> second.getPlayingSong() == null);
        assertEquals("102", lastPlayed());
        assertTrue(ShadowLog.getLogsForTag("AUMEO").stream().anyMatch(log -> log.msg.startsWith("l50: 6.00, l125: 6.00, l250: 6.00")));

        // every sample of each block comes out with its ear's gain: -3 dB plus the mean of the ear's ten bands
        float[] gain = {(float) Math.pow(10, (-3 + 1.8) / 20), (float) Math.pow(10, -3 / 20.0)};
        // Decodes the same file frame by frame with JLayer; each frame is expected to match the
        // next recorded block, in order.
        Bitstream mp3 = new Bitstream(new FileInputStream("stubs/server/media/song2.mp3"));
        Decoder decoder = new Decoder();
        int block = 0;
        for (Header frame; (frame = mp3.readFrame()) != null; mp3.closeFrame()) {
            short[] decoded = ((SampleBuffer) decoder.decodeFrame(frame, mp3)).getBuffer(), out = Speaker.played.get(block++);
            for (int i = 0; i < decoded.length; i++) {
                // A decoded 1000 at an even index must come out within 1.5 of 871.
                assertEquals("block " + block + ", sample " + i, decoded[i] * gain[i % 2], out[i], 1.5f);
            }
        }
    }
}
