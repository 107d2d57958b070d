/*
 * Base for the remote API managers: it keeps the application, builds the request parameters that
 * every API call shares, and hands requests to the application's HTTP client. Subclasses format a
 * URL, start from getBaseRequestParams, add their own keys, then pass a new response object
 * through makeHttpCall and read it afterwards.
 */
package com.zensavia.music.manager;

import android.os.Build;

import com.loopj.android.http.RequestParams;
import com.zensavia.music.ZensaviaApplication;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.utils.DeviceUtils;
import com.zensavia.music.utils.http.ZensaviaHttpClient;
import com.zensavia.musice.R;

public class ApiManager {

	protected ZensaviaApplication mApplication;
	
	public ApiManager(ZensaviaApplication application) {
		mApplication = application;
	}
	
	/**
	 * Create base request params for all API
	 * @return
	 */
	protected RequestParams getBaseRequestParams() {
		
		// A new RequestParams is built on each call, so keys a caller adds never reach another
		// request.
		RequestParams params = new RequestParams();
		params.put("app_name", "tunebox");
		params.put("device_id", DeviceUtils.getIMEI(mApplication));
		params.put("device_model", Build.MODEL);
		params.put("device_name", DeviceUtils.getDeviceName());
		params.put("device_type", "android");
		params.put("osver", Build.VERSION.RELEASE);
		params.put("d_enc", "android");
		// "take" is fixed at 25 for every request, paged or not.
		params.put("take", 25);
		// The lang value comes from a string resource, so Android picks it according to the
		// device's configured locale.
		params.put("lang", mApplication.getString(R.string.locale));

		return params;
	}

	/**
	 * Make http call to API
	 * @param url
	 * @param params
	 * @param method
	 * @param cacheType
	 * @param parserObj
	 * @throws InvalidNetworkException
	 * @throws ConnectionException
	 * @throws ResponseErrorException
	 */
	protected void makeHttpCall(String url, RequestParams params,
			ZensaviaHttpClient.HttpMethod method, ZensaviaHttpClient.CacheType cacheType, Object parserObj) 
					throws InvalidNetworkException, ConnectionException, ResponseErrorException {
		mApplication.getHttpClient().makeHttpCall(url, 
				params, method, cacheType, parserObj);
	}
}
