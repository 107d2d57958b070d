/*
 * Wraps the radio endpoints of the remote API as blocking calls that each return a typed response
 * object. Every method follows one path: build the URL (some with the radio id formatted into it),
 * start from the inherited getBaseRequestParams, add the endpoint's fields, pick the HTTP verb,
 * and hand a new response object to makeHttpCall with caching off. The method then logs and
 * returns that same object, so its content is whatever makeHttpCall wrote into it. The class holds
 * no state of its own, so the calls can be made in any order, and network and server failures
 * surface as the declared checked exceptions.
 */
package com.zensavia.music.manager.radio;

import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.zensavia.music.ZensaviaApplication;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.manager.ApiManager;
import com.zensavia.music.pojo.api.ApiResponse;
import com.zensavia.music.pojo.api.CreateUserDefinedRadioResponse;
import com.zensavia.music.pojo.api.CriteriaListResponse;
import com.zensavia.music.pojo.api.RadioListResponse;
import com.zensavia.music.pojo.api.RadioLiveStreamInfoResponse;
import com.zensavia.music.pojo.api.SpecificRadioStationResponse;
import com.zensavia.music.utils.ZensaviaUtils;
import com.zensavia.music.utils.http.ZensaviaHttpClient;

import java.io.File;
import java.io.FileNotFoundException;

public class RadioApiManager extends ApiManager {

    public RadioApiManager(ZensaviaApplication application) {
        super(application);
    }

    /**
     * isFeatured must not be null because the if unboxes it. True asks for the featured list at
     * the base URL. False sends an empty type and appends /all to the path.
     */
    public RadioListResponse getRadioStationList(final Boolean isFeatured, int page) throws ConnectionException, InvalidNetworkException, ResponseErrorException {

        String url = "http://api.streamhub.example/v4/radio/list";
        RequestParams params = getBaseRequestParams();
        if (isFeatured) {
            params.put("type", "featured");
        } else {
            params.put("type", "");
            url = url + "/all";
        }
        params.put("page", page);
        // Any take value in the base parameters is removed and replaced with Integer.MAX_VALUE, so
        // the request asks for the whole list in one page instead of a fixed page size; page is
        // still sent with it.
        params.remove("take");
        params.put("take",Integer.MAX_VALUE);

        RadioListResponse response = new RadioListResponse();
        ZensaviaHttpClient.HttpMethod method = ZensaviaHttpClient.HttpMethod.Get;
        makeHttpCall(url, params, method, ZensaviaHttpClient.CacheType.NoCache, response);
        Log.i("", "getRadioStationList  >>  " + response);
        return response;
    }

    public SpecificRadioStationResponse getListFromSpecificRadioStation(String radioId) throws ConnectionException, InvalidNetworkException, ResponseErrorException {

        // %1$s inserts radioId exactly as given, so an id of 42 yields .../v4/radio/42/track.
        String url = String.format("http://api.streamhub.example/v4/radio/%1$s/track", radioId);
        RequestParams params = getBaseRequestParams();
        SpecificRadioStationResponse response = new SpecificRadioStationResponse();
        ZensaviaHttpClient.HttpMethod method = ZensaviaHttpClient.HttpMethod.Get;
        makeHttpCall(url, params, method, ZensaviaHttpClient.CacheType.NoCache, response);
        Log.i("", "getListFromSpecificRadioStation  >>  " + response);
        return response;
    }

    /**
     * criteriaIds is passed through as one string, so a caller with several ids must join them
     * before this POST.
     */
    public CreateUserDefinedRadioResponse createUserDefinedRadio(String stationName, String criteriaIds) throws ConnectionException, InvalidNetworkException, ResponseErrorException {

        String url = "http://api.streamhub.example/v4/radio/mix";
        RequestParams params = getBaseRequestParams();
        params.put("stationName", stationName);
        params.put("criteriaIds", criteriaIds);
        CreateUserDefinedRadioResponse response = new CreateUserDefinedRadioResponse();
        ZensaviaHttpClient.HttpMethod method = ZensaviaHttpClient.HttpMethod.Post;
        makeHttpCall(url, params, method, ZensaviaHttpClient.CacheType.NoCache, response);
        Log.i("", "createUserDefinedRadio  >>  " + response);
        return response;
    }

    public CriteriaListResponse getCriteria() throws ConnectionException, InvalidNetworkException, ResponseErrorException {

        String url = "http://api.streamhub.example/v4/radio/criteria";
        RequestParams params = getBaseRequestParams();
        CriteriaListResponse response = new CriteriaListResponse();
        ZensaviaHttpClient.HttpMethod method = ZensaviaHttpClient.HttpMethod.Get;
        makeHttpCall(url, params, method, ZensaviaHttpClient.CacheType.NoCache, response);
        Log.i("", "getCriteria  >>  " + response);
        return response;
    }


    /**
     * Throws FileNotFoundException when the file cannot be attached to the request. The radio id
     * goes into the path through %1$d and is also sent as radioId.
     */
    public ApiResponse uploadRadioChannelImage(int radioId, File photoFile) throws ConnectionException, InvalidNetworkException, ResponseErrorException, FileNotFoundException {

        // The image is checked and resized by its path before it is attached, so the upload sends
        // the file as it is after this call.
        ZensaviaUtils.checkNResizeImage(photoFile.getPath());
        String url = String.format("http://api.streamhub.example/v4/image/radio/%1$d/upload", radioId);
        RequestParams params = getBaseRequestParams();
        params.put("radioId", radioId);
        params.put("image", photoFile);
        ApiResponse response = new ApiResponse();
        ZensaviaHttpClient.HttpMethod method = ZensaviaHttpClient.HttpMethod.Post;
        makeHttpCall(url, params, method, ZensaviaHttpClient.CacheType.NoCache, response);
        Log.i("", "uploadRadioChannelImage  >>  " + response);
        return response;
    }

    /**
     * Sends a DELETE to the radio's delete path, also sends radioId as a parameter, and returns a
     * plain ApiResponse.
     */
    public ApiResponse removeRadioCustomization(String radioId) throws ConnectionException, InvalidNetworkException, ResponseErrorException {

        String url = String.format("http://api.streamhub.example/v4/radio/%1$s/delete", radioId);
        RequestParams params = getBaseRequestParams();
        params.put("radioId", radioId);
        ApiResponse response = new ApiResponse();
        ZensaviaHttpClient.HttpMethod method = ZensaviaHttpClient.HttpMethod.Delete;
        makeHttpCall(url, params, method, ZensaviaHttpClient.CacheType.NoCache, response);
        Log.i("", "removeRadioCustomization  >>  " + response);
        return response;
    }

    /**
     * Renames a radio with a PUT. The id is sent in the path and as a parameter, and the new name
     * is sent as a parameter.
     */
    public ApiResponse updateRadioChannelInfo(String radioId, String newName) throws ConnectionException, InvalidNetworkException, ResponseErrorException {

        String url = String.format("http://api.streamhub.example/v4/radio/%1$s/edit", radioId);
        RequestParams params = getBaseRequestParams();
        params.put("radioId", radioId);
        params.put("name", newName);
        ApiResponse response = new ApiResponse();
        ZensaviaHttpClient.HttpMethod method = ZensaviaHttpClient.HttpMethod.Put;
        makeHttpCall(url, params, method, ZensaviaHttpClient.CacheType.NoCache, response);
        Log.i("", "updateRadioChannelInfo  >>  " + response);
        return response;
    }

    /**
     * Uses the same track path as getListFromSpecificRadioStation, but over https, and parses into
     * a RadioLiveStreamInfoResponse. The declared return type is ApiResponse, so callers must cast
     * to reach the live-stream fields.
     */
    public ApiResponse getRadioInfo(String radioId) throws ConnectionException, InvalidNetworkException, ResponseErrorException {

        String url = String.format("https://api.streamhub.example/v4/radio/%1$s/track", radioId);
        RequestParams params = getBaseRequestParams();
        RadioLiveStreamInfoResponse response = new RadioLiveStreamInfoResponse();
        ZensaviaHttpClient.HttpMethod method = ZensaviaHttpClient.HttpMethod.Get;
        makeHttpCall(url, params, method, ZensaviaHttpClient.CacheType.NoCache, response);
        Log.i("", "RadioInfo  >>  " + response);
        return response;
    }
}
