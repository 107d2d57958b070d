/*
 * Talks to the news endpoints: a paged news list, one news item's detail, and the content related
 * to a news item. The first two hand a typed response to makeHttpCall. getNewsRelatedDetail
 * instead takes the raw JSON and builds a ModuleListResponse by hand. It reads each module from
 * the "data" array, turns its entries into Song, Album, Playlist, Artist, News or WebSite beans
 * according to the module id, and keeps only visible modules that end up with at least one entry.
 * JsonParser fills every bean from its JSON object.
 */
package com.zensavia.music.manager.news;

import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.zensavia.music.Constants.ModuleId;
import com.zensavia.music.Constants.ModuleTypes;
import com.zensavia.music.ZensaviaApplication;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.manager.ApiManager;
import com.zensavia.music.pojo.Album;
import com.zensavia.music.pojo.Artist;
import com.zensavia.music.pojo.Module;
import com.zensavia.music.pojo.News;
import com.zensavia.music.pojo.Playlist;
import com.zensavia.music.pojo.Song;
import com.zensavia.music.pojo.WebSite;
import com.zensavia.music.pojo.api.ModuleListResponse;
import com.zensavia.music.pojo.api.NewsDetailResponse;
import com.zensavia.music.pojo.api.NewsPagerResponse;
import com.zensavia.music.utils.http.ZensaviaHttpClient;
import com.zensavia.music.utils.http.ZensaviaHttpClient.CacheType;
import com.zensavia.music.utils.http.ZensaviaHttpClient.HttpMethod;
import com.zensavia.music.utils.json.parser.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsApiManager extends ApiManager {

	public NewsApiManager(ZensaviaApplication application) {
		super(application);
	}

	public NewsPagerResponse getNewsList(int page)
			throws ConnectionException, InvalidNetworkException,
			ResponseErrorException {
		String url = "https://api.app-host.example/v4/news";
		RequestParams params = getBaseRequestParams();
		// Only the page is set; the page size is whatever the base params carry.
		params.put("page", page);
		
		NewsPagerResponse response = new NewsPagerResponse();
		makeHttpCall(url, params, HttpMethod.Get, CacheType.NoCache, response);
		return response;
	}
	
	public NewsDetailResponse getNewsDetail(String newsId)
			throws ConnectionException, InvalidNetworkException,
			ResponseErrorException {
		// The id is appended to the path unencoded.
		String url = "https://api.app-host.example/v4/news/" + newsId;
		RequestParams params = getBaseRequestParams();
		
		NewsDetailResponse newsDetailResponse = new NewsDetailResponse();
		makeHttpCall(url, params, HttpMethod.Get, CacheType.NoCache, newsDetailResponse);
		return newsDetailResponse;
	}
	
	/**
	 * Loads the modules related to a news item; only visible modules with at least one entry are kept.
	 */
	public ModuleListResponse getNewsRelatedDetail(String newsId)
			throws ConnectionException, InvalidNetworkException,
			ResponseErrorException {
		// %1$s is the first format argument, so newsId fills that slot in the path.
		String url = String.format("https://api.app-host.example/v4/news/%1$s/related",newsId);
		RequestParams params = getBaseRequestParams();
		
		ZensaviaHttpClient.JsonObjectHolder jsonObjectHolder = new ZensaviaHttpClient.JsonObjectHolder();
        // Raw JSON is used here because each module's entries need a bean type chosen by its
        // module id.
        makeHttpCall(url, params, HttpMethod.Get, CacheType.NoCache, jsonObjectHolder);
        JSONObject json = jsonObjectHolder.jsonObject;
        Log.i("newsRelated", json.toString());
        JsonParser jsonParser = new JsonParser();
        ModuleListResponse response = new ModuleListResponse();
        // Top-level fields are parsed into the response first; its module list is then filled by
        // the loop below.
        jsonParser.parseJsonObjectToBean(json, response);
        JSONArray jsonArray = json.optJSONArray("data");
        // A missing or non-array "data" leaves the response without any modules added here.
        if(jsonArray!=null){
        	for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                Module m = new Module<>();
                // Parsing the element gives the module id and visibility, while the raw jsonObject
                // is kept to read its entries.
                jsonParser.parseJsonObjectToBean(jsonObject, m);
                // Invisible modules are skipped without reading their entries.
                if(m.isVisible()){
                	JSONArray cellsArray;
                	// module data may be a single object instead of an array
                	Object obj = jsonObject.opt("data");
                	if(obj instanceof JSONArray){
                		cellsArray = (JSONArray)obj;
                	}else{
                		// A single object, for example "data": {...}, becomes a one-element array;
                		// a missing value or any other type gives an empty array, so the module is
                		// later dropped.
                		cellsArray = new JSONArray();
                		if(obj instanceof JSONObject){
                			JSONObject jsonObj=(JSONObject) obj;
                			cellsArray.put(jsonObj);
                		}
                	}
                	for (int j = 0; j < cellsArray.length(); j++) {
                        JSONObject cellsJsonObject = cellsArray.optJSONObject(j);
                        // Each matching branch parses the entry into its bean, appends it, sets
                        // the module's display type and hides the "more" button; these are set
                        // again for every entry with the same values.
                        if(ModuleId.RelatedTracks.getValue().equals(m.getModuleId())){
                            Song song = new Song();
                        	jsonParser.parseJsonObjectToBean(cellsJsonObject, song);
                        	m.getList().add(song);
                        	m.setModuleType(ModuleTypes.Track);
                        	m.setShowMoreBtn(false);
                        }else if(ModuleId.RelatedAlbums.getValue().equals(m.getModuleId())){
                            Album album =new Album();
                            jsonParser.parseJsonObjectToBean(cellsJsonObject, album);
                        	m.getList().add(album);
                        	m.setModuleType(ModuleTypes.AlbumCover);
                        	m.setShowMoreBtn(false);
                        }else if(ModuleId.RelatedPlaylists.getValue().equals(m.getModuleId())){
                            Playlist playlist =new Playlist();
                            jsonParser.parseJsonObjectToBean(cellsJsonObject, playlist);
                        	m.getList().add(playlist);
                        	m.setModuleType(ModuleTypes.Playlist);
                        	m.setShowMoreBtn(false);
                        }else if(ModuleId.RelatedArtists.getValue().equals(m.getModuleId())){
                            Artist artist = new Artist();
                        	jsonParser.parseJsonObjectToBean(cellsJsonObject, artist);
                        	m.getList().add(artist);
                        	m.setModuleType(ModuleTypes.RelatedArtists);
                        	m.setShowMoreBtn(false);
                        }else if(ModuleId.RelatedNews.getValue().equals(m.getModuleId())){
                            News news = new News();
                        	jsonParser.parseJsonObjectToBean(cellsJsonObject, news);
                        	m.getList().add(news);
                        	m.setModuleType(ModuleTypes.News);
                        	m.setShowMoreBtn(false);
                        }else if(ModuleId.RelatedWebsites.getValue().equals(m.getModuleId())){
                            WebSite website = new WebSite();
                        	jsonParser.parseJsonObjectToBean(cellsJsonObject, website);
                        	m.getList().add(website);
                        	m.setModuleType(ModuleTypes.WebSite);
                        	m.setShowMoreBtn(false);
                        }
                        
                    }
                	// For example, a visible RelatedTracks module with three entries is added with
                	// three songs, while a module with an unknown id or no entries is left out.
                	if(m.getList().size()>0){
                		response.getModuleList().add(m);
                	}
                }
            }
        }
		return response;
	}	
}
