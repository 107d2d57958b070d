/*
 * Lists one artist's music videos page by page, built on the video list screen. newInstance stores
 * the title and artist id as arguments. onGetBundle copies the id into mArtistId, getPagerData
 * sends that id with each page to the artist API manager's video query, and getTitle reads the
 * stored title back.
 */
package com.zensavia.music.fragment.artist;

import android.os.Bundle;

import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.video.VideoListFragment;
import com.zensavia.music.pojo.api.PagerResponse;

public class ArtistMVListFragment extends VideoListFragment{
	private static final String KEY_ARTIST_ID="KEY_ARTIST_ID";
	private String mArtistId;
	public static ArtistMVListFragment newInstance(String title,String artistId){
		ArtistMVListFragment artistMVListFragment=new ArtistMVListFragment();
		Bundle bundle=new Bundle();
		bundle.putString("KEY_TITLE", title);
		// A null id is not stored, so mArtistId later reads back as null.
		if (artistId!=null) {
			bundle.putString(KEY_ARTIST_ID, artistId);
		}
		artistMVListFragment.setArguments(bundle);
		return artistMVListFragment;
	}
	
	@Override
	protected void onGetBundle(Bundle savedInstanceState) {
		super.onGetBundle(savedInstanceState);
		if(getArguments()!=null){
			mArtistId=getArguments().getString(KEY_ARTIST_ID);	
		}
		
	}
	@Override
	protected PagerResponse getPagerData(int page) throws ConnectionException,
			InvalidNetworkException, ResponseErrorException {
		return getZensaviaApplication().getMainApiManager().getArtistApiManager().getArtistVideoList(mArtistId, page);
	}
	
	@Override
	protected String getTitle() {
		// Unlike onGetBundle, this does not check for null arguments, so the fragment must be
		// created with arguments, as newInstance does.
		return getArguments().getString("KEY_TITLE");
	}
}
