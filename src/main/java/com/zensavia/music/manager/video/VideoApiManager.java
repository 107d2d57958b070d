/*
 * Wraps the video endpoints of the remote API. Each method starts from the shared base request
 * parameters, adds the page index where the endpoint is paged, and lets makeHttpCall fill a fresh
 * response object with NoCache. Group lists arrive in the same CommonTypeResponse shape used for
 * song types and are unwrapped before returning.
 */
package com.zensavia.music.manager.video;

import com.loopj.android.http.RequestParams;
import com.zensavia.music.ZensaviaApplication;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.manager.ApiManager;
import com.zensavia.music.pojo.CommonType;
import com.zensavia.music.pojo.api.CommonTypeResponse;
import com.zensavia.music.pojo.api.VideoPagerResponse;
import com.zensavia.music.utils.http.ZensaviaHttpClient;

import java.util.List;

public class VideoApiManager extends ApiManager {

	public VideoApiManager(ZensaviaApplication _app) {
		super(_app);
	}
	
	/**
	 * The group id forms the last path segment, and the page size comes from the base parameters.
	 */
	public VideoPagerResponse getVideoListByVideoGroupId(String _groupId, int _pageIndex) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
		String url = String.format("http://api.melodyhub.example/v4/video/%1$s", _groupId);
		RequestParams params = getBaseRequestParams();
		params.put("page", _pageIndex);
		
		VideoPagerResponse response = new VideoPagerResponse();
		makeHttpCall(url, params, ZensaviaHttpClient.HttpMethod.Get, ZensaviaHttpClient.CacheType.NoCache, response);
		return response;
	}
	
	/**
	 * Returns only the list, unwrapped from the response, dropping its other fields.
	 */
	public List<CommonType> getVideoGroupList() throws ConnectionException, InvalidNetworkException, ResponseErrorException {
		String url = "http://api.melodyhub.example/v4/video/type";
		RequestParams params = getBaseRequestParams();
		
		CommonTypeResponse response = new CommonTypeResponse();
		makeHttpCall(url, params, ZensaviaHttpClient.HttpMethod.Get, ZensaviaHttpClient.CacheType.NoCache, response);
		return response.getCommonTypeList();
	}
	
	/**
	 * Paged like getVideoListByVideoGroupId, but with no group id in the path.
	 */
	public VideoPagerResponse getPopularVideoList(int _pageIndex) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
		String url = "http://api.melodyhub.example/v4/video/popular";
		RequestParams params = getBaseRequestParams();
		params.put("page", _pageIndex);
		
		VideoPagerResponse response = new VideoPagerResponse();
		makeHttpCall(url, params, ZensaviaHttpClient.HttpMethod.Get, ZensaviaHttpClient.CacheType.NoCache, response);
		return response;
	}
}
