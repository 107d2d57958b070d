/*
 * Drives the signed-in app under Robolectric to check four rules: the saved search-keyword history
 * and how it is cleared, the number the edit-info screen sends for each visibility, how a comment
 * list ends when it is empty and after paging, and that offline mode shows the stored playlist
 * tracks. It reuses the user steps and view helpers imported statically from the other test class
 * and the driver. Results are read both from the screen and from the back end or local store
 * reached through the application object.
 */
package com.zensavia.music;

import static com.zensavia.music.AppDriver.*;
import static com.zensavia.music.PlaylistSearchTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zensavia.music.activity.MainActivity;
import com.zensavia.music.fragment.playList.CommentFragment;
import com.zensavia.music.fragment.playList.EditInfoFragment;
import com.zensavia.music.fragment.search.SearchHistoryFragment;
import com.zensavia.music.manager.search.SearchDbManager;
import com.zensavia.musice.R;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Rules that playlists and search rest on: search history, visibility values, the end of a paged list, saved copies. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistSearchRulesTest {

    /** The app's tasks end in the test that started them. */
    @After
    public void tasksEnd() {
        AppDriver.finishTasks();
    }

    @Before
    public void tallScreen() {
        // The height qualifier lays out a taller screen, so more list rows are shown at once for
        // the view finders.
        RuntimeEnvironment.setQualifiers("+h1400dp");
    }

    /** At most 20 keywords, newest first; a repeated one moves to the top; "Clear All" empties the table. */
    @Test
    public void searchHistoryKeepsTheTwentyNewestAndClears() throws Exception {
        MainActivity activity = signIn();
        SearchDbManager history = app(activity).getMainDbManager().getSearchDbManager();
        // "word 5" is saved again after the loop, so it leads the expected list. "word 1" never
        // enters it: 21 saves exceed the cap of 20, and it is the oldest.
        List<String> expected = new ArrayList<>(List.of("word 5"));
        for (int i = 1; i <= 21; i++) {
            history.saveSearchHistory("word " + i);
            Thread.sleep(2); // the keyword's date comes from the wall clock, in milliseconds
            // Inserting at index 1 keeps each newer keyword just below "word 5". After i=3 the
            // list is [word 5, word 3, word 2]. "word 5" is skipped because it is already at index
            // 0.
            if (i > 1 && i != 5) {
                expected.add(1, "word " + i);
            }
        }
        history.saveSearchHistory("word 5");
        assertEquals(expected, history.getSearchHistorys());

        tap(activity, R.id.CompMenuBar_mSearchBtn);
        View page = waitForScreen(activity, SearchHistoryFragment.class).getView();
        List<String> rows = texts(page);
        // The page shows other text before the history rows, so the rows are compared from where
        // "word 5" first appears. The three rows from there must be the three newest.
        assertEquals(expected.subList(0, 3), rows.subList(rows.indexOf("word 5"), rows.indexOf("word 5") + 3));
        tapText(activity, "Clear All");
        confirm();
        assertTrue(history.getSearchHistorys().isEmpty());
        // The shown page must drop the rows as well as the table.
        assertFalse(texts(page).contains("word 5"));
    }

    /** Edit info sends private 0, public 1, followers only 2, and shows the stored one when reopened. */
    @Test
    public void visibilityValuesSent() throws Exception {
        MainActivity activity = signIn();
        String name = "Secret Set " + System.nanoTime();
        String id = myPlaylist(activity, name);
        String[] labels = {"Private", "Followers Only", "Public"};
        // The dialog item index maps to the stored value: item 0 "Private" gives 0, item 1
        // "Followers Only" gives 2, and item 2 "Public" gives 1. The picks 1, 2, 0 visit each
        // value once and end at private, the state myPlaylist creates.
        int[] sent = {0, 2, 1};
        String current = "Private";
        for (int pick : new int[] {1, 2, 0}) {
            openMyPlaylist(activity, name);
            openMenu(activity);
            tapText(activity, "Edit Info");
            View edit = waitForScreen(activity, EditInfoFragment.class).getView();
            // Each round the editor must show the label saved in the round before.
            assertTrue(texts(edit).contains(current));
            click(shown(edit, R.id.page_edit_info_pravicyCell));
            pickItem(pick);
            click(rightButton(edit));
            // The back end is read only after the editor has closed, once its save has gone out.
            waitFor("the editor to close", () -> visible(activity, EditInfoFragment.class) == null);
            assertEquals(sent[pick], api(activity).getPlaylistApiManager().getPlaylistInfo(id).getPrivacyType());
            current = labels[pick];
            back(activity);
        }
    }

    /** A 404 page ends a list quietly (an empty playlist's comments); load more reaches the last page. */
    @Test
    public void notFoundPageEndsAListAndLoadMoreReachesTheLastPage() throws Exception {
        MainActivity activity = signIn();
        String name = "Quiet List " + System.nanoTime();
        String id = myPlaylist(activity, name);
        openMyPlaylist(activity, name);
        openMenu(activity);
        tapText(activity, "Comments");
        View comments = waitForScreen(activity, CommentFragment.class).getView();
        settle();
        // The empty playlist's first page must leave a zero count and no load-more row, and the
        // check after it requires no error dialog.
        assertTrue(texts(comments).contains("Comments (0)") && !texts(comments).contains("Tap to load more"));
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        // With 26 comments, the first page shows the count but not "note 1", the oldest. Tapping
        // load more must bring in the rest.
        for (int i = 1; i <= 26; i++) {
            api(activity).getPlaylistApiManager().addCommentToPlaylist(id, "note " + i);
        }
        // Going back and reopening the comments makes the screen load the new comments from the
        // start.
        back(activity);
        openMenu(activity);
        tapText(activity, "Comments");
        View again = waitForScreen(activity, CommentFragment.class).getView();
        waitFor("the first page", () -> texts(again).contains("Comments (26)") && !texts(again).contains("note 1"));
        tapText(activity, "Tap to load more");
        waitFor("the last page", () -> texts(again).contains("note 1"));
        assertFalse(texts(again).contains("Tap to load more"));
    }

    /** Offline, my playlists and a playlist's tracks come from the copies saved while online. */
    @Test
    public void offlineShowsTheSavedCopies() throws Exception {
        MainActivity activity = signIn();
        String name = "Offline Set " + System.nanoTime();
        List<String> titles = List.of("Night Tram", "Sunrise Road", "Iron Wings");
        // The ids are added in the same order as the titles, so the checks below compare the shown
        // order with the playlist's order.
        myPlaylist(activity, name, "105", "101", "103");
        // The playlist is opened online first so that its copies are stored before offline mode is
        // switched on.
        View online = openMyPlaylist(activity, name).getView();
        waitFor("the tracks", () -> texts(online).containsAll(titles));
        // Filtering to the three titles drops every other text on the page, so only their relative
        // order is compared.
        assertEquals(titles, texts(online).stream().filter(titles::contains).collect(Collectors.toList()));
        back(activity);
        tapText(activity, "Settings");
        tapText(activity, "Offline Mode");
        assertTrue(app(activity).getZensaviaUser().isOffline());

        View offline = openMyPlaylist(activity, name).getView();
        waitFor("the saved tracks", () -> texts(offline).containsAll(titles));
        assertEquals("in the playlist's order", titles, texts(offline).stream().filter(titles::contains).collect(Collectors.toList()));
    }
}
