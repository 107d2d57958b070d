/*
 * Fetches the explore feed with an uncached GET, copies its top-level fields into a
 * ModuleListResponse, then walks the feed's "data" array of modules. Each visible module's own
 * "data" array becomes item beans, with the bean type chosen by matching the module id against the
 * ModuleId values. Every branch except Banner also sets the module's display type and turns on its
 * show-more button. A module reaches the response only if at least one item was parsed, so hidden
 * modules, modules with no item array and modules with an unmatched id are all dropped.
 */
package com.zensavia.music.manager.explore;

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
import com.zensavia.music.pojo.Banner;
import com.zensavia.music.pojo.Genre;
import com.zensavia.music.pojo.News;
import com.zensavia.music.pojo.Playlist;
import com.zensavia.music.pojo.RadioPojo.Radio;
import com.zensavia.music.pojo.Song;
import com.zensavia.music.pojo.Video;
import com.zensavia.music.pojo.api.ModuleListResponse;
import com.zensavia.music.utils.http.ZensaviaHttpClient.CacheType;
import com.zensavia.music.utils.http.ZensaviaHttpClient.HttpMethod;
import com.zensavia.music.utils.http.ZensaviaHttpClient.JsonObjectHolder;
import com.zensavia.music.utils.json.parser.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExploreApiManager extends ApiManager{

	public ExploreApiManager(ZensaviaApplication context) {
		super(context);
	}


	/**
	 * The raw JSON comes back through a JsonObjectHolder rather than a bean because items need a
	 * different bean class per module id, which a single bean parse cannot do. The declared
	 * checked exceptions are not caught here and reach the caller.
	 */
	public ModuleListResponse getExploreList() throws ConnectionException, InvalidNetworkException, ResponseErrorException{
		String url = "http://api.streaming-app.example/v4/explore";
		RequestParams requestParams = getBaseRequestParams();
		JsonObjectHolder jsonObjectHolder = new JsonObjectHolder();
		makeHttpCall(url, requestParams, HttpMethod.Get, CacheType.NoCache, jsonObjectHolder);
		JSONObject jsonObject = jsonObjectHolder.jsonObject;
		
		Log.i("explore", jsonObject.toString());
		
		JsonParser parser = new JsonParser();
		ModuleListResponse response = new ModuleListResponse();
		// Only the top-level fields are filled by this parse; the module list is built by hand
		// below.
		parser.parseJsonObjectToBean(jsonObject, response);
		
		//process module
		JSONArray moduleArray = jsonObject.optJSONArray("data");
		// When the feed has no "data" array, the response carries only its top-level fields.
		if(moduleArray != null){
			for(int i=0; i<moduleArray.length(); i++){
				JSONObject moduleJson = moduleArray.optJSONObject(i);
				com.zensavia.music.pojo.Module module = new com.zensavia.music.pojo.Module();
				parser.parseJsonObjectToBean(moduleJson, module);
				// The visibility flag comes from the module's own JSON, so hidden modules are
				// skipped before any of their items are read.
				if(module.isVisible()){
					JSONArray bannerArray = moduleJson.optJSONArray("data");
					if(bannerArray != null){
						for(int j=0; j<bannerArray.length(); j++){
							JSONObject dataJson = bannerArray.optJSONObject(j);
							// The module id is compared again for each item, so every item of one
							// module takes the same branch. Banner keeps whatever display type and
							// show-more flag were parsed from the JSON, while each branch below
							// overwrites both.
							if(ModuleId.Banner.getValue().equals(module.getModuleId())){
								Banner banner = new Banner();
								parser.parseJsonObjectToBean(dataJson, banner);
								module.getList().add(banner);
							} else if(ModuleId.News.getValue().equals(module.getModuleId())){
								News news = new News();
								parser.parseJsonObjectToBean(dataJson, news);
								module.getList().add(news);
								
								module.setModuleType(ModuleTypes.News);
								module.setShowMoreBtn(true);
							} else if(ModuleId.Chart.getValue().equals(module.getModuleId())){
								Song song = new Song();
								parser.parseJsonObjectToBean(dataJson, song);
								module.getList().add(song);
								
								module.setModuleType(ModuleTypes.Chart);
								module.setShowMoreBtn(true);
							} else if(ModuleId.Genre.getValue().equals(module.getModuleId())){
								Genre mGenre = new Genre();
								parser.parseJsonObjectToBean(dataJson, mGenre);
								module.getList().add(mGenre);
								
								module.setModuleType(ModuleTypes.Genre);
								module.setShowMoreBtn(true);
							} else if(ModuleId.Playlists.getValue().equals(module.getModuleId())){
								Playlist playlist = new Playlist();
								parser.parseJsonObjectToBean(dataJson, playlist);
								module.getList().add(playlist);
								
								module.setModuleType(ModuleTypes.Playlist);
								module.setShowMoreBtn(true);
							} else if(ModuleId.NewSong.getValue().equals(module.getModuleId())){
								Song song = new Song();
								parser.parseJsonObjectToBean(dataJson, song);
								module.getList().add(song);
								
								module.setModuleType(ModuleTypes.Track);
								module.setShowMoreBtn(true);
							} else if(ModuleId.NewAlbum.getValue().equals(module.getModuleId())){
								Album album = new Album();
								parser.parseJsonObjectToBean(dataJson, album);
								module.getList().add(album);
								
								module.setModuleType(ModuleTypes.AlbumCover);
								module.setShowMoreBtn(true);
							} else if(ModuleId.NewVideo.getValue().equals(module.getModuleId())){
								Video video = new Video();
								parser.parseJsonObjectToBean(dataJson, video);
								module.getList().add(video);
								
								module.setModuleType(ModuleTypes.Video);
								module.setShowMoreBtn(true);
							} else if(ModuleId.Radio.getValue().equals(module.getModuleId())){
								Radio radio = new Radio();
								parser.parseJsonObjectToBean(dataJson, radio);
								module.getList().add(radio);
								
								module.setModuleType(ModuleTypes.Radio);
								module.setShowMoreBtn(true);
							}
						}
						// For example, a visible module with three items and an unmatched id ends
						// with size 0 and is not added. The check sits inside the item-array
						// block, so a module with no array is never added either.
						if(module.getList().size() > 0){
							response.getModuleList().add(module);
						}
					}
				}
				
			}
		}
		
		return response;
	}

}
