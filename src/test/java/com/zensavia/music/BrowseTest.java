/*
 * Drives the signed-in app under Robolectric the way a user browses: each test signs in, waits for
 * Explore, then taps texts, module "more" buttons, tab strips, row quick actions and action-bar
 * menus, and checks what appears on screen, what the player queues, which songs are queued for
 * download and which share intents start. The helpers at the bottom search the live view tree from
 * the activity's decor view, scroll visible lists while a match is not yet on screen, and click
 * the nearest view or list row that takes the tap. Taps, confirmations and back presses call
 * settle() before returning. Setup gives every media source a duration, and teardown waits out
 * downloads and tasks so one test's work stays out of the next.
 */
package com.zensavia.music;

import static com.zensavia.music.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.pixplicity.multiviewpager.MultiViewPager;
import com.zensavia.music.activity.*;
import com.zensavia.music.component.*;
import com.zensavia.music.fragment.Radio.RadioFragment;
import com.zensavia.music.fragment.SongListManage.PlaylistManageFragment;
import com.zensavia.music.fragment.*;
import com.zensavia.music.fragment.album.*;
import com.zensavia.music.fragment.artist.*;
import com.zensavia.music.fragment.chart.ChartTabFragment;
import com.zensavia.music.fragment.explore.*;
import com.zensavia.music.fragment.genre.*;
import com.zensavia.music.fragment.news.*;
import com.zensavia.music.fragment.playList.*;
import com.zensavia.music.fragment.player.SongPlayerFragment;
import com.zensavia.music.manager.favourite.FavouriteApiManager;
import com.zensavia.music.pojo.*;
import com.zensavia.music.pojo.Module;
import com.zensavia.musice.R;

import java.util.ArrayList;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

/** Browsing the catalogue, driven from the main tabs as a user browses after signing in. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Before
    public void mediaHasDuration() {
        // Every media source reports 180000 ms (three minutes) of duration and no preparation
        // delay, so the player has a length for each song the tests start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
    }

    /** Downloads and tasks a test started end in it, so their broadcasts and results don't reach the next test's pages. */
    @After
    public void downloadsEnd() {
        ZensaviaApplication app = (ZensaviaApplication) RuntimeEnvironment.getApplication();
        // Waits until the download manager reports zero songs downloading before finishing tasks,
        // so no download from this test is still running when the next test starts.
        waitFor("the downloads to end", () -> app.getDownloadManager().getDownloadingSongsCount() == 0);
        finishTasks();
    }

    @Test
    public void exploreShowsModulesBannerFollowsItsLinkMoreAndSwitchApp() {
        MainActivity activity = signIn(PAID_EMAIL, PASSWORD);
        // The module header is matched by its title text anywhere inside it, so the header found
        // is the chart's own and not just any view showing that text.
        View chart = waitForView(activity, "Local Top", v -> v instanceof CompModuleHeader && find(v, withText("Local Top")) != null);
        // The header carries its Module in a view tag; the home page holds only a 3-entry preview,
        // while playing from it below must queue 5 songs, which shows the player fetched the whole
        // chart rather than reusing the preview.
        assertEquals("a home page's preview", 3, ((Module) chart.getTag(R.id.tag_module)).getList().size());
        tapText(activity, "Iron Wings");
        waitForScreen(activity, SongPlayerFragment.class);
        assertEquals("the whole chart, fetched", 5, player(activity).getPlayQueueList().size());
        tap(activity, R.id.pagePlayer_closeBtn);
        for (String shown : new String[] {"Iron Wings", "Morning Light", "Morning Boost", "Iron Wings (MV)",
                "Harbour FM Live", "JAZZ", "Aria Lane announces Harbour Hall show"}) {
            shows(activity, shown);
        }
        // Picks the banner whose destination contains "album", so the tap follows a link that must
        // end on an album page.
        tapWhere(activity, v -> v.getTag(R.id.tag_banner) instanceof Banner
                && ((Banner) v.getTag(R.id.tag_banner)).getDestination().contains("album"));
        waitForScreen(activity, AlbumDetailFragment.class);
        shows(activity, "Paper Boats");
        back(activity);

        tapMore(activity, "Radio");
        waitForScreen(activity, RadioFragment.class);
        back(activity);

        // The left action-bar button on Explore opens a web page, which is recognised by the
        // "Switch App" text among its views.
        click(barButton(waitForScreen(activity, ExploreFragment.class), R.id.PageActionBar_mLeftBtnHolder));
        assertTrue(texts(waitForScreen(activity, ZensaviaWebViewFragment.class).getView()).contains("Switch App"));
    }

    @Test
    public void chartsShowTypesSongsDetailAndTakeShuffleAddDownloadSearchShare() {
        MainActivity activity = signIn(PAID_EMAIL, PASSWORD);
        tapMore(activity, "Local Top");
        // The tab fragment is kept so its action-bar menu can be opened again after the tabs are
        // swiped.
        ChartTabFragment charts = waitForScreen(activity, ChartTabFragment.class);
        shows(activity, "The most played local songs this week.");
        shows(activity, "Kite String");
        swipeToTab(activity, "Global Top");
        shows(activity, "What the world is playing.");
        shows(activity, "Sunrise Road (Live)");

        tapText(activity, "Shuffle");
        // With four songs on the Global Top tab, Shuffle queues all four and turns shuffle on.
        assertEquals(4, player(activity).getPlayQueueList().size());
        assertTrue(player(activity).isShuffle());

        tapText(activity, "Download");
        // The download asks for confirmation first; confirm() presses its positive button.
        confirm();
        // Song 107 on this chart must appear in the download manager's status, which proves the
        // confirmed download queued the chart's songs.
        waitFor("the chart's songs queued for download", () -> queued(activity, "107"));

        tapText(activity, "Add to Playlist");
        waitForScreen(activity, PlaylistManageFragment.class);
        back(activity);

        // Each share starts a chooser; sharedText reads the share text out of it and takes that
        // intent off the list of started activities.
        menu(activity, charts, "Share");
        assertEquals("Global Top http://api.melodyhub.example/share/chart/global", sharedText(activity));
        menu(activity, charts, "Search in Chart");
        waitForScreen(activity, PlaylistSearchFragment.class);
        back(activity);

        // Switching to another tab changes what Share sends: the text is built from that tab's
        // title and link, not from the first tab's.
        swipeToTab(activity, "Rising");
        shows(activity, "Songs on their way up.");
        menu(activity, charts, "Share");
        assertEquals("Rising http://api.melodyhub.example/share/chart/rising", sharedText(activity));
    }

    @Test
    public void genresOpenTheirAlbumsAndAnAlbum() {
        MainActivity activity = signIn(PAID_EMAIL, PASSWORD);
        tapMore(activity, "Genres");
        waitForScreen(activity, GenreListFragment.class);
        tapText(activity, "ROCK");
        waitForScreen(activity, GenreDetailFragment.class);
        shows(activity, "ROCK");
        tapText(activity, "Copper Skies");
        waitForScreen(activity, AlbumDetailFragment.class);
        shows(activity, "Kite String");
    }

    @Test
    public void newReleasesListTracksAlbumsAndVideosByType() {
        MainActivity activity = signIn(PAID_EMAIL, PASSWORD);
        tapMore(activity, "New Tracks");
        waitForScreen(activity, NewReleaseSongTabFragment.class);
        shows(activity, "Paper Boats");
        swipeToTab(activity, "Rock");
        shows(activity, "Kite String");
        // find only returns views with an on-screen rectangle, so this null shows the Rock tab
        // lists no track from the first tab, not merely that the other page is off screen.
        assertEquals(null, find(activity.getWindow().getDecorView(), withText("Paper Boats")));
        back(activity);

        tapMore(activity, "New Albums");
        waitForScreen(activity, NewReleaseAlbumTabFragment.class);
        tapText(activity, "Blue Hours");
        waitForScreen(activity, AlbumDetailFragment.class);
        shows(activity, "Night Tram");
        back(activity);
        // Two back presses: one leaves the album, one leaves the New Albums list, returning to
        // Explore for the next "more".
        back(activity);

        tapMore(activity, "New Videos");
        waitForScreen(activity, NewReleaseVideoTabFragment.class);
        tapText(activity, "Kite String (MV)");
        // A video row starts its own activity instead of a fragment, so the test reads the next
        // started intent and checks its component class.
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
    }

    @Test
    public void featuredPlaylistsByTypeOpenAndPlay() {
        MainActivity activity = signIn(PAID_EMAIL, PASSWORD);
        tapMore(activity, "Featured Playlists");
        waitForScreen(activity, PriorityPlaylistTabFragment.class);
        shows(activity, "Garage Picks");
        swipeToTab(activity, "Moods");
        shows(activity, "Rainy Evening");
        View cover = waitForView(activity, "the cover", v -> v instanceof CompCoverPlaylist && find(v, withText("Rainy Evening")) != null);
        // Taps the cover's play area, not its title, so the playlist plays instead of opening.
        click(cover.findViewById(R.id.CompCoverPlaylist_mPlayLy));
        waitFor("the playlist playing", () -> player(activity).isSamePlayList("pl2"));
        assertEquals(3, player(activity).getPlayQueueList().size());
        // The cover titled "Quiet Hours" is a playlist with no songs; playing it must not replace
        // what is queued.
        View empty = waitForView(activity, "the empty list", v -> v instanceof CompCoverPlaylist && find(v, withText("Quiet Hours")) != null);
        click(empty.findViewById(R.id.CompCoverPlaylist_mPlayLy));
        // The loading layer going away marks the play request as answered, after which no dialog
        // may be showing and playlist pl2 must still be the one playing.
        waitFor("the request answered", () -> activity.findViewById(R.id.activity_mLoadingLy).getVisibility() == View.GONE);
        assertTrue("no message", ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(player(activity).isSamePlayList("pl2"));
        // Tapping the title rather than the play area opens the playlist's page.
        tapText(activity, "Rainy Evening");
        waitForScreen(activity, PublishPlaylistFragment.class);
        shows(activity, "Slow songs for wet windows.");
    }

    @Test
    public void newsListOpensArticleWithRelatedModulesAndShares() {
        MainActivity activity = signIn(PAID_EMAIL, PASSWORD);
        tapMore(activity, "News");
        waitForScreen(activity, NewsListFragment.class);
        shows(activity, "Jazz nights return to the waterfront");
        tapText(activity, "Aria Lane announces Harbour Hall show");
        NewsDetailFragment news = waitForScreen(activity, NewsDetailFragment.class);
        for (String shown : new String[] {"Aria Lane brings Morning Light to the Harbour Hall on 30 June.", "Related Tracks",
                "Paper Boats", "Morning Boost", "Jazz nights return to the waterfront", "Harbour Hall"}) {
            shows(activity, shown);
        }
        // On a news article the right action-bar button shares at once, without a menu in between.
        click(barButton(news, R.id.PageActionBar_mRightBtnHolder));
        assertEquals("Aria Lane announces Harbour Hall show http://api.melodyhub.example/share/news/n1", sharedText(activity));
    }

    @Test
    public void albumPageShufflesFavouritesDownloadsAndOffersItsMenu() throws Exception {
        MainActivity activity = signIn(PAID_EMAIL, PASSWORD);
        tapText(activity, "Morning Light");
        AlbumDetailFragment album = waitForScreen(activity, AlbumDetailFragment.class);
        shows(activity, "Paper Boats");

        tapText(activity, "Shuffle");
        assertEquals(2, player(activity).getPlayQueueList().size());
        // The favourite button toggles, so the test compares with the state before the tap; it
        // passes whether or not the account already had the album.
        boolean was = isFavourite(activity, "al1");
        tapWhere(activity, v -> v.getId() == R.id.CompCoverCell_favourite_btn);
        waitFor("the favourite stored", () -> isFavourite(activity, "al1") != was);
        tapText(activity, "Download");
        confirm();
        // Song 102 on the album must reach the download manager once the download is confirmed.
        waitFor("the album queued for download", () -> queued(activity, "102"));

        tapText(activity, "Add to Playlist");
        waitForScreen(activity, PlaylistManageFragment.class);
        back(activity);

        menu(activity, album, "Share");
        assertEquals("Aria Lane - Morning Light http://api.melodyhub.example/share/album/al1", sharedText(activity));
        menu(activity, album, "Comments");
        waitForScreen(activity, CommentFragment.class);
        shows(activity, "What a bright opener.");
        back(activity);
        menu(activity, album, "Suggest to Followers");
        waitForScreen(activity, SuggestToFollowersFragment.class);
        back(activity);
        menu(activity, album, "Search in Album");
        waitForScreen(activity, AlbumSearchFragment.class);
        back(activity);

        tapText(activity, "Aria Lane");
        waitForScreen(activity, ArtistMainFragment.class);
    }

    @Test
    public void expiredAccountIsRefusedAnAlbumDownload() {
        // This account's membership has expired; it may open the album but not download it.
        MainActivity activity = signIn("ben@example.com", "ben123");
        tapText(activity, "Morning Light");
        waitForScreen(activity, AlbumDetailFragment.class);
        shows(activity, "Paper Boats");
        tapText(activity, "Download");
        // Download shows a message instead of a confirmation, and nothing is queued for the
        // album's song.
        assertTrue(dialogMessage().contains("Your membership has expired."));
        assertFalse(queued(activity, "102"));
    }

    @Test
    public void artistPageShowsModulesFavouritesShufflesAndOpensEachList() throws Exception {
        MainActivity activity = signIn(PAID_EMAIL, PASSWORD);
        tapText(activity, "Morning Light");
        waitForScreen(activity, AlbumDetailFragment.class);
        tapText(activity, "Aria Lane");
        ArtistMainFragment artist = waitForScreen(activity, ArtistMainFragment.class);
        shows(activity, "Upcoming Concerts");
        boolean was = isFavourite(activity, "ar1");
        tapWhere(activity, v -> v.getId() == R.id.CompArtistHeaderCell_favouriteImg);
        waitFor("the favourite stored", () -> isFavourite(activity, "ar1") != was);
        tapWhere(activity, v -> v.getId() == R.id.CompArtistHeaderCell_shuffleTopHisImg);
        // The shuffle button on the artist header fetches the top hits, so the test waits until
        // the queue holds all four of them.
        waitFor("the top hits queued", () -> player(activity).getPlayQueueList().size() == 4);

        // Each row names a module title, the list page its "more" or header opens, and a row that
        // page must show; titles with a count in brackets are credit modules.
        Object[][] lists = {{"Top Hits", ArtistTopHitMusicListFragment.class, "Paper Boats"},
                {"Songs", ArtistMusicListFragment.class, "Sunrise Road"},
                {"Albums", ArtistAlbumListFragment.class, "Morning Light"},
                {"Music Videos", ArtistMVListFragment.class, "Sunrise Road (Live Video)"},
                {"Concerts", ArtistConcertAlbumListFragment.class, "Morning Light Live"},
                {"Composer(3)", ArtistComposeMusicListFragment.class, "Paper Boats"},
                {"Lyricist(2)", ArtistLyricsMusicListFragment.class, "Night Tram"}};
        for (Object[] list : lists) {
            openList(activity, (String) list[0], (Class<?>) list[1], (String) list[2]);
        }
        tapText(activity, "Aria Lane at the Harbour Hall");
        waitForScreen(activity, ArtistUpcomingFragment.class);
        shows(activity, "Concert Songs");
        shows(activity, "Paper Boats");
        back(activity);

        // From Related Artists, tapping an artist opens a second artist page; the check below
        // needs a different fragment instance from the first artist's.
        openList(activity, "Related Artists", ReleatedArtistsFragment.class, "Milo Brandt");
        tapText(activity, "The Copper Kites");
        waitFor("the other artist", () -> visible(activity, ArtistMainFragment.class) != artist);
        // These credit lists belong to the second artist opened above, not to the first.
        openList(activity, "Arranger(2)", ArtistArrangeMusicListFragment.class, "Iron Wings");
        openList(activity, "Producer(2)", ArtistProduceMusicListFragment.class, "Sunrise Road");
        tapMore(activity, "Video Albums");
        waitForScreen(activity, ArtistVideoAlbumListFragment.class);
        tapText(activity, "Copper Kites on Film");
        waitForScreen(activity, ArtistVideoAlbumFragment.class);
        shows(activity, "Kite String (MV)");
    }

    /** Opens an artist module's full list (by its "more", or by the header of a credit module), checks a row and comes back. */
    static void openList(Activity activity, String title, Class<?> page, String row) {
        // A title ending in ")" carries a count and names a credit module, whose header text is
        // tapped itself; any other module is opened through its "more" button.
        if (title.endsWith(")")) {
            tapText(activity, title);
        } else {
            tapMore(activity, title);
        }
        waitForScreen(activity, page);
        shows(activity, row);
        back(activity);
    }

    @Test
    public void trackRowQuickActionsPlayFavouriteDownloadAddAndOpenAlbumAndArtist() throws Exception {
        MainActivity activity = signIn(PAID_EMAIL, PASSWORD);
        tapMore(activity, "New Tracks");
        waitForScreen(activity, NewReleaseSongTabFragment.class);
        tapText(activity, "Slow Rain");
        // Tapping a track row plays it; the test waits until the player reports song 106 as
        // playing, then goes back to the list to use the row's quick actions.
        waitFor("the song playing", () -> "106".equals(player(activity).getPlayingId()));
        back(activity);

        boolean was = isFavourite(activity, "106");
        // Each quick action is opened anew through the row's more button by rowButton.
        rowButton(activity, "Slow Rain", R.id.CompChartCell_mFavouriteBtn);
        waitFor("the favourite stored", () -> isFavourite(activity, "106") != was);
        rowButton(activity, "Slow Rain", R.id.CompChartCell_mDownloadBtn);
        waitFor("the song queued for download", () -> queued(activity, "106"));
        rowButton(activity, "Slow Rain", R.id.CompChartCell_mPlaylistBtn);
        waitForScreen(activity, AddToPlaylistFragment.class);
        back(activity);
        rowButton(activity, "Slow Rain", R.id.CompChartCell_mAlbumBtn);
        waitForScreen(activity, AlbumDetailFragment.class);
        back(activity);
        rowButton(activity, "Slow Rain", R.id.CompChartCell_mArtistBtn);
        // The row's artist action opens a list of the track's artists, not a single artist page.
        waitForScreen(activity, ReleatedArtistsFragment.class);
        shows(activity, "Milo Brandt");
    }

    @Test
    public void addToPlaylistOffersItsRowsWithoutPlaylistsAndFillsAnEmptyQueue() {
        MainActivity activity = signIn("cathy@example.com", "cathy123"); // a member without playlists
        // The queue is emptied first, so adding to the current queue must leave exactly the one
        // song.
        player(activity).setPlayQueueList(new ArrayList<Song>(), false);
        tapMore(activity, "New Tracks");
        waitForScreen(activity, NewReleaseSongTabFragment.class);
        rowButton(activity, "Slow Rain", R.id.CompChartCell_mPlaylistBtn);
        waitForScreen(activity, AddToPlaylistFragment.class);
        // A member without playlists is still offered the "New Playlist" row and the current
        // queue.
        shows(activity, "New Playlist");
        tapText(activity, "Current Queue");
        assertEquals(1, player(activity).getPlayQueueList().size());
        assertEquals("106", player(activity).getPlayQueueList().get(0).getSongId());
    }

    /** Whether the back end holds the album, artist or song among the member's favourites. */
    static boolean isFavourite(Activity activity, String id) throws Exception {
        FavouriteApiManager api = app(activity).getMainApiManager().getFavouriteApiManager();
        // Reads the first page of favourite albums, artists and songs and merges their ids, so the
        // id matches in whichever list holds it; a favourite beyond the first page is not seen.
        return Stream.of(api.getFavouriteAlbums(null, 1, null).getAlbumList().stream().map(Album::getAlbumId),
                api.getFavouriteArtists(null, 1, null).getArtistList().stream().map(Artist::getArtistId),
                api.getFavouriteSongs(null, 1, null).getSongList().stream().map(Song::getSongId)).flatMap(ids -> ids).anyMatch(id::equals);
    }

    /** Opens the quick actions of the track row with that title and taps one. */
    static void rowButton(Activity activity, String title, int button) {
        // The row is found by its title anywhere inside a CompChartCell.
        View row = waitForView(activity, title, v -> v instanceof CompChartCell && find(v, withText(title)) != null);
        click(row.findViewById(R.id.CompChartCell_mMoreBtn));
        // The quick actions open after the more button; the test waits until the cell reports them
        // shown before tapping one of them.
        waitFor("the quick actions", () -> ((CompChartCell) row).isMoreVisiable());
        click(row.findViewById(button));
    }

    /** Answers the dialog now showing with its positive button. */
    static void confirm() {
        // Waits for the latest dialog to be showing; returning null while it is not keeps the wait
        // going, and the showing dialog is cast to AlertDialog to reach its buttons.
        AlertDialog dialog = waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() ? (AlertDialog) ShadowDialog.getLatestDialog() : null);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    // ---- helpers: find what is shown, tap it, scroll lists ----

    static Predicate<View> withText(String text) {
        // Matches text exactly, including case, and only on TextViews and their subclasses.
        return v -> v instanceof TextView && text.equals(((TextView) v).getText().toString());
    }

    /**
     * Depth-first search from root returning the first match; it skips any view that is not
     * VISIBLE together with its whole subtree, and a match also needs a non-empty global visible
     * rectangle, so views scrolled off screen or on an off-screen pager page are not returned.
     */
    static View find(View root, Predicate<View> match) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A match that is not on screen does not end the search; its children and later siblings
        // are still searched.
        if (match.test(root) && root.getGlobalVisibleRect(new Rect())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Scrolls every shown list half a screen down, or back to the top at its end. */
    static void scroll(View root) {
        if (root.getVisibility() != View.VISIBLE) {
            return;
        }
        // A ListView's children are not searched further, so lists nested in list rows are not
        // scrolled.
        if (root instanceof ListView) {
            ListView list = (ListView) root;
            View last = list.getChildAt(list.getChildCount() - 1);
            // A list with no children, or whose last item is shown and ends within the list's
            // height, counts as at its end and jumps back to position 0, so repeated calls cycle
            // through the whole list.
            if (last == null || list.getLastVisiblePosition() >= list.getCount() - 1 && last.getBottom() <= list.getHeight()) {
                list.setSelection(0);
            } else {
                // Keeps the first visible position but moves its top up by half the list height;
                // with a height of 800 and a first child at top 0, that child's new top is -400.
                list.setSelectionFromTop(list.getFirstVisiblePosition(), list.getChildAt(0).getTop() - list.getHeight() / 2);
            }
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                scroll(((ViewGroup) root).getChildAt(i));
            }
        }
    }

    static View shows(Activity activity, String text) {
        // Waits until a view with exactly this text is on screen, scrolling lists between
        // attempts, and returns it.
        return waitForView(activity, "'" + text + "' on screen", withText(text));
    }

    static View waitForView(Activity activity, String what, Predicate<View> match) {
        // When an attempt finds nothing, every shown list is scrolled, so a repeated attempt by
        // waitFor can reach rows further down.
        return waitFor(what, () -> {
            View found = find(activity.getWindow().getDecorView(), match);
            if (found == null) {
                scroll(activity.getWindow().getDecorView());
            }
            return found;
        });
    }

    static void tapWhere(Activity activity, Predicate<View> match) {
        click(waitForView(activity, "a view", match));
    }

    static void tapText(Activity activity, String text) {
        click(shows(activity, text));
    }

    /**
     * Swipes the tab strip until the tab with that title is the current one. The page below
     * follows with a smooth scroll, which is run to its end as the frames drawing it would.
     */
    static void swipeToTab(Activity activity, String title) {
        // The tab strip is the MultiViewPager; the page content below is a separate ViewPager.
        ViewPager tabs = (ViewPager) waitForView(activity, "the tabs", v -> v instanceof MultiViewPager);
        // Advances at most as many times as there are tabs and stops once the title is on screen
        // in the strip.
        for (int i = 0; i < tabs.getAdapter().getCount() && find(tabs, withText(title)) == null; i++) {
            // The strip jumps one item without animation; settle() runs twice so the strip and the
            // page pager following it both update.
            tabs.setCurrentItem(tabs.getCurrentItem() + 1, false);
            settle();
            settle();
            // The page pager is any ViewPager other than the strip; calling computeScroll advances
            // the smooth scroll it started.
            waitForView(activity, "the pages", v -> v instanceof ViewPager && v != tabs).computeScroll();
        }
        // Fails if the title never came on screen after one pass over the tabs.
        assertNotNull("tab " + title, find(tabs, withText(title)));
    }

    /** Clicks the view, or the nearest ancestor that takes clicks (a list row takes an item click). */
    static void click(View view) {
        // Walks up from the view through its ancestors until one can take the tap; if none can,
        // nothing is clicked but settle() still runs.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            // A view's own click listener wins over the list around it, so a button inside a row
            // is pressed rather than the row.
            if (v.hasOnClickListeners()) {
                v.performClick();
                break;
            }
            // A child of an AdapterView gets an item click with its position and item id, which is
            // how list rows react to taps.
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                break;
            }
        }
        settle();
    }

    /** Taps the "more" of the module header with that title. */
    static void tapMore(Activity activity, String title) {
        View header = waitForView(activity, title, v -> v instanceof CompModuleHeader && find(v, withText(title)) != null);
        // Clicks the header's "more" button directly, since its title text may not be the view
        // that takes the tap.
        click(((CompModuleHeader) header).getMoreBtn());
    }

    /** The page's action-bar button in that holder (left or right). */
    static View barButton(ZensaviaFragment page, int holder) {
        // Takes the first child of the holder as the button; it needs the page's view to exist and
        // the holder to contain a button.
        return ((ViewGroup) page.getView().findViewById(holder)).getChildAt(0);
    }

    /** Picks an entry of the action bar's "more" menu. */
    static void menu(Activity activity, ZensaviaFragment page, String entry) {
        // The right action-bar button opens the menu; the entry is then tapped by its text.
        click(barButton(page, R.id.PageActionBar_mRightBtnHolder));
        tapText(activity, entry);
    }

    static String sharedText(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Fails unless the next started activity is a chooser; the share text is read from the
        // intent it wraps.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Signs in and waits for Explore. */
    static MainActivity signIn(String email, String password) {
        MainActivity activity = loginAs(email, password);
        // Returns only after the Explore page is shown, which every test takes as its starting
        // point.
        waitForScreen(activity, ExploreFragment.class);
        return activity;
    }

    static boolean queued(Activity activity, String songId) {
        // A song counts as queued once the download manager has any status for it, whether it is
        // waiting, running or done.
        return app(activity).getDownloadManager().getDownItemStatus(songId) != null;
    }

    static ZensaviaApplication app(Activity activity) {
        return (ZensaviaApplication) activity.getApplication();
    }

    static ZensaviaPlayerController player(Activity activity) {
        return app(activity).getPlayerController();
    }

    static void back(Activity activity) {
        // Sends a back key-down to the activity, then settles so the page popped by back is gone
        // before the next step.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
    }
}
