/*
 * Wraps the song endpoints of the remote API. Each method builds a URL from the given id, starts
 * from the shared base request parameters, and adds paging or payload fields. It then passes a
 * fresh response object to makeHttpCall, which fills it in place; the method returns that object
 * or a field unwrapped from it. Every call is sent with NoCache. Song details also go through
 * SongDbManager, which stores each fetched detail and serves the stored copy when a fetch fails.
 */
package com.zensavia.music.manager.song;

import com.loopj.android.http.RequestParams;
import com.zensavia.music.ZensaviaApplication;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.manager.ApiManager;
import com.zensavia.music.pojo.CommonType;
import com.zensavia.music.pojo.SongDetail;
import com.zensavia.music.pojo.api.AlbumDetailResponse;
import com.zensavia.music.pojo.api.AlbumPagerRespose;
import com.zensavia.music.pojo.api.ApiResponse;
import com.zensavia.music.pojo.api.CommentPagerResponse;
import com.zensavia.music.pojo.api.CommonTypeResponse;
import com.zensavia.music.pojo.api.SongDetailResponse;
import com.zensavia.music.pojo.api.SongPagerResponse;
import com.zensavia.music.utils.http.ZensaviaHttpClient;

import java.util.List;

public class SongApiManager extends ApiManager {

	public SongApiManager(ZensaviaApplication _app) {
		super(_app);
	}

	/**
	 * Lists newly released songs of one type as a single batch of up to 50; _pageIndex is still
	 * sent as the page field.
	 */
	public SongPagerResponse getNewReleaseSongListOfSpecificType(String _typeId, int _pageIndex) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
		String url = String.format("http://api.melodyhub.example/v4/song/new/%1$s", _typeId);
		RequestParams params = getBaseRequestParams();
		params.put("page", _pageIndex);
		
		// Any take from the base parameters is dropped and replaced, so this request asks for 50
		// songs instead of the shared default.
		params.remove("take");
		params.put("take", 50);
		
		SongPagerResponse response = new SongPagerResponse();
		makeHttpCall(url, params, ZensaviaHttpClient.HttpMethod.Get, ZensaviaHttpClient.CacheType.NoCache, response);
		
		// pager values are fixed instead of taken from the response
		response.setTotalPages(1);
		// A total of 50 matches the take above; with one total page, the batch is presented as the
		// whole list even if the server holds more.
		response.setTotal(50);
		return response;
	}
	
	public AlbumPagerRespose getNewReleaseAlbumList(int _pageIndex) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
		String url = "http://api.melodyhub.example/v4/album/new";
		RequestParams params = getBaseRequestParams();
		// Uses whatever page size the base parameters carry, and the pager fields are left as the
		// server sent them.
		params.put("page", _pageIndex);
		
		AlbumPagerRespose response = new AlbumPagerRespose();
		makeHttpCall(url, params, ZensaviaHttpClient.HttpMethod.Get, ZensaviaHttpClient.CacheType.NoCache, response);
		return response;
	}
	
	public AlbumPagerRespose getNewReleaseAlbumListOfSpecificType(String _typeId, int _pageIndex) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
		String url = String.format("http://api.melodyhub.example/v4/album/new/%1$s", _typeId);
		RequestParams params = getBaseRequestParams();
		params.put("page", _pageIndex);
		
		AlbumPagerRespose response = new AlbumPagerRespose();
		makeHttpCall(url, params, ZensaviaHttpClient.HttpMethod.Get, ZensaviaHttpClient.CacheType.NoCache, response);
		return response;
	}
	
	@SuppressWarnings("unused")
	private AlbumDetailResponse getSongListByAlbum(String _albumId) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
		String url = String.format("http://api.melodyhub.example/v4/album/%1$s", _albumId);
		RequestParams params = getBaseRequestParams();
		
		AlbumDetailResponse response = new AlbumDetailResponse();
		makeHttpCall(url, params, ZensaviaHttpClient.HttpMethod.Get, ZensaviaHttpClient.CacheType.NoCache, response);
		return response;
	}
	
	/**
	 * Asks for the whole playlist at once: take is set to Integer.MAX_VALUE in place of the base
	 * page size.
	 */
	public SongPagerResponse getSongListByPlaylist(String _playlistId, int _pageIndex) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
		String url = String.format("http://api.melodyhub.example/v4/playlist/%1$s/track", _playlistId);
		RequestParams params = getBaseRequestParams();
		params.put("page", _pageIndex);
		
		params.remove("take");
		params.put("take", Integer.MAX_VALUE);
		
		SongPagerResponse response = new SongPagerResponse();
		makeHttpCall(url, params, ZensaviaHttpClient.HttpMethod.Get, ZensaviaHttpClient.CacheType.NoCache, response);
		return response;
	}
	
	/**
	 * Fetches a song's detail and stores it locally. When anything in the try block fails, a
	 * stored detail for the same id is returned instead and the error is dropped, so a caller
	 * cannot tell fresh data from the stored copy.
	 */
	public SongDetailResponse getSongDetail(String _songId) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
		String url = String.format("http://api.melodyhub.example/v4/song/detail/%1$s", _songId);
		RequestParams params = getBaseRequestParams();
		
		SongDetailResponse response = new SongDetailResponse();
		try {
			makeHttpCall(url, params, ZensaviaHttpClient.HttpMethod.Get, ZensaviaHttpClient.CacheType.NoCache, response);
			
			// Storing the detail here is what lets a later failed fetch fall back to
			// findSongDetailById, which only returns rows saved from a SongDetail.
			mApplication.getMainDbManager().getSongDbManager().saveOrUpdateSong(response.getSongDetail());
		} catch(Exception e) {
			SongDetail songDetail = mApplication.getMainDbManager().getSongDbManager().findSongDetailById(_songId);
			if(songDetail != null) {
				response.setSongDetail(songDetail);
			} else {
				// With no stored copy, the original exception is rethrown unchanged, so the caller
				// still sees the declared checked types.
				if(e instanceof ConnectionException 
						|| e instanceof InvalidNetworkException
						|| e instanceof ResponseErrorException) {
					throw e;
				} else if(e instanceof RuntimeException) {
					throw (RuntimeException) e;
				}
			}
		}
		return response;
	}
	
	/**
	 * Returns only the type list, dropping any other fields of the response.
	 */
	public List<CommonType> getSongTypeList() throws ConnectionException, InvalidNetworkException, ResponseErrorException {
		String url = "http://api.melodyhub.example/v4/song/type";
		RequestParams params = getBaseRequestParams();
		
		CommonTypeResponse response = new CommonTypeResponse();
		makeHttpCall(url, params, ZensaviaHttpClient.HttpMethod.Get, ZensaviaHttpClient.CacheType.NoCache, response);
		return response.getCommonTypeList();
	}
	
	/**
	 * Posts the comment text; nothing from the response is returned, so the declared exceptions
	 * are the only sign that posting failed.
	 */
	public void addCommentToSong(String _songId, String _commentContent) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
		String url = String.format("http://api.melodyhub.example/v4/song/%1$s/comment", _songId);
		RequestParams params = getBaseRequestParams();
		params.put("comment", _commentContent);
		
		ApiResponse response = new ApiResponse();
		makeHttpCall(url, params, ZensaviaHttpClient.HttpMethod.Post, ZensaviaHttpClient.CacheType.NoCache, response);
	}
	
	/**
	 * Same URL as addCommentToSong but read with GET; the page arrives as a String and is sent as
	 * given.
	 */
	public CommentPagerResponse getCommentsOfSong(String _songId, String _page) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
		String url = String.format("http://api.melodyhub.example/v4/song/%1$s/comment", _songId);
		RequestParams params = getBaseRequestParams();
		params.put("page", _page);
		
		CommentPagerResponse response = new CommentPagerResponse();
		makeHttpCall(url, params, ZensaviaHttpClient.HttpMethod.Get, ZensaviaHttpClient.CacheType.NoCache, response);
		return response;
	}
}
