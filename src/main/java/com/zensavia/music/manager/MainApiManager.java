/*
 * Single entry point to every remote API area of the app. Each getter builds its manager on first
 * use with the shared application and keeps it in a field, so later calls return the same instance
 * and managers that are never requested are never built. No getter resets its field, so an
 * instance lasts as long as this object. Callers reach album calls, for example, through
 * getAlbumApiManager and then call its methods, which declare the network exceptions from
 * ApiManager.
 */
package com.zensavia.music.manager;

import com.zensavia.music.ZensaviaApplication;
import com.zensavia.music.manager.album.AlbumApiManager;
import com.zensavia.music.manager.artist.ArtistApiManager;
import com.zensavia.music.manager.banner.BannerApiManager;
import com.zensavia.music.manager.chart.ChatApiManager;
import com.zensavia.music.manager.config.ConfigManager;
import com.zensavia.music.manager.explore.ExploreApiManager;
import com.zensavia.music.manager.favourite.FavouriteApiManager;
import com.zensavia.music.manager.follow.FollowApiManager;
import com.zensavia.music.manager.genre.GenreApiManager;
import com.zensavia.music.manager.login.LoginApiManager;
import com.zensavia.music.manager.me.MeApiManager;
import com.zensavia.music.manager.news.NewsApiManager;
import com.zensavia.music.manager.notification.NotificationApiManager;
import com.zensavia.music.manager.player.PlayerApiManager;
import com.zensavia.music.manager.playlist.PlaylistApiManager;
import com.zensavia.music.manager.radio.RadioApiManager;
import com.zensavia.music.manager.search.SearchApiManager;
import com.zensavia.music.manager.song.SongApiManager;
import com.zensavia.music.manager.video.VideoApiManager;

/**
 * Contains all remote API in app
 */
public class MainApiManager {

    /**
     * Every manager field starts null and is set once, by its own getter, never by the
     * constructor.
     */
    private ExploreApiManager exploreApiManager;

    private ChatApiManager chatApiManager;

    private MeApiManager meApiManager;

    private SongApiManager songApiManager;

    private AlbumApiManager albumApiManager;

    // Handle to Application
    private ZensaviaApplication application;

    private RadioApiManager radioApiManager;

    private BannerApiManager bannerApiManager;

    private FavouriteApiManager favouriteApiManager;

    private GenreApiManager genreApiManager;

    private NewsApiManager newsApiManager;

    private PlaylistApiManager playlistApiManager;

    private SearchApiManager searchApiManager;

    private VideoApiManager videoApiManager;

    private ArtistApiManager artistApiManager;

    private PlayerApiManager playerApiManager;

    private FollowApiManager followApiManager;

    private LoginApiManager loginApiManager;

    private NotificationApiManager notificationApiManager;

    private ConfigManager configManager;

    /**
     * Only stores the application, so building this object costs nothing until a getter is called.
     */
    public MainApiManager(ZensaviaApplication application) {
        super();
        this.application = application;
    }

    /**
     * Lazy getter: because of the null check, the manager is constructed on the first call only,
     * and each later call returns the cached ExploreApiManager.
     */
    public ExploreApiManager getExploreApiManager() {
        if (exploreApiManager == null) {
            exploreApiManager = new ExploreApiManager(application);
        }
        return exploreApiManager;
    }

    /**
     * The returned type comes from the chart package and is cached in the same way.
     */
    public ChatApiManager getChatApiManager() {
        if (chatApiManager == null) {
            chatApiManager = new ChatApiManager(application);
        }
        return chatApiManager;
    }

    public MeApiManager getMeApiManager() {
        if (meApiManager == null) {
            meApiManager = new MeApiManager(application);
        }
        return meApiManager;
    }

    /**
     * Because the instance is shared, any state a RadioApiManager holds is seen by every caller
     * that gets it here.
     */
    public RadioApiManager getRadioApiManager() {
        if (radioApiManager == null) {
            radioApiManager = new RadioApiManager(application);
        }
        return radioApiManager;
    }

    /**
     * The AlbumApiManager built here gets the application passed to this object's constructor,
     * which ApiManager stores as mApplication.
     */
    public AlbumApiManager getAlbumApiManager() {
        if (albumApiManager == null) {
            albumApiManager = new AlbumApiManager(application);
        }
        return albumApiManager;
    }

    public BannerApiManager getBannerApiManager() {
        if (bannerApiManager == null) {
            bannerApiManager = new BannerApiManager(application);
        }
        return bannerApiManager;
    }

    /**
     * The favourite area has both this remote manager and a local one in MainDbManager, and this
     * getter returns only the remote one.
     */
    public FavouriteApiManager getFavouriteApiManager() {
        if (favouriteApiManager == null) {
            favouriteApiManager = new FavouriteApiManager(application);
        }
        return favouriteApiManager;
    }

    public GenreApiManager getGenreApiManager() {
        if (genreApiManager == null) {
            genreApiManager = new GenreApiManager(application);
        }
        return genreApiManager;
    }

    public NewsApiManager getNewsApiManager() {
        if (newsApiManager == null) {
            newsApiManager = new NewsApiManager(application);
        }
        return newsApiManager;
    }

    public PlaylistApiManager getPlaylistApiManager() {
        if (playlistApiManager == null) {
            playlistApiManager = new PlaylistApiManager(application);
        }
        return playlistApiManager;
    }

    /**
     * Search also has a SearchDbManager on the local side; this getter returns the API manager.
     */
    public SearchApiManager getSearchApiManager() {
        if (searchApiManager == null) {
            searchApiManager = new SearchApiManager(application);
        }
        return searchApiManager;
    }

    /**
     * Songs work the same way: SongDbManager in MainDbManager handles local data, and this getter
     * covers the remote calls.
     */
    public SongApiManager getSongApiManager() {
        if (songApiManager == null) {
            songApiManager = new SongApiManager(application);
        }
        return songApiManager;
    }

    public VideoApiManager getVideoApiManager() {
        if (videoApiManager == null) {
            videoApiManager = new VideoApiManager(application);
        }
        return videoApiManager;
    }

    public ArtistApiManager getArtistApiManager() {
        if (artistApiManager == null) {
            artistApiManager = new ArtistApiManager(application);
        }
        return artistApiManager;
    }

    public PlayerApiManager getPlayerApiManager() {
        if (playerApiManager == null) {
            playerApiManager = new PlayerApiManager(application);
        }
        return playerApiManager;
    }

    public FollowApiManager getFollowApiManager() {
        if (followApiManager == null) {
            followApiManager = new FollowApiManager(application);
        }
        return followApiManager;
    }

    public LoginApiManager getLoginApiManager() {
        if (loginApiManager == null) {
            loginApiManager = new LoginApiManager(application);
        }
        return loginApiManager;
    }

    /**
     * Last of the API getters. A new area would need its own field plus a getter that follows this
     * null-check pattern.
     */
    public NotificationApiManager getNotificationApiManager() {
        if (notificationApiManager == null) {
            notificationApiManager = new NotificationApiManager(application);
        }
        return notificationApiManager;
    }

    /**
     * ConfigManager is created and cached through the same null check, although its name does not
     * mark it as an API manager.
     */
    public ConfigManager getConfigManager(){
        if (configManager == null) {
            configManager = new ConfigManager(application);
        }
        return configManager;
    }


}
