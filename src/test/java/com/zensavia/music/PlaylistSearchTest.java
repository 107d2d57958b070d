/*
 * Drives the app's playlist, comment and search screens end to end under Robolectric by tapping
 * views as a user would, and checks the results on screen and through the back end's API managers
 * on the application object. The static helpers at the bottom are shared with the rules test: user
 * steps such as signing in, opening a playlist or its menu and adding songs; dialog steps; and
 * view finders. The finders walk the shown view tree from the last child down and scroll lists
 * between polls of a wait. A tap climbs to the nearest clickable parent or list row, and each
 * click, item pick and back settles afterwards.
 */
package com.zensavia.music;

import static com.zensavia.music.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.zensavia.music.activity.MainActivity;
import com.zensavia.music.component.CompCoverPlaylist;
import com.zensavia.music.component.CompFollowersEditCell;
import com.zensavia.music.component.CompModuleHeader;
import com.zensavia.music.component.CompPlayListAboutCell;
import com.zensavia.music.fragment.ActionBarFragment;
import com.zensavia.music.fragment.SongListManage.PlaylistManageFragment;
import com.zensavia.music.fragment.explore.ExploreFragment;
import com.zensavia.music.fragment.main.MainTabFragment;
import com.zensavia.music.fragment.me.member.MemberTabFragment;
import com.zensavia.music.fragment.me.playlist.*;
import com.zensavia.music.fragment.playList.*;
import com.zensavia.music.fragment.search.*;
import com.zensavia.music.manager.MainApiManager;
import com.zensavia.music.pojo.Album;
import com.zensavia.music.pojo.Playlist;
import com.zensavia.music.pojo.PlaylistInfo;
import com.zensavia.music.pojo.Song;
import com.zensavia.musice.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Playlists, comments and search, driven as a user drives them. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistSearchTest {

    /** The app's tasks end in the test that started them. */
    @After
    public void tasksEnd() {
        AppDriver.finishTasks();
    }

    @Before
    public void tallScreenAndMediaWithDuration() {
        RuntimeEnvironment.setQualifiers("+h1400dp");
        // Every media source reports a 180000 ms duration and no preparation delay, so the player
        // can prepare any queued track at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
    }

    /** A featured playlist: tracks, about, favourite, shuffle, search in it, download all. */
    @Test
    public void publicPlaylistFromExplore() throws Exception {
        MainActivity activity = signIn();
        PublishPlaylistFragment page = openFeaturedPlaylist(activity, "pl1");
        // The track list loads after the page opens, so the count and titles are waited for
        // instead of read at once.
        waitFor("the tracks", () -> texts(page.getView()).containsAll(List.of("Tracks (4)", "Sunrise Road", "Night Tram")));
        tapWhere(activity, v -> v instanceof CompPlayListAboutCell);
        assertTrue(texts(waitForScreen(activity, AboutFragment.class).getView()).contains("Bright songs to start the day."));
        back(activity);

        // The favourite button toggles, so the state before the tap decides which banner is
        // expected and what the state must be afterwards. For example, true before the tap means
        // "Removed from My Favourite" and then false.
        boolean was = isFavourite(activity, "pl1");
        click(shown(waitForScreen(activity, PublishPlaylistFragment.class).getView(), R.id.CompCoverCell_favourite_btn));
        waitFor("the banner", () -> onScreen(activity).contains(was ? "Removed from My Favourite" : "Added to My Favourite"));
        assertEquals(!was, isFavourite(activity, "pl1"));
        // Requiring a click listener skips any view that shares the id but does not handle taps.
        tapWhere(activity, v -> v.getId() == R.id.CompCoverCell_shuffle_btn && v.hasOnClickListeners());
        assertEquals(4, app(activity).getPlayerController().getPlayQueueList().size());
        assertTrue(app(activity).getPlayerController().isSamePlayList("pl1"));

        openMenu(activity);
        tapText(activity, "Search in Playlist");
        View search = waitForScreen(activity, PlaylistSearchFragment.class).getView();
        ((EditText) waitFor("the field", () -> shown(search, R.id.pagePlaylistSearch_editText))).setText("kites");
        settle();
        assertTrue(texts(search).contains("Iron Wings") && !texts(search).contains("Sunrise Road"));
        // Cancelling search returns to the playlist page, where the download button is tapped
        // next.
        click(shown(search, R.id.pagePlaylistSearch_cancelBtn));

        tapWhere(activity, v -> v.getId() == R.id.CompCoverCell_download_btn && v.hasOnClickListeners());
        confirm();
        // The download has started once the download manager holds a status for one of the
        // playlist's tracks.
        waitFor("the downloads", () -> app(activity).getDownloadManager().getDownItemStatus("105") != null);
    }

    /** My playlist (shortcut): delete, reorder tracks; info, visibility, cover; delete it. */
    @Test
    public void myPlaylistTracksInfoCoverAndDeletion() throws Exception {
        MainActivity activity = signIn();
        String name = "Gym Mix " + System.nanoTime();
        // The playlist and its three tracks are created through the API, so the screens start from
        // known content.
        String id = myPlaylist(activity, name, "101", "102", "103");
        tap(activity, R.id.CompMenuBar_mPlayerBtn);
        // Shortcut cells carry their shortcut value as a boxed Integer tag, so the value is boxed
        // before it is compared with getTag().
        tapWhere(activity, v -> Integer.valueOf(MainTabFragment.Shortcut.MyPlaylist.getValue()).equals(v.getTag()));
        waitForScreen(activity, UserPlaylistListFragment.class);
        tapText(activity, name);
        PrivatePlaylistFragment page = waitForScreen(activity, PrivatePlaylistFragment.class);
        waitFor("the tracks", () -> texts(page.getView()).contains("Tracks (3)"));

        click(shown(page.getView(), R.id.CompModuleHeader_mMoreBtn));
        tapText(activity, "Delete");
        View manage = waitForScreen(activity, PlaylistManageFragment.class).getView();
        // Selecting this row and confirming removes its track; the check below shows 101 and 103
        // remain.
        tapText(activity, "Paper Boats");
        click(shown(manage, R.id.pageMultipleSongs_handleBtn));
        confirm();
        waitFor("the tracks left", () -> texts(page.getView()).contains("Tracks (2)"));
        assertEquals(List.of("101", "103"), trackIds(activity, id));

        click(shown(page.getView(), R.id.CompModuleHeader_mMoreBtn));
        tapText(activity, "Reorder");
        View reorder = waitForScreen(activity, PlaylistManageFragment.class).getView();
        // Dragging row 1 (track 103) above row 0 gives the order 103, 101 that is awaited after
        // saving.
        dragRow(reorder, 1, 0);
        click(rightButton(reorder));
        waitFor("the new order", () -> List.of("103", "101").equals(trackIds(activity, id)));

        openMenu(activity);
        tapText(activity, "Edit Info");
        View edit = waitForScreen(activity, EditInfoFragment.class).getView();
        ((EditText) shown(edit, R.id.page_edit_info_title)).setText(name + " 2");
        ((EditText) shown(edit, R.id.page_edit_info_about)).setText("Songs for the road.");
        click(shown(edit, R.id.page_edit_info_pravicyCell));
        // Item 2 of the visibility dialog is "Public", which is saved as 1 (checked below).
        pickItem(2);
        assertTrue(texts(edit).contains("Public"));

        click(shown(edit, R.id.page_edit_info_edit));
        // Item 0 of the cover dialog starts a picker for a result. Robolectric starts no real
        // activity, so the test answers the picker with a file and then answers the crop request
        // that follows.
        pickItem(0);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        File photo = new File(activity.getCacheDir(), "gallery.png");
        // The stub image is copied into the cache dir so the returned file URI points at a real
        // file.
        Files.copy(Paths.get("stubs/server/media/playlist2.png"), photo.toPath());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        settle();
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
        settle();

        click(rightButton(edit));
        waitFor("the editor to close", () -> visible(activity, EditInfoFragment.class) == null);
        PlaylistInfo info = api(activity).getPlaylistApiManager().getPlaylistInfo(id);
        assertEquals(name + " 2", info.getPlaylistName());
        assertEquals(1, info.getPrivacyType());
        // The URL is passed as the failure message so that a failed check shows it.
        assertTrue(info.getThumbnailUrl(), info.getThumbnailUrl().contains("/upload/"));
        assertTrue(info.getMemberImageUrl(), info.getMemberImageUrl().startsWith("http://"));

        back(activity);
        click(shown(waitForScreen(activity, UserPlaylistListFragment.class).getView(), R.id.CompModuleHeader_mMoreBtn));
        View editList = waitForScreen(activity, EditPlaylistListFragment.class).getView();
        tapText(activity, name + " 2");
        click(shown(editList, R.id.PageEditPlaylists_deleteBtn));
        confirm();
        // Waiting for the edit list to close puts the check after the delete request.
        waitFor("the list again", () -> visible(activity, EditPlaylistListFragment.class) == null);
        assertFalse(api(activity).getPlaylistApiManager().getUserPlaylist(null, 1).getPlaylistList().stream()
                .anyMatch(p -> id.equals(p.getPlaylistId())));
    }

    /** Songs into a new playlist, the banner, the queue joining while it plays. */
    @Test
    public void createPlaylistAddSongsAndQueueJoins() throws Exception {
        MainActivity activity = signIn();
        openFeaturedPlaylist(activity, "pl2");
        String name = "Rainy Picks " + System.nanoTime();
        addSongsFromOperationBar(activity, "Slow Rain", "Kite String");
        tapText(activity, "New Playlist");
        // Tapping "New Playlist" opens a dialog that asks for the name; its text field is found in
        // the dialog's own window.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) findShown(ask.getWindow().getDecorView(), v -> v instanceof EditText)).setText(name);
        confirm();
        waitFor("the banner", () -> onScreen(activity).contains("Added to playlist"));
        PlaylistInfo made = api(activity).getPlaylistApiManager().getUserPlaylist(null, 1).getPlaylistList().stream()
                .filter(p -> name.equals(p.getPlaylistName())).findFirst().get();
        // A playlist made this way is private (0), and its tracks keep the order in which the
        // songs were tapped.
        assertEquals(0, made.getPrivacyType());
        assertEquals(List.of("106", "104"), trackIds(activity, made.getPlaylistId()));

        tap(activity, R.id.CompMenuBar_mMeBtn);
        playlistsTab(activity);
        // The match is the cover cell whose texts include the new name, and the tap goes to its
        // play area.
        click(shown(waitForView(activity, v -> v instanceof CompCoverPlaylist && texts(v).contains(name)), R.id.CompCoverPlaylist_mPlayLy));
        ZensaviaPlayerController player = app(activity).getPlayerController();
        waitFor("the playlist playing", () -> player.isSamePlayList(made.getPlaylistId()));
        assertEquals(2, player.getPlayQueueList().size());

        tap(activity, R.id.CompMenuBar_mExploreBtn);
        waitForScreen(activity, PublishPlaylistFragment.class);
        // Adding a song to the playlist that is playing must append it to the queue: three
        // entries, the last being 105.
        addSongsFromOperationBar(activity, "Night Tram");
        tapText(activity, name);
        waitFor("the queue", () -> player.getPlayQueueList().size() == 3);
        assertEquals("105", player.getPlayQueueList().get(2).getSongId());
    }

    /** Share, suggest, comments on a playlist and an album, a commenter's playlists read-only. */
    @Test
    public void shareSuggestCommentsAndCommenterProfile() throws Exception {
        MainActivity activity = signIn();
        openFeaturedPlaylist(activity, "pl1");
        openMenu(activity);
        tapText(activity, "Share");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the share intent; its text is the playlist's name followed by its
        // share link.
        assertEquals("Morning Boost http://api.melodyhub.example/share/playlist/pl1",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        openMenu(activity);
        tapText(activity, "Suggest to Followers");
        View suggest = waitForScreen(activity, SuggestToFollowersFragment.class).getView();
        // Tapping a follower cell selects that follower before the suggestion is sent.
        tapWhere(activity, v -> v instanceof CompFollowersEditCell);
        click(shown(suggest, R.id.pageSuggestToFollower_handleBtn));
        confirm();
        waitFor("the banner", () -> onScreen(activity).contains("Suggestion sent"));

        openMenu(activity);
        tapText(activity, "Comments");
        View comments = waitForScreen(activity, CommentFragment.class).getView();
        waitFor("a comment", () -> texts(comments).contains("Perfect for the commute."));
        String mine = "Great for mornings " + System.nanoTime();
        ((EditText) shown(comments, R.id.page_comment_editText)).setText(mine);
        click(shown(comments, R.id.page_comment_sendBtn));
        waitFor("my comment", () -> texts(comments).contains(mine));
        // The new comment must also be on the back end's first page of comments.
        assertTrue(api(activity).getPlaylistApiManager().getCommentOfPlaylist("pl1", 1).getCommentList().stream()
                .anyMatch(c -> mine.equals(c.getComment())));

        tap(activity, R.id.CompMenuBar_mExploreBtn);
        // Album cells carry their Album in the tag_album tag and are matched by its id.
        tapWhere(activity, v -> v.getTag(R.id.tag_album) instanceof Album && "al1".equals(((Album) v.getTag(R.id.tag_album)).getAlbumId()));
        openMenu(activity);
        tapText(activity, "Comments");
        waitForScreen(activity, CommentFragment.class);
        // Tapping a commenter's name opens that member's page, whose playlists are then listed.
        tapWhere(activity, v -> v.getId() == R.id.comp_comment_cell_userName && "Ben Lee".contentEquals(((TextView) v).getText()));
        waitForScreen(activity, MemberTabFragment.class);
        playlistsTab(activity);
        View bens = waitForScreen(activity, UserPlaylistListFragment.class).getView();
        waitFor("Ben's playlist", () -> texts(bens).contains("Garage Picks"));
        // Another member's list hides the more button, so it cannot be edited.
        assertEquals(View.GONE, bens.findViewById(R.id.CompModuleHeader_mMoreBtn).getVisibility());
    }

    /** Text search (history, tabs, a lyrics result played), then a push's search?keyword= deep link (all six tabs). */
    @Test
    public void textSearchShowsTabsAndPlaysALyricsResult() {
        MainActivity activity = signIn();
        tap(activity, R.id.CompMenuBar_mSearchBtn);
        EditText field = (EditText) waitForView(activity, v -> v.getId() == R.id.pageSearch_editText);
        field.setText("sunrise");
        // Down and up Enter events are sent as a key press would send them, which submits the
        // search.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        View results = waitForScreen(activity, SearchResultFragment.class).getView();
        // "Tracks" is a tab title and "Tracks (2)" is a section header on the All tab.
        assertTrue(texts(results).containsAll(List.of("All", "Tracks", "Tracks (2)", "Lyrics (2)", "Videos (1)")));
        // The submitted keyword becomes the newest history entry.
        assertEquals("sunrise", app(activity).getMainDbManager().getSearchDbManager().getSearchHistorys().get(0));

        View lyricsHeader = findShown(visible(activity, SearchResulAlltFragment.class).getView(),
                v -> v instanceof CompModuleHeader && texts(v).contains("Lyrics (2)"));
        click(shown(lyricsHeader, R.id.CompModuleHeader_mMoreBtn));
        View lyrics = waitForScreen(activity, SearchResultLyricsListFragment.class).getView();
        // The lyrics row is found by the Song in its tag_song tag; waitFor returns the row once it
        // is found.
        click(waitFor("a lyrics row", () -> findShown(lyrics, v -> v.getTag(R.id.tag_song) instanceof Song
                && "107".equals(((Song) v.getTag(R.id.tag_song)).getSongId()))));
        assertEquals("107", app(activity).getPlayerController().getPlayingId());

        // The deep link starts a new activity, so its own search result screen is awaited.
        MainActivity pushed = launch("zensavia://open?type=search&keyword=Kite");
        SearchResultFragment found = waitForScreen(pushed, SearchResultFragment.class);
        waitFor("a result", () -> texts(found.getView()).contains("Kite String"));
        assertEquals(6, found.mViewPager.getAdapter().getCount());
    }

    /** Hold to record (AudioRecord's shadow), release to upload, the keyword searched and kept. */
    @Test
    public void voiceSearchRecordsUploadsAndSearches() {
        MainActivity activity = signIn();
        tap(activity, R.id.CompMenuBar_mSearchBtn);
        tapWhere(activity, v -> v.getId() == R.id.pageSearch_voiceBtn);
        View voice = waitForScreen(activity, VoiceSearchFragment.class).getView();
        View record = shown(voice, R.id.viewVoiceSearch_recordBtn);
        // Pressing down on the record button starts recording, and the prompt changes to ask for
        // release.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        settle();
        assertTrue(texts(voice).contains("Release to finish"));
        // Holding for 300 ms gives the recording some length, and the up event's time of 300
        // matches that.
        SystemClock.sleep(300);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_UP, 5, 5, 0));
        waitForScreen(activity, SearchResultFragment.class);
        String keyword = app(activity).getMainDbManager().getSearchDbManager().getSearchHistorys().get(0);
        // The recognised keyword must be non-empty, saved as the newest history entry and shown on
        // screen.
        assertTrue(!keyword.isEmpty() && onScreen(activity).contains(keyword));
    }

    // ---- steps a user takes ----

    /** Explore may take longer on a cold start. */
    static MainActivity signIn() {
        MainActivity activity = loginAs(PAID_EMAIL, PASSWORD);
        // A wait that times out throws AssertionError. Catching it once gives a second full wait,
        // and a second failure propagates.
        try {
            waitForScreen(activity, ExploreFragment.class);
        } catch (AssertionError slowStart) {
            waitForScreen(activity, ExploreFragment.class);
        }
        return activity;
    }

    static String myPlaylist(Activity activity, String name, String... songs) throws Exception {
        // The playlist starts private. Songs are added only when given, since some tests need an
        // empty playlist.
        String id = api(activity).getPlaylistApiManager().addPlaylist(name, Constants.PlaylistVisibility.Private, "").getPlaylistId();
        if (songs.length > 0) {
            api(activity).getPlaylistApiManager().addSongsToPlaylist(id, List.of(songs));
        }
        return id;
    }

    static PublishPlaylistFragment openFeaturedPlaylist(MainActivity activity, String id) {
        // Featured cells carry their Playlist in the tag_playlist tag and are matched by its id.
        tapWhere(activity, v -> v.getTag(R.id.tag_playlist) instanceof Playlist
                && id.equals(((Playlist) v.getTag(R.id.tag_playlist)).getPlaylistId()));
        return waitForScreen(activity, PublishPlaylistFragment.class);
    }

    /** The tab bar scrolls on one tab a tap. */
    static void playlistsTab(MainActivity activity) {
        tapText(activity, "My Favourite");
        tapText(activity, "Playlists");
    }

    static PrivatePlaylistFragment openMyPlaylist(MainActivity activity, String name) {
        tap(activity, R.id.CompMenuBar_mMeBtn);
        playlistsTab(activity);
        waitForScreen(activity, UserPlaylistListFragment.class);
        tapText(activity, name);
        return waitForScreen(activity, PrivatePlaylistFragment.class);
    }

    /** The menu opens once the page has its details. */
    static void openMenu(MainActivity activity) {
        // The right button does nothing useful until the page has its details, so each poll clicks
        // only while "Comments", an item the menu shows, is absent. Polling stops once it appears,
        // so an open menu is never clicked shut.
        View page = waitForScreen(activity, ActionBarFragment.class).getView();
        waitFor("the menu", () -> {
            if (!onScreen(activity).contains("Comments")) {
                click(rightButton(page));
            }
            return onScreen(activity).contains("Comments");
        });
    }

    static View rightButton(View page) {
        // The holder's first child is the right-hand action button.
        return ((ViewGroup) shown(page, R.id.PageActionBar_mRightBtnHolder)).getChildAt(0);
    }

    static void addSongsFromOperationBar(MainActivity activity, String... songs) {
        // A click listener is required so that only the handling copy of the add button is tapped.
        tapWhere(activity, v -> v.getId() == R.id.CompCoverCell_addToPlaylist_btn && v.hasOnClickListeners());
        PlaylistManageFragment select = waitForScreen(activity, PlaylistManageFragment.class);
        for (String song : songs) {
            tapText(activity, song);
        }
        click(shown(select.getView(), R.id.pageMultipleSongs_handleBtn));
    }

    static void dragRow(View page, int from, int to) {
        AbsListView list = (AbsListView) shown(page, R.id.pageMultipleSongs_songsLv);
        View handle = shown(list.getChildAt(from), R.id.CompEditChartCell_mSortBtn);
        int[] at = new int[2], handleAt = new int[2];
        list.getLocationInWindow(at);
        handle.getLocationInWindow(handleAt);
        // The touch starts at the centre of the row's sort handle, in coordinates relative to the
        // list, and ends 2 px below the top of the target row.
        float x = handleAt[0] - at[0] + handle.getWidth() / 2f, y = handleAt[1] - at[1] + handle.getHeight() / 2f;
        float toY = list.getChildAt(to).getTop() + 2;
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Eleven events 20 ms apart move y in equal tenths, and the up event repeats the end
            // point. With y=150 and toY=2, the event at i=5 is at 76.
            list.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, action, x, y + (toY - y) * Math.min(i, 10) / 10, 0));
            settle();
        }
    }

    static void confirm() {
        // This presses the positive button of the dialog shown last.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    static void pickItem(int index) {
        // The latest dialog is a list dialog, and its item at index is picked.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
        settle();
    }

    /** The back end's favourites of the member (a 404 when there are none). */
    static boolean isFavourite(Activity activity, String playlistId) {
        // Any exception from the call, such as the 404 for an empty list, counts as not favourite.
        try {
            return api(activity).getFavouriteApiManager().getFavouritePlaylist(null, 1, null).getPlaylistList().stream()
                    .anyMatch(p -> playlistId.equals(p.getPlaylistId()));
        } catch (Exception none) {
            return false;
        }
    }

    static List<String> trackIds(Activity activity, String playlistId) throws Exception {
        // Reads page 1 of the playlist's songs and keeps their ids in the order returned.
        return api(activity).getSongApiManager().getSongListByPlaylist(playlistId, 1).getSongList().stream()
                .map(Song::getSongId).collect(Collectors.toList());
    }

    static List<String> onScreen(Activity activity) {
        // Collects the texts under the activity's window; dialogs draw in their own windows.
        return texts(activity.getWindow().getDecorView());
    }

    static ZensaviaApplication app(Activity activity) {
        return (ZensaviaApplication) activity.getApplication();
    }

    static MainApiManager api(Activity activity) {
        return app(activity).getMainApiManager();
    }

    /** The topmost shown match: later children are drawn over earlier ones. */
    static View findShown(View root, Predicate<View> match) {
        // Hidden and gone subtrees are skipped, so nothing inside them can match.
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (match.test(root)) {
            return root;
        }
        // The loop runs from the last child to the first. A view that is not a ViewGroup starts at
        // -1, so the loop body never runs.
        for (int i = root instanceof ViewGroup ? ((ViewGroup) root).getChildCount() - 1 : -1; i >= 0; i--) {
            View found = findShown(((ViewGroup) root).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static View shown(View root, int id) {
        return findShown(root, v -> v.getId() == id);
    }

    static void scrollLists(View root) {
        if (root instanceof AbsListView) {
            AbsListView list = (AbsListView) root;
            // Each list moves on by about one screen: selection goes to the first visible position
            // plus the child count minus one, at least 1. With 10 first visible and 6 children, 15
            // is selected. A list already showing its last row goes back to 0, so repeated polls
            // cycle through it.
            boolean atEnd = list.getLastVisiblePosition() >= list.getCount() - 1;
            list.setSelection(atEnd ? 0 : list.getFirstVisiblePosition() + Math.max(1, list.getChildCount() - 1));
        }
        // Recursion reaches every child, so lists nested inside other views are scrolled too.
        for (int i = root instanceof ViewGroup ? ((ViewGroup) root).getChildCount() - 1 : -1; i >= 0; i--) {
            scrollLists(((ViewGroup) root).getChildAt(i));
        }
    }

    static View waitForView(Activity activity, Predicate<View> match) {
        View root = activity.getWindow().getDecorView();
        // The root is taken once. Lists are scrolled only on polls that find nothing, so a match,
        // once found, is returned where it stands.
        return waitFor("a view", () -> {
            View found = findShown(root, match);
            if (found == null) {
                scrollLists(root);
            }
            return found;
        });
    }

    static void tapWhere(Activity activity, Predicate<View> match) {
        click(waitForView(activity, match));
    }

    static void tapText(Activity activity, String text) {
        // contentEquals compares the whole shown text, so a view that only contains the text does
        // not match.
        tapWhere(activity, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** The nearest view taking clicks gets the tap, or else the list row it lies in. */
    static void click(View view) {
        View target = view;
        // The climb stops at the first parent that handles clicks. If a list is reached first, the
        // row gets an item click at its position instead.
        while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
            if (target.getParent() instanceof AbsListView) {
                AbsListView list = (AbsListView) target.getParent();
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                settle();
                return;
            }
            target = (View) target.getParent();
        }
        (target.hasOnClickListeners() ? target : view).performClick();
        settle();
    }

    static void back(Activity activity) {
        // The back key is passed straight to the activity's onKeyDown, and the app is settled
        // after it.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
    }
}
