/*
 * Gathers app-wide constants: storage paths under the external storage root, database file names,
 * preference keys, broadcast and action strings, placeholder image resources, and enums that pair
 * each option with the string or int value used for it. Nearly everything is fixed at compile time
 * or when the class loads. The one mutable member is currentLanguage, a static field that
 * Language.getCurrentLanguage() returns as is, so it stays null until some caller assigns it.
 * REPEAT_MODE is the only enum with a lookup from value back to constant; the others expose only
 * getValue().
 */
package com.zensavia.music;

import android.os.Environment;

import com.zensavia.musice.R;

public class Constants {
    public static final String SHARED_PREFERENCES_NAME = "ZENSAVIA_SHARED_PREFERENCES";
    public static final String APP_SDCARD_FLODER = "Zensavia";
    /**
     * This is evaluated once, when the class loads. The paths below are built from it; for
     * example, a storage root of "/storage/emulated/0" gives a SONG_DOWNLOAD_PATH of
     * "/storage/emulated/0/Zensavia/Download/".
     */
    public static final String APP_SDCARD_FLODER_PATH = Environment.getExternalStorageDirectory().getPath() + "/" + APP_SDCARD_FLODER;
    /**
     * Each of these three folder paths ends with a slash, so a file name can be appended directly,
     * for example SONG_DOWNLOAD_PATH + "a.mp3".
     */
    public static final String SONG_DOWNLOAD_PATH = APP_SDCARD_FLODER_PATH + "/Download/";
    public static final String OLD_SONG_DOWNLOAD_PATH = APP_SDCARD_FLODER_PATH + "/music/";
    public static final String IMAGE_CACHE_PATH = APP_SDCARD_FLODER_PATH + "/Image/";
    /**
     * These hold only database file names; the names themselves are what identify the files, so
     * changing one points at a different, possibly empty file.
     */
    public static final String DB_NAME = "zensavia1.sql";
    public static final String DB_NOTIFICATION_NAME = "notification1.sql";
    public static final String DB_FAROURITE = "fravourite1.sql";
    public static final String DB_DOWNLOAD_QUEUE = "zensavia_download_queue1.sql";

    /**
     * Each value is the literal string used for lookup, so changing a value stops anything stored
     * under the old string from being found through it.
     */
    public static final String KEY_LAST_LOGIN_USER = "KEY_LAST_LOGIN_USER";
    public static final String KEY_SOLITONUSER = "zensaviaUser_base64";
    public static final String KEY_LANGUAGE = "KEY_LANGUAGE";
    public static final String KEY_REPEATMODE = "KEY_REPEATMODE";
    public static final String KEY_SHUFFLE = "KEY_SHUFFLE";
    public static final String KEY_TITLE = "KEY_TITLE";

    //Broadcast
    public static final String CHANGESONG_BROADCAST = "com.zensavia.musice.changesong";
    /**
     * These action strings share one dotted prefix; a sender and a receiver match only if they use
     * the identical string.
     */
    public static final String PAUSESONG_BROADCAST = "com.zensavia.musice.pausesong";
    public static final String REPEAT_PLAY_BROADCAST = "com.zensavia.musice.repeat";
    public static final String SHUFFLE_PLAY_BROADCAST = "com.zensavia.musice.shuffle";
    public static final String REPLAYSONG_BROADCAST = "com.zensavia.musice.replay";
    // Signature permission that the CSL login broadcast is sent and received with (see the manifest)
    public static final String CSL_LOGIN_PERMISSION = "com.zensavia.musice.permission.CSL_LOGIN";


    //Action
    public static final String BROADCAST_POPUP_FRAGMENT = "BROADCAST_POPUP_FRAGMENT";
    /**
     * Unlike the broadcast strings above, these plain action names carry no package prefix.
     */
    public static final String BROADCAST_DISMIS_POPUP_FRAGMENT = "BROADCAST_DISMIS_POPUP_FRAGMENT";
    public static final String ADD_OR_REMOVE_FAVOURITE = "ADD_OR_REMOVE_FAVOURITE";
    public static final String PLAY_STATUS_CHANGE = "PLAY_STATUS_CHANGE";
    /**
     * The value is "PLAY_MODE_CHANGE", not the constant's name, so anything matching on the raw
     * string must use that value.
     */
    public static final String PLAY_REPEAT_MODE_CHANGE = "PLAY_MODE_CHANGE";
    public static final String PLAY_REPEAT_MODE = "PLAY_REPEAT_MODE";
    public static final String PLAY_SHUFFLE_MODE_CHANGE = "PLAY_SHUFFLE_MODE_CHANGE";
    public static final String BROADCAST_PLAY_HISTORY_UPDATE = "BROADCAST_PLAY_HISTORY_UPDATE";
    public static final String ADD_SONGS_TO_PLAYLIST_SUCCESS = "ADD_SONGS_TO_PLAYLIST_SUCCESS";
    public static final String UPDATE_PAGE_DISPLAY_BROADCAST = "UPDATE_PAGE_DISPLAY_BROADCAST";
    public static final String SERVICE_NOTIFICATION = "SERVICE_NOTIFICATION";
    public static final String CSL_LOGIN = "CSL_LOGIN";
    public static final String UPDATE_DOWNLOAD_DISPLAY_STATUS = "UPDATE_DOWNLOAD_DISPLAY_STATUS";
    public static final String UPDATE_FAVOURITE_DISPLAY_STATUS = "UPDATE_FAVOURITE_DISPLAY_STATUS";
    /**
     * These are resource ids resolved at build time from the imported R class.
     */
    public static final int DEFAULT_IMAGE_RESOURCE = R.mipmap.general_placeholder_img_thumbnail_small;
    public static final int LARGE_DEFAULT_IMAGE_RESOURCE = R.mipmap.general_placeholder_img_thumbnail_large;
    public static final int RADIO_DEFAULT_IMAGE_RESOURCE = R.mipmap.general_placeholder_bg_radio;
    /**
     * Mutable shared state with no default; it is null until something assigns it.
     */
    public static Language currentLanguage;

    //XOR key
    public static final String XOR_TAG = "123";
    /**
     * Despite the name, this holds an Intent action string, not a package name.
     */
    public static final String CROP_IMAGE_APP_PACKAGENAME = "com.android.camera.action.CROP";
    /**
     * HttpReceiver compares this against milliseconds of decoded audio, so 30000 means 30 seconds
     * of offline playback for an expired user on a non-free song.
     */
    public static final double EXPIRETIME = 30000;

    /**
     * Each constant overrides toString() to return a folder path, while name() still returns the
     * constant's own name. Unlike the paths above, these paths have no trailing slash.
     */
    public enum SDCARD_FLODER_PATH {
        VOICE_TMP {
            @Override
            public String toString() {
                return APP_SDCARD_FLODER_PATH + "/Voice/Tmp";
            }
        },
        TRACKS {
            @Override
            public String toString() {
                return APP_SDCARD_FLODER_PATH + "/Track";
            }
        },
    }

    /**
     * Each language carries three forms of its code, for example tc gives "tc" as value, "zh-hk"
     * as apiValue and "Tc" as methodValue.
     */
    public enum Language {
        en("en", "en", "En"),
        tc("tc", "zh-hk", "Tc"),
        sc("sc", "zh-cn", "Sc");

        private final String value;
        private final String apiValue;
        private final String methodValue;

        public String getValue() {
            return this.value;
        }

        public String getMethodValue() {
            return this.methodValue;
        }

        public String getApiValue() {
            return this.apiValue;
        }

        private Language(String value, String apiValue, String methodValue) {
            this.value = value;
            this.apiValue = apiValue;
            this.methodValue = methodValue;
        }

        /**
         * Returns the shared static field, so the result is null until currentLanguage has been
         * set.
         */
        public static Language getCurrentLanguage() {
            return Constants.currentLanguage;
        }
    }

    /**
     * The int values are fixed, so they can be stored and restored through getRepeatModeByValue.
     */
    public enum REPEAT_MODE {
        REPEAT_MODE_ON(0),
        REPEAT_MODE_OFF(1),
        REPEAT_MODE_ONE(2);

        private final int value;

        public int getValue() {
            return this.value;
        }

        private REPEAT_MODE(int value) {
            this.value = value;
        }

        /**
         * Maps 0, 1 and 2 back to their constants; any other value, such as -1 or 3, falls back to
         * REPEAT_MODE_OFF.
         */
        public static REPEAT_MODE getRepeatModeByValue(int value) {
            if (value == 0) {
                return REPEAT_MODE_ON;
            } else if (value == 1) {
                return REPEAT_MODE_OFF;
            } else if (value == 2) {
                return REPEAT_MODE_ONE;
            }

            return REPEAT_MODE_OFF;
        }
    }

    /**
     * These constants carry no value of their own, so only their names and ordinals identify them,
     * and reordering them changes every ordinal.
     */
    public enum ModuleTypes {
        News,
        Chart,
        Genre,
        Playlist,
        Track,
        AlbumCover,
        Video,
        Radio,
        Album,
        VideoAlbum,
        VideoAlbumList,
        RelatedArtists,
        WebSite,
        Compose,
        LYRICS,
        ARRANGE,
        PRODUCE,
        UpcomingConcert,
        Concert,
        PlaylistList,
        TrackInAlbum,
        TrackInPlaylistSearch,
        TrackInDownloading,
        ArtistsList,
    }

    /**
     * Each id maps to the lower-case string returned by getValue(), for example RelatedTracks
     * gives "related_tracks".
     */
    public enum ModuleId {

        Banner("banner"),
        Chart("chart"),
        NewAlbum("newalbum"),
        NewVideo("newvideo"),
        Playlists("playlist"),
        News("news"),
        Genre("genre"),
        NewSong("newsong"),
        Radio("radio"),
        RelatedTracks("related_tracks"),
        RelatedAlbums("related_albums"),
        RelatedPlaylists("related_playlists"),
        RelatedArtists("related_artists"),
        RelatedNews("related_news"),
        RelatedWebsites("related_websites"),
        UpComingConcert("up_coming_concert"),
        ArtistTopHits("artist_top_hits"),
        Album("album"),
        VideoAlbum("video_album"),
        MV("mv"),
        Concert("concert");

        public String getValue() {
            return this.value;
        }

        private final String value;

        private ModuleId(String value) {
            this.value = value;
        }

    }

    /**
     * The three strings are the same as the apiValue strings in Language.
     */
    public enum Lang {
        En("en"),
        zhHK("zh-hk"),
        zhCN("zh-cn");

        private final String value;

        public String getValue() {
            return this.value;
        }

        private Lang(String value) {
            this.value = value;
        }
    }

    //Playlist visibility
    public enum PlaylistVisibility {
        Private(0),
        Public(1),
        FollowersOnly(2);

        private final int value;

        public int getValue() {
            return this.value;
        }

        private PlaylistVisibility(int value) {
            this.value = value;
        }
    }

    /**
     * The casing of each value string is kept exactly as given, for example "zh-hk" next to
     * "zh-TW".
     */
    public enum VoiceLang {
        enUS("en-US"),
        zhHK("zh-hk"),
        zhTW("zh-TW");

        private final String value;

        public String getValue() {
            return this.value;
        }

        private VoiceLang(String value) {
            this.value = value;
        }
    }

    /**
     * Each constant's value string is the same as its name.
     */
    public enum MediaQuality {
        pv("pv"),//preview
        sd("sd"),//standard
        hq("hq"),
        xq("xq");

        private final String value;

        public String getValue() {
            return this.value;
        }

        private MediaQuality(String value) {
            this.value = value;
        }
    }

    /**
     * Five distinct int codes, numbered 1 to 5.
     */
    public static final int UPDATE_PLAY_TIME = 1;
    public static final int PALY_DONE = 2;
    public static final int CHANGE_SONGE = 3;
    public static final int SETUP_LAYOUT = 4;
    public static final int SETUP_SONGLENGTH = 5;

    public enum RadioType {
        Public("Public"),
        Private("Private");

        private final String value;

        public String getValue() {
            return this.value;
        }

        private RadioType(String value) {
            this.value = value;
        }
    }

    //User payment status
    public enum UserPaymentStatus {
        Paid("P"),
        VIP("V"),
        Expired("E"),
        Trial("T"),
        Error("Error");

        private final String value;

        public String getValue() {
            return this.value;
        }

        private UserPaymentStatus(String value) {
            this.value = value;
        }
    }

    //login type
    public enum LoginTypes {
        UserLoginSMC("smc"),
        UserLoginGeneric("zensavia"),
        UserLoginCMHK("cmhk"),
        UserLoginCTM("ctm"),
        UserLoginCTMC("ctmc"),
        UserLoginChinaUnicom("chinaunicom");

        private final String value;

        public String getValue() {
            return this.value;
        }

        private LoginTypes(String value) {
            this.value = value;
        }
    }

    // maximum offline days by user payment status
    public static final int MAX_PAID_OR_VIP_OFFLINE_DAYS = 30;
    public static final int MAX_EXPIRED_OFFLINE_DAYS = 1;
    public static final int MAX_TRIAL_OFFLINE_DAYS = 7;

    public static final int MAX_CHART_SONG_COUNT = 50;
    public static final int MAX_SEARCH_HISTORY_COUNT = 20;
    public static final int PLAY_TOP_HIT_COUNT = 20;
    /**
     * 5000 ms is 5 seconds.
     */
    public static final int BANNER_MOVE_TIME_IN_MS = 5000;
}
