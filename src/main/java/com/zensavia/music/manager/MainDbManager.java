/*
 * Counterpart of MainApiManager for local data: it holds the application and creates each database
 * manager (search, song, download, favourite) the first time its getter is called. Every later
 * call returns that same instance.
 */
package com.zensavia.music.manager;

import com.zensavia.music.ZensaviaApplication;
import com.zensavia.music.manager.download.DownloadDbManager;
import com.zensavia.music.manager.favourite.FavouriteDbManager;
import com.zensavia.music.manager.search.SearchDbManager;
import com.zensavia.music.manager.song.SongDbManager;

/**
 * Contains all local data manager
 */
public class MainDbManager {

    // Handler to Application
    private ZensaviaApplication application;

    private SearchDbManager searchDbManager;

    private SongDbManager songDbManager;

    private DownloadDbManager downloadDbManager;

    private FavouriteDbManager favouriteDbManager;

    /**
     * Stores only the application, and no database manager is created here.
     */
    public MainDbManager(ZensaviaApplication application) {
        super();
        this.application = application;
    }

    /**
     * Each getter passes the same application, so all local managers share it.
     */
    public SearchDbManager getSearchDbManager() {
        if (searchDbManager == null) {
            searchDbManager = new SearchDbManager(application);
        }
        return searchDbManager;
    }

    public SongDbManager getSongDbManager() {
        if (songDbManager == null) {
            songDbManager = new SongDbManager(application);
        }
        return songDbManager;
    }


    /**
     * No field is ever cleared, so the cached DownloadDbManager stays for the life of this object.
     */
    public DownloadDbManager getDownloadDbManager() {
        if (downloadDbManager == null) {
            downloadDbManager = new DownloadDbManager(application);
        }
        return downloadDbManager;
    }

    public FavouriteDbManager getFavouriteDbManager() {
        if (favouriteDbManager == null) {
            favouriteDbManager = new FavouriteDbManager(application);
        }
        return favouriteDbManager;
    }
}
