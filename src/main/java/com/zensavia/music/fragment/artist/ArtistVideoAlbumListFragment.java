/*
 * Lists an artist's video albums by reusing AlbumListFragment. The artist id travels through the
 * fragment arguments into mArtistId, and getPagerData passes it with the requested page to the
 * artist API manager's getArtistAlbum. getModuleType tags the list as VideoAlbumList.
 */
package com.zensavia.music.fragment.artist;

import android.os.Bundle;

import com.zensavia.music.Constants;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.album.AlbumListFragment;
import com.zensavia.music.pojo.api.PagerResponse;

public class ArtistVideoAlbumListFragment extends AlbumListFragment {
	private String mArtistId;
	
	private static final String KEY_ARTIST_ID = "KEY_ARTIST_ID";
	
	public static ArtistVideoAlbumListFragment newInstance(String title, String artistId) {
		ArtistVideoAlbumListFragment ArtistVideoAlbumFragment = new ArtistVideoAlbumListFragment();
		
		Bundle bundle = new Bundle();
		bundle.putString(KEY_TITLE, title);
		
		// A null artist id is left out of the bundle, so getString in onGetBundle returns null and
		// mArtistId stays null.
		if(artistId != null){
			bundle.putString(KEY_ARTIST_ID, artistId);
		} 
		ArtistVideoAlbumFragment.setArguments(bundle);
		
		return ArtistVideoAlbumFragment;
	}
	
	@Override
	protected void onGetBundle(Bundle savedInstanceState) {
		super.onGetBundle(savedInstanceState);
		if(getArguments() != null){
			mArtistId = getArguments().getString(KEY_ARTIST_ID);
		}
	}
	
	@Override
	protected PagerResponse getPagerData(int page) throws ConnectionException, InvalidNetworkException,
			ResponseErrorException {
		// Paging is done by the API call: page is passed straight through and its response is
		// returned unchanged.
		PagerResponse pagerResponse = getZensaviaApplication().getMainApiManager().getArtistApiManager()
				.getArtistAlbum(mArtistId, true, page);
		
		return pagerResponse;
	}
	
	@Override
	protected Constants.ModuleTypes getModuleType() {
		return Constants.ModuleTypes.VideoAlbumList;
	}
}
