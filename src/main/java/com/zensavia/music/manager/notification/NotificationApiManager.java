/*
 * Fetches the user's notifications one page at a time, and the unread count, from the remote API
 * using the request helpers inherited from ApiManager. getNotifications sends a GET that fills the
 * page object. It then sends a PUT to the same URL with the same params, and any failure of that
 * PUT is printed and swallowed, so the fetched page is still returned.
 */
package com.zensavia.music.manager.notification;

import com.loopj.android.http.RequestParams;
import com.zensavia.music.ZensaviaApplication;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.manager.ApiManager;
import com.zensavia.music.pojo.api.ApiResponse;
import com.zensavia.music.pojo.api.NotificationPagerResponse;
import com.zensavia.music.utils.http.ZensaviaHttpClient;

import org.json.JSONObject;

public class NotificationApiManager extends ApiManager {
    public NotificationApiManager(ZensaviaApplication app)
    {
        super(app);
    }

    public NotificationPagerResponse getNotifications(int page) throws ConnectionException, InvalidNetworkException, ResponseErrorException
    {
//        .../me/notification
        String url = "https://api.audio-app.example/v4" + "/me/notification";
        RequestParams para = getBaseRequestParams();
        para.put("page", page);
        NotificationPagerResponse res = new NotificationPagerResponse();
        // Exceptions from this GET reach the caller, unlike those from the PUT below.
        makeHttpCall(url, para, ZensaviaHttpClient.HttpMethod.Get, ZensaviaHttpClient.CacheType.NoCache, res);
        try {
            ApiResponse res1 = new ApiResponse();
            // The PUT response is never read; only the GET result in res is returned.
            makeHttpCall(url,para,ZensaviaHttpClient.HttpMethod.Put, ZensaviaHttpClient.CacheType.NoCache,res1);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return res;
    }

    public int getUnReadNotificationCount() throws ConnectionException, InvalidNetworkException, ResponseErrorException
    {
        String url = "https://api.audio-app.example/v4" + "/me/notification/unread/count";
        RequestParams para = getBaseRequestParams();
        ZensaviaHttpClient.JsonObjectHolder res = new ZensaviaHttpClient.JsonObjectHolder();
        makeHttpCall(url, para, ZensaviaHttpClient.HttpMethod.Get, ZensaviaHttpClient.CacheType.NoCache, res);
        JSONObject jsonObj = res.jsonObject;
        // When "count" is missing or not a number, optInt yields 0.
        JSONObject data = jsonObj.optJSONObject("data");
        return data.optInt("count");
    }
}
