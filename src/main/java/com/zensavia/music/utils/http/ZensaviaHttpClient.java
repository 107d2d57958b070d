/*
 * Runs blocking HTTP calls with a file cache keyed by the MD5 of URL plus parameters, then checks
 * the JSON envelope and fills a caller-supplied object. makeHttpCall builds a new client for each
 * call and registers it in a map under the calling thread's id. The callbacks write either the
 * response body or a "failure-<status>" marker into one StringBuffer. The client is synchronous,
 * so these callbacks finish before the request call returns. cancelHttpCall lets another thread
 * use that id to abort the call, and every access to the map synchronizes on the map itself.
 */
package com.zensavia.music.utils.http;

import android.util.Log;

import org.apache.commons.codec.binary.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zensavia.music.ZensaviaApplication;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.utils.FileUtil;
import com.zensavia.music.utils.json.parser.JsonParser;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络封装库
 */

public class ZensaviaHttpClient {

    private ZensaviaApplication mApplication;
    /**
     * Soft references let an unused client be collected, in which case cancelling it becomes a
     * no-op.
     */
    private HashMap<String, SoftReference<AsyncHttpClient>> mAsyncHttpClientMap;

    public ZensaviaHttpClient(ZensaviaApplication application) {
        mAsyncHttpClientMap = new HashMap<String, SoftReference<AsyncHttpClient>>();
        mApplication = application;
    }

    private SolictionAsyncHttpClient newHttpClient() {
        SolictionAsyncHttpClient client = new SolictionAsyncHttpClient();
        // Timeout is given in milliseconds, so this is 60 seconds.
        client.setTimeout(60 * 1000);
        if (mApplication.getZensaviaUser() != null) {
            client.addHeader("SOLMUS-TOKEN", mApplication.getZensaviaUser().getToken());
        }
        // A later call on the same thread overwrites this entry, so each thread id maps to at most
        // one cancellable client.
        String key = String.valueOf(Thread.currentThread().getId());
        client.setHttpClientKey(key);
        synchronized (mAsyncHttpClientMap) {
            mAsyncHttpClientMap.put(key, new SoftReference<AsyncHttpClient>(client));
        }

        client.addHeader("Accept-Language", "en-US;q=1");
        client.addHeader("User-Agent", "ZENSAVIA/2.0.0 (iPhone; iOS 9.1; Scale/2.00)");
        return client;
    }

    private void releaseAsyncHttpClient(String key) {
        synchronized (mAsyncHttpClientMap) {
            mAsyncHttpClientMap.remove(key);
        }
    }

    /**
     * Download issues a GET and expects parserObj to be the target File.
     */
    public enum HttpMethod {
        Get,
        Post,
        Put,
        Delete,
        Download,
    }

    /**
     * NoCache and CacheWhenNoNetWork always hit the network, CacheFirst does so only when no
     * cached body exists, and CacheOnly never does.
     */
    public enum CacheType {
        NoCache,
        CacheWhenNoNetWork,
        CacheOnly,
        CacheFirst,
    }

    /**
     * Passing this as parserObj hands back the raw JSON object instead of mapping it onto a bean.
     */
    public static class JsonObjectHolder {
        public JSONObject jsonObject;
    }

    /**
     * 同步方式调用接口
     *
     * @param url        网络请求地址
     * @param params     参数
     * @param httpMethod 方法
     * @param cacheType  缓存方式
     * @param parserObj  解析响应数据实体
     * @throws InvalidNetworkException
     * @throws ConnectionException
     * @throws ResponseErrorException
     */
    public void makeHttpCall(String url, RequestParams params, HttpMethod httpMethod,
                             CacheType cacheType, Object parserObj)
            throws InvalidNetworkException, ConnectionException, ResponseErrorException {
        // Shared with the callbacks, and it carries either the body or a "failure-<status>" marker
        // to the checks below.
        StringBuffer sb = new StringBuffer();
        Log.i("HttpCall", "url >>  " + url);
        Log.i("HttpCall", "params >> " + params);
        Log.i("HttpCall", "Method : " + httpMethod.name());
        // 请求数据存缓存
        String cacheFileName = FileUtil.createCacheFile(
                FileUtil.toMd5(url + params.toString()), mApplication);
        if (CacheType.CacheFirst.equals(cacheType) && new File(cacheFileName).exists()) {
            String jsonStr = FileUtil.readFile(cacheFileName);
            if (sb.length() > 0) {
                sb.replace(0, sb.length() - 1, jsonStr);
            } else {
                sb.append(jsonStr);
            }
        }
        SolictionAsyncHttpClient client = newHttpClient();
        // A CacheFirst call that found cached text skips the request entirely and goes straight to
        // validation.
        if (CacheType.NoCache.equals(cacheType) || CacheType.CacheWhenNoNetWork.equals(cacheType)
                || (CacheType.CacheFirst.equals(cacheType) && sb.toString().equals(""))) {
            // need not parse data
            if (HttpMethod.Download.equals(httpMethod)) {

                // setup target file name
                client.setDownloadFile((File) parserObj);

                client.get(url, new FileAsyncHttpResponseHandler((File) parserObj) {

                    @Override
                    public void onSuccess(int i, Header[] headers, File file) {
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, Throwable throwable, File file) {
                        sb.append("failure-" + i);
                    }
                });
                // The marker's status is recovered by splitting on "-", so a 404 gives
                // "failure-404", then ["failure","404"], then 404.
                if (sb.toString().contains("failure-")) {
                    int responseCode = Integer.parseInt(sb.toString().split("-")[1]);
                    throw new ConnectionException(responseCode, url);
                }
                // A download returns here without running the JSON checks or the cache write.
                return;
            }
            AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    try {
                        // The callback appends rather than replaces, which only works because sb
                        // is empty when the request starts.
                        sb.append(new String(responseBody, "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    Log.i("HttpCall", "onSuccess >>> " + sb.toString());
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // The status code is encoded into the buffer because a callback cannot throw
                    // the checked exception out of makeHttpCall.
                    sb.append("failure-" + statusCode);
                    Log.i("HttpCall", "onFailure >>> " + sb.toString());
                    String errorResponse = StringUtils.newString(responseBody, "utf-8");
                    Log.i("HttpCall", "onFailure response body >>> " + errorResponse);
                }
            };
            if (HttpMethod.Get.equals(httpMethod)) {
                client.get(url, params, responseHandler);
            } else if (HttpMethod.Post.equals(httpMethod)) {
                client.post(url, params, responseHandler);
            } else if (HttpMethod.Put.equals(httpMethod)) {
                client.put(url, params, responseHandler);
            } else if (HttpMethod.Delete.equals(httpMethod)) {
                // Parameters are not sent with DELETE.
                client.delete(url, responseHandler);
            }
        }
        releaseAsyncHttpClient(client.getHttpClientKey());
        // CacheOnly fills the buffer from the cache only after the request branch is skipped; if
        // no cache file exists, sb stays empty.
        if (CacheType.CacheOnly.equals(cacheType) && new File(cacheFileName).exists()) {
            String jsonStr = FileUtil.readFile(cacheFileName);
            if (sb.length() > 0) {
                sb.replace(0, sb.length() - 1, jsonStr);
            } else {
                sb.append(jsonStr);
            }
        }
        Log.i("HttpCall", "sb >>> " + sb.toString());
        // With an empty buffer the method returns silently and parserObj is left untouched.
        if (!com.zensavia.music.utils.StringUtils.isEmpty(sb.toString())) {
            if (sb.toString().contains("failure-")) {
                // Only CacheWhenNoNetWork falls back to the cached body on failure; replacing the
                // whole buffer removes the marker so the throw below is skipped.
                if (CacheType.CacheWhenNoNetWork.equals(cacheType) && new File(cacheFileName).exists()) {
                    String jsonStr = FileUtil.readFile(cacheFileName);
                    sb.replace(0, sb.length(), jsonStr);
                }
            } else {
                // Any non-failure body is written back, including text just read from the cache.
                FileUtil.writeFile(cacheFileName, sb.toString());
            }
            // Reached with a marker only when no fallback cache applied.
            if (sb.toString().contains("failure-")) {
                int responseCode = Integer.parseInt(sb.toString().split("-")[1]);
                throw new ConnectionException(responseCode, url);
            }
            JsonParser parser = new JsonParser();
            JSONObject jsonObj = null;
            try {
                // Unparseable text leaves jsonObj null, so result stays -1 and the call fails
                // below with "Format Error!!".
                jsonObj = new JSONObject(sb.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            int result = -1;
            String msg = null;
            if (jsonObj != null) {
                try {
                    result = jsonObj.getInt("result");
                    // If "msg" is missing, getString throws after result is already set, so a 200
                    // response still succeeds with msg null.
                    msg = jsonObj.getString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // A 401 stops playback before the error is thrown.
            if (result == 401) {
                mApplication.getPlayerController().stop();
            }
            if (result != 200) {
                ResponseErrorException responseErrorException = new ResponseErrorException();
                responseErrorException.setResult(result);
                responseErrorException.setMsg(msg == null ? "Format Error!!" : msg);
                throw responseErrorException;
            }
            // parse data
            if (result == 200) {
                if (parserObj instanceof JsonObjectHolder) {
                    ((JsonObjectHolder) parserObj).jsonObject = jsonObj;
                } else {
                    parser.parseJsonObjectToBean(jsonObj, parserObj);
                }
            }
        }
    }

    /**
     * The key is the string thread id of the thread running makeHttpCall.
     */
    public void cancelHttpCall(String key) {
        SoftReference<AsyncHttpClient> clientSoftReference;
        synchronized (mAsyncHttpClientMap) {
            clientSoftReference = mAsyncHttpClientMap.get(key);
        }
        // A missing entry or a reference already cleared by the collector leaves nothing to
        // cancel.
        if (clientSoftReference != null) {
            AsyncHttpClient client = clientSoftReference.get();
            if (client != null) {
                client.cancelRequests(mApplication, true);
                // A synchronous request is kept under no context, so only closing its connections
                // stops it.
                client.getHttpClient().getConnectionManager().shutdown();
                // The entry is removed only after a live client is found and shut down.
                releaseAsyncHttpClient(key);
            }
        }
    }
}
