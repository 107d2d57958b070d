/*
 * Keeps playlist data in two private SharedPreferences files, one for a playlist listing and one
 * for song pages, each stored as a JSON string. The playlist file holds a single key, so it keeps
 * one PlaylistPagerResponse at a time. The song file keeps one entry per id and page pair. Reads
 * fall back to empty JSON when nothing has been saved, so callers get an empty response or empty
 * list rather than null.
 */
package com.zensavia.music.manager.playlist;

import android.content.Context;
import android.content.SharedPreferences;

import com.zensavia.music.pojo.Song;
import com.zensavia.music.pojo.api.PlaylistPagerResponse;
import com.zensavia.music.utils.json.parser.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaylistOfflineManager
{
    /**
     * The same name is used for the playlist file and for the one key inside it; they are looked
     * up in separate namespaces, so they do not clash.
     */
    private static final String PREF_FILE_PLAY_LIST = "play_list";
    private static final String PREF_FILE_SONG = "song";

    private static final String KEY_PLAY_LIST = "play_list";
    /**
     * Song keys combine id and page, so id "abc" with page 2 gives "abc_2_list". Each page is saved
     * and read on its own. The "_list" ending keeps them apart from the string sets that earlier
     * versions saved under "abc_2".
     */
    private static final String KEY_SONG_FORMAT = "%s_%d_list";

    static public void savePlaylist(Context context, PlaylistPagerResponse pagerResponse)
    {
        SharedPreferences sharedPreferences = getPlaylistSharePref(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Each save overwrites the single key, so only the most recently saved listing survives,
        // whatever page it came from.
        editor.putString(KEY_PLAY_LIST, parseToPrefData(pagerResponse));
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        // A getPlaylist right after returns the new data.
        editor.apply();
    }

    static public PlaylistPagerResponse getPlaylist(Context context)
    {
        SharedPreferences sharedPreferences = getPlaylistSharePref(context);
        // "{}" is the fallback when nothing has been saved, giving a PlaylistPagerResponse parsed
        // from an empty JSON object.
        String data = sharedPreferences.getString(KEY_PLAY_LIST, "{}");

        return parseToPlaylistData(data);
    }

    static private SharedPreferences getPlaylistSharePref(Context context)
    {
        return context.getSharedPreferences(
            PREF_FILE_PLAY_LIST,
            Context.MODE_PRIVATE
        );
    }

    static private SharedPreferences getSongSharePref(Context context)
    {
        return context.getSharedPreferences(
            PREF_FILE_SONG,
            Context.MODE_PRIVATE
        );
    }

    static private String parseToPrefData(PlaylistPagerResponse pagerResponse)
    {
        JsonParser parser = new JsonParser();
        JSONObject jsonObject = new JSONObject();
        parser.parseBeanToJsonObject(pagerResponse, jsonObject);
        return jsonObject.toString();
    }

    static private PlaylistPagerResponse parseToPlaylistData(String data)
    {
        JsonParser parser = new JsonParser();
        PlaylistPagerResponse pagerResponse = new PlaylistPagerResponse();
        parser.parseJsonToBean(data, pagerResponse);
        return pagerResponse;
    }

    static public void savePlaylistSong(Context context, String id, int page, List<Song> songList)
    {
        SharedPreferences sharedPreferences = getSongSharePref(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Songs are stored as one JSON array, so the order of songList and repeated songs are kept.
        editor.putString(String.format(KEY_SONG_FORMAT, id, page), parseToPrefData(songList).toString());
        editor.apply();
    }

    static public List<Song> getPlaylistSong(Context context, String id, int page)
    {
        SharedPreferences sharedPreferences = getSongSharePref(context);
        // "[]" is the fallback for a page that has never been saved, so the result is an empty
        // list.
        String dataSet = sharedPreferences.getString(String.format(KEY_SONG_FORMAT, id, page), "[]");
        return parseToSongData(dataSet);
    }

    static private JSONArray parseToPrefData(List<Song> pagerResponse)
    {
        JSONArray dataSet = new JSONArray();
        JsonParser parser = new JsonParser();
        for (Song song:
             pagerResponse)
        {
            JSONObject jsonObject = new JSONObject();
            parser.parseBeanToJsonObject(song, jsonObject);
            dataSet.put(jsonObject);
        }
        return dataSet;
    }

    static private List<Song> parseToSongData(String pagerResponse)
    {
        List<Song> songs = new ArrayList<>();
        JsonParser parser = new JsonParser();
        try {
            // A string that is not a JSON array throws here and the method returns the empty list.
            JSONArray dataSet = new JSONArray(pagerResponse);
            for (int i = 0; i < dataSet.length(); i++)
            {
                Song song = new Song();
                // getJSONObject throws if an entry is not an object. The loop then stops and the
                // songs parsed before it are still returned.
                parser.parseJsonObjectToBean(dataSet.getJSONObject(i), song);
                songs.add(song);
            }
        } catch (JSONException e) {
            // Parse errors are printed and swallowed, so the caller can get a partial or empty
            // list with no sign of failure.
            e.printStackTrace();
        }
        return songs;
    }
}
