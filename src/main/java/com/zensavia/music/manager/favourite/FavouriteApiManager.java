/*
 * Wraps the favourites endpoints. Each method builds the base request params, picks a URL and
 * hands a fresh response bean to the inherited makeHttpCall, which fills it in. The album, song,
 * artist and playlist list getters take an optional member id that is appended to the path, page
 * and take params, and they read only from the cache when the current user is offline. Their
 * toggle methods post to a URL ending in 0 when the application's favourite manager already marks
 * the item as favourite and 1 otherwise, so one call flips the state. getFavouriteAll gathers
 * those four lists into one response and keeps whichever calls succeed.
 */
package com.zensavia.music.manager.favourite;

import com.loopj.android.http.RequestParams;
import com.zensavia.music.ZensaviaApplication;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.manager.ApiManager;
import com.zensavia.music.pojo.AllFavourite;
import com.zensavia.music.pojo.LoginPojo.ZensaviaUser;
import com.zensavia.music.pojo.api.AlbumPagerRespose;
import com.zensavia.music.pojo.api.AllFavouriteResponse;
import com.zensavia.music.pojo.api.ApiResponse;
import com.zensavia.music.pojo.api.ArtistPagerResponse;
import com.zensavia.music.pojo.api.PlaylistPagerResponse;
import com.zensavia.music.pojo.api.SongPagerResponse;
import com.zensavia.music.pojo.api.VideoPagerResponse;
import com.zensavia.music.utils.http.ZensaviaHttpClient.CacheType;
import com.zensavia.music.utils.http.ZensaviaHttpClient.HttpMethod;

public class FavouriteApiManager extends ApiManager{

    public FavouriteApiManager(ZensaviaApplication context) {
        super(context);
    }


    /**
     * Fetch the top 10 most played tracks of current user
     * @return list of most played tracks
     * @throws ConnectionException
     * @throws InvalidNetworkException
     * @throws ResponseErrorException
     */
    public SongPagerResponse getFavouriteMostPlayTop10() throws ConnectionException, InvalidNetworkException, ResponseErrorException {
        // Always uncached, even for an offline user, unlike the paged list getters.
        String url = "http://api.streaming-app.example/v4/me/favourite-play";
        RequestParams requestParams = getBaseRequestParams();
        // Asks the server for the top 10 entries.
        requestParams.put("top", 10);
        SongPagerResponse response = new SongPagerResponse();
        makeHttpCall(url, requestParams, HttpMethod.Get, CacheType.NoCache, response);
        return response;
    }

    /**
     * Get all favourite Albums
     * @param memberId user Id
     * @return list of favourite Albums
     * @throws ConnectionException
     * @throws InvalidNetworkException
     * @throws ResponseErrorException
     */
    public AlbumPagerRespose getFavouriteAlbums(String memberId, int page, Integer take) throws ConnectionException, InvalidNetworkException, ResponseErrorException{
        String url = "http://api.streaming-app.example/v4/me/favorite/album";
        // A null member id leaves the path without a member segment; getFavouriteAll always passes
        // null.
        if(memberId!=null)url+="/"+memberId;

        RequestParams requestParams = getBaseRequestParams();
        requestParams.put("page", page);
        // Any take value already in the base params is removed before the caller's value is put,
        // so only the caller's value is sent. A null take leaves the base params as they are.
        if(take!=null){
            requestParams.remove("take");
            requestParams.put("take", take);
        }
        
        ZensaviaUser zensaviaUser = mApplication.getZensaviaUser();
        CacheType cacheType;
        // An offline user gets CacheOnly, so the list comes only from earlier cached responses; an
        // online user always gets a fresh NoCache request.
        if(zensaviaUser.isOffline()){
        	cacheType = CacheType.CacheOnly;
        }else{
        	cacheType = CacheType.NoCache;
        }
        
        //Make http request
        AlbumPagerRespose response = new AlbumPagerRespose();
        makeHttpCall(url, requestParams, HttpMethod.Get, cacheType, response);

        return response;
    }

    /**
     * User adds album to or removes it from favourite list
     * @param albumId Album Id
     * @throws ConnectionException
     * @throws InvalidNetworkException
     * @throws ResponseErrorException
     */
    public void addOrRemoveFavoriteAlbum(String albumId) throws ConnectionException, InvalidNetworkException, ResponseErrorException{
    	// The 0 or 1 segment is read from the favourite manager before the request is sent. For
    	// example, an album "123" already marked as favourite posts to ".../album/123/0", and an
    	// unmarked one posts to ".../album/123/1". This method does not update the favourite
    	// manager.
    	String url = String.format("http://api.streaming-app.example/v4/me/favorite/album/%1$s/%2$d", albumId, mApplication.getFavouriteManager().getAlbumFavouriteStatus(albumId)?0:1);
    	RequestParams requestParams = getBaseRequestParams();
    	ApiResponse response = new ApiResponse();
    	makeHttpCall(url, requestParams, HttpMethod.Post, CacheType.NoCache, response);
    }
    
    
    /**
     * get favourite track of an user
     * @param memberId user Id
     * @return list of track
     * @throws ConnectionException
     * @throws InvalidNetworkException
     * @throws ResponseErrorException 
     */
    public SongPagerResponse getFavouriteSongs(String memberId, int page, Integer take) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
        String url = "http://api.streaming-app.example/v4/me/favorite/music";
        // Same URL rule as the album getter: the member id is appended only when it is non-null.
        if(memberId!=null)url+="/"+memberId;

        RequestParams requestParams = getBaseRequestParams();
        requestParams.put("page", page);
        if(take!=null){
            requestParams.remove("take");
            requestParams.put("take", take);
        }
        
        ZensaviaUser zensaviaUser = mApplication.getZensaviaUser();
        CacheType cacheType;
        // Same offline rule as the album getter: CacheOnly for an offline user, NoCache otherwise.
        if(zensaviaUser.isOffline()){
        	cacheType = CacheType.CacheOnly;
        }else{
        	cacheType = CacheType.NoCache;
        }

        SongPagerResponse response = new SongPagerResponse();
        makeHttpCall(url, requestParams, HttpMethod.Get, cacheType, response);

        return response;
    }
    
    /**
     * User adds song to or removes it from favourite list
     * @param songId Song Id
     * @throws ConnectionException
     * @throws InvalidNetworkException
     * @throws ResponseErrorException
     */
    public void addOrRemoveFavoriteSong(String songId) throws ConnectionException, InvalidNetworkException, ResponseErrorException{
    	// Same toggle rule as albums: 0 when the favourite manager says the song is already a
    	// favourite, 1 otherwise.
    	String url = String.format("http://api.streaming-app.example/v4/me/favorite/music/%1$s/%2$d", songId, mApplication.getFavouriteManager().getSongFavouriteStatus(songId)?0:1);
    	RequestParams requestParams = getBaseRequestParams();
    	ApiResponse response = new ApiResponse();
    	makeHttpCall(url, requestParams, HttpMethod.Post, CacheType.NoCache, response);
    }

    /**
     * get favourite artist of an user
     * @param memberId user Id
     * @return list of artists
     * @throws ConnectionException
     * @throws InvalidNetworkException
     * @throws ResponseErrorException 
     */
    public ArtistPagerResponse getFavouriteArtists(String memberId, int page, Integer take) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
        String url = "http://api.streaming-app.example/v4/me/favorite/artist";
        // Null member id means no member segment in the path.
        if(memberId!=null)url+="/"+memberId;

        RequestParams requestParams = getBaseRequestParams();
        requestParams.put("page", page);
        if(take!=null){
            requestParams.remove("take");
            requestParams.put("take", take);
        }
        
        ZensaviaUser zensaviaUser = mApplication.getZensaviaUser();
        CacheType cacheType;
        // Offline users read artists only from the cache.
        if(zensaviaUser.isOffline()){
        	cacheType = CacheType.CacheOnly;
        }else{
        	cacheType = CacheType.NoCache;
        }

        ArtistPagerResponse response = new ArtistPagerResponse();
        makeHttpCall(url, requestParams, HttpMethod.Get, cacheType, response);

        return response;
    }
    
    /**
     * User adds artist to or removes it from favourite list
     * @param artistId Artist Id
     * @throws ConnectionException
     * @throws InvalidNetworkException
     * @throws ResponseErrorException
     */
    public void addOrRemoveFavoriteArtist(String artistId) throws ConnectionException, InvalidNetworkException, ResponseErrorException{
    	// Ends in 0 when the artist is currently a favourite, otherwise 1.
    	String url = String.format("http://api.streaming-app.example/v4/me/favorite/artist/%1$s/%2$d", artistId, mApplication.getFavouriteManager().getArtistFavouriteStatus(artistId)?0:1);
    	RequestParams requestParams = getBaseRequestParams();
    	ApiResponse response = new ApiResponse();
    	makeHttpCall(url, requestParams, HttpMethod.Post, CacheType.NoCache, response);
    }

    /**
     * get favourite video of an user
     * @return list of videos
     * @throws ConnectionException
     * @throws InvalidNetworkException
     * @throws ResponseErrorException 
     */
    public VideoPagerResponse getFavouriteVideos(int page) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
        String url = "http://api.streaming-app.example/v4/me/favorite/video";
        
        RequestParams requestParams = getBaseRequestParams();
        requestParams.put("page", page);
        
        VideoPagerResponse response = new VideoPagerResponse();
        makeHttpCall(url, requestParams, HttpMethod.Get, CacheType.NoCache, response);

        return response;
    }
    
    /**
     * User adds video to or removes it from favourite list
     * @param videoId Video Id
     * @throws ConnectionException
     * @throws InvalidNetworkException
     * @throws ResponseErrorException
     */
    public void addOrRemoveFavoriteVideo(String videoId) throws ConnectionException, InvalidNetworkException, ResponseErrorException{
    	// This toggle URL carries only the video id, with no 0 or 1 status segment, and the
    	// favourite manager is not consulted.
    	String url = String.format("http://api.streaming-app.example/v4/me/favorite/video/%1$s", videoId);
    	RequestParams requestParams = getBaseRequestParams();
    	ApiResponse response = new ApiResponse();
    	makeHttpCall(url, requestParams, HttpMethod.Post, CacheType.NoCache, response);
    }

    /**
     * Get all favourite Playlist
     * @param memberId user id
     * @return list of favourite Playlist
     * @throws ConnectionException
     * @throws InvalidNetworkException
     * @throws ResponseErrorException 
     */
    public PlaylistPagerResponse getFavouritePlaylist(String memberId, int page, Integer take) throws ConnectionException, InvalidNetworkException, ResponseErrorException{
        String url = "http://api.streaming-app.example/v4/me/favorite/playlist";
        // The member id is appended only when it is non-null.
        if(memberId!=null)url+="/"+memberId;

        RequestParams requestParams = getBaseRequestParams();
        requestParams.put("page", page);
        if(take!=null){
            requestParams.remove("take");
            requestParams.put("take", take);
        }
        
        ZensaviaUser zensaviaUser = mApplication.getZensaviaUser();
        CacheType cacheType;
        // Offline users read playlists only from the cache.
        if(zensaviaUser.isOffline()){
        	cacheType = CacheType.CacheOnly;
        }else{
        	cacheType = CacheType.NoCache;
        }

        PlaylistPagerResponse response = new PlaylistPagerResponse();
        makeHttpCall(url, requestParams, HttpMethod.Get, cacheType, response);

        return response;
    }
    
    /**
     * User adds playlist to or removes it from favourite list
     * @param playlistId Playlist Id
     * @throws ConnectionException
     * @throws InvalidNetworkException
     * @throws ResponseErrorException
     */
    public void addOrRemoveFavoritePlaylist(String playlistId) throws ConnectionException, InvalidNetworkException, ResponseErrorException{
    	// Ends in 0 when the playlist is currently a favourite, otherwise 1.
    	String url = String.format("http://api.streaming-app.example/v4/me/favorite/playlist/%1$s/%2$d", playlistId, mApplication.getFavouriteManager().getPlaylistFavouriteStatus(playlistId)?0:1);
    	RequestParams requestParams = getBaseRequestParams();
    	ApiResponse response = new ApiResponse();
    	makeHttpCall(url, requestParams, HttpMethod.Post, CacheType.NoCache, response);
    }

    /**
     * Runs the song, album, artist and playlist getters one after another, each for the current
     * user's first page with take set to Integer.MAX_VALUE so that one page holds the whole list.
     * Each call has its own try block, so a failure only prints its stack trace and leaves that
     * list empty while the rest are still fetched. Because the getters check the offline flag
     * themselves, an offline user gets cache-only results here too. No exception from these calls
     * reaches the caller.
     */
    public AllFavouriteResponse getFavouriteAll() throws ConnectionException, InvalidNetworkException, ResponseErrorException {
        getBaseRequestParams();
        
        AllFavouriteResponse response = new AllFavouriteResponse();
        AllFavourite allFavourite = new AllFavourite();
        // The bean is attached before any fetch, so the response still holds an AllFavourite even
        // if all four calls fail.
        response.setAllFavourite(allFavourite);

        try{
            // Page 1 with take Integer.MAX_VALUE fetches every favourite song in one request.
            SongPagerResponse songPagerResponse = getFavouriteSongs(null, 1, Integer.MAX_VALUE);
            allFavourite.getFavMusicList().addAll(songPagerResponse.getSongList());
        } catch (ConnectionException ce) {
            ce.printStackTrace();
        } catch (InvalidNetworkException ine) {
            ine.printStackTrace();
        } catch (ResponseErrorException ree) {
            ree.printStackTrace();
        }

        
        try{
            // Albums are fetched even if the song fetch above failed.
            AlbumPagerRespose albumPagerRespose = getFavouriteAlbums(null, 1, Integer.MAX_VALUE);
            allFavourite.getFavAlbumsList().addAll(albumPagerRespose.getAlbumList());
        } catch (ConnectionException ce) {
            ce.printStackTrace();
        } catch (InvalidNetworkException ine) {
            ine.printStackTrace();
        } catch (ResponseErrorException ree) {
            ree.printStackTrace();
        }
        
        try {
            // Artists are fetched independently; a failure here leaves the artist list empty.
            ArtistPagerResponse artistPagerResponse = getFavouriteArtists(null, 1, Integer.MAX_VALUE);
            allFavourite.getFavArtistsList().addAll(artistPagerResponse.getArtistList());
        } catch (ConnectionException ce) {
            ce.printStackTrace();
        } catch (InvalidNetworkException ine) {
            ine.printStackTrace();
        } catch (ResponseErrorException ree) {
            ree.printStackTrace();
        }

        try {
            // Playlists are fetched last, after the other three have succeeded or failed.
            PlaylistPagerResponse playlistPagerResponse = getFavouritePlaylist(null, 1, Integer.MAX_VALUE);
            allFavourite.getFavPlaylistList().addAll(playlistPagerResponse.getPlaylistList());
        } catch (ConnectionException ce) {
            ce.printStackTrace();
        } catch (InvalidNetworkException ine) {
            ine.printStackTrace();
        } catch (ResponseErrorException ree) {
            ree.printStackTrace();
        }

    	// Lists whose fetch failed are left empty in the returned response.
    	return response;
    }

}
