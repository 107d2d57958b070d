/*
 * Wraps the app's "me" endpoints: reading the profile, editing name and status, changing the
 * password, uploading a profile image and listing music cards. Each method starts from
 * ApiManager's base request params, adds its own fields and passes them with a fresh response
 * object to makeHttpCall, reading that object afterwards. Errors reach the caller as the declared
 * exceptions. getMeInfo is the one method here that writes into the application's shared
 * ZensaviaUser, and changePassword reads that same user to decide what it sends.
 */
package com.zensavia.music.manager.me;

import com.loopj.android.http.RequestParams;
import com.zensavia.music.ZensaviaApplication;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.manager.ApiManager;
import com.zensavia.music.pojo.LoginPojo.ZensaviaUser;
import com.zensavia.music.pojo.MeInfo;
import com.zensavia.music.pojo.api.ApiResponse;
import com.zensavia.music.pojo.api.MeInfoResponse;
import com.zensavia.music.pojo.api.MusicCardPagerResponse;
import com.zensavia.music.utils.ZensaviaEncryption;
import com.zensavia.music.utils.ZensaviaUtils;
import com.zensavia.music.utils.StringUtils;
import com.zensavia.music.utils.http.ZensaviaHttpClient.CacheType;
import com.zensavia.music.utils.http.ZensaviaHttpClient.HttpMethod;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONException;
import org.json.JSONObject;

public class MeApiManager extends ApiManager {

	public MeApiManager(ZensaviaApplication application) {
		super(application);
	}

	public MeInfoResponse getMeInfo() throws ConnectionException,
			InvalidNetworkException, ResponseErrorException {
		String url = "https://api.app-host.example/v4/me";
		// Asks for page 1 with a take of 1; "take" is removed before being set so that whatever
		// the base params carried is replaced.
		RequestParams params = getBaseRequestParams();
		params.put("page", 1);
		params.remove("take");
		params.put("take", 1);
		
		MeInfoResponse response = new MeInfoResponse();
		// If this call throws, the method exits before any user fields are touched.
		makeHttpCall(url, params, HttpMethod.Get, CacheType.NoCache, response);
		
		// bind the response data with ZensaviaUser
		MeInfo meInfo = response.getMeInfo();
		ZensaviaUser zensaviaUser = mApplication.getZensaviaUser();
		
		// Binding is skipped when no user is held by the application or the response carries no me
		// info; the response is still returned either way.
		if(zensaviaUser != null && meInfo != null){
			zensaviaUser.setName(meInfo.getName());
			zensaviaUser.setStatus(meInfo.getMyStatus());
			zensaviaUser.setAvatarURL(meInfo.getImageUrl());
			zensaviaUser.setImportMusicList(meInfo.getMusicCardPager().getMusicCardList());
			zensaviaUser.setFollowerCount(meInfo.getFollowerCount());
			zensaviaUser.setFollowingCount(meInfo.getFollowingCount());
			// The server's payment status is not stored as-is but mapped through
			// ZensaviaUser.getPaymentStatusBy into the user's own representation.
			zensaviaUser.setPaymentStatus(ZensaviaUser.getPaymentStatusBy(meInfo.getPaymentStatus()));
		}
		
		return response;
	}
	
	/**
	 * Sends name and status with PUT; nothing here updates the local ZensaviaUser, so it keeps the
	 * old values until getMeInfo runs again.
	 */
	public void editMeInfo(String name, String status) throws ConnectionException,
			InvalidNetworkException, ResponseErrorException {
		String url = "https://api.app-host.example/v4/me/edit";
		
		RequestParams params = getBaseRequestParams();
		params.put("name", name);
        params.put("status", status);

		ApiResponse response = new ApiResponse();
		makeHttpCall(url, params, HttpMethod.Put, CacheType.NoCache, response);
	}
	
	/**
	 * change password
	 * @param oldPassword
	 * @param newPasswrod
	 * @throws ConnectionException
	 * @throws InvalidNetworkException
	 * @throws ResponseErrorException
	 */
	public void changePassword(String oldPassword, String newPasswrod) throws ConnectionException,
			InvalidNetworkException, ResponseErrorException {
		String url = "https://api.app-host.example/v4/me/password/change";
		
		RequestParams params = getBaseRequestParams();
        
        // Both passwords go into one JSON object so that the whole payload can be encrypted and
        // sent as a single parameter.
        JSONObject jsonObject = new JSONObject();
        try {
			jsonObject.put("newPassword", newPasswrod);
			
			// a temporary password needs no old password
			ZensaviaUser user = mApplication.getZensaviaUser();
			// For a user flagged by isSmcTmpPassword the oldPassword argument is ignored and only
			// newPassword is sent.
			if(!user.isSmcTmpPassword()){
				jsonObject.put("oldPassword", oldPassword);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
        String str = jsonObject.toString();
        String enData = null;
		try {
			enData = ZensaviaEncryption.encrypt(str);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
        // The encrypted JSON string is the only field this method adds to the base params.
        params.put("data", enData);
		ApiResponse response = new ApiResponse();
		makeHttpCall(url, params, HttpMethod.Put, CacheType.NoCache, response);
	}
	
	/**
	 * upload me image
	 * @param filePath
	 * @return the upload response
	 * @throws ConnectionException
	 * @throws InvalidNetworkException
	 * @throws ResponseErrorException
	 */
	public ApiResponse uploadMeImage(String filePath) throws ConnectionException,
			InvalidNetworkException, ResponseErrorException {
        // checkNResizeImage runs on the file before it is attached, so what gets uploaded is
        // whatever that call leaves at filePath.
        ZensaviaUtils.checkNResizeImage(filePath);
	    
	    String url = "https://api.app-host.example/v4/image/upload/profile";
	    RequestParams params = getBaseRequestParams();
		try {
			// Putting a File into RequestParams makes the request a multipart upload under the
			// field name "image".
			params.put("image", new File(filePath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		ApiResponse response = new ApiResponse();
		makeHttpCall(url, params, HttpMethod.Post, CacheType.NoCache, response);
		return response;
	}
	
	/**
	 * get all my import music list 
	 * @param memberId appended to the url when not empty
	 * @param page
	 * @throws ConnectionException
	 * @throws InvalidNetworkException
	 * @throws ResponseErrorException
	 */
	public MusicCardPagerResponse getMusicCardList(String memberId, int page) throws ConnectionException,
			InvalidNetworkException, ResponseErrorException {
		String url = "https://api.app-host.example/v4/mCard/list";
		// A null or empty memberId keeps the base list URL; a memberId of "42" turns it into the
		// base URL plus "/42".
		if(StringUtils.isNotEmpty(memberId)){
			url += "/" + memberId;
		}
		RequestParams params = getBaseRequestParams();
		params.put("page", page);
		params.remove("take");
		// Pages here hold 90 cards; as in getMeInfo, "take" is removed first so the base value is
		// replaced.
		params.put("take", 90);
		
		MusicCardPagerResponse response = new MusicCardPagerResponse();
		makeHttpCall(url, params, HttpMethod.Get, CacheType.NoCache, response);
		return response;
	}
}
