/*
 * Wraps the follow-related server endpoints as calls that each return a typed response: the
 * following and follower lists, follow, unfollow, block and unblock actions, member search and
 * detail, a member's favourite songs, albums and playlists, and sharing an item with several
 * members. Every method takes the same path: build the endpoint URL, filling any id or keyword
 * into the path with String.format, take the base parameters from getBaseRequestParams and
 * sometimes add a page number, create an empty response object, pass it to the inherited
 * makeHttpCall, and return that same object. The class declares no fields, so its methods depend
 * only on their arguments and the inherited helpers.
 */
package com.zensavia.music.manager.follow;

import android.net.Uri;

import com.loopj.android.http.RequestParams;
import com.zensavia.music.ZensaviaApplication;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.manager.ApiManager;
import com.zensavia.music.pojo.api.AlbumPagerRespose;
import com.zensavia.music.pojo.api.ApiResponse;
import com.zensavia.music.pojo.api.MemberDetailResponse;
import com.zensavia.music.pojo.api.MemberPagerResponse;
import com.zensavia.music.pojo.api.PlaylistPagerResponse;
import com.zensavia.music.pojo.api.SongPagerResponse;
import com.zensavia.music.utils.http.ZensaviaHttpClient;

import java.util.List;

/**
 * 关注相关的接口
 */
public class FollowApiManager extends  ApiManager {

    /**
     * The application goes straight to ApiManager, which supplies the getBaseRequestParams and
     * makeHttpCall helpers that every method here uses.
     */
    public FollowApiManager(ZensaviaApplication application) {
        super(application);
    }

    /**
     * Fetches one page of the following list. The page number is added on top of the base
     * parameters, and the MemberPagerResponse handed to makeHttpCall is returned; any declared
     * exception from that call propagates unchanged.
     */
    public MemberPagerResponse getFollowingList(int page) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
        String url = "http://api.tunes-host.example/v4/follow/following";
        RequestParams requestParams = getBaseRequestParams();
        // page is put in unchecked, so a zero or negative value is sent as given.
        requestParams.put("page", page);

        MemberPagerResponse response = new MemberPagerResponse();

        makeHttpCall(url, requestParams, ZensaviaHttpClient.HttpMethod.Get, ZensaviaHttpClient.CacheType.NoCache, response);

        return response;
    }

    /**
     * Same request shape as getFollowingList; the two differ only in the last path segment.
     */
    public MemberPagerResponse getFollowerList(int page) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
        String url = "http://api.tunes-host.example/v4/follow/follower";
        RequestParams requestParams = getBaseRequestParams();
        requestParams.put("page", page);

        MemberPagerResponse response = new MemberPagerResponse();

        makeHttpCall(url, requestParams, ZensaviaHttpClient.HttpMethod.Get, ZensaviaHttpClient.CacheType.NoCache, response);

        return response;
    }

    /**
     * memberId is written into the path without encoding, so it must already be path-safe; for
     * example "123" gives .../follow/add/123. No page parameter is sent.
     */
    public ApiResponse followAMember(String memberId) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
        String url = String.format("http://api.tunes-host.example/v4/follow/add/%1$s", memberId);
        RequestParams requestParams = getBaseRequestParams();

        ApiResponse response = new ApiResponse();

        makeHttpCall(url, requestParams, ZensaviaHttpClient.HttpMethod.Get, ZensaviaHttpClient.CacheType.NoCache, response);

        return response;
    }

    /**
     * Mirror of followAMember with the remove segment. A null memberId is formatted by
     * String.format as the text "null" in the path.
     */
    public ApiResponse unFollowAMember(String memberId) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
        String url = String.format("http://api.tunes-host.example/v4/follow/remove/%1$s", memberId);
        RequestParams requestParams = getBaseRequestParams();

        ApiResponse response = new ApiResponse();

        makeHttpCall(url, requestParams, ZensaviaHttpClient.HttpMethod.Get, ZensaviaHttpClient.CacheType.NoCache,response);

        return response;
    }

    /**
     * Builds the block path the same way as followAMember, then sends the base parameters only.
     */
    public ApiResponse blockAMember(String memberId) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
        String url = String.format("http://api.tunes-host.example/v4/follow/block/%1$s", memberId);
        RequestParams requestParams = getBaseRequestParams();

        MemberPagerResponse response = new MemberPagerResponse();

        makeHttpCall(url, requestParams, ZensaviaHttpClient.HttpMethod.Get, ZensaviaHttpClient.CacheType.NoCache, response);

        return response;

    }

    /**
     * Same shape as blockAMember with the unblock segment in the path.
     */
    public ApiResponse unBlockAMember(String memberId) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
        String url = String.format("http://api.tunes-host.example/v4/follow/unblock/%1$s", memberId);
        RequestParams requestParams = getBaseRequestParams();

        MemberPagerResponse response = new MemberPagerResponse();

        makeHttpCall(url, requestParams, ZensaviaHttpClient.HttpMethod.Get, ZensaviaHttpClient.CacheType.NoCache, response);

        return response;
    }

    public MemberPagerResponse search(String keyword, int page) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
        // Uri.encode escapes the keyword so that spaces and reserved characters such as '/' cannot
        // split the path; for example "rock pop" becomes "rock%20pop".
        String url = String.format("http://api.tunes-host.example/v4/follow/search/%1$s", Uri.encode(keyword));
        RequestParams requestParams = getBaseRequestParams();
        requestParams.put("page", page);

        MemberPagerResponse response = new MemberPagerResponse();

        makeHttpCall(url, requestParams, ZensaviaHttpClient.HttpMethod.Get, ZensaviaHttpClient.CacheType.NoCache, response);

        return response;
    }

    /**
     * Fetches a single member's detail; it takes no page parameter, unlike the list calls.
     */
    public MemberDetailResponse getMemberDetail(String memberId) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
        String url = String.format("http://api.tunes-host.example/v4/follow/detail/%1$s", memberId);
        RequestParams requestParams = getBaseRequestParams();

        MemberDetailResponse response = new MemberDetailResponse();

        makeHttpCall(url, requestParams, ZensaviaHttpClient.HttpMethod.Get, ZensaviaHttpClient.CacheType.NoCache, response);

        return response;
    }

    /**
     * The member goes in the path and the page in the parameters; for example memberId "42" with
     * page 2 requests .../follow/music/42 with page=2 added to the base set.
     */
    public SongPagerResponse getMemberFavoriteMusicList(String memberId, int page) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
        String url = String.format("http://api.tunes-host.example/v4/follow/music/%1$s", memberId);
        RequestParams requestParams = getBaseRequestParams();
        requestParams.put("page", page);

        SongPagerResponse response = new SongPagerResponse();

        makeHttpCall(url, requestParams, ZensaviaHttpClient.HttpMethod.Get, ZensaviaHttpClient.CacheType.NoCache, response);

        return response;
    }

    /**
     * Same as getMemberFavoriteMusicList but for albums, filling an AlbumPagerRespose.
     */
    public AlbumPagerRespose getMemberFavoriteAlbumList(String memberId, int page) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
        String url = String.format("http://api.tunes-host.example/v4/follow/album/%1$s", memberId);
        RequestParams requestParams = getBaseRequestParams();
        requestParams.put("page", page);

        AlbumPagerRespose response = new AlbumPagerRespose();

        makeHttpCall(url, requestParams, ZensaviaHttpClient.HttpMethod.Get, ZensaviaHttpClient.CacheType.NoCache, response);

        return  response;
    }

    /**
     * Same pattern again for playlists, filling a PlaylistPagerResponse.
     */
    public PlaylistPagerResponse getMemberFavoritePlayList(String memberId, int page) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
        String url = String.format("http://api.tunes-host.example/v4/follow/playlist/%1$s", memberId);
        RequestParams requestParams = getBaseRequestParams();
        requestParams.put("page", page);

        PlaylistPagerResponse response = new PlaylistPagerResponse();

        makeHttpCall(url, requestParams, ZensaviaHttpClient.HttpMethod.Get, ZensaviaHttpClient.CacheType.NoCache, response);

        return response;
    }

    /**
     * Joins memberIdList into one comma-separated path segment after songId; for example songId
     * "s1" with ["7", "9"] builds .../share/music/s1/7,9. A null list throws NullPointerException
     * at size() before any request is made.
     */
    public ApiResponse shareMusicToMembers(String songId,List<String> memberIdList) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
        StringBuffer memberIdStr = new StringBuffer();
        for (int i = 0; i < memberIdList.size(); i++) {
            String memberId = memberIdList.get(i);
            // A comma goes before every element except the first, so one id yields no comma and
            // the result never has a trailing separator.
            if (i > 0) {
                memberIdStr.append(",");
            }
            memberIdStr.append(memberId);

        }

        String url = String.format("http://api.tunes-host.example/v4/follow/share/music/%1$s/%2$s", songId, memberIdStr.toString());
        RequestParams requestParams = getBaseRequestParams();

        ApiResponse response = new ApiResponse();

        // Sharing uses Post instead of Get, yet the ids still travel in the path and the
        // parameters hold only the base set.
        makeHttpCall(url, requestParams, ZensaviaHttpClient.HttpMethod.Post, ZensaviaHttpClient.CacheType.NoCache, response);

        return response;

    }

    /**
     * Same comma join and Post request as shareMusicToMembers, with album in the path.
     */
    public ApiResponse shareAlbumToMembers(String albumId,List<String> memberIdList) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
        StringBuffer memberIdStr = new StringBuffer();
        for (int i = 0; i < memberIdList.size(); i++) {
            String memberId = memberIdList.get(i);
            if (i > 0) {
                memberIdStr.append(",");
            }
            memberIdStr.append(memberId);

        }

        String url = String.format("http://api.tunes-host.example/v4/follow/share/album/%1$s/%2$s", albumId, memberIdStr.toString());
        RequestParams requestParams = getBaseRequestParams();

        ApiResponse response = new ApiResponse();

        makeHttpCall(url, requestParams, ZensaviaHttpClient.HttpMethod.Post, ZensaviaHttpClient.CacheType.NoCache, response);

        return response;
    }

    /**
     * Same comma join and Post request as shareMusicToMembers, with playlist in the path.
     */
    public ApiResponse sharePlaylistToMembers(String playlistId,List<String> memberIdList) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
        StringBuffer memberIdStr = new StringBuffer();
        for (int i = 0; i < memberIdList.size(); i++) {
            String memberId = memberIdList.get(i);
            if (i > 0) {
                memberIdStr.append(",");
            }
            memberIdStr.append(memberId);

        }

        String url = String.format("http://api.tunes-host.example/v4/follow/share/playlist/%1$s/%2$s", playlistId, memberIdStr.toString());
        RequestParams requestParams = getBaseRequestParams();

        ApiResponse response = new ApiResponse();

        makeHttpCall(url, requestParams, ZensaviaHttpClient.HttpMethod.Post, ZensaviaHttpClient.CacheType.NoCache, response);

        return response;
    }

    /**
     * Same comma join and Post request as shareMusicToMembers, with artist in the path.
     */
    public ApiResponse shareArtistToMembers(String artistId,List<String> memberIdList) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
        StringBuffer memberIdStr = new StringBuffer();
        for (int i = 0; i < memberIdList.size(); i++) {
            String memberId = memberIdList.get(i);
            if (i > 0) {
                memberIdStr.append(",");
            }
            memberIdStr.append(memberId);

        }

        String url = String.format("http://api.tunes-host.example/v4/follow/share/artist/%1$s/%2$s", artistId, memberIdStr.toString());
        RequestParams requestParams = getBaseRequestParams();

        ApiResponse response = new ApiResponse();

        makeHttpCall(url, requestParams, ZensaviaHttpClient.HttpMethod.Post, ZensaviaHttpClient.CacheType.NoCache, response);

        return response;
    }

}
