/*
 * Fetches artist data from a remote HTTP API and turns it into the app's beans. Most methods
 * format an id into an endpoint path, start from the inherited getBaseRequestParams, add a page
 * number, and pass a response object to the inherited makeHttpCall, which fills it from an
 * uncached GET. getArtistDetail and getUpcomingConcertRelatedData instead receive raw JSON through
 * a holder and build display modules themselves. They match each module's id against ModuleId
 * values to pick the bean type, the display type and whether a "more" button shows. No method
 * catches anything, so the declared connection, network and response-error exceptions reach the
 * caller unchanged.
 */
package com.zensavia.music.manager.artist;

import com.loopj.android.http.RequestParams;
import com.zensavia.music.Constants;
import com.zensavia.music.Constants.ModuleId;
import com.zensavia.music.ZensaviaApplication;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.manager.ApiManager;
import com.zensavia.music.pojo.Album;
import com.zensavia.music.pojo.Artist;
import com.zensavia.music.pojo.ArtistDetail;
import com.zensavia.music.pojo.Concert;
import com.zensavia.music.pojo.Module;
import com.zensavia.music.pojo.Song;
import com.zensavia.music.pojo.UpcomingConcert;
import com.zensavia.music.pojo.Video;
import com.zensavia.music.pojo.api.AlbumPagerRespose;
import com.zensavia.music.pojo.api.ArtistInfoResponse;
import com.zensavia.music.pojo.api.ArtistPagerResponse;
import com.zensavia.music.pojo.api.ConcertPagerResponse;
import com.zensavia.music.pojo.api.ModuleListResponse;
import com.zensavia.music.pojo.api.NewsPagerResponse;
import com.zensavia.music.pojo.api.SongPagerResponse;
import com.zensavia.music.pojo.api.VideoPagerResponse;
import com.zensavia.music.utils.http.ZensaviaHttpClient;
import com.zensavia.music.utils.json.parser.JsonParser;
import com.zensavia.musice.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no fields of its own; it uses the application reference kept by ApiManager (mApplication)
 * only to read localized strings for the count modules in getArtistDetail.
 */
public class ArtistApiManager extends ApiManager {

    /**
     * The application handed to the superclass is what getArtistDetail later reads as
     * mApplication, so it must be usable for string resources.
     */
    public ArtistApiManager(ZensaviaApplication application) {
        super(application);
    }

    /**
     * Sends only the base request parameters, with no page, and returns whatever makeHttpCall
     * filled into the fresh ArtistInfoResponse.
     */
    public ArtistInfoResponse getArtistInfo(String artistId) throws ConnectionException,
            InvalidNetworkException, ResponseErrorException{
        String apiPath = "http://api.streaming-host.example/v4/artist/info/%1$s";
        String apiRequestPath = String.format(apiPath, artistId);
        RequestParams requestParams = getBaseRequestParams();
        ArtistInfoResponse result = new ArtistInfoResponse();
        this.makeHttpCall(apiRequestPath, requestParams, ZensaviaHttpClient.HttpMethod.Get, ZensaviaHttpClient.CacheType.NoCache, result);
        return result;

    }

    
    /**
     * Builds an ArtistDetail from raw JSON in three stages: the "info" object becomes the Artist,
     * each visible entry of "data" becomes a Module, and positive composer, lyricist, arranger and
     * producer counts add summary modules. The module list therefore holds server modules in
     * response order first, then count modules in that fixed order.
     */
    public ArtistDetail getArtistDetail(String artistId) throws ConnectionException,
            InvalidNetworkException, ResponseErrorException {
        String apiPath = "http://api.streaming-host.example/v4/artist/detail/%1$s";
        String apiRequestPath = String.format(apiPath, artistId);
        RequestParams requestParams = getBaseRequestParams();
        ZensaviaHttpClient.JsonObjectHolder jsonObjectHolder = new ZensaviaHttpClient.JsonObjectHolder();
        // A JSON holder is passed instead of a typed response, so makeHttpCall leaves the parsing
        // of the body to the code below.
        this.makeHttpCall(apiRequestPath, requestParams, ZensaviaHttpClient.HttpMethod.Get, ZensaviaHttpClient.CacheType.NoCache, jsonObjectHolder);

        // Everything below reads from this object, so it relies on makeHttpCall having either
        // filled the holder or thrown.
        JSONObject response = jsonObjectHolder.jsonObject;

        JsonParser jsonParser = new JsonParser();

        ArtistDetail artistDetail = new ArtistDetail();

        // optJSONObject yields null when "info" is absent or not an object; a new Artist is still
        // created and set, so the detail always has an artist object.
        JSONObject artistInfoJson = response.optJSONObject("info");
        Artist artist = new Artist();
        jsonParser.parseJsonObjectToBean(artistInfoJson, artist);
        artistDetail.setArtist(artist);

        // optJSONArray gives null when "data" is missing or not an array; then no server modules
        // are added, but the count modules below are still considered.
        JSONArray datas = response.optJSONArray("data");
        if (datas != null) {
            for (int i = 0; i < datas.length(); i++) {
                JSONObject moduleJson = datas.optJSONObject(i);
                Module<Object> module = new Module<Object>();
                // Parsing the module JSON into the bean sets the visibility flag and module id
                // tested next; invisible modules are skipped without reading their items.
                jsonParser.parseJsonObjectToBean(moduleJson, module);
                if (module.isVisible()) {
                    JSONArray moduleDatas;

                    // "data" may be a single object instead of an array
                    Object obj = moduleJson.opt("data");
                    // Normalizes the item payload to an array. An array is used as is, a single
                    // object becomes a one-element array, and anything else (missing, a string, a
                    // number) becomes an empty array. In that last case no items are added and the
                    // module is dropped by the size check below.
                    if (obj instanceof JSONArray) {
                        moduleDatas = (JSONArray) obj;
                    } else {
                        moduleDatas = new JSONArray();
                        if (obj instanceof JSONObject) {
                            JSONObject jsonObject = (JSONObject) obj;
                            moduleDatas.put(jsonObject);
                        }
                    }
                    for (int j = 0; j < moduleDatas.length(); j++) {
                        // optJSONObject returns null for entries that are not objects, and that
                        // null is handed to the parser as it stands.
                        JSONObject moduleData = moduleDatas.optJSONObject(j);
                        // Each branch compares the module id with one ModuleId value and creates
                        // the matching bean; type and more-button flags are reset for every item,
                        // always to the same values for a given id. An id that matches no branch
                        // adds no items, so that module is discarded. NewSong and ArtistTopHits
                        // both produce Track modules of Song, while Album and VideoAlbum both
                        // parse Album beans but differ in display type.
                        if (ModuleId.UpComingConcert.getValue().equals(module.getModuleId())) {
                            UpcomingConcert upcomingConcert = new UpcomingConcert();
                            jsonParser.parseJsonObjectToBean(moduleData, upcomingConcert);
                            module.getList().add(upcomingConcert);
                            module.setModuleType(Constants.ModuleTypes.UpcomingConcert);
                            // Upcoming concerts are the only module kind built here with the more
                            // button turned off.
                            module.setShowMoreBtn(false);
                        } else if (ModuleId.NewSong.getValue().equals(module.getModuleId())) {
                            Song song = new Song();
                            jsonParser.parseJsonObjectToBean(moduleData, song);
                            module.getList().add(song);
                            module.setModuleType(Constants.ModuleTypes.Track);
                            module.setShowMoreBtn(true);
                        } else if (ModuleId.ArtistTopHits.getValue().equals(module.getModuleId())) {
                            Song song = new Song();
                            jsonParser.parseJsonObjectToBean(moduleData, song);
                            module.getList().add(song);
                            module.setModuleType(Constants.ModuleTypes.Track);
                            module.setShowMoreBtn(true);
                        } else if (ModuleId.Album.getValue().equals(module.getModuleId())) {
                            Album album = new Album();
                            jsonParser.parseJsonObjectToBean(moduleData, album);
                            module.getList().add(album);
                            module.setModuleType(Constants.ModuleTypes.AlbumCover);
                            module.setShowMoreBtn(true);
                        } else if (ModuleId.VideoAlbum.getValue().equals(module.getModuleId())) {
                            Album album = new Album();
                            jsonParser.parseJsonObjectToBean(moduleData, album);
                            module.getList().add(album);
                            module.setModuleType(Constants.ModuleTypes.VideoAlbum);
                            module.setShowMoreBtn(true);
                        } else if (ModuleId.MV.getValue().equals(module.getModuleId())) {
                            Video video = new Video();
                            jsonParser.parseJsonObjectToBean(moduleData, video);
                            module.getList().add(video);
                            module.setModuleType(Constants.ModuleTypes.Video);
                            module.setShowMoreBtn(true);
                        } else if (ModuleId.Concert.getValue().equals(module.getModuleId())) {
                            Concert concert = new Concert();
                            jsonParser.parseJsonObjectToBean(moduleData, concert);
                            module.getList().add(concert);
                            module.setModuleType(Constants.ModuleTypes.Concert);
                            module.setShowMoreBtn(true);
                        } else if (ModuleId.RelatedArtists.getValue().equals(module.getModuleId())) {
                            Artist relatedArtist = new Artist();
                            jsonParser.parseJsonObjectToBean(moduleData, relatedArtist);
                            module.getList().add(relatedArtist);
                            module.setModuleType(Constants.ModuleTypes.RelatedArtists);
                            module.setShowMoreBtn(true);
                        }
                    }
                    // Keeps only modules that received at least one item. For example, a visible
                    // module whose "data" is the string "x" yields an empty array and is left out,
                    // while "data": {} is wrapped, parsed and kept if its id matches a branch.
                    if (module.getList().size() > 0) {
                        artistDetail.getModuleList().add(module);
                    }
                }
            }
        }

        // optInt returns 0 when the key is missing or not numeric, so absent counts add no module;
        // zero and negative counts are skipped as well.
        int composeCount = response.optInt("composeCount");
        if (composeCount > 0) {
            // This summary module carries no list items; it only shows a title with the count and
            // a more button.
            Module<Object> module = new Module<Object>();
            module.setModuleType(Constants.ModuleTypes.Compose);
            // Localized label plus count in parentheses: with a label reading "Composer" and
            // composeCount 12 the title is "Composer(12)". The same string is used for all three
            // title language fields.
            String title = String.format("%1$s(%2$d)", this.mApplication.getString(R.string.general_composer), composeCount);
            module.setTitleEn(title);
            module.setTitleSc(title);
            module.setTitleTc(title);
            module.setShowMoreBtn(true);
            // The more-button title is a single space rather than empty or null.
            module.setMoreBtnTitle(" ");
            artistDetail.getModuleList().add(module);
        }
        // Same pattern as the composer block, using the lyricist label and lyricsCount.
        int lyricsCount = response.optInt("lyricsCount");
        if (lyricsCount > 0) {
            Module<Object> module = new Module<Object>();
            module.setModuleType(Constants.ModuleTypes.LYRICS);
            String title = String.format("%1$s(%2$d)", this.mApplication.getString(R.string.general_lyricist), lyricsCount);
            module.setTitleEn(title);
            module.setTitleSc(title);
            module.setTitleTc(title);
            module.setShowMoreBtn(true);
            module.setMoreBtnTitle(" ");
            artistDetail.getModuleList().add(module);
        }
        // Same pattern, using the arranger label and arrangeCount.
        int arrangeCount = response.optInt("arrangeCount");
        if (arrangeCount > 0) {
            Module<Object> module = new Module<Object>();
            module.setModuleType(Constants.ModuleTypes.ARRANGE);
            String title = String.format("%1$s(%2$d)", this.mApplication.getString(R.string.general_arranger), arrangeCount);
            module.setTitleEn(title);
            module.setTitleSc(title);
            module.setTitleTc(title);
            module.setShowMoreBtn(true);
            module.setMoreBtnTitle(" ");
            artistDetail.getModuleList().add(module);
        }
        // Same pattern, using the producer label and produceCount; this is always the last module
        // appended.
        int produceCount = response.optInt("produceCount");
        if (produceCount > 0) {
            Module<Object> module = new Module<Object>();
            module.setModuleType(Constants.ModuleTypes.PRODUCE);
            String title = String.format("%1$s(%2$d)", this.mApplication.getString(R.string.general_producer), produceCount);
            module.setTitleEn(title);
            module.setTitleSc(title);
            module.setTitleTc(title);
            module.setShowMoreBtn(true);
            module.setMoreBtnTitle(" ");
            artistDetail.getModuleList().add(module);
        }

        return artistDetail;
    }

    /**
     * Requests up to 50 songs for the given page, drops video entries, then rewrites the paging
     * fields so the result looks like a single complete page.
     */
    public SongPagerResponse getArtistMusic(String artistId, int page) throws ConnectionException,
            InvalidNetworkException, ResponseErrorException {
        String apiPath = "http://api.streaming-host.example/v4/artist/music/%1$s";
        String apiRequestPath = String.format(apiPath, artistId);
        RequestParams requestParams = getBaseRequestParams();
        requestParams.put("page", page);
        // Removing "take" before putting 50 makes this call's page size replace whatever value the
        // base parameters carried.
        requestParams.remove("take");
        requestParams.put("take", 50);
        SongPagerResponse result = new SongPagerResponse();
        this.makeHttpCall(apiRequestPath, requestParams, ZensaviaHttpClient.HttpMethod.Get, ZensaviaHttpClient.CacheType.NoCache, result);
        // Video songs are collected first and removed afterwards, because removing from the list
        // inside the for-each loop would throw ConcurrentModificationException.
        List<Song> removeList = new ArrayList<Song>();
        List<Song> songList = result.getSongList();
        for(Song song:songList){
            if(song.isVideo()){
                removeList.add(song);
            }
        }
        songList.removeAll(removeList);
        // Paging is overwritten no matter which page was requested: if 50 songs come back and 8
        // are videos, total becomes 42, totalPages 1 and page 1.
        result.setTotal(songList.size());
        result.setTotalPages(1);
        result.setPage(1);
        return result;

    }

    /**
     * Uses one endpoint for both album kinds; isVideo only picks the "video" or "audio" path
     * segment filled into the second placeholder.
     */
    public AlbumPagerRespose getArtistAlbum(String artistId, boolean isVideo, int page) throws ConnectionException,
            InvalidNetworkException, ResponseErrorException {
        String apiPath = "http://api.streaming-host.example/v4/album/artist/%1$s/%2$s";
        String albumType;
        if (isVideo) {
            albumType = "video";
        } else {
            albumType = "audio";
        }

        // Argument order matters: artistId fills %1$s and the album type fills %2$s.
        String apiRequestPath = String.format(apiPath, artistId, albumType);
        RequestParams requestParams = getBaseRequestParams();
        requestParams.put("page", page);
        AlbumPagerRespose result = new AlbumPagerRespose();
        this.makeHttpCall(apiRequestPath, requestParams, ZensaviaHttpClient.HttpMethod.Get, ZensaviaHttpClient.CacheType.NoCache, result);
        return result;

    }

    /**
     * Adds only the page to the base parameters, so the page size is whatever the base parameters
     * set; the lyrics, arrange and produce methods below differ from this one only in the path
     * segment.
     */
    public SongPagerResponse getArtistCompose(String artistId, int page) throws ConnectionException,
            InvalidNetworkException, ResponseErrorException {
        String apiPath = "http://api.streaming-host.example/v4/artist/compose/%1$s";
        String apiRequestPath = String.format(apiPath, artistId);
        RequestParams requestParams = getBaseRequestParams();
        requestParams.put("page", page);
        SongPagerResponse result = new SongPagerResponse();
        this.makeHttpCall(apiRequestPath, requestParams, ZensaviaHttpClient.HttpMethod.Get, ZensaviaHttpClient.CacheType.NoCache, result);
        return result;

    }

    /**
     * Lyricist listing: same request shape as getArtistCompose, with the "lyrics" segment.
     */
    public SongPagerResponse getArtistLyrics(String artistId, int page) throws ConnectionException,
            InvalidNetworkException, ResponseErrorException {
        String apiPath = "http://api.streaming-host.example/v4/artist/lyrics/%1$s";
        String apiRequestPath = String.format(apiPath, artistId);
        RequestParams requestParams = getBaseRequestParams();
        requestParams.put("page", page);
        SongPagerResponse result = new SongPagerResponse();
        this.makeHttpCall(apiRequestPath, requestParams, ZensaviaHttpClient.HttpMethod.Get, ZensaviaHttpClient.CacheType.NoCache, result);
        return result;

    }

    /**
     * Arranger listing: same request shape, with the "arrange" segment.
     */
    public SongPagerResponse getArtistArrange(String artistId, int page) throws ConnectionException,
            InvalidNetworkException, ResponseErrorException {
        String apiPath = "http://api.streaming-host.example/v4/artist/arrange/%1$s";
        String apiRequestPath = String.format(apiPath, artistId);
        RequestParams requestParams = getBaseRequestParams();
        requestParams.put("page", page);
        SongPagerResponse result = new SongPagerResponse();
        this.makeHttpCall(apiRequestPath, requestParams, ZensaviaHttpClient.HttpMethod.Get, ZensaviaHttpClient.CacheType.NoCache, result);
        return result;

    }

    /**
     * Producer listing: same request shape, with the "produce" segment.
     */
    public SongPagerResponse getArtistProduce(String artistId, int page) throws ConnectionException,
            InvalidNetworkException, ResponseErrorException {
        String apiPath = "http://api.streaming-host.example/v4/artist/produce/%1$s";
        String apiRequestPath = String.format(apiPath, artistId);
        RequestParams requestParams = getBaseRequestParams();
        requestParams.put("page", page);
        SongPagerResponse result = new SongPagerResponse();
        this.makeHttpCall(apiRequestPath, requestParams, ZensaviaHttpClient.HttpMethod.Get, ZensaviaHttpClient.CacheType.NoCache, result);
        return result;

    }

    /**
     * News listing: page added to base parameters, result filled into a NewsPagerResponse.
     */
    public NewsPagerResponse getArtistNews(String artistId, int page) throws ConnectionException,
            InvalidNetworkException, ResponseErrorException {
        String apiPath = "http://api.streaming-host.example/v4/artist/news/%1$s";
        String apiRequestPath = String.format(apiPath, artistId);
        RequestParams requestParams = getBaseRequestParams();
        requestParams.put("page", page);
        NewsPagerResponse result = new NewsPagerResponse();
        this.makeHttpCall(apiRequestPath, requestParams, ZensaviaHttpClient.HttpMethod.Get, ZensaviaHttpClient.CacheType.NoCache, result);
        return result;
    }

    /**
     * The concerts response is parsed into an AlbumPagerRespose, so callers read it with that
     * type's fields.
     */
    public AlbumPagerRespose getArtistConcerts(String artistId, int page) throws ConnectionException,
            InvalidNetworkException, ResponseErrorException {
        String apiPath = "http://api.streaming-host.example/v4/artist/concerts/%1$s";
        String apiRequestPath = String.format(apiPath, artistId);
        RequestParams requestParams = getBaseRequestParams();
        requestParams.put("page", page);
        AlbumPagerRespose result = new AlbumPagerRespose();
        this.makeHttpCall(apiRequestPath, requestParams, ZensaviaHttpClient.HttpMethod.Get, ZensaviaHttpClient.CacheType.NoCache, result);
        return result;

    }
    
    /**
     * Delegates with a null take, which keeps the page size from the base parameters.
     */
    public SongPagerResponse getArtistTopHit(String artistId, int page) throws ConnectionException,
            InvalidNetworkException, ResponseErrorException {
        return getArtistTopHit(artistId, page, null);
    }
    
    public SongPagerResponse getArtistTopHit(String artistId, int page, Integer take) throws ConnectionException,
            InvalidNetworkException, ResponseErrorException {
        String apiPath = "http://api.streaming-host.example/v4/artist/top-hits/%1$s";
        String apiRequestPath = String.format(apiPath, artistId);
        RequestParams requestParams = getBaseRequestParams();
        requestParams.put("page", page);
        // Only a non-null take replaces the base value; remove-then-put ensures a single "take"
        // entry is sent.
        if(take != null){
            requestParams.remove("take");
            requestParams.put("take", take);
        }
        SongPagerResponse result = new SongPagerResponse();
        this.makeHttpCall(apiRequestPath, requestParams, ZensaviaHttpClient.HttpMethod.Get, ZensaviaHttpClient.CacheType.NoCache, result);
        return result;
    }

    /**
     * Related artists listing: page added to base parameters, result filled into an
     * ArtistPagerResponse.
     */
    public ArtistPagerResponse getArtistRelatedArtist(String artistId, int page) throws ConnectionException,
            InvalidNetworkException, ResponseErrorException {
        String apiPath = "http://api.streaming-host.example/v4/artist/related-artist/%1$s";
        String apiRequestPath = String.format(apiPath, artistId);
        RequestParams requestParams = getBaseRequestParams();
        requestParams.put("page", page);
        ArtistPagerResponse result = new ArtistPagerResponse();
        this.makeHttpCall(apiRequestPath, requestParams, ZensaviaHttpClient.HttpMethod.Get, ZensaviaHttpClient.CacheType.NoCache, result);
        return result;
    }
    
    /**
     * Video listing for the artist: same paging pattern, result filled into a VideoPagerResponse.
     */
    public VideoPagerResponse getArtistVideoList(String artistId, int page) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
        String apiPath = "http://api.streaming-host.example/v4/artist/video/%1$s";
        String apiRequestPath = String.format(apiPath, artistId);
        RequestParams requestParams = getBaseRequestParams();
        requestParams.put("page", page);
        VideoPagerResponse result = new VideoPagerResponse();
        this.makeHttpCall(apiRequestPath, requestParams, ZensaviaHttpClient.HttpMethod.Get, ZensaviaHttpClient.CacheType.NoCache, result);
        return result;
    }
    
    /**
     * Upcoming concerts for the artist: same paging pattern, result filled into a
     * ConcertPagerResponse.
     */
    public ConcertPagerResponse getUpcomingConcert(String artistId, int page) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
        String apiPath = "http://api.streaming-host.example/v4/artist/upcoming-concert/%1$s";
        String apiRequestPath = String.format(apiPath, artistId);
        RequestParams requestParams = getBaseRequestParams();
        requestParams.put("page", page);
        ConcertPagerResponse result = new ConcertPagerResponse();
        this.makeHttpCall(apiRequestPath, requestParams, ZensaviaHttpClient.HttpMethod.Get, ZensaviaHttpClient.CacheType.NoCache, result);
        return result;
    }
    
    /**
     * Like getArtistDetail's module loop, but keyed by a concert id. The whole body is first
     * parsed into a ModuleListResponse for its top-level fields, then visible modules are rebuilt
     * from "data" and appended to its module list. No count modules are added here.
     */
    public ModuleListResponse getUpcomingConcertRelatedData(String concertId) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
        String apiPath = "http://api.streaming-host.example/v4/artist/upcoming-concert-detail/%1$s";
        String apiRequestPath = String.format(apiPath, concertId);
        RequestParams requestParams = getBaseRequestParams();
        ZensaviaHttpClient.JsonObjectHolder jsonObjectHolder = new ZensaviaHttpClient.JsonObjectHolder();
        this.makeHttpCall(apiRequestPath, requestParams, ZensaviaHttpClient.HttpMethod.Get, ZensaviaHttpClient.CacheType.NoCache, jsonObjectHolder);
        // The body is read from the holder filled by makeHttpCall and used without further checks
        // by the parser and the "data" lookup.
        JSONObject json = jsonObjectHolder.jsonObject;
        JsonParser jsonParser = new JsonParser();
        ModuleListResponse moduleListResponse = new ModuleListResponse();
        jsonParser.parseJsonObjectToBean(json, moduleListResponse);

        // When "data" is missing or not an array, the response keeps only what the first parse
        // set.
        JSONArray datas = json.optJSONArray("data");
        if (datas != null) {
            for (int i = 0; i < datas.length(); i++) {
                JSONObject moduleJson = datas.optJSONObject(i);
                Module module = new Module();
                // The raw Module type lets items of any bean type be added to getList().
                jsonParser.parseJsonObjectToBean(moduleJson, module);
                if (module.isVisible()) {
                    JSONArray moduleDatas;

                    // "data" may be a single object instead of an array
                    Object obj = moduleJson.opt("data");
                    // Same normalization as in getArtistDetail: an array as is, a single object
                    // wrapped, anything else empty.
                    if (obj instanceof JSONArray) {
                        moduleDatas = (JSONArray) obj;
                    } else {
                        moduleDatas = new JSONArray();
                        if (obj instanceof JSONObject) {
                            JSONObject jsonObject = (JSONObject) obj;
                            moduleDatas.put(jsonObject);
                        }
                    }
                    for (int j = 0; j < moduleDatas.length(); j++) {
                        JSONObject moduleData = moduleDatas.optJSONObject(j);
                        // UpComingConcert modules get no items in this method, so they always fail
                        // the size check below and are never returned.
                        if (ModuleId.UpComingConcert.getValue().equals(module.getModuleId())) {
                            // upcoming concert modules are skipped here
                        } else if (ModuleId.NewSong.getValue().equals(module.getModuleId())) {
                            Song song = new Song();
                            jsonParser.parseJsonObjectToBean(moduleData, song);
                            module.getList().add(song);
                            module.setModuleType(Constants.ModuleTypes.Track);
                            module.setShowMoreBtn(true);
                        } else if (ModuleId.ArtistTopHits.getValue().equals(module.getModuleId())) {
                            Song song = new Song();
                            jsonParser.parseJsonObjectToBean(moduleData, song);
                            module.getList().add(song);
                            module.setModuleType(Constants.ModuleTypes.Track);
                            module.setShowMoreBtn(true);
                        } else if (ModuleId.Album.getValue().equals(module.getModuleId())) {
                            Album album = new Album();
                            jsonParser.parseJsonObjectToBean(moduleData, album);
                            module.getList().add(album);
                            module.setModuleType(Constants.ModuleTypes.AlbumCover);
                            module.setShowMoreBtn(true);
                        } else if (ModuleId.VideoAlbum.getValue().equals(module.getModuleId())) {
                            Album album = new Album();
                            jsonParser.parseJsonObjectToBean(moduleData, album);
                            module.getList().add(album);
                            module.setModuleType(Constants.ModuleTypes.VideoAlbum);
                            module.setShowMoreBtn(true);
                        } else if (ModuleId.MV.getValue().equals(module.getModuleId())) {
                            Video video = new Video();
                            jsonParser.parseJsonObjectToBean(moduleData, video);
                            module.getList().add(video);
                            module.setModuleType(Constants.ModuleTypes.Video);
                            module.setShowMoreBtn(true);
                        } else if (ModuleId.Concert.getValue().equals(module.getModuleId())) {
                            // concert modules are skipped here
                        } else if (ModuleId.RelatedArtists.getValue().equals(module.getModuleId())) {
                            Artist relatedArtist = new Artist();
                            jsonParser.parseJsonObjectToBean(moduleData, relatedArtist);
                            module.getList().add(relatedArtist);
                            module.setModuleType(Constants.ModuleTypes.RelatedArtists);
                            module.setShowMoreBtn(true);
                        }
                    }
                    // As in getArtistDetail, only modules holding at least one parsed item are
                    // added to the response.
                    if (module.getList().size() > 0) {
                        moduleListResponse.getModuleList().add(module);
                    }
                }
            }
        }

        // Returns the response with top-level fields from the first parse and the modules appended
        // in response order.
        return moduleListResponse;
    }
}
