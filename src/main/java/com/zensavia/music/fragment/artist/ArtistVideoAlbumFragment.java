/*
 * Shows one album's songs as a video list. newInstance stores the album id in the fragment
 * arguments, and onGetBundle reads it back into mAlbumId. getPagerData fetches the album detail
 * through the album API manager, turns each song into a Video with ZensaviaUtils, and wraps that
 * list in a PagerResponse.
 */
package com.zensavia.music.fragment.artist;

import android.os.Bundle;

import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.video.VideoListFragment;
import com.zensavia.music.pojo.AlbumDetail;
import com.zensavia.music.pojo.Song;
import com.zensavia.music.pojo.Video;
import com.zensavia.music.pojo.api.PagerResponse;
import com.zensavia.music.utils.ZensaviaUtils;

import java.util.ArrayList;
import java.util.List;

public class ArtistVideoAlbumFragment extends VideoListFragment {

	private String mTitle;
	
	private static final String KEY_TITLE = "KEY_TITLE";
	
	private static final String KEY_ALBUM_ID = "KEY_ALBUM_ID";
	
	private String mAlbumId;
	
	private AlbumDetail mAlbumDetail;
	
	private List<Video> mVideoList;
	
	/**
	 * The title is stored under KEY_TITLE, but only the album id is read back in onGetBundle here.
	 */
	public static ArtistVideoAlbumFragment newInstance(String title, String albumId) {
		ArtistVideoAlbumFragment albumVideoListFragment = new ArtistVideoAlbumFragment();

		Bundle bundle = new Bundle();
		bundle.putString(KEY_TITLE, title);
		bundle.putString(KEY_ALBUM_ID, albumId);
		albumVideoListFragment.setArguments(bundle);
		
		return albumVideoListFragment;
	}
	
	@Override
	protected void onGetBundle(Bundle savedInstanceState) {
		super.onGetBundle(savedInstanceState);
		
		Bundle bundle = getArguments();
		
		// With no arguments, mAlbumId stays null and is passed unchanged to getAlbumDetails.
		if (bundle != null) {
			mAlbumId = bundle.getString(KEY_ALBUM_ID);
		}
	}
	
	@Override
	protected PagerResponse getPagerData(final int page) throws ConnectionException, InvalidNetworkException,
			ResponseErrorException {
		// The page argument is not used. Every call fetches the whole album detail and rebuilds
		// mVideoList from scratch, so each call returns the full list.
		mAlbumDetail = getZensaviaApplication().getMainApiManager().getAlbumApiManager().getAlbumDetails(mAlbumId)
				.getAlbum();
		List<Song> mSongList = mAlbumDetail.getSongList();
		mVideoList = new ArrayList<Video>();
		Video video;
		for (Song song : mSongList) {
			video = ZensaviaUtils.chagneSongToVideo(song);
			mVideoList.add(video);
		}
		
		// The anonymous response overrides only getData, and it reads the mVideoList field, so it
		// returns whatever list the latest call assigned.
		PagerResponse mPagerResponse = new PagerResponse() {
			@Override
			public List getData() {
				return mVideoList;
			}
		};
		return mPagerResponse;
	}
}
