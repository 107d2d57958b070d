/*
 * Wraps the genre endpoints: the full genre list and a paged album list for one genre. Both
 * methods take the base parameters from getBaseRequestParams, create an empty response object,
 * hand it to the inherited makeHttpCall with Get and NoCache, and return that same object.
 */
package com.zensavia.music.manager.genre;

import com.loopj.android.http.RequestParams;
import com.zensavia.music.ZensaviaApplication;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.manager.ApiManager;
import com.zensavia.music.pojo.api.AlbumPagerRespose;
import com.zensavia.music.pojo.api.GenreListResponse;
import com.zensavia.music.utils.http.ZensaviaHttpClient;

/**
 * 流派相关的Api请求类
 */
public class GenreApiManager extends ApiManager{

    public GenreApiManager(ZensaviaApplication application) {
        super(application);
    }

    /**
     * Sends only the base parameters with no page number, so the list is fetched in a single call.
     */
    public GenreListResponse getGenreList() throws ConnectionException, InvalidNetworkException, ResponseErrorException {
        String url = "http://api.tunes-host.example/v4/genre";
        RequestParams requestParams = getBaseRequestParams();

        GenreListResponse response = new GenreListResponse();

        makeHttpCall(url, requestParams, ZensaviaHttpClient.HttpMethod.Get, ZensaviaHttpClient.CacheType.NoCache, response);

        return response;
    }

    /**
     * genreId goes into the path without encoding; for example "5" with page 1 requests
     * .../v4/genre/5 with page=1 added, and the genre's albums come back in an AlbumPagerRespose.
     */
    public AlbumPagerRespose genreDetail(String genreId, int page) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
        String url = String.format("http://api.tunes-host.example/v4/genre/%1$s", genreId);
        RequestParams requestParams = getBaseRequestParams();
        requestParams.put("page", page);

        AlbumPagerRespose response = new AlbumPagerRespose();

        makeHttpCall(url, requestParams, ZensaviaHttpClient.HttpMethod.Get, ZensaviaHttpClient.CacheType.NoCache, response);

        return response;
    }
}
