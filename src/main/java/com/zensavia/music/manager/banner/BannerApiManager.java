/*
 * Fetches the banner list with the shared base request parameters through a single uncached GET,
 * using ApiManager's HTTP plumbing.
 */
package com.zensavia.music.manager.banner;

import com.loopj.android.http.RequestParams;
import com.zensavia.music.ZensaviaApplication;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.manager.ApiManager;
import com.zensavia.music.pojo.api.BannerListResponse;
import com.zensavia.music.utils.http.ZensaviaHttpClient;

public class BannerApiManager extends ApiManager {

	public BannerApiManager(ZensaviaApplication argApplication) {
		super(argApplication);
	}

	public BannerListResponse getBannerList() throws ConnectionException,
			InvalidNetworkException, ResponseErrorException {
		String url = "http://api.service.example/v4/banner";
		RequestParams requestParams = getBaseRequestParams();
		BannerListResponse ret = new BannerListResponse();

		// The empty response object is handed to makeHttpCall and then returned as is. Connection,
		// network and response failures surface as the declared exceptions.
		makeHttpCall(url, requestParams, ZensaviaHttpClient.HttpMethod.Get,
				ZensaviaHttpClient.CacheType.NoCache, ret);

		return ret;
	}
}
