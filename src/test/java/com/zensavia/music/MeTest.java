/*
 * Drives the app's Me tab under Robolectric the way a user would: each test signs in, opens the Me
 * tab, then taps, swipes, drags, types and presses back through real views, and checks both the
 * screen and what the database, player, download manager and server API report afterwards. The
 * private helpers form a small vocabulary: on waits for a page to become the shown screen; find,
 * reach and waitForText locate views by text or predicate; press, tapRow, rightButton and confirm
 * act on them and then settle; back, drag and push feed key, touch and notification events into
 * the activity. The activity and app fields are set by openMeTab and read by nearly every helper,
 * so a test opens the Me tab, or sets app itself, before using them.
 */
package com.zensavia.music;

import static com.zensavia.music.AppDriver.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.*;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.onesignal.*;
import com.zensavia.music.activity.*;
import com.zensavia.music.component.*;
import com.zensavia.music.fragment.Radio.RadioFragment;
import com.zensavia.music.fragment.SongListManage.OfflineSongsManageFragment;
import com.zensavia.music.fragment.ZensaviaWebViewFragment;
import com.zensavia.music.fragment.album.AlbumDetailFragment;
import com.zensavia.music.fragment.artist.ArtistMainFragment;
import com.zensavia.music.fragment.chart.ChartTabFragment;
import com.zensavia.music.fragment.explore.ExploreFragment;
import com.zensavia.music.fragment.genre.GenreListFragment;
import com.zensavia.music.fragment.me.MeTabFragment;
import com.zensavia.music.fragment.me.favourite.*;
import com.zensavia.music.fragment.me.member.*;
import com.zensavia.music.fragment.me.musicJonrney.*;
import com.zensavia.music.fragment.me.notification.NotificationFragment;
import com.zensavia.music.fragment.me.offlineSong.*;
import com.zensavia.music.fragment.me.settings.*;
import com.zensavia.music.fragment.news.NewsDetailFragment;
import com.zensavia.music.fragment.playList.PublishPlaylistFragment;
import com.zensavia.music.fragment.player.SongPlayerFragment;
import com.zensavia.music.fragment.search.SearchFragment;
import com.zensavia.music.fragment.splash.SplashFragment;
import com.zensavia.music.manager.MainApiManager;
import com.zensavia.music.manager.download.*;
import com.zensavia.music.pojo.*;
import com.zensavia.music.utils.ZensaviaSharedPreferenceUtils;
import com.zensavia.musice.R;

import java.io.*;
import java.lang.reflect.Field;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

/** The Me tab's jobs, reached through its pages and the shortcuts, as a user does them. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

    /**
     * The integer status the download manager stores for a failed download, used both to seed
     * earlier failures and to recognise one that fails again.
     */
    private static final int FAILED = DownloadManager.downloadStatus.DOWNLOAD_FAILURE.getValue();

    /**
     * The activity of the current login; openMeTab sets it and the deep-link test replaces it with
     * a freshly launched one, so helpers always act on the newest activity.
     */
    private MainActivity activity;
    private ZensaviaApplication app;

    /** The app's tasks end in the test that started them. */
    @After
    public void tasksEnd() {
        AppDriver.finishTasks();
    }

    @Test
    public void shortcutsChosenInSettingsOpenTheMeTabPages() {
        // Settings is reached through the Me tab's right action-bar button; the shortcut flow
        // picks four items on one page, then orders them on the next.
        rightButton(openMeTab());
        tapRow(on(SettingsFragment.class), "Shortcut Preference");
        for (String item : new String[] {"My History", "Music Journey", "My Favourite", "Offline Songs"}) {
            tapRow(on(ResetShortCutFragment.class), item);
        }
        tap(activity, R.id.pageResetShortcut_mNextBtn);
        // Moves the fourth row onto the first place, so the order becomes Offline Songs, My
        // History, Music Journey, My Favourite, which is the order the expected tags and pages
        // below follow.
        drag(on(ReOrderShortCutFragment.class), 3, 0);
        tap(activity, R.id.pageReorderShortcut_mDoneBtn);

        // The arc item at index i must carry tag shortcuts[i] and open Me page pages[i]; for
        // instance the first item, Offline Songs, must open page 4, the page swipeTo(4) shows
        // offline songs on elsewhere.
        int[] shortcuts = {0, 10, 7, 8};
        int[] pages = {4, 3, 0, 1};
        for (int i = 0; i < 4; i++) {
            // arc() is called anew in each round, so the player button is tapped again before the
            // items are read.
            View item = arc().get(i);
            assertEquals(shortcuts[i], item.getTag());
            press(item);
            // Copied into a local so the waiting lambda can capture it; the loop index itself is
            // not effectively final.
            int page = pages[i];
            waitFor("Me page " + page, () -> visible(activity, MeTabFragment.class) != null
                    && ((ViewPager) view(activity, R.id.PageMeTab_mViewPager)).getCurrentItem() == page);
        }
    }

    @Test
    public void favouriteRemovedOnTheAlbumPageLeavesTheFavourites() throws Exception {
        openMeTab();
        swipeTo(1);
        FavouritesFragment favourites = on(FavouritesFragment.class);
        // Reads the count out of a header such as "Albums (3)" by stripping every non-digit,
        // giving 3.
        int albums = Integer.parseInt(text(reach(favourites, v -> text(v).matches("Albums \\(\\d+\\)"))).replaceAll("\\D", ""));
        press(reach(favourites, is("Copper Skies")));
        press(reach(on(AlbumDetailFragment.class), v -> v.getId() == R.id.CompCoverCell_favourite_btn));
        // Waits for the local favourite record of album al2 to clear before leaving the album
        // page.
        waitFor("removed locally", () -> !app.getMainDbManager().getFavouriteDbManager().getAlbumFavouriteStatus("al2"));
        back();
        // The header must now show one fewer, for instance "Albums (2)" after "Albums (3)", and
        // its more button opens the full album list.
        View header = reach(on(FavouritesFragment.class), is("Albums (" + (albums - 1) + ")"));
        press(ancestor(header, CompModuleHeader.class).findViewById(R.id.CompModuleHeader_mMoreBtn));
        assertFalse(texts(on(FavouritesAlbumListFragment.class).getView()).contains("Copper Skies"));
        // The server's total must drop too, so the removal is checked beyond the local list.
        assertEquals(albums - 1, call(() -> api().getFavouriteApiManager().getFavouriteAlbums(null, 1, 10)).getTotal());
    }

    @Test
    public void musicJourneyShowsCardsThatPlayAndShare() {
        openMeTab();
        press(reach(on(MusicJourneyFragment.class), is("Can't stop playing this")));
        on(MusicCardFragment.class);
        tap(activity, R.id.CompMusicCardListItem_mShareBtn);
        // The share button starts a chooser; the share intent itself sits in the chooser's
        // EXTRA_INTENT, holding the card text followed by the share link.
        Intent share = Shadows.shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Can't stop playing this http://api.melodyhub.example/share/music/101", share.getStringExtra(Intent.EXTRA_TEXT));
        tap(activity, R.id.CompMusicCardListItem_mPlayBtn);
        waitFor("the card's song", () -> "101".equals(app.getPlayerController().getPlayingId()));

        back();
        MusicJourneyFragment journey = on(MusicJourneyFragment.class);
        // Switches the journey page to list view, where each card becomes a CompMusicCardListItem
        // row that shows the song and artist names.
        press(reach(journey, v -> v.getId() == R.id.CompMeModuleSection_mListViewBtn));
        View card = ancestor(reach(journey, is("Can't stop playing this")), CompMusicCardListItem.class);
        assertTrue(texts(card).containsAll(List.of("Sunrise Road", "Aria Lane")));
        press(reach(journey, is("Membership Status: PAID")));
        assertTrue(texts(on(MemberShipFragment.class).getView()).contains("Valid until 2099/01/01"));
        tapText("Update");
        // Update opens the web page at the user's subscribe link; webUrl reads that link and
        // closes the page again.
        assertEquals(app.getZensaviaUser().getSubscribeLink(), webUrl());
    }

    /** An account with no cards and the default (paid) status: both headers show, and offline it has 30 days. */
    @Test
    public void memberWithoutCardsHasItsHeaderAndAPaidAllowance() {
        openMeTab("fay@example.com", "fay123");
        MusicJourneyFragment journey = on(MusicJourneyFragment.class);
        for (String shown : new String[] {"Fay Ng", "Just looking around", "Membership Status: PAID", "0 Following", "0 Followers"}) {
            reach(journey, is(shown));
        }
        // Opens the member page through a deep link, whose header must show the same counts and a
        // visible following image.
        activity.handleDeepLink("zensavia://open?type=user&id=m6");
        View header = ancestor(waitForText(on(MemberTabFragment.class), "Membership Status: PAID"), CompMusicJourneyHeaderCell.class);
        assertTrue(texts(header).containsAll(List.of("0 Following", "0 Followers")));
        assertEquals(View.VISIBLE, header.findViewById(R.id.CompMusicJourneyHeaderCell_followingImg).getVisibility());
        back();
        goOfflineAndReopenSettings();
        // row returns -1 when no row holds the text, so this only asserts that a "30 days left"
        // row is present.
        assertNotEquals(-1, row(on(SettingsFragment.class), "30 days left"));
    }

    @Test
    public void downloadsAreKeptEncodedResumedManagedAndServeOffline() throws Exception {
        // Two downloads failed in an earlier session; one of the songs has since left the catalogue.
        app = (ZensaviaApplication) RuntimeEnvironment.getApplication();
        // failedEarlier writes through app, which is why app is taken from the runtime environment
        // above: openMeTab has not yet run.
        failedEarlier("102", "Paper Boats");
        failedEarlier("1099", "Withdrawn Song");
        openMeTab();
        swipeTo(1);
        download("Sunrise Road", "101");
        download("Night Tram", "105");
        // Builds the expected file: each byte of the served song XORed with the characters of
        // "123" in turn, byte i with '1', '2' or '3' as i % 3 is 0, 1 or 2; the stored download
        // must match, so it is kept encoded rather than plain.
        byte[] song = Files.readAllBytes(Paths.get("stubs/server/media/song1.mp3"));
        for (int i = 0; i < song.length; i++) {
            song[i] ^= "123".charAt(i % 3);
        }
        assertArrayEquals(song, Files.readAllBytes(Paths.get(Constants.SONG_DOWNLOAD_PATH + "101")));

        swipeTo(4);
        OfflineSongListFragment offline = on(OfflineSongListFragment.class);
        // menu presses the "Tracks (2)" header's more button, then the named entry.
        menu(offline, "Tracks (2)", "Reorder");
        // Dragging row 1 over row 0 must make song 105 the first downloaded song in the manager's
        // order.
        drag(on(OfflineSongsManageFragment.class), 1, 0);
        back();
        assertEquals("105", app.getDownloadManager().getDownlaodedSongs().get(0).getSongId());
        // Deletion goes through multi-select: pick Night Tram, press the handle button, confirm;
        // the header drops to one track and file 105 is removed from disk.
        menu(offline, "Tracks (2)", "Delete");
        tapText(on(OfflineSongsManageFragment.class), "Night Tram");
        tap(activity, R.id.pageMultipleSongs_handleBtn);
        confirm();
        waitForText("Tracks (1)");
        assertFalse(new File(Constants.SONG_DOWNLOAD_PATH + "105").exists());

        // The two seeded failures are what make this count 2.
        tapText("Downloading (2)");
        rightButton(on(NowDownloadingFragment.class));
        tapText("Resume");
        waitFor("Paper Boats downloaded", () -> app.getDownloadManager().getFilePathOfSong("102") != null);
        // Song 1099 is not served, so resuming must end in FAILED again rather than leave it
        // pending.
        waitFor("the withdrawn song failed again", () -> app.getDownloadManager().getDownItemStatus("1099") == FAILED);
        // Lets the resume work finish before the menu is opened a second time.
        settle();
        rightButton(on(NowDownloadingFragment.class));
        tapText("Clear All Pending");
        // Clearing pending items must remove the failed entry from the queue itself, not only from
        // the screen.
        assertNull(app.getMainDbManager().getDownloadDbManager().getDownloadItem("1099"));
        back();

        // Offline mode sends the Me tab to its offline songs; the 30-day row then confirms the
        // paid allowance.
        goOfflineAndReopenSettings();
        assertNotEquals(-1, row(on(SettingsFragment.class), "30 days left"));
        back();
        tapText(on(OfflineSongListFragment.class), "Sunrise Road");
        waitFor("played from the download", () -> app.getPlayerController().isPlaying());
        assertEquals("101", app.getPlayerController().getPlayingId());
        // The shadow player's private dataSource field must hold no http address, so the song was
        // played from the downloaded file.
        assertFalse(ReflectionHelpers.<String>getField(Shadows.shadowOf(ZensaviaMediaPlayer.mediaPlayer).getDataSource(), "dataSource").contains("http"));
        back();
        on(MeTabFragment.class);
        swipeTo(1);
        // Deleting a download leaves the song on page 1, the page the song was downloaded from.
        waitForText("Night Tram");
    }

    @Test
    public void playHistoryListsPlayedSongsUntilCleared() {
        openMeTab();
        swipeTo(1);
        tapText("Night Tram");
        waitFor("playing", () -> app.getPlayerController().isPlaying());
        swipeTo(3);
        // The most recently played song, 105, must head the history, and the header count must
        // match the database's size.
        List<Song> history = app.getMainDbManager().getSongDbManager().getPlayedSongHistory();
        assertEquals("105", history.get(0).getSongId());
        waitForText("Tracks (" + history.size() + ")");
        // After Clear All is confirmed, both the header and the database history must be empty.
        tapText("Clear All");
        confirm();
        waitForText("Tracks (0)");
        assertTrue(app.getMainDbManager().getSongDbManager().getPlayedSongHistory().isEmpty());
    }

    @Test
    public void membersAreFoundFollowedUnfollowedAndBlocked() throws Exception {
        openMeTab();
        // Finds the first shown "N Following" text on the whole window and opens the following
        // list from it.
        press(waitFor("followings", () -> find(activity.getWindow().getDecorView(), v -> text(v).matches("\\d+ Following"))));
        FollowingListFragment following = on(FollowingListFragment.class);
        findEddie();
        // On Eddie's search result the action button follows him; back then shows him in the
        // following list.
        press(ancestor(waitForText("Eddie Lam"), CompMemberItem.class).findViewById(R.id.CompMemberCell_mActionBtn));
        back();
        // In the following list the same button unfollows, after a confirmation dialog.
        press(ancestor(waitForText(following, "Eddie Lam"), CompMemberItem.class).findViewById(R.id.CompMemberCell_mActionBtn));
        confirm();
        waitFor("unfollowed", () -> !texts(following.getView()).contains("Eddie Lam"));
        press(find(following.getView(), v -> v instanceof CompSearchBar));
        // Typing "ben" in the list's own search must narrow its rows to exactly Ben Lee.
        type(activity, R.id.PageMemberlistSearch_editText, "ben");
        settle();
        assertEquals(List.of("Ben Lee"), texts(list(on(MemberSearchFragment.class))));
        back();

        findEddie();
        tapText("Eddie Lam");
        MemberTabFragment member = on(MemberTabFragment.class);
        waitForText(member, "Eddie Lam");
        // Blocks, then unblocks, each through the member page's right button, the menu entry and a
        // confirmation; the server must then report member m5 as not banned.
        for (String action : new String[] {"Block User", "Unblock User"}) {
            rightButton(member);
            tapText(action);
            confirm();
        }
        waitFor("unblocked", () -> !call(() -> api().getFollowApiManager().getMemberDetail("m5")).getMemberDetail().getIsBan());
    }

    @Test
    public void notificationsAreMarkedReadAndFollowTheirLinks() throws Exception {
        openMeTab();
        tapText("Notifications");
        press(reach(on(NotificationFragment.class), is("Dora Ho started following you")));
        // Opening one notification must leave every notification marked read on the server, where
        // "1" means read.
        assertTrue(call(() -> api().getNotificationApiManager().getNotifications(1)).getNotificationList().stream().allMatch(n -> "1".equals(n.getRead())));
        waitForText(on(MemberTabFragment.class), "Dora Ho");
        // The loading overlay must be hidden once the linked page shows.
        assertEquals(View.GONE, view(activity, R.id.activity_mLoadingLy).getVisibility());

        // The menu bar's Me button returns to the Me tab for the second notification.
        tap(activity, R.id.CompMenuBar_mMeBtn);
        tapText(on(MeTabFragment.class), "Notifications");
        press(reach(on(NotificationFragment.class), is("Ben Lee shared an album with you: Blue Hours")));
        waitForText(on(AlbumDetailFragment.class), "Blue Hours");
        assertEquals(View.GONE, view(activity, R.id.activity_mLoadingLy).getVisibility());
    }

    @Test
    public void pushNotificationsAndDeepLinksOpenTheirPages() throws Exception {
        openMeTab();
        // A received push and an opened push each carry a link, and each must open its page.
        push("mNotificationReceivedHandler", "zensavia://open?type=album&id=al1");
        on(AlbumDetailFragment.class);
        push("mNotificationOpenedHandler", "zensavia://open?type=artist&id=ar1");
        on(ArtistMainFragment.class);

        // Each pair is a link type, with its parameters, and the page that link must open.
        Object[][] links = {
                {"playlist&id=pl1", PublishPlaylistFragment.class}, {"news&id=n1", NewsDetailFragment.class},
                {"genres", GenreListFragment.class}, {"chart", ChartTabFragment.class}, {"me", MeTabFragment.class},
                {"user&id=m2", MemberTabFragment.class}, {"setting", SettingsFragment.class},
                {"search&keyword=tram", SearchFragment.class}, {"radio", RadioFragment.class},
                {"explore", ExploreFragment.class}, {"music&id=102&fullview=1", SongPlayerFragment.class},
                {"settings", SettingsFragment.class}, {"webview&title=Help&url=http%3A%2F%2Fhelp.example%2Fa", ZensaviaWebViewFragment.class}};
        for (Object[] link : links) {
            activity.handleDeepLink("zensavia://open?type=" + link[0]);
            on((Class<?>) link[1]);
            // Settles after each page so the next link starts from a finished screen.
            settle();
        }
        // The music link must have started song 102, and the web view link's URL must arrive
        // decoded; both are checked in one string.
        assertEquals("102 http://help.example/a", app.getPlayerController().getPlayingId() + " " + webUrl());
        activity.handleDeepLink("zensavia://open?type=browser&url=http%3A%2F%2Fnews.example%2Fa");
        // A browser link leaves the app: it starts an activity for the decoded URL.
        assertEquals("http://news.example/a", Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
        activity.handleDeepLink("zensavia://open?type=video&id=v1");
        // The video link's activity may start later, so the started activity's short class name is
        // polled.
        waitFor("the video", () -> Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName().contains("Video"));

        // A fresh activity launched with an album link must open that album directly.
        activity = launch("zensavia://open?type=album&id=al3");
        waitForText(on(AlbumDetailFragment.class), "Blue Hours");
    }

    @Test
    public void pushWithoutCustomDataLeavesThePageAsItIs() throws Exception {
        openMeTab();
        // With no custom data, neither push handler may navigate away.
        push("mNotificationReceivedHandler", null);
        push("mNotificationOpenedHandler", null);
        on(MeTabFragment.class);
    }

    @Test
    public void settingsUploadAPhotoShowPagesAndLogOut() throws Exception {
        rightButton(openMeTab());
        SettingsFragment settings = on(SettingsFragment.class);
        // Pressing the profile image opens a dialog whose first item starts picking a photo.
        press(waitFor("the photo", () -> settings.getView().findViewById(R.id.CompProfileCell_mProfileImg)));
        Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        File picked = new File(app.getCacheDir(), "picked.png");
        // Writes a 40 by 40 PNG into the cache for the pick result to point at.
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picked));
        ShadowActivity shadow = Shadows.shadowOf(activity);
        // The first result answers the pick with the file's URI; the second, empty OK result
        // answers the next started activity, the crop.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        // Polls the server until the profile image URL holds an upload path.
        waitFor("the photo uploaded", () -> meInfo().getImageUrl().contains("/upload/"));

        // Each settings row and the web-link path it must open; the privacy path ends with the
        // value of the user's login type.
        String[][] pages = {{"Terms and Conditions", "tnc/app"}, {"Switch App", "switch-app/player"},
                {"Privacy Statement", "privacy/" + app.getZensaviaUser().getLoginType().getValue()}};
        for (String[] page : pages) {
            tapRow(settings, page[0]);
            assertEquals("http://api.music-service.example/v4/weblink/" + page[1], webUrl());
        }
        // Both rows must exist and sit below the first row.
        assertTrue(row(settings, "2.0.25") > 0 && row(settings, "-") > 0);
        tapRow(settings, "Log Out");
        on(SplashFragment.class);
        // Logging out must return to the splash page and clear the stored user info.
        assertNull(ZensaviaSharedPreferenceUtils.readUserInfo(app));
    }

    @Test
    public void aPhotoNotPickedOrNotCroppedIsNotUploaded() throws Exception {
        rightButton(openMeTab());
        SettingsFragment settings = on(SettingsFragment.class);
        String before = meInfo().getImageUrl();
        View photo = waitFor("the photo", () -> settings.getView().findViewById(R.id.CompProfileCell_mProfileImg));
        ShadowActivity shadow = Shadows.shadowOf(activity);
        press(photo);
        Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        // The first attempt is cancelled at the pick.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        press(photo);
        Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        File picked = new File(app.getCacheDir(), "picked.png");
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picked));
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The second attempt picks a file but cancels the crop.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        settle();
        // The same Settings instance must still be shown and the server's image URL unchanged.
        assertSame(settings, on(SettingsFragment.class));
        assertEquals(before, meInfo().getImageUrl());
    }

    @Test
    public void memberSearchClosedAtOnceLeavesTheFollowingList() {
        openMeTab();
        press(waitFor("followings", () -> find(activity.getWindow().getDecorView(), v -> text(v).matches("\\d+ Following"))));
        FollowingListFragment following = on(FollowingListFragment.class);
        press(find(following.getView(), v -> v instanceof CompSearchBar));
        on(MemberSearchFragment.class);
        back();
        settle();
        // assertSame requires the very same following-list instance, not a recreated one.
        assertSame(following, on(FollowingListFragment.class));
    }

    @Test
    public void accountSettingsChangeStatusPasswordAndName() throws Exception {
        rightButton(openMeTab());
        // The finally block restores the account on the server so later logins with PASSWORD and
        // the original name and status still hold.
        try {
            tapRow(on(SettingsFragment.class), "My Status");
            rightButton(input(MyStatusFragment.class, R.id.PageMyStatus_mMyStatusCell, "Humming along"));
            waitFor("status saved", () -> "Humming along".equals(meInfo().getMyStatus()));

            tapRow(on(SettingsFragment.class), "Change Password");
            input(ChangePasswordFragment.class, R.id.PageChangePassword_mOldPasswordCell, PASSWORD);
            input(ChangePasswordFragment.class, R.id.PageChangePassword_mNewPasswordCell, "alice456");
            rightButton(input(ChangePasswordFragment.class, R.id.PageChangePassword_mConfirmPasswordCell, "alice456"));
            // Polls a fresh login with the new password until it succeeds.
            waitFor("the new password signs in", () -> signsIn("alice456"));

            tapRow(on(SettingsFragment.class), "Link Account");
            assertEquals("https://member.music-service.example/webview_linkAccount.php?token=" + app.getZensaviaUser().getToken(), webUrl());

            tapRow(on(SettingsFragment.class), "Display Name");
            rightButton(input(UsernameFragment.class, R.id.PageUsername_mUsernameCell, "Alice C"));
            // Saving the display name ends on the Explore page.
            on(ExploreFragment.class);
            assertEquals("Alice C", meInfo().getName());
        } finally {
            // Runs through call; the name and status are always reset, the password only if the
            // new one still signs in.
            call(() -> {
                api().getMeApiManager().editMeInfo("Alice Chan", "Listening all day");
                if (signsIn("alice456")) {
                    api().getMeApiManager().changePassword("alice456", PASSWORD);
                }
                return null;
            });
        }
    }

    @Test
    public void preferencesChangeStorageQualityHandAndLanguage() {
        MeTabFragment me = openMeTab();
        swipeTo(1);
        download("Sunrise Road", "101");
        rightButton(me);
        tapRow(on(SettingsFragment.class), "Storage Limit");
        StorageLimitFragment storage = on(StorageLimitFragment.class);
        // Choosing a limit stores it on the user at once.
        tapRow(storage, "500 songs");
        assertEquals(500, app.getZensaviaUser().getStorageLimit());
        // The song downloaded above is counted as "1 songs".
        reach(storage, is("1 songs"));
        tapText(storage, "Clear Local Storage");
        confirm();
        // Clearing local storage after confirmation drops the count to zero.
        assertTrue(texts(storage.getView()).contains("0 songs"));
        back();

        tapRow(on(SettingsFragment.class), "Music Quality");
        tapRow(on(MusicQualityFragment.class), "Standard (SQ)");
        // Standard quality must turn off both higher-quality flags.
        assertFalse(app.getZensaviaUser().isEnableHQ() || app.getZensaviaUser().isEnableXQ());
        back();

        tapRow(on(SettingsFragment.class), "Handedness");
        tapRow(on(HandednessFragment.class), "Left Hand");
        RelativeLayout.LayoutParams button = (RelativeLayout.LayoutParams) view(activity, R.id.PageMainTab_mInsidePlayBtn).getLayoutParams();
        // Left-handed mode must move the inner play button to the parent's left edge.
        assertEquals(RelativeLayout.TRUE, button.getRules()[RelativeLayout.ALIGN_PARENT_LEFT]);
        back();

        tapRow(on(SettingsFragment.class), "Language");
        tapRow(on(LanguageFragment.class), "繁體中文");
        // The language page's own texts must switch at once to the chosen language.
        assertTrue(texts(on(LanguageFragment.class).getView()).contains("語言"));
        back();
        back();
        swipeTo(1);
        // Song titles on Me page 1 must show in the chosen language too.
        waitForText("日出之路");
    }

    /**
     * Waits until the given page is the shown screen of the current activity and returns that
     * instance.
     */
    private <T> T on(Class<T> page) {
        return waitForScreen(activity, page);
    }

    private MainApiManager api() {
        return app.getMainApiManager();
    }

    /** Settings' Offline Mode switch, then Settings again. */
    private void goOfflineAndReopenSettings() {
        // Each step returns to the Me tab first, since the offline switch sits in Settings reached
        // from there.
        rightButton(on(MeTabFragment.class));
        tapRow(on(SettingsFragment.class), "Offline Mode");
        settle(); // the Me tab goes back to its offline songs a second later
        settle();
        settle();
        rightButton(on(MeTabFragment.class));
    }

    private MeTabFragment openMeTab() {
        return openMeTab(PAID_EMAIL, PASSWORD);
    }

    private MeTabFragment openMeTab(String email, String password) {
        // Every data source reports a 200000 ms track with no preparation delay, so playback can
        // start on any song.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200000, 0));
        activity = loginAs(email, password);
        app = (ZensaviaApplication) activity.getApplication();
        // Explore is the first page after login; the menu bar's Me button is tapped only once it
        // shows.
        on(ExploreFragment.class);
        tap(activity, R.id.CompMenuBar_mMeBtn);
        return on(MeTabFragment.class);
    }

    private MeInfo meInfo() throws Exception {
        // Fetched from the server on each call, so it reflects saved changes, not cached ones.
        return call(() -> api().getMeApiManager().getMeInfo()).getMeInfo();
    }

    /**
     * Any exception from the login call, such as a rejected password, yields false.
     */
    private boolean signsIn(String password) {
        try {
            return call(() -> api().getLoginApiManager().login(PAID_EMAIL, password)) != null;
        } catch (Exception e) {
            return false;
        }
    }

    private static String text(View view) {
        // Views without text give an empty string, so text predicates never match them.
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }

    /** The first shown view that passes, leaving out pages swiped aside (the user scrolls to the rest). */
    private static View find(View view, Predicate<View> test) {
        // Depth-first search in child order: a hidden view prunes its whole subtree, and a
        // matching view counts only if its left edge lies within the screen width, so views on
        // ViewPager pages swiped aside are skipped.
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        } else if (test.test(view) && at[0] >= 0 && at[0] < view.getResources().getDisplayMetrics().widthPixels) {
            return view;
        }
        View found = null;
        // Stops at the first child subtree that yields a match.
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), test);
        }
        return found;
    }

    private View waitForText(String text) {
        return waitForText(null, text);
    }

    private View waitForText(Fragment page, String text) {
        // A null page searches the whole window instead of one fragment's views.
        return waitFor(text, () -> find(page == null ? activity.getWindow().getDecorView() : page.getView(), is(text)));
    }

    private void tapText(String text) {
        press(waitForText(text));
    }

    private void tapText(Fragment page, String text) {
        press(waitForText(page, text));
    }

    /** Taps the view: the nearest one holding it that takes clicks, or its list row. */
    private static void press(View v) {
        // Climbs from the view to the first ancestor with a click listener, or to the direct child
        // of a list, whichever comes first.
        while (!v.hasOnClickListeners() && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (v.hasOnClickListeners()) {
            v.performClick();
        } else {
            // A list row has no listener of its own, so the click goes through the list at the
            // row's position.
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            list.performItemClick(v, list.getPositionForView(v), 0);
        }
        settle();
    }

    private static View ancestor(View view, Class<?> type) {
        return type.isInstance(view) ? view : ancestor((View) view.getParent(), type);
    }

    private static AdapterView<?> list(Fragment page) {
        return (AdapterView<?>) find(page.getView(), v -> v instanceof AdapterView);
    }

    private static int row(Fragment page, String text) {
        // Each position's row is built fresh from the adapter, so rows not currently on screen are
        // found too.
        for (int i = 0; i < list(page).getCount(); i++) {
            if (texts(list(page).getAdapter().getView(i, null, list(page))).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    private static void tapRow(Fragment page, String text) {
        int i = row(page, text);
        // Fails with the missing row's text as the message.
        assertNotEquals(text, -1, i);
        list(page).performItemClick(list(page).getAdapter().getView(i, null, list(page)), i, 0);
        settle();
    }

    /** Scrolls the page's list, as the user swipes, until such a view shows. */
    private static View reach(Fragment page, Predicate<View> test) {
        // The position lives in an array so the lambda can advance it; each poll without a match
        // selects the next row, wrapping by the row count, for instance 0, 1, 2, 0 with three
        // rows.
        int[] next = {0};
        return waitFor("a view", () -> {
            View found = find(page.getView(), test);
            if (found == null) {
                list(page).setSelection(next[0]++ % list(page).getCount());
            }
            return found;
        });
    }

    private static Predicate<View> is(String text) {
        return v -> text(v).equals(text);
    }

    private void swipeTo(int page) {
        ((ViewPager) view(activity, R.id.PageMeTab_mViewPager)).setCurrentItem(page, false);
        settle();
    }

    private static void rightButton(Fragment page) {
        // The action bar's right button is the first child of its holder.
        press(((ViewGroup) page.getView().findViewById(R.id.PageActionBar_mRightBtnHolder)).getChildAt(0));
    }

    private void menu(Fragment page, String header, String entry) {
        press(ancestor(waitForText(page, header), CompModuleHeader.class).findViewById(R.id.CompModuleHeader_mMoreBtn));
        tapText(entry);
    }

    private void back() {
        // A down and an up event together, as a real key press sends them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    private static void confirm() {
        // Presses the positive button of the newest dialog, so a dialog must be open.
        press(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private <T extends Fragment> T input(Class<T> type, int cell, String text) {
        T page = on(type);
        ((TextView) page.getView().findViewById(cell).findViewById(R.id.CompSettingInputCell_mEditTxt)).setText(text);
        return page;
    }

    /** The user holds a row's handle and drags it over the other rows to its new place. */
    private static void drag(Fragment page, int from, int to) {
        // Works on the list's visible children, so from and to are child positions on screen.
        DynamicListView list = (DynamicListView) list(page);
        View a = list.getChildAt(from), b = list.getChildAt(to);
        // The finger starts at the middle of row a and ends at the middle of row b, on the list's
        // vertical centre line.
        float x = list.getWidth() / 2f, y = a.getTop() + a.getHeight() / 2f, end = b.getTop() + b.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Dragging starts after the down event, so the moves that follow carry the row.
        list.startDragging(from);
        // Ten moves 20 ms apart, each a tenth of the way (step 5 is halfway), then an up at the
        // end point in step 11.
        for (int step = 1; step <= 11; step++) {
            int action = step > 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, action, x, y + (end - y) * Math.min(step, 10) / 10f, 0));
            settle();
        }
    }

    /**
     * Opens the arc with the player button; its items are the content view's children tagged with
     * an Integer.
     */
    private List<View> arc() {
        tap(activity, R.id.CompMenuBar_mPlayerBtn);
        ViewGroup content = activity.findViewById(android.R.id.content);
        List<View> items = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).getTag() instanceof Integer) {
                items.add(content.getChildAt(i));
            }
        }
        return items;
    }

    private void download(String name, String id) {
        // The row's more button reveals its download button; the wait ends when the manager knows
        // a file path for the song.
        View row = ancestor(waitForText(name), CompChartCell.class);
        press(row.findViewById(R.id.CompChartCell_mMoreBtn));
        press(row.findViewById(R.id.CompChartCell_mDownloadBtn));
        waitFor(name + " downloaded", () -> app.getDownloadManager().getFilePathOfSong(id) != null);
    }

    private void failedEarlier(String id, String name) {
        // Stores the song, queues it for download and marks the queue item failed, as a failure
        // left from an earlier session.
        Song song = new Song();
        song.setSongId(id);
        song.setSongNameEn(name);
        app.getMainDbManager().getSongDbManager().saveOrUpdateSong(song);
        DownloadDbManager queue = app.getMainDbManager().getDownloadDbManager();
        queue.addDownloadItem(song);
        queue.updateDownloadStatus(queue.getDownloadItem(id), FAILED);
    }

    private void findEddie() {
        // Opens the find-friends page and submits "Eddie" with an ENTER key-up, the event the
        // search field acts on here.
        tap(activity, R.id.PageFollows_mFindFriendsBtn);
        on(FindUserFragment.class);
        type(activity, R.id.PageMemberlistSearch_editText, "Eddie");
        view(activity, R.id.PageMemberlistSearch_editText).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        settle();
    }

    private String webUrl() {
        // Reads the URL argument of the shown web view, then closes the popup so the test
        // continues on the page below.
        String url = on(ZensaviaWebViewFragment.class).getArguments().getString(ZensaviaWebViewFragment.KEY_URL);
        activity.dismisAllPopupFragment();
        settle();
        return url;
    }

    /** A push with the link, delivered to the handler the app gave the OneSignal stand-in. */
    private static void push(String handler, String link) throws Exception {
        // The app registers its handlers on OneSignal's static init builder; both fields are
        // private, hence the reflection and the null receiver for the static builder.
        Field builder = OneSignal.class.getDeclaredField("mInitBuilder"), field = builder.getType().getDeclaredField(handler);
        builder.setAccessible(true);
        field.setAccessible(true);
        OSNotificationOpenResult opened = new OSNotificationOpenResult();
        opened.notification = new OSNotification();
        opened.notification.payload = new OSNotificationPayload();
        // The link travels under "action-link" in the payload's additional data; a null link
        // leaves that data null.
        opened.notification.payload.additionalData = link == null ? null : new JSONObject().put("action-link", link);
        // An opened handler takes the whole open result, while a received handler takes only the
        // notification.
        if (field.get(builder.get(null)) instanceof OneSignal.NotificationOpenedHandler handled) {
            handled.notificationOpened(opened);
        } else {
            ((OneSignal.NotificationReceivedHandler) field.get(builder.get(null))).notificationReceived(opened.notification);
        }
        settle();
    }
}
