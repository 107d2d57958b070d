/*
 * Extends the loopj synchronous client with two plain fields: the key the client is registered
 * under for cancellation, and the target file of a download.
 */
package com.zensavia.music.utils.http;

import com.loopj.android.http.SyncHttpClient;

import java.io.File;

/**
 * 异步网络库调用实体类
 */
public class SolictionAsyncHttpClient extends SyncHttpClient {

    /**
     * Set by ZensaviaHttpClient to the id of the creating thread.
     */
    private String httpClientKey;

    public String getHttpClientKey() {
        return httpClientKey;
    }

    public void setHttpClientKey(String httpClientKey) {
        this.httpClientKey = httpClientKey;
    }

    private File downloadFile;

    public File getDownloadFile() {
        return downloadFile;
    }

    public void setDownloadFile(File downloadFile) {
        this.downloadFile = downloadFile;
    }
}
