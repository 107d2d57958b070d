/*
 * Lists an artist's concert albums page by page, reusing the album list screen and changing only
 * its data source. newInstance stores the title and artist id as arguments. onGetBundle copies the
 * id into mArtistId, and getPagerData sends that id with each page to the artist API manager's
 * concerts query.
 */
package com.zensavia.music.fragment.artist;

import android.os.Bundle;

import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.album.AlbumListFragment;
import com.zensavia.music.pojo.api.PagerResponse;

public class ArtistConcertAlbumListFragment extends AlbumListFragment {
	private static final String KEY_ARTIST_ID = "KEY_ARTIST_ID";
	private String mArtistId;
	
	public static ArtistConcertAlbumListFragment newInstance(String title, String artistId){
		ArtistConcertAlbumListFragment albumListFragment=new ArtistConcertAlbumListFragment();
		Bundle bundle=new Bundle();
		bundle.putString("KEY_TITLE", title);
		// A null id is not stored, so the later getString lookup returns null and mArtistId stays
		// null.
		if (artistId!=null) {
			bundle.putString(KEY_ARTIST_ID, artistId);
		}
		albumListFragment.setArguments(bundle);
		return albumListFragment;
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
		return getZensaviaApplication().getMainApiManager().getArtistApiManager().getArtistConcerts(mArtistId, page);
	}
	
}
