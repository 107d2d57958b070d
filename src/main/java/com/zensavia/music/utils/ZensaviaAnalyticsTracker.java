// Stand-in for the app's analytics service (a service that can't be had here): every call is only logged under the tag "Analytics".
package com.zensavia.music.utils;

import android.util.Log;

import com.zensavia.music.ZensaviaApplication;
import com.zensavia.music.pojo.Artist;

import java.util.List;

/**
 * Screen views and user events for analytics.
 */
public class ZensaviaAnalyticsTracker {

    /**
     * Every screen and event line goes to the Android log at info level under this tag, so
     * filtering logcat on it shows them all.
     */
    private static final String TAG = "Analytics";

    /**
     * The application argument is accepted but not kept; the tracker holds no state, so any
     * instance logs the same lines.
     */
    public ZensaviaAnalyticsTracker(ZensaviaApplication application) {
    }

    /**
     * Each screen method passes a fixed name to sendScreen; this one logs "screen: Explore".
     */
    public void sendExploreScreen() {
        sendScreen("Explore");
    }

    /**
     * The argument is appended after " - ", so chartName "Top 40" logs "screen: Chart List - Top
     * 40", and a null name appears as the text "null".
     */
    public void sendChartListScreen(String chartName) {
        sendScreen("Chart List - " + chartName);
    }

    public void sendGenresListScreen() {
        sendScreen("Genres List");
    }

    public void sendGenreDetailsScreen(String genreName) {
        sendScreen("Genre Details - " + genreName);
    }

    public void sendNewTracksListScreen(String typeName) {
        sendScreen("New Tracks List - " + typeName);
    }

    public void sendNewsListScreen() {
        sendScreen("News List");
    }

    /**
     * The id comes before the name, so album "12" named "Blue" logs "screen: Album - 12 - Blue";
     * the artist and playlist screens below use the same order.
     */
    public void sendAlbumWithIdAndNameScreen(String albumId, String albumName) {
        sendScreen("Album - " + albumId + " - " + albumName);
    }

    public void sendArtistWithIdAndNameScreen(String artistId, String artistName) {
        sendScreen("Artist - " + artistId + " - " + artistName);
    }

    public void sendPlaylistWithIdAndNameScreen(String playlistId, String playlistName) {
        sendScreen("Playlist - " + playlistId + " - " + playlistName);
    }

    public void sendPlaylistListScreen() {
        sendScreen("Playlist List");
    }

    public void sendMeMusicJourneyScreen() {
        sendScreen("Me - Music Journey");
    }

    public void sendMePlaylistScreen() {
        sendScreen("Me - Playlist");
    }

    public void sendMeHistoryScreen() {
        sendScreen("Me - History");
    }

    public void sendMeOfflineSongsScreen() {
        sendScreen("Me - Offline Songs");
    }

    public void sendMeNotificationScreen() {
        sendScreen("Me - Notification");
    }

    public void sendRadioListZensaviaScreen() {
        sendScreen("Radio List - Zensavia");
    }

    public void sendRadioListAllScreen() {
        sendScreen("Radio List - All");
    }

    public void sendSearchTextScreen() {
        sendScreen("Search - Text");
    }

    public void sendSearchVoiceScreen() {
        sendScreen("Search - Voice");
    }

    /**
     * The search result screens differ only in the tab name that follows "Search Result - ".
     */
    public void sendSearchResultAllScreen() {
        sendScreen("Search Result - All");
    }

    public void sendSearchResultTracksScreen() {
        sendScreen("Search Result - Tracks");
    }

    public void sendSearchResultAlbumsScreen() {
        sendScreen("Search Result - Albums");
    }

    public void sendSearchResultArtistsScreen() {
        sendScreen("Search Result - Artists");
    }

    public void sendSearchResultVideosScreen() {
        sendScreen("Search Result - Videos");
    }

    public void sendSearchResultLyricsScreen() {
        sendScreen("Search Result - Lyrics");
    }

    /**
     * The label is null, so the logged line stops after the action: "event: User / Login".
     */
    public void sendLoginEvent() {
        sendEvent("User", "Login", null);
    }

    /**
     * The shortcut number becomes the label in decimal, e.g. 3 logs "event: Shortcut / Used / 3".
     */
    public void sendShortcutUsed(int shortcut) {
        sendEvent("Shortcut", "Used", String.valueOf(shortcut));
    }

    /**
     * Track and album events add artist names to the label through itemLabel; song "7" named
     * "Hello" with no artists logs "event: Track / Play / 7 - Hello".
     */
    public void sendPlayTrackEvent(String songId, String songName, List<Artist> artists) {
        sendEvent("Track", "Play", itemLabel(songId, songName, artists));
    }

    public void sendShareTrackEvent(String songId, String songName, List<Artist> artists) {
        sendEvent("Track", "Share", itemLabel(songId, songName, artists));
    }

    public void sendDownlaodTrackEvent(String songId, String songName, List<Artist> artists) {
        sendEvent("Track", "Download", itemLabel(songId, songName, artists));
    }

    public void sendViewTrackLyricsEvent(String songId, String songName, List<Artist> artists) {
        sendEvent("Track", "View Lyrics", itemLabel(songId, songName, artists));
    }

    public void sendPlayAlbumEvent(String albumId, String albumName, List<Artist> artists) {
        sendEvent("Album", "Play", itemLabel(albumId, albumName, artists));
    }

    public void sendAlbumViewedEvent(String albumId, String albumName, List<Artist> artists) {
        sendEvent("Album", "View", itemLabel(albumId, albumName, artists));
    }

    public void sendAlbumSharedEvent(String albumId, String albumName, List<Artist> artists) {
        sendEvent("Album", "Share", itemLabel(albumId, albumName, artists));
    }

    /**
     * Artist, playlist and radio events pass null artists, so their label is only "id - name".
     */
    public void sendArtistViewedEvent(String artistId, String artistName) {
        sendEvent("Artist", "View", itemLabel(artistId, artistName, null));
    }

    public void sendArtistSharedEvent(String artistId, String artistName) {
        sendEvent("Artist", "Share", itemLabel(artistId, artistName, null));
    }

    public void sendPlayPlaylistEvent(String playlistId, String playlistName) {
        sendEvent("Playlist", "Play", itemLabel(playlistId, playlistName, null));
    }

    public void sendPlaylistViewedEvent(String playlistId, String playlistName) {
        sendEvent("Playlist", "View", itemLabel(playlistId, playlistName, null));
    }

    public void sendPlaylistSharedEvent(String playlistId, String playlistName) {
        sendEvent("Playlist", "Share", itemLabel(playlistId, playlistName, null));
    }

    public void sendPlayRadioStationEvent(String radioId, String radioName) {
        sendEvent("Radio", "Play", itemLabel(radioId, radioName, null));
    }

    /**
     * The screen name is only written to the log, prefixed with "screen: ".
     */
    private void sendScreen(String screenName) {
        Log.i(TAG, "screen: " + screenName);
    }

    /**
     * Category, action and label are joined with " / "; a null label is left out along with its
     * separator instead of printing "null".
     */
    private void sendEvent(String category, String action, String label) {
        Log.i(TAG, "event: " + category + " / " + action + (label == null ? "" : " / " + label));
    }

    /**
     * "id - name", followed by " - " and the artist names when there are any.
     */
    private String itemLabel(String id, String name, List<Artist> artists) {
        // String concatenation turns a null id or name into the text "null" rather than failing.
        String label = id + " - " + name;
        // An empty list is treated like null, so no trailing " - " is added when there are no
        // artists.
        if (artists != null && artists.size() > 0) {
            // The artist part is whatever ZensaviaUtils.stringFromItems builds from the list,
            // placed after a " - " separator.
            label += " - " + ZensaviaUtils.stringFromItems(artists);
        }
        return label;
    }
}
