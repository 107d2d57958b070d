/*
 * Remote calls for albums: listing by genre or by artist, fetching one album's details, the list
 * of album types, and reading or posting album comments. Every method formats the endpoint, starts
 * from the shared base parameters, adds its own keys, and hands an empty response object to
 * makeHttpCall. It then returns that object, or part of it, once the call comes back. All calls
 * pass NoCache.
 */
package com.zensavia.music.manager.album;

import com.loopj.android.http.RequestParams;
import com.zensavia.music.ZensaviaApplication;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.manager.ApiManager;
import com.zensavia.music.pojo.CommonType;
import com.zensavia.music.pojo.api.AlbumDetailResponse;
import com.zensavia.music.pojo.api.AlbumPagerRespose;
import com.zensavia.music.pojo.api.ApiResponse;
import com.zensavia.music.pojo.api.CommentPagerResponse;
import com.zensavia.music.pojo.api.CommonTypeResponse;
import com.zensavia.music.utils.http.ZensaviaHttpClient;

import java.util.List;

public class AlbumApiManager extends ApiManager {

	public AlbumApiManager(ZensaviaApplication application) {
		super(application);
	}

	/**
	 * Get album list by genre id
	 * 
	 * @param genreId
	 * @param page
	 * @return
	 * @throws ConnectionException
	 * @throws InvalidNetworkException
	 * @throws ResponseErrorException
	 */
	public AlbumPagerRespose getAlbumListByGenre(String genreId, int page)
			throws ConnectionException, InvalidNetworkException,
			ResponseErrorException {
		// The id goes straight into the path through %1$s, so genreId "12" yields a path ending in
		// /v4/genre/12. A null id would be formatted as the text "null".
		String url = String
				.format("http://api.tunes-host.example/v4/genre/%1$s", genreId);
		RequestParams params = getBaseRequestParams();
		// page is sent as a request parameter alongside the fixed take of 25 from the base set.
		params.put("page", page);

		AlbumPagerRespose response = new AlbumPagerRespose();
		// The same response instance is passed in and returned, so the result is whatever
		// makeHttpCall leaves in it.
		makeHttpCall(url, params, ZensaviaHttpClient.HttpMethod.Get, ZensaviaHttpClient.CacheType.NoCache, response);
		return response;
	}

	public AlbumDetailResponse getAlbumDetails(String albumId)
			throws ConnectionException, InvalidNetworkException,
			ResponseErrorException {
		String url = String
				.format("http://api.tunes-host.example/v4/album/%1$s", albumId);
		// Details need no paging, so only the base parameters are sent.
		RequestParams params = getBaseRequestParams();

		AlbumDetailResponse response = new AlbumDetailResponse();
		makeHttpCall(url, params, ZensaviaHttpClient.HttpMethod.Get, ZensaviaHttpClient.CacheType.NoCache, response);
		return response;
	}

	/**
	 * Get album list by artist id
	 * 
	 * @param artistId
	 * @param page
	 * @param isVideo
	 * @return
	 * @throws ConnectionException
	 * @throws InvalidNetworkException
	 * @throws ResponseErrorException
	 */
	public AlbumPagerRespose getAlbumListByArtistId(String artistId, int page,
			boolean isVideo) throws ConnectionException,
			InvalidNetworkException, ResponseErrorException {
		String url = String.format(
				"http://api.tunes-host.example/v4/album/artist/%1$s", artistId);

		RequestParams params = getBaseRequestParams();
		params.put("page", page);
		// The same artist endpoint serves both media kinds, and only the type parameter tells them
		// apart.
		if (isVideo) {
			params.put("type", "video");
		} else {
			params.put("type", "audio");
		}

		AlbumPagerRespose response = new AlbumPagerRespose();
		makeHttpCall(url, params, ZensaviaHttpClient.HttpMethod.Get, ZensaviaHttpClient.CacheType.NoCache, response);
		return response;
	}

	/**
	 * Get album type list
	 * @return
	 * @throws ConnectionException
	 * @throws InvalidNetworkException
	 * @throws ResponseErrorException
	 */
	public List<CommonType> getAlbumTypeList() throws ConnectionException,
			InvalidNetworkException, ResponseErrorException {
		String url = "http://api.tunes-host.example/v4/album/type";
		RequestParams params = getBaseRequestParams();

		CommonTypeResponse response = new CommonTypeResponse();
		makeHttpCall(url, params, ZensaviaHttpClient.HttpMethod.Get, ZensaviaHttpClient.CacheType.NoCache, response);
		// Only the list inside the CommonTypeResponse is returned, not the wrapper itself.
		return response.getCommonTypeList();
	}
	
	/**
	 * Add comment to album
	 * @param albumId
	 * @param comment
	 * @throws ConnectionException
	 * @throws InvalidNetworkException
	 * @throws ResponseErrorException
	 */
	public void addCommentToAlbum(String albumId, String comment)
			throws ConnectionException, InvalidNetworkException,
			ResponseErrorException {
		// Same URL as getCommentOfAlbum, but this one uses Post with a comment parameter while the
		// reader uses Get with page.
		String url = String.format("http://api.tunes-host.example/v4/album/%1$s/comment", albumId);
		RequestParams params = getBaseRequestParams();
		params.put("comment", comment);
		
		// The response object is filled but not returned. Since the method is void, problems reach
		// the caller only as thrown exceptions.
		ApiResponse response = new ApiResponse();
		makeHttpCall(url, params, ZensaviaHttpClient.HttpMethod.Post, ZensaviaHttpClient.CacheType.NoCache, response);
	}

	/**
	 * Get comment of album
	 * @param albumId
	 * @param page
	 * @return
	 * @throws ConnectionException
	 * @throws InvalidNetworkException
	 * @throws ResponseErrorException
	 */
	public CommentPagerResponse getCommentOfAlbum(String albumId, int page)
			throws ConnectionException, InvalidNetworkException,
			ResponseErrorException {
		String url = String.format("http://api.tunes-host.example/v4/album/%1$s/comment", albumId);
		RequestParams params = getBaseRequestParams();
		params.put("page", page);
		
		CommentPagerResponse response = new CommentPagerResponse();
		makeHttpCall(url, params, ZensaviaHttpClient.HttpMethod.Get, ZensaviaHttpClient.CacheType.NoCache, response);
		return response;
	}
}
