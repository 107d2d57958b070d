/*
 * Builds the player endpoints of the remote API: song detail, single and bulk play counts, and
 * media download. Values are formatted into the URL path and sent with the base request params
 * through the inherited makeHttpCall. getSongPath maps a song id to a file under the tracks folder
 * and creates that file's directories as a side effect. mediaDownload writes the downloaded media
 * to that path.
 */
package com.zensavia.music.manager.player;

import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.zensavia.music.Constants;
import com.zensavia.music.ZensaviaApplication;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.manager.ApiManager;
import com.zensavia.music.pojo.api.ApiResponse;
import com.zensavia.music.pojo.api.SongDetailResponse;
import com.zensavia.music.pojo.db.PlayCount;
import com.zensavia.music.utils.ZensaviaUtils;
import com.zensavia.music.utils.http.ZensaviaHttpClient;

import java.io.File;
import java.util.List;

public class PlayerApiManager extends ApiManager {

    public PlayerApiManager(ZensaviaApplication app)
    {
        super(app);
    }

    public SongDetailResponse getSongDetail(String songId) throws ConnectionException, InvalidNetworkException, ResponseErrorException
    {
        String url = "https://api.audio-app.example/v4" + String.format("/player/music-detail/%1$s", songId);
        RequestParams para = getBaseRequestParams();
        SongDetailResponse res = new SongDetailResponse();
        makeHttpCall(url, para, ZensaviaHttpClient.HttpMethod.Get, ZensaviaHttpClient.CacheType.NoCache, res);

        return res;
    }

    public ApiResponse addPlayCount(String songId, int duration, boolean isOnline) throws ConnectionException, InvalidNetworkException, ResponseErrorException
    {
        String onOffLine = "";
        if (isOnline) {
            onOffLine = "on";
        }else{
            onOffLine = "off";
        }
        // For example, song "123", duration 45 and online give /player/play-count/123/45/on.
        String url = "https://api.audio-app.example/v4" + String.format("/player/play-count/%1$s/%2$d/%3$s", songId,duration , onOffLine);
        RequestParams para = getBaseRequestParams();
        ApiResponse res = new ApiResponse();
        makeHttpCall(url, para, ZensaviaHttpClient.HttpMethod.Post, ZensaviaHttpClient.CacheType.NoCache, res);

        return res;
    }

    public void mediaDownload(String songId, Constants.MediaQuality quality, boolean isVideo, boolean isHq,String musicToken) throws ConnectionException, InvalidNetworkException, ResponseErrorException
    {
        String mediaType = "audio";
        if (isVideo) {
            mediaType = "video";
        }
        int hqFlag = 0;
        if (isHq) {
            hqFlag = 1;
        }
        String url = "";
        // For example, song "42", audio, HQ and token "t" give
        // /player/media-download/42/audio/1/t/ followed by the quality value.
        url = String.format("/player/media-download/%1$s/%2$s/%3$d/%4$s/%5$s", songId, mediaType, hqFlag, musicToken, quality.getValue());
        url = "https://api.audio-app.example/v4" + url;

        RequestParams para = getBaseRequestParams();
        // getSongPath creates the parent folders before the download writes into this file.
        File objFile = new File(getSongPath(songId));

        makeHttpCall(url, para, ZensaviaHttpClient.HttpMethod.Download, ZensaviaHttpClient.CacheType.NoCache, objFile);
    }

    public ApiResponse addPlayCountOffline(List<PlayCount> list) throws ConnectionException, InvalidNetworkException, ResponseErrorException
    {
        // All records go as one JSON string in the "playcount" param, so the whole list is sent in
        // a single POST.
        String strPlayCount = ZensaviaUtils.convertPlayCountsToJson(list);
        Log.i("", " >>>> " + strPlayCount);
        String url = "https://api.audio-app.example/v4" + String.format("/player/bulk-play-count");
        RequestParams para = getBaseRequestParams();
        // This param is added on top of the base params, and the endpoint path carries no values.
        para.put("playcount", strPlayCount);
        ApiResponse res = new ApiResponse();
        makeHttpCall(url, para, ZensaviaHttpClient.HttpMethod.Post, ZensaviaHttpClient.CacheType.NoCache, res);

        return res;
    }

    public static String getSongPath(String songId)
    {
        // set song path
        String paddedSongId = songId;

        // A leading zero makes an odd-length id split evenly into two-character folders.
        if (paddedSongId.length() % 2 == 1) {
            paddedSongId = "0" + paddedSongId;
        }

        StringBuffer songBufPath = new StringBuffer();
        for (int i = 0; i < paddedSongId.length(); i++) {
            songBufPath.append(paddedSongId.charAt(i));
            // A slash is appended after each odd index, that is after every pair; "12345" is
            // padded to "012345", which becomes "01/23/45/".
            if (i > 0 && (i%2 == 1)) {
                songBufPath.append("/");
            }
        }
        String songPath = Constants.SDCARD_FLODER_PATH.TRACKS.toString() + "/" + songBufPath.toString();
        File objFile = new File(songPath);
        // The folders are created on every call and the mkdirs result is ignored, so asking for a
        // path always touches storage.
        objFile.mkdirs();

        // The file name uses the original id, not the padded one, so "12345" ends up as a file
        // named 12345 inside folders 01/23/45.
        return songPath + "/" + songId;

    }
}
