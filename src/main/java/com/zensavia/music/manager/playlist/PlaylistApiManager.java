/*
 * Sends the playlist REST calls. Each method starts from getBaseRequestParams() and adds its own
 * path segments or fields. It then hands the params, an HTTP verb, a cache type and a new empty
 * response object to makeHttpCall. Afterwards it returns that object, one value read from it, or
 * nothing. The methods share no state besides the inherited application and the TAKE constant, so
 * they can be called in any order. Four methods turn a list of ids into one comma-separated string
 * the same way, but send it in different places: the path, a form field or the query string.
 */
package com.zensavia.music.manager.playlist;

import com.loopj.android.http.RequestParams;
import com.zensavia.music.Constants;
import com.zensavia.music.ZensaviaApplication;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.manager.ApiManager;
import com.zensavia.music.pojo.CommonType;
import com.zensavia.music.pojo.LoginPojo.ZensaviaUser;
import com.zensavia.music.pojo.PlaylistInfo;
import com.zensavia.music.pojo.api.AddNewPlaylistResponse;
import com.zensavia.music.pojo.api.ApiResponse;
import com.zensavia.music.pojo.api.CommentPagerResponse;
import com.zensavia.music.pojo.api.CommonTypeResponse;
import com.zensavia.music.pojo.api.PlaylistInfoResponse;
import com.zensavia.music.pojo.api.PlaylistPagerResponse;
import com.zensavia.music.utils.ZensaviaUtils;
import com.zensavia.music.utils.http.ZensaviaHttpClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class PlaylistApiManager extends ApiManager
{
    ////////////////////////////////////////////////
    // DECLARATION
    ////////////////////////////////////////////////
    protected final int TAKE = 25;

    ////////////////////////////////////////////////
    // CONSTRUCTOR
    ////////////////////////////////////////////////
    public PlaylistApiManager(ZensaviaApplication application)
    {
        // The mApplication field, read in getUserPlaylist, is inherited through this superclass.
        super(application);
    }

    ////////////////////////////////////////////////
    // METHODS
    ////////////////////////////////////////////////
    // Get featured playlists
    public PlaylistPagerResponse getFeaturedPlaylist(int page) throws ConnectionException, InvalidNetworkException, ResponseErrorException
    {
        String url = "https://api.tunes-catalog.example/v4/playlist/featured";

        // Base Params
        RequestParams params = getBaseRequestParams();
        params.put("page", page);

        // Removing first clears any "take" the base params may already carry, so the request
        // carries exactly 25.
        params.remove("take");
        params.put("take", TAKE);

        PlaylistPagerResponse response = new PlaylistPagerResponse();

        makeHttpCall(url, params, ZensaviaHttpClient.HttpMethod.Get, ZensaviaHttpClient.CacheType.NoCache, response);

        return response;
    }

    // Get group playlist
    public PlaylistPagerResponse getGroupPlaylist(String type, int page) throws ConnectionException, InvalidNetworkException, ResponseErrorException
    {
        // The type becomes a path segment, so type "new" gives ".../playlist/new". This is the
        // same URL shape getPlaylistInfo builds from an id; only the page and take params differ.
        String url = String.format("https://api.tunes-catalog.example/v4/playlist/%1$s", type);

        // Base Params
        RequestParams params = getBaseRequestParams();
        params.put("page", page);

        params.remove("take");
        params.put("take", TAKE);

        PlaylistPagerResponse response = new PlaylistPagerResponse();

        makeHttpCall(url, params, ZensaviaHttpClient.HttpMethod.Get, ZensaviaHttpClient.CacheType.NoCache, response);

        return response;
    }

    // Get user playlist
    public PlaylistPagerResponse getUserPlaylist(String memberId, int page) throws ConnectionException, InvalidNetworkException, ResponseErrorException
    {
        String url = "https://api.tunes-catalog.example/v4/playlist/byMemberId";

        // With a null memberId the URL stays ".../byMemberId". With "42" it becomes
        // ".../byMemberId/42".
        if(memberId != null)
        {
            url = url + "/" + memberId;
        }

        // Base Params
        RequestParams params = getBaseRequestParams();
        params.put("page", page);

        // getZensaviaUser() must not return null here. Offline users get CacheOnly and everyone
        // else gets NoCache. This is the only method in the class whose cache type depends on
        // state.
        ZensaviaUser user = mApplication.getZensaviaUser();
        ZensaviaHttpClient.CacheType cacheType;
        if(user.isOffline())
        {
            cacheType = ZensaviaHttpClient.CacheType.CacheOnly;
        }
        else
        {
            cacheType = ZensaviaHttpClient.CacheType.NoCache;
        }
        PlaylistPagerResponse response = new PlaylistPagerResponse();

        makeHttpCall(url, params, ZensaviaHttpClient.HttpMethod.Get, cacheType, response);

        return response;
    }

    // Get playlist info
    public PlaylistInfo getPlaylistInfo(String playlistId) throws ConnectionException, InvalidNetworkException, ResponseErrorException
    {
        // Same path shape as getGroupPlaylist but sent with no paging params.
        String url = String.format("https://api.tunes-catalog.example/v4/playlist/%1$s", playlistId);

        // Base Params
        RequestParams params = getBaseRequestParams();

        PlaylistInfoResponse response = new PlaylistInfoResponse();

        makeHttpCall(url, params, ZensaviaHttpClient.HttpMethod.Get, ZensaviaHttpClient.CacheType.NoCache, response);

        // Only the PlaylistInfo part of the reply reaches the caller; the response wrapper is
        // dropped.
        return response.getPlaylistInfo();
    }

    // Add new playlist
    public AddNewPlaylistResponse addPlaylist(String title, Constants.PlaylistVisibility visibility, String about) throws ConnectionException, InvalidNetworkException, ResponseErrorException
    {
        String url = "https://api.tunes-catalog.example/v4/playlist/add";

        // Base Params
        RequestParams params = getBaseRequestParams();

        params.put("title", title);
        // A null visibility throws NullPointerException here, before any request is made.
        params.put("visibility", visibility.getValue());
        params.put("about", about);

        AddNewPlaylistResponse response = new AddNewPlaylistResponse();

        // Unlike editPlaylist, the response object is returned so the caller can read what the
        // server sent back for the new playlist.
        makeHttpCall(url, params, ZensaviaHttpClient.HttpMethod.Post, ZensaviaHttpClient.CacheType.NoCache, response);

        return response;
    }

    // Edit information of playlist
    public void editPlaylist(String playlistId, String title, Constants.PlaylistVisibility visibility, String about) throws ConnectionException, InvalidNetworkException, ResponseErrorException
    {
        String url = String.format("https://api.tunes-catalog.example/v4/playlist/edit/%1$s", playlistId);

        // Base Params
        RequestParams params = getBaseRequestParams();

        params.put("title", title);
        params.put("visibility", visibility.getValue());
        params.put("about", about);

        ApiResponse apiResponse = new ApiResponse();

        // The response is not returned, so the caller learns nothing from the reply beyond whether
        // an exception was thrown.
        makeHttpCall(url, params, ZensaviaHttpClient.HttpMethod.Put, ZensaviaHttpClient.CacheType.NoCache, apiResponse);
    }

    // Get playlist type list
    public List<CommonType> getPlaylistTypeList() throws ConnectionException, InvalidNetworkException, ResponseErrorException
    {
        String url = "https://api.tunes-catalog.example/v4/playlist/type";

        // Base Params
        RequestParams params = getBaseRequestParams();

        CommonTypeResponse response = new CommonTypeResponse();

        makeHttpCall(url, params, ZensaviaHttpClient.HttpMethod.Get, ZensaviaHttpClient.CacheType.NoCache, response);

        return response.getCommonTypeList();
    }

    // Delete playlist
    public void deletePlaylist(List<String> playlistIdList) throws ConnectionException, InvalidNetworkException, ResponseErrorException
    {
        StringBuffer sb = new StringBuffer();
        // A comma goes before every id but the first, so ["a", "b", "c"] becomes "a,b,c". An empty
        // list leaves the string empty and the URL ends in "delete/".
        for(int i = 0; i < playlistIdList.size(); i++)
        {
            String playlistId = playlistIdList.get(i);
            if(i > 0)
                sb.append(",");

            sb.append(playlistId);
        }
        // The joined ids go into the path, not the params. This is unlike addSongsToPlaylist,
        // which sends them as a form field.
        String url = String.format("https://api.tunes-catalog.example/v4/playlist/delete/%1$s", sb.toString());

        // Base Params
        RequestParams params = getBaseRequestParams();

        ApiResponse apiResponse = new ApiResponse();

        makeHttpCall(url, params, ZensaviaHttpClient.HttpMethod.Delete, ZensaviaHttpClient.CacheType.NoCache, apiResponse);
    }

    // Upload playlist image
    public void uploadPlaylistImage(String playlistId, String imagePath) throws ConnectionException, InvalidNetworkException, ResponseErrorException
    {
        // Runs on the path before the file is opened and attached below.
        ZensaviaUtils.checkNResizeImage(imagePath);

        String url = String.format("https://api.tunes-catalog.example/v4/playlist/%1$s/image/upload", playlistId);

        // Base Params
        RequestParams params = getBaseRequestParams();

        try
        {
            File file = new File(imagePath);
            // RequestParams.put with a File throws FileNotFoundException when the file does not
            // exist.
            params.put("playlist_thumb", file);
        }
        catch (FileNotFoundException e)
        {
            // The checked exception is turned into an unchecked IllegalArgumentException. It is
            // not among the declared exceptions, so callers that catch only those three will not
            // catch it.
            throw new IllegalArgumentException("Image file not found: " + imagePath, e);
        }

        ApiResponse apiResponse = new ApiResponse();

        makeHttpCall(url, params, ZensaviaHttpClient.HttpMethod.Post, ZensaviaHttpClient.CacheType.NoCache, apiResponse);
    }

    // Add songs to playlist
    public void addSongsToPlaylist(String playlistId, List<String> songIdList) throws ConnectionException, InvalidNetworkException, ResponseErrorException
    {
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < songIdList.size(); i++)
        {
            String songId = songIdList.get(i);
            if(i > 0)
                sb.append(",");

            sb.append(songId);
        }
        String url = String.format("https://api.tunes-catalog.example/v4/playlist/%1$s/track/add", playlistId);

        // Base Params
        RequestParams params = getBaseRequestParams();

        // For playlist "p1" and songs ["s1", "s2"], this posts songIds=s1,s2 to
        // ".../playlist/p1/track/add".
        params.put("songIds", sb.toString());

        ApiResponse apiResponse = new ApiResponse();

        makeHttpCall(url, params, ZensaviaHttpClient.HttpMethod.Post, ZensaviaHttpClient.CacheType.NoCache, apiResponse);
    }

    // Delete songs from playlist
    public void deleteSongsFromPlaylist(String playlistId, List<String> songIdList) throws ConnectionException, InvalidNetworkException, ResponseErrorException
    {
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < songIdList.size(); i++)
        {
            String songId = songIdList.get(i);
            if(i > 0)
                sb.append(",");

            sb.append(songId);
        }
        // Here the ids go into the query string itself, so the example above gives
        // ".../playlist/p1/track/delete?songIds=s1,s2". The ids are placed in the URL as they are,
        // with no encoding.
        String url = String.format("https://api.tunes-catalog.example/v4/playlist/%1$s/track/delete?songIds=%2$s", playlistId, sb.toString());

        // Base Params
        ApiResponse apiResponse = new ApiResponse();

        // The base params are still sent with the DELETE, next to the ids already in the URL.
        makeHttpCall(url, getBaseRequestParams(), ZensaviaHttpClient.HttpMethod.Delete, ZensaviaHttpClient.CacheType.NoCache, apiResponse);
    }

    // Add comment to playlist
    public void addCommentToPlaylist(String playlistId, String comment) throws ConnectionException, InvalidNetworkException, ResponseErrorException
    {
        String url = String.format("https://api.tunes-catalog.example/v4/playlist/%1$s/comment", playlistId);

        // Base Params
        RequestParams params = getBaseRequestParams();

        params.put("comment", comment);

        ApiResponse response = new ApiResponse();

        makeHttpCall(url, params, ZensaviaHttpClient.HttpMethod.Post, ZensaviaHttpClient.CacheType.NoCache, response);
    }

    // Get comment of playlist
    public CommentPagerResponse getCommentOfPlaylist(String playlistId, int page) throws ConnectionException, InvalidNetworkException, ResponseErrorException
    {
        // Same URL as addCommentToPlaylist; only the GET verb and the page param tell the two
        // apart.
        String url = String.format("https://api.tunes-catalog.example/v4/playlist/%1$s/comment", playlistId);

        // Base Params
        RequestParams params = getBaseRequestParams();

        params.put("page", page);

        CommentPagerResponse response = new CommentPagerResponse();

        makeHttpCall(url, params, ZensaviaHttpClient.HttpMethod.Get, ZensaviaHttpClient.CacheType.NoCache, response);

        return response;
    }

    // Drag songs to change orders
    public void updatePlaylistOrder(String playlistId, List<String> songIdList) throws ConnectionException, InvalidNetworkException, ResponseErrorException
    {
        // The order of songIdList is the new order: ["s3", "s1"] sends songIds=s3,s1 with a PUT.
        String url = String.format("https://api.tunes-catalog.example/v4/playlist/%1$s/reorder", playlistId);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < songIdList.size(); i++)
        {
            String songId = songIdList.get(i);
            if(i > 0)
                sb.append(",");

            sb.append(songId);
        }

        // Base Params
        RequestParams params = getBaseRequestParams();

        params.put("songIds", sb.toString());

        ApiResponse response = new ApiResponse();

        makeHttpCall(url, params, ZensaviaHttpClient.HttpMethod.Put, ZensaviaHttpClient.CacheType.NoCache, response);
    }
}
