/*
 * Asks the config endpoint about a given app version code with one uncached GET. It returns only
 * the Version object taken from the response.
 */
package com.zensavia.music.manager.config;

import com.loopj.android.http.RequestParams;
import com.zensavia.music.ZensaviaApplication;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.manager.ApiManager;
import com.zensavia.music.pojo.Version;
import com.zensavia.music.pojo.api.VersionCheckResponse;
import com.zensavia.music.utils.http.ZensaviaHttpClient;

public class ConfigManager extends ApiManager {

	public ConfigManager(ZensaviaApplication argApplication) {
		super(argApplication);
	}

	public Version getVersionCheck(String versionCode)
			throws ConnectionException, InvalidNetworkException,
			ResponseErrorException {
		// The version code is put into the path unencoded, so "120" requests config/version/120
		// over HTTPS.
		String url = String.format(
				"https://api.service.example/v4/config/version/%1$s", versionCode);
		RequestParams requestParams = getBaseRequestParams();
		VersionCheckResponse ret = new VersionCheckResponse();
		makeHttpCall(url, requestParams, ZensaviaHttpClient.HttpMethod.Get,
				ZensaviaHttpClient.CacheType.NoCache, ret);

		return ret.getVersion();
	}
}
