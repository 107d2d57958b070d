/*
 * Sends search queries to the remote API and turns the replies into result objects, plus a voice
 * search that uploads an audio clip and returns the recognised keyword. Each text search starts
 * from getBaseRequestParams and adds the keyword and the current UI language's API value; every
 * text search except searchAll also sends a page number. Most of them let makeHttpCall fill a
 * typed response directly. voiceSearch and searchTrack instead get the raw JSONObject through a
 * JsonObjectHolder and read it themselves, and searchTrack adds album data to each song after the
 * generic parsing.
 */
package com.zensavia.music.manager.search;

import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.zensavia.music.Constants;
import com.zensavia.music.ZensaviaApplication;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.manager.ApiManager;
import com.zensavia.music.pojo.Album;
import com.zensavia.music.pojo.Song;
import com.zensavia.music.pojo.api.AlbumPagerRespose;
import com.zensavia.music.pojo.api.ArtistPagerResponse;
import com.zensavia.music.pojo.api.SearchAllResponse;
import com.zensavia.music.pojo.api.SongPagerResponse;
import com.zensavia.music.pojo.api.VideoPagerResponse;
import com.zensavia.music.utils.http.ZensaviaHttpClient;
import com.zensavia.music.utils.json.parser.JsonParser;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchApiManager extends ApiManager {

	public SearchApiManager(ZensaviaApplication application) {
		super(application);
	}
	
	public SearchAllResponse searchAll(final String keyword) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
		String url = "http://api.streamhub.example/v4/search/all";
		
		RequestParams params = this.getBaseRequestParams();
		params.put("keyword", keyword);
        params.put("lang", Constants.Language.getCurrentLanguage().getApiValue());
		SearchAllResponse searchAllResponse = new SearchAllResponse();
		ZensaviaHttpClient.HttpMethod method = ZensaviaHttpClient.HttpMethod.Get;
		this.makeHttpCall(url, params, method, ZensaviaHttpClient.CacheType.NoCache, searchAllResponse);
		
		
		return searchAllResponse;
	}

    /**
     * Unlike the text searches, lang and voiceLang come from the arguments and not from the
     * current UI language, and the request is a POST upload to a separate media host.
     */
    public String voiceSearch(final String audioFilePath, final Constants.Lang lang, final Constants.VoiceLang voiceLang) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
        String url = "https://media.streamhub.example/v1/search/voice";

        RequestParams params = this.getBaseRequestParams();

        File audioFile = new File(audioFilePath);
        try {
            // The file is attached with an audio/mp4 content type. A missing file is rethrown as
            // an unchecked IllegalArgumentException, so callers only handle the declared network
            // exceptions.
            params.put("file", audioFile, "audio/mp4");
        } catch (FileNotFoundException e) {
            throw new IllegalArgumentException("Audio file not found: " + audioFilePath, e);
        }

        params.put("lang", lang.getValue());
        params.put("voice_lang", voiceLang.getValue());

        String keyword = null;
        ZensaviaHttpClient.JsonObjectHolder jsonObjectHolder = new ZensaviaHttpClient.JsonObjectHolder();
        ZensaviaHttpClient.HttpMethod httpMethod = ZensaviaHttpClient.HttpMethod.Post;
        makeHttpCall(url,params,httpMethod, ZensaviaHttpClient.CacheType.NoCache, jsonObjectHolder);

        JSONObject json = jsonObjectHolder.jsonObject;
        Log.d("Search","json = " + json.toString());
        // Returns null when the reply has no data object. When data exists but has no keyword,
        // optString returns its default instead of throwing.
        JSONObject data = json.optJSONObject("data");
        if(data != null){
            keyword = data.optString("keyword");
        }

        return keyword;
    }
	
	public SongPagerResponse searchTrack(final String keyword, final int page) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
		String url = "http://api.streamhub.example/v4/search/tracks";
		
		RequestParams params = this.getBaseRequestParams();
		params.put("keyword", keyword);
        params.put("lang", Constants.Language.getCurrentLanguage().getApiValue());
		params.put("page", page);

        ZensaviaHttpClient.JsonObjectHolder jsonObjectHolder = new ZensaviaHttpClient.JsonObjectHolder();
		ZensaviaHttpClient.HttpMethod method = ZensaviaHttpClient.HttpMethod.Get;
		this.makeHttpCall(url, params, method, ZensaviaHttpClient.CacheType.NoCache, jsonObjectHolder);

        JSONObject json = jsonObjectHolder.jsonObject;

        SongPagerResponse response = new SongPagerResponse();

        JsonParser jsonParser = new JsonParser();
        // Generic parsing fills the song list first. The loop below relies on getSongList holding
        // one song for each element of the data array, in the same order, because it pairs them by
        // index i.
        jsonParser.parseJsonObjectToBean(json,response);

        // Album info comes flat in each track entry, attach it to the parsed songs
        JSONArray datas = json.optJSONArray("data");
        // Each track entry holds its album fields next to the track fields, so parseAlbum reads
        // them from the same object and appends the result to that song's album list.
        for(int i=0;i<datas.length();i++){
            JSONObject songJson = datas.optJSONObject(i);
            Song song = response.getSongList().get(i);
            Album album = parseAlbum(songJson);
            song.getAlbums().add(album);
        }
		
		return response;
	}

    /**
     * Builds an Album from the flat fields of a track entry. The single album name is copied into
     * the En, Tc and Sc name fields, and a missing key gets optString's default instead of causing
     * an error.
     */
    private Album parseAlbum(JSONObject json){
        Album album = new Album();
        album.setAlbumId(json.optString("albumId"));
        album.setAlbumNameEn(json.optString("album"));
        album.setAlbumNameTc(json.optString("album"));
        album.setAlbumNameSc(json.optString("album"));
        album.setAlbumImageUrl(json.optString("imageUrl"));

        return album;
    }
	
	/**
	 * The artist, lyrics, video and album searches let makeHttpCall fill their typed response
	 * directly and make no extra pass over the raw JSON.
	 */
	public ArtistPagerResponse searchArtist(final String keyword, final int page) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
		String url = "http://api.streamhub.example/v4/search/artists";
		
		RequestParams params = this.getBaseRequestParams();
		params.put("keyword", keyword);
        params.put("lang", Constants.Language.getCurrentLanguage().getApiValue());
		params.put("page", page);
		
		ArtistPagerResponse artistPagerResponse = new ArtistPagerResponse();
		ZensaviaHttpClient.HttpMethod method = ZensaviaHttpClient.HttpMethod.Get;
		this.makeHttpCall(url, params, method, ZensaviaHttpClient.CacheType.NoCache, artistPagerResponse);
		
		return artistPagerResponse;
	}
	
	/**
	 * Lyrics matches come back as songs in the same SongPagerResponse type as searchTrack, but
	 * without attached album data.
	 */
	public SongPagerResponse searchLyrics(final String keyword, final int page) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
		String url = "http://api.streamhub.example/v4/search/lyrics";
		
		RequestParams params = this.getBaseRequestParams();
		params.put("keyword", keyword);
        params.put("lang", Constants.Language.getCurrentLanguage().getApiValue());
		params.put("page", page);
		
		SongPagerResponse songPagerResponse = new SongPagerResponse();
		ZensaviaHttpClient.HttpMethod method = ZensaviaHttpClient.HttpMethod.Get;
		this.makeHttpCall(url, params, method, ZensaviaHttpClient.CacheType.NoCache, songPagerResponse);
		
		return songPagerResponse;
	}
	
	public VideoPagerResponse searchVideos(final String keyword, final int page) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
		String url = "http://api.streamhub.example/v4/search/videos";
		
		RequestParams params = this.getBaseRequestParams();
		params.put("keyword", keyword);
        params.put("lang", Constants.Language.getCurrentLanguage().getApiValue());
		params.put("page", page);
		
		VideoPagerResponse videoPagerResponse = new VideoPagerResponse();
		ZensaviaHttpClient.HttpMethod method = ZensaviaHttpClient.HttpMethod.Get;
		this.makeHttpCall(url, params, method, ZensaviaHttpClient.CacheType.NoCache, videoPagerResponse);
		
		return videoPagerResponse;
	}
	
	public AlbumPagerRespose searchAlbums(final String keyword, final int page) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
		String url = "http://api.streamhub.example/v4/search/albums";
		
		RequestParams params = this.getBaseRequestParams();
		params.put("keyword", keyword);
        params.put("lang", Constants.Language.getCurrentLanguage().getApiValue());
		params.put("page", page);
		
		AlbumPagerRespose albumPagerRespose = new AlbumPagerRespose();
		ZensaviaHttpClient.HttpMethod method = ZensaviaHttpClient.HttpMethod.Get;
		this.makeHttpCall(url, params, method, ZensaviaHttpClient.CacheType.NoCache, albumPagerRespose);
		
		return albumPagerRespose;
	}


}
