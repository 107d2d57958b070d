/*
 * Fetches a redirect URL from the API and keeps it in a static field shared across the
 * application. init fires the request on a background thread and stores the result if it succeeds.
 * getSwitchAppUrl returns the stored value, or, while it is still null, makes the same request on
 * the caller's thread.
 */
package com.zensavia.music.manager.me;

import com.loopj.android.http.RequestParams;
import com.zensavia.music.ZensaviaApplication;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.manager.ApiManager;
import com.zensavia.music.pojo.SwitchAppResponse;
import com.zensavia.music.utils.http.ZensaviaHttpClient.CacheType;
import com.zensavia.music.utils.http.ZensaviaHttpClient.HttpMethod;

public class SwitchAppApiManager extends ApiManager{
	
	/**
	 * Stays null until init's thread succeeds; getSwitchAppUrl never stores what it fetches.
	 */
	private static String switchAppUrl;

	public SwitchAppApiManager(ZensaviaApplication application) {
		super(application);
	}
	
	public static void init(final ZensaviaApplication application){
		// Once the URL is stored, later calls do nothing; a call made while a fetch is still
		// running starts another thread.
		if(switchAppUrl == null){
			new Thread(){
				@Override
				public void run() {
					SwitchAppApiManager switchAppApiManager = new SwitchAppApiManager(application);
					RequestParams params = switchAppApiManager.getBaseRequestParams();
					SwitchAppResponse response = new SwitchAppResponse();
					try {
						switchAppApiManager.makeHttpCall("https://api.app-host.example/v4/weblink/switch-app/player", params, HttpMethod.Get, CacheType.NoCache, response);
						switchAppUrl = response.getSwitchAppInfo().getRedirect_url();
					} catch (Exception e) {
						// Any failure is printed and dropped, leaving the field null so
						// getSwitchAppUrl later falls back to its own request.
						e.printStackTrace();
					}
				};
			}.start();
		}
	}
	
	public static String getSwitchAppUrl(ZensaviaApplication application) throws ConnectionException,
			InvalidNetworkException, ResponseErrorException {
		// This path blocks on the network and passes request failures up to the caller.
		if(switchAppUrl == null){
			SwitchAppApiManager switchAppApiManager = new SwitchAppApiManager(application);
			RequestParams params = switchAppApiManager.getBaseRequestParams();
			SwitchAppResponse response = new SwitchAppResponse();
			switchAppApiManager.makeHttpCall("https://api.app-host.example/v4/weblink/switch-app/player", params, HttpMethod.Get, CacheType.NoCache, response);
			return response.getSwitchAppInfo().getRedirect_url();
		}else{
			return switchAppUrl;
		}
	}
}
