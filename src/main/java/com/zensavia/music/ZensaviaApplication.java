/*
 * Application object that holds app-wide services. onCreate fixes the UI language, builds the HTTP
 * client, sets up image loading and OneSignal push, and then publishes itself in the static app
 * field. Each manager, the player controller and the analytics tracker are created on first
 * request and reused after that. setZensaviaUser saves the user, passes it to the player
 * controller, and for online users starts downloads, favourites sync and the play-count upload.
 */
package com.zensavia.music;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.onesignal.OneSignal;
import com.zensavia.music.manager.MainApiManager;
import com.zensavia.music.manager.MainDbManager;
import com.zensavia.music.manager.download.DownloadManager;
import com.zensavia.music.manager.favourite.FavouriteManager;
import com.zensavia.music.manager.player.PlayCountDbManager;
import com.zensavia.music.manager.player.PlayerNotificationManager;
import com.zensavia.music.pojo.LoginPojo.ZensaviaUser;
import com.zensavia.music.receiver.OneSignalNotificationOpenedHandler;
import com.zensavia.music.receiver.OneSignalNotificationReceivedHandler;
import com.zensavia.music.utils.ZensaviaAnalyticsTracker;
import com.zensavia.music.utils.ZensaviaSharedPreferenceUtils;
import com.zensavia.music.utils.http.ZensaviaHttpClient;
import com.zensavia.musice.R;

import java.util.Locale;

public class ZensaviaApplication extends Application {
    private MainApiManager mainApiManager;
    private MainDbManager mainDbManager;
    private DownloadManager downloadManager;
    private PlayCountDbManager playCountDbManager;
    private FavouriteManager favouriteManager;
    private ZensaviaUser user;
    /**
     * Set at the end of onCreate, so it stays null until onCreate has run.
     */
    public static Context app;
    /**
     * Receives the user when created and again on every setZensaviaUser after that.
     */
    private ZensaviaPlayerController mPlayerController;
    private ZensaviaAnalyticsTracker mAnalyticsTracker;
    protected ZensaviaHttpClient httpClient;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first, so Constants.currentLanguage is set before the rest of startup.
        setupLanguage();
        httpClient = new ZensaviaHttpClient(this);
        initImageLoader();

        OneSignal.startInit(this)
                .setNotificationReceivedHandler(new OneSignalNotificationReceivedHandler())
                .setNotificationOpenedHandler(new OneSignalNotificationOpenedHandler(getApplicationContext()))
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .init();
        app = this;
    }

    @Override
    public void onTerminate() {
        // Removes the player notification before the base teardown.
        PlayerNotificationManager.dismissNotificationPlayer(this);
        super.onTerminate();
    }


    /**
     * A saved choice wins. Otherwise zh with HK, SG or TW, or the traditional Chinese locale,
     * gives tc; zh with CN, or the simplified locale, gives sc; anything else gives en. For
     * example, zh_TW gives tc and fr_FR gives en. A value derived from the locale is not saved.
     */
    private void setupLanguage() {
        Constants.Language lan = getLanguage();
        if ( lan == null ) {
            Locale dl = Locale.getDefault();
            if ( Locale.TRADITIONAL_CHINESE.equals( dl ) || (dl.getCountry().equals( "HK" ) && dl.getLanguage().equals("zh")) || (dl.getCountry().equals( "SG" ) && dl.getLanguage().equals("zh")) || (dl.getCountry().equals( "TW" ) && dl.getLanguage().equals("zh")) ) {
                lan =  Constants.Language.tc;
            } else if ( Locale.SIMPLIFIED_CHINESE.equals( dl ) || (dl.getCountry().equals( "CN" ) && dl.getLanguage().equals("zh"))) {
                lan =  Constants.Language.sc;
            } else {
                lan =  Constants.Language.en;
            }
            Log.d( "LANG", dl.getCountry() + " " + dl.getLanguage() + " ---- " + lan.getValue());
        }
        Constants.currentLanguage = lan;
        Log.d( "LANG", Constants.currentLanguage.getValue() );
    }

    public ZensaviaUser getZensaviaUser(){
        return user;
    }
    /**
     * A null user is neither saved nor removed from preferences, yet it still clears the
     * controller's user. The HQ preference is only copied for a non-null user.
     */
    public void setZensaviaUser(ZensaviaUser user){
        this.user = user;
        if(user!=null){
            ZensaviaSharedPreferenceUtils.saveZensaviaUser(this, user);
        }
        // Only an existing controller is updated here; getPlayerController passes the user when it
        // creates one later.
        if(mPlayerController!=null){
            mPlayerController.setUser(user);
            if(user!=null){
                mPlayerController.setIsHQ(user.isEnableHQ());
            }
       }
       // Only online users start the download thread, favourites load and play-count upload.
       if(user !=null && !user.isOffline()){ // start download when user login
           getDownloadManager().startDownloadThread();
           getFavouriteManager().initFavouriteData();
           getPlayCountDbManager().uploadPlayCountData();
       }

    }

    /**
     * A null language removes the key, so setupLanguage falls back to the device locale. commit
     * writes synchronously before the language is reapplied.
     */
    public void saveLanguage( Constants.Language lan ) {
        SharedPreferences prefs = getCommonSharedPref();
        SharedPreferences.Editor editor = prefs.edit();
        if (lan != null ) {
            editor.putString( "KEY_LANGUAGE", lan.getValue() );
        } else {
            if ( prefs.contains( "KEY_LANGUAGE" ) ) {
                editor.remove( "KEY_LANGUAGE" );
            }
        }
        editor.commit();
        setupLanguage();
    }

    /**
     * An unknown stored string returns null, the same as no choice saved.
     */
    public Constants.Language getLanguage() {
        SharedPreferences prefs = getCommonSharedPref();
        String lan = prefs.getString( "KEY_LANGUAGE", null );
        Constants.Language lang = null;
        if ( lan != null ) {
            if ( Constants.Language.en.getValue().equals( lan ) ) {
                lang = Constants.Language.en;
            } else if ( Constants.Language.tc.getValue().equals( lan ) ) {
                lang = Constants.Language.tc;
            } else if ( Constants.Language.sc.getValue().equals(lan)) {
                lang = Constants.Language.sc;
            }
        }
        return lang;
    }

    /**
     * Initializes two image loaders, the app's own helper and Universal Image Loader. One
     * placeholder covers empty, failed and loading images. LIFO loads the most recently requested
     * images first. Priority is NORM_PRIORITY - 2, i.e. 3, and the downloader uses 30000 ms
     * connect and read timeouts.
     */
    public void initImageLoader() {
        com.zensavia.music.utils.ImageLoader.getInstance().init(this);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showImageForEmptyUri(R.mipmap.general_placeholder_img_thumbnail_small)
                .showImageOnFail(R.mipmap.general_placeholder_img_thumbnail_small)
                .showImageOnLoading(R.mipmap.general_placeholder_img_thumbnail_small)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(options)
                .imageDownloader(new BaseImageDownloader(this, 30000, 30000))
                .build();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);
    }

    /**
     * Private preferences file used by the language methods.
     */
    public SharedPreferences getCommonSharedPref() {
        return getSharedPreferences("ZENSAVIA_SHARED_PREFERENCES", Context.MODE_PRIVATE);
    }


    /**
     * Each service getter builds its object on first call and returns the same instance
     * afterwards.
     */
    public MainApiManager getMainApiManager() {
        if(mainApiManager == null){
            mainApiManager = new MainApiManager(this);
        }
        return mainApiManager;
    }

    public MainDbManager getMainDbManager() {
        if(mainDbManager== null){
            mainDbManager = new MainDbManager(this);
        }
        return mainDbManager;
    }

    public DownloadManager getDownloadManager() {
        if (downloadManager == null) {
            downloadManager = new DownloadManager(this);
        }
        return downloadManager;
    }

    public PlayCountDbManager getPlayCountDbManager() {
        if (playCountDbManager == null) {
            playCountDbManager = new PlayCountDbManager(this);
        }

        return playCountDbManager;
    }

    public FavouriteManager getFavouriteManager() {
        if(favouriteManager == null){
            favouriteManager = new FavouriteManager(this);
        }
        return favouriteManager;
    }

    public ZensaviaHttpClient getHttpClient() {
        return httpClient;
    }


    /**
     * Created on first request and given the current user if one is already set.
     */
    public ZensaviaPlayerController getPlayerController() {
        if(mPlayerController == null){
            mPlayerController = new ZensaviaPlayerController(this);
            if(user != null){
                mPlayerController.setUser(user);
            }
        }
        return mPlayerController;
    }

    public ZensaviaAnalyticsTracker getAnalyticsTracker(){
        if(mAnalyticsTracker == null){
            mAnalyticsTracker = new ZensaviaAnalyticsTracker(this);
        }
        return mAnalyticsTracker;
    }
}
