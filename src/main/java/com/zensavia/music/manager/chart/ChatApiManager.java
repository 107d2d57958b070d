/*
 * Wraps three uncached GET chart endpoints. Each call starts from ApiManager's base request
 * parameters, passes a fresh response object to makeHttpCall, and returns that object or a list
 * taken from it. Only the chart list request changes the parameters, replacing the page size.
 */
package com.zensavia.music.manager.chart;

import com.loopj.android.http.RequestParams;
import com.zensavia.music.Constants;
import com.zensavia.music.ZensaviaApplication;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.manager.ApiManager;
import com.zensavia.music.pojo.CommonType;
import com.zensavia.music.pojo.api.ChartDetailResponse;
import com.zensavia.music.pojo.api.CommonTypeResponse;
import com.zensavia.music.pojo.api.SongPagerResponse;
import com.zensavia.music.utils.http.ZensaviaHttpClient;

import java.util.List;

public class ChatApiManager extends ApiManager {

	public ChatApiManager(ZensaviaApplication argApplication) {
		super(argApplication);
	}

	public SongPagerResponse getChartList(String argChartId)
			throws ConnectionException, InvalidNetworkException,
			ResponseErrorException {
		String url = "http://api.service.example/v4/chart/" + argChartId;
		RequestParams requestParams = getBaseRequestParams();
		// Drops any "take" value from the base parameters so that the chart list asks for
		// Constants.MAX_CHART_SONG_COUNT items instead.
		requestParams.remove("take");
		requestParams.put("take", Constants.MAX_CHART_SONG_COUNT);
		SongPagerResponse ret = new SongPagerResponse();

		makeHttpCall(url, requestParams, ZensaviaHttpClient.HttpMethod.Get,
				ZensaviaHttpClient.CacheType.NoCache, ret);

		return ret;
	}

	public ChartDetailResponse getChartDetail(String argChartId)
			throws ConnectionException, InvalidNetworkException,
			ResponseErrorException {
		// %1$s is the first format argument, so chart id 42 gives the path chart/42/detail.
		String url = String.format(
				"http://api.service.example/v4/chart/%1$s/detail",
				argChartId);
		RequestParams requestParams = getBaseRequestParams();
		ChartDetailResponse ret = new ChartDetailResponse();
		makeHttpCall(url, requestParams, ZensaviaHttpClient.HttpMethod.Get,
				ZensaviaHttpClient.CacheType.NoCache, ret);
		return ret;
	}
	
	public List<CommonType> getChartTypeList() throws ConnectionException,
	InvalidNetworkException, ResponseErrorException{
		String url = "http://api.service.example/v4/chart/type/list";
		RequestParams requestParams = getBaseRequestParams();
		CommonTypeResponse ret = new CommonTypeResponse();
		makeHttpCall(url, requestParams, ZensaviaHttpClient.HttpMethod.Get,
				ZensaviaHttpClient.CacheType.NoCache, ret);
		// Only the list is handed back, not the response wrapper around it.
		return ret.getCommonTypeList();
	}

}
