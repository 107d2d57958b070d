/*
 * Calls the app's own API managers and HTTP client against the configured back end and checks what
 * they return. Each test signs in through the UI first, which leaves the application holding a
 * user and token. Calls run off the main thread through AppDriver.call, which rethrows the
 * manager's own exception, so tests can catch ResponseErrorException or ConnectionException. The
 * tests cover fetching, error mapping, stopping playback on 401, cache fallback and downloads to a
 * file.
 */
package com.zensavia.music;

import static com.zensavia.music.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.media.MediaPlayer;

import com.loopj.android.http.RequestParams;
import com.zensavia.music.activity.MainActivity;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.explore.ExploreFragment;
import com.zensavia.music.manager.MainApiManager;
import com.zensavia.music.pojo.Album;
import com.zensavia.music.pojo.LoginPojo.ZensaviaUser;
import com.zensavia.music.pojo.api.AlbumPagerRespose;
import com.zensavia.music.pojo.api.ApiResponse;
import com.zensavia.music.utils.FileUtil;
import com.zensavia.music.utils.http.ZensaviaHttpClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The app's own managers reach the stand-in back end through ZensaviaHttpClient, and the client's rules hold. */
@RunWith(RobolectricTestRunner.class)
public class BackEndTest {

    /** The app's tasks end in the test that started them. */
    @After
    public void tasksEnd() {
        // Keeps tasks started here from finishing in the next test.
        AppDriver.finishTasks();
    }

    private ZensaviaApplication app;

    /**
     * Logs in and waits for the explore screen. Only then is the application's user and token in
     * place. The application is kept in a field for the client, player and user.
     */
    private MainApiManager signIn() {
        MainActivity activity = loginAs(PAID_EMAIL, PASSWORD);
        waitForScreen(activity, ExploreFragment.class);
        app = (ZensaviaApplication) activity.getApplication();
        return app.getMainApiManager();
    }

    private static List<String> ids(List<Album> albums) {
        List<String> ids = new ArrayList<>();
        for (Album album : albums) {
            ids.add(album.getAlbumId());
        }
        return ids;
    }

    @Test
    public void managersFetchExploreAlbumsAndFavouritesFromTheBackEnd() throws Exception {
        MainApiManager api = signIn();
        // Passes if the explore list has at least one module and album al2 has the expected
        // English name.
        assertFalse(call(() -> api.getExploreApiManager().getExploreList()).getModuleList().isEmpty());
        assertEquals("Copper Skies", call(() -> api.getAlbumApiManager().getAlbumDetails("al2")).getAlbum().getAlbumNameEn());

        List<String> before = ids(call(() -> api.getFavouriteApiManager().getFavouriteAlbums(null, 1, 50)).getAlbumList());
        // Picks al3 unless it is already a favourite, so the toggle is expected to add, and the
        // check after it looks for the picked id.
        String album = before.contains("al3") ? "al4" : "al3";
        call(() -> {
            api.getFavouriteApiManager().addOrRemoveFavoriteAlbum(album);
            return null;
        });
        List<String> after = ids(call(() -> api.getFavouriteApiManager().getFavouriteAlbums(null, 1, 50)).getAlbumList());
        assertTrue(after.contains(album));
    }

    @Test
    public void errorsComeBackAsTheirResultCodeOrHttpFailure() throws Exception {
        MainApiManager api = signIn();
        try {
            // A wrong password must come back as ResponseErrorException with the server's result
            // code 401 and message, not as a connection error.
            call(() -> api.getLoginApiManager().login(PAID_EMAIL, "wrong"));
            fail("a wrong password is refused");
        } catch (ResponseErrorException e) {
            assertEquals(401, e.getResult());
            assertEquals("Incorrect username or password", e.getMsg());
        }
        try {
            call(() -> {
                // A path the server lacks fails at the HTTP level, and the client reports it as
                // ConnectionException whose message starts with the status.
                app.getHttpClient().makeHttpCall("http://api.service.example/v4/no-such-call", new RequestParams(),
                        ZensaviaHttpClient.HttpMethod.Get, ZensaviaHttpClient.CacheType.NoCache, new ApiResponse());
                return null;
            });
            fail("an HTTP failure throws");
        } catch (ConnectionException e) {
            assertTrue(e.getMessage().startsWith("HTTP 404"));
        }
    }

    @Test
    public void unauthorisedResultStopsPlayback() throws Exception {
        MainApiManager api = signIn();
        // Gives every media source a 60000 ms duration and no preparation delay, so the shadow
        // player can start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ZensaviaPlayerController player = app.getPlayerController();
        player.playSongNow(call(() -> api.getAlbumApiManager().getAlbumDetails("al1")).getAlbum().getSongList().get(0));
        waitFor("playback", player::isPlaying);

        ZensaviaUser user = app.getZensaviaUser();
        // Replaces the token so that the next call is refused with 401.
        user.setToken("expired-token");
        try {
            call(() -> api.getFavouriteApiManager().getFavouriteAlbums(null, 1, 50));
            fail("a stale token is refused");
        } catch (ResponseErrorException e) {
            assertEquals(401, e.getResult());
        }
        // The refused call must also have stopped the player.
        assertFalse(player.isPlaying());
    }

    @Test
    public void cachedRepliesServeOfflineAndFailedCalls() throws Exception {
        MainApiManager api = signIn();
        AlbumPagerRespose online = call(() -> api.getFavouriteApiManager().getFavouriteAlbums(null, 1, 50));
        // Adds an album the list lacks, so that a fresh online reply would differ from the earlier
        // one.
        String added = ids(online.getAlbumList()).contains("al5") ? "al1" : "al5";
        call(() -> {
            api.getFavouriteApiManager().addOrRemoveFavoriteAlbum(added);
            return null;
        });
        // In offline mode the manager reads the cached reply. Matching ids show that the addition
        // was not fetched.
        app.getZensaviaUser().setIsOffline(true);
        AlbumPagerRespose offline = call(() -> api.getFavouriteApiManager().getFavouriteAlbums(null, 1, 50));
        assertEquals("CacheOnly reads the earlier reply", ids(online.getAlbumList()), ids(offline.getAlbumList()));

        String unreachable = "http://api.service.example:81/v4/config/version/2.0.25";
        RequestParams params = new RequestParams();
        // Writes a reply into the cache file named by the MD5 of URL plus params, the key the
        // client is expected to look up. CacheWhenNoNetWork can then answer from it when the call
        // fails.
        FileUtil.writeFile(FileUtil.createCacheFile(FileUtil.toMd5(unreachable + params), app),
                "{\"result\":200,\"msg\":\"cached\"}");
        ApiResponse reply = new ApiResponse();
        call(() -> {
            app.getHttpClient().makeHttpCall(unreachable, params, ZensaviaHttpClient.HttpMethod.Get,
                    ZensaviaHttpClient.CacheType.CacheWhenNoNetWork, reply);
            return null;
        });
        assertEquals("cached", reply.getMsg());
    }

    @Test
    public void aDownloadIsWrittenToTheFileItNames() throws Exception {
        signIn();
        // The Download method takes the target file in place of a response object.
        File target = new File(app.getFilesDir(), "song1.mp3");
        call(() -> {
            app.getHttpClient().makeHttpCall("http://api.melodyhub.example/media/song1.mp3", new RequestParams(),
                    ZensaviaHttpClient.HttpMethod.Download, ZensaviaHttpClient.CacheType.NoCache, target);
            return null;
        });
        // The written file must match the size of the source file under the stub.data directory.
        assertEquals(new File(System.getProperty("stub.data"), "media/song1.mp3").length(), target.length());
    }
}
