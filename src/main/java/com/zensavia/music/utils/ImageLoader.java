/*
 * Wraps Universal Image Loader so each display or load is first served from its caches and then
 * checked against the server with an ETag request. Each call creates an ETagTask: onPreExecute
 * hands the request to the library and records the task in taskMap under the view's hash code;
 * doInBackground runs on one of three pool threads and sends If-None-Match with the stored ETag;
 * on a 200 reply it evicts cached copies if the ETag changed, saves the new one, and onPostExecute
 * reloads the image on the handler's thread. init must run before any background step, which reads
 * application.
 */
package com.zensavia.music.utils;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zensavia.music.ZensaviaApplication;
import com.zensavia.music.pojo.LoginPojo.ZensaviaUser;

import java.io.File;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片库封装，加载前先请求服务器，验证ETag
 */
public class ImageLoader {

    /**
     * Name of the private SharedPreferences file that holds one ETag per image URI.
     */
    private static final String KEY_IMAGELOADER_SP_NAME = "KEY_IMAGELOADER_SP_NAME";

    private static ImageLoader mImageLoader;

    /**
     * Three worker threads run the ETag requests; further tasks wait in the pool's queue.
     */
    private ExecutorService mFixedThreadPool = Executors.newFixedThreadPool(3);
    private ZensaviaApplication application;
    /**
     * Maps a view's hash-code string to its latest task. Only tasks with a view get an entry, and
     * a SoftReference lets the collector drop a task, after which cancelDisplayTask finds nothing
     * to cancel.
     */
    private Map<String, SoftReference<ETagTask>> taskMap = new HashMap<String, SoftReference<ETagTask>>();

    public static ImageLoader getInstance() {
        if (mImageLoader == null) {
            mImageLoader = new ImageLoader();
        }
        return mImageLoader;
    }

    /**
     * 初始化生命周期跟Application一样的对象
     *
     * @param application
     */
    public void init(ZensaviaApplication application) {
        this.application = application;
    }

    /**
     * 取消加载图片
     *
     * @param imageView
     */
    public void cancelDisplayTask(ImageView imageView) {
        String key = genKey(imageView);
        if (key != null) {
            SoftReference<ETagTask> taskRef = taskMap.get(key);
            if (taskRef != null) {
                ETagTask task = taskRef.get();
                if (task != null) {
                    // Cancelling only sets a flag: a request already sent still completes, but its
                    // result is not posted for a reload.
                    task.cancel();
                    taskMap.remove(key);
                }
            }
        }

        // The library's own pending display for the view is cancelled as well, whether or not a
        // task was found.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().cancelDisplayTask(imageView);
    }

    public void displayImage(String uri, ImageView imageView) {
        // Cancelling first keeps a reused view, such as a list row, from being reloaded with an
        // older URI when that earlier check finishes.
        cancelDisplayTask(imageView);

        ETagTask task = new ETagTask(uri, imageView, null, null);
        task.startTask();
    }

    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
        cancelDisplayTask(imageView);

        ETagTask task = new ETagTask(uri, imageView, options, null);
        task.startTask();
    }

    public void displayImage(String uri, ImageView imageView, ImageLoadingListener listener) {
        cancelDisplayTask(imageView);

        ETagTask task = new ETagTask(uri, imageView, null, listener);
        task.startTask();
    }

    public void displayImage(String uri, ImageView imageView, DisplayImageOptions options, ImageLoadingListener listener) {
        cancelDisplayTask(imageView);

        ETagTask task = new ETagTask(uri, imageView, options, listener);
        task.startTask();
    }

    /**
     * With no view there is no taskMap key, so this task cannot be cancelled through
     * cancelDisplayTask.
     */
    public void loadImage(String uri, ImageLoadingListener listener) {
        ETagTask task = new ETagTask(uri, null, null, listener);
        task.startTask();
    }

    /**
     * Returns null for a null target, which every caller here treats as not tracked.
     */
    private String genKey(Object target) {
        return target != null ? String.valueOf(target.hashCode()) : null;
    }

    private class ETagTask {

        /**
         * new Handler() binds to the looper of the thread that constructs the task, normally the
         * thread calling displayImage, so results and cleanup run there; a thread with no Looper
         * throws here.
         */
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                Boolean result = (Boolean) msg.obj;
                onPostExecute(result);
            }
        };

        /**
         * Checked once, after the background request returns, so cancelling cannot interrupt a
         * request in progress.
         */
        private boolean isCanceled;

        private String uri;
        private ImageView imageView;
        private DisplayImageOptions options;
        private ImageLoadingListener listener;

        public ETagTask(String uri, ImageView imageView, DisplayImageOptions options, ImageLoadingListener listener) {
            this.uri = uri;
            this.imageView = imageView;
            this.options = options;
            this.listener = listener;
        }

        public void startTask() {
            // Runs on the caller's thread before the background check, so a cached image shows at
            // once and the ETag check may later replace it.
            onPreExecute();

            mFixedThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    Boolean result = doInBackground();
                    // Only a true, uncancelled result goes back to the handler. Otherwise this
                    // task's own entry is removed on the handler's thread.
                    if (!isCanceled && result) {
                        // handleMessage ignores the what value and reads only obj.
                        Message msg = handler.obtainMessage(12, result);
                        msg.sendToTarget();
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A newer task for the same view may already have replaced this
                                // entry; the identity check leaves that newer entry in place.
                                String key = genKey(imageView);
                                if (key != null) {
                                    SoftReference<ETagTask> ref = taskMap.get(key);
                                    if (ref != null && ref.get() == ETagTask.this) {
                                        taskMap.remove(key);
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }

        public void cancel() {
            this.isCanceled = true;
        }

        protected void onPreExecute() {
            com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
            if (imageView != null) {
                imageLoader.displayImage(uri, imageView, options, listener);
            } else {
                imageLoader.loadImage(uri, listener);
            }

            String key = genKey(imageView);
            if (key != null) {
                // Put after handing off to the library, replacing any earlier task stored for the
                // same view.
                SoftReference<ETagTask> soft = new SoftReference<>(this);
                taskMap.put(key, soft);
            }
        }

        protected Boolean doInBackground() {
            // Stays false when the user is offline, the request throws, or the server answers
            // anything but 200, for example 304 Not Modified when the sent ETag still matches.
            Boolean reload = false;
            ZensaviaUser user = application.getZensaviaUser();
            // A null user counts as online, so the check also runs when no user is set.
            if (user == null || !user.isOffline()) {
                HttpURLConnection urlConnection = null;
                try {
                    String etag = getETag(uri);
                    URL url = new URL(uri);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    if (etag != null) {
                        urlConnection.setRequestProperty("If-None-Match", etag);
                    }

                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        String newEtag = urlConnection.getHeaderField("ETag");
                        // Example: stored ETag "a", reply 200 with ETag "b": cached copies are
                        // evicted and "b" is saved. A 200 with the same ETag evicts nothing but
                        // still sets reload to true.
                        if (newEtag != null && !newEtag.equals(etag)) {
                            com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
                            File imageFile = imageLoader.getDiskCache().get(uri);
                            if (imageFile.exists()) {
                                imageFile.delete();
                            }
                            MemoryCache memoryCache = imageLoader.getMemoryCache();
                            Collection<String> keys = memoryCache.keys();
                            for (String k : keys) {
                                // Matched by substring so that every memory entry whose key
                                // contains the URI is removed, not just one with the exact key.
                                if (k.contains(uri)) {
                                    memoryCache.remove(k);
                                }
                            }
                        }
                        // Saved even when newEtag is null; saveETag then clears the stored value,
                        // so the next request goes without If-None-Match.
                        saveETag(uri, newEtag);
                        reload = true;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }
            return reload;
        }

        protected void onPostExecute(Boolean reload) {
            if (reload) {
                com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
                if (imageView != null) {
                    // Drops any pending library display for the view before loading again, which
                    // reaches the network when the caches were cleared above.
                    imageLoader.cancelDisplayTask(imageView);
                    imageLoader.displayImage(uri, imageView, options, listener);
                } else {
                    imageLoader.loadImage(uri, listener);
                }
            }

            // Unlike the cleanup on the failure path, this removal does not check which task the
            // entry currently holds.
            String key = genKey(imageView);
            if (key != null) {
                taskMap.remove(key);
            }
        }

        private void saveETag(String uri, String etag) {
            SharedPreferences sp = application.getSharedPreferences(KEY_IMAGELOADER_SP_NAME,
                    application.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            String key = FileUtil.toMd5(uri);
            // Removing and then putting in one editor leaves at most one value per key, or none
            // when etag is null.
            if (sp.contains(key)) {
                editor.remove(key);
            }
            if (etag != null) {
                editor.putString(key, etag);
            }
            // commit writes synchronously, and this runs on a pool thread, so the caller's thread
            // does not wait for it.
            editor.commit();
        }

        private String getETag(String uri) {
            SharedPreferences sp = application.getSharedPreferences(KEY_IMAGELOADER_SP_NAME,
                    application.MODE_PRIVATE);
            String key = FileUtil.toMd5(uri);
            // Null when no ETag was saved for this URI, which makes the first request
            // unconditional.
            return sp.getString(key, null);
        }
    }

}
