/*
 * Lists the songs an artist wrote lyrics for, using the song list screen with an operation bar and
 * supplying only a fixed title and a data source. newInstance stores the artist id as an argument.
 * onGetBundle copies it into mArtistId, and getPagerData passes that id with each page number to
 * the artist API manager's lyrics query.
 */
package com.zensavia.music.fragment.artist;

import android.os.Bundle;

import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.song.SongListWithOprationBarFragment;
import com.zensavia.music.pojo.api.PagerResponse;
import com.zensavia.musice.R;

public class ArtistLyricsMusicListFragment extends SongListWithOprationBarFragment {
	private static final String KEY_ARTIST_ID = "KEY_ARTIST_ID";
    private String mArtistId;

    public static ArtistLyricsMusicListFragment newInstance(String artistId){
    	ArtistLyricsMusicListFragment songListFragment=new ArtistLyricsMusicListFragment();
        Bundle bundle=new Bundle();
        // When the id is null it is left out of the bundle, so the later lookup yields null.
        if (artistId!=null) {
			bundle.putString(KEY_ARTIST_ID, artistId);
		}
        songListFragment.setArguments(bundle);
        return songListFragment;
    }
	
	@Override
	protected void onGetBundle(Bundle savedInstanceState) {
		super.onGetBundle(savedInstanceState);
		if(getArguments()!=null){ 
            mArtistId=getArguments().getString(KEY_ARTIST_ID); 
        }
	}
	 
	@Override 
	protected String getTitle() {
		// The title comes from a string resource, which is why newInstance takes no title
		// argument.
		return getString(R.string.general_lyricist);
	}
	
	@Override
	protected PagerResponse getPagerData(int page) throws ConnectionException,
			InvalidNetworkException, ResponseErrorException {
		return getZensaviaApplication().getMainApiManager().getArtistApiManager().getArtistLyrics(mArtistId, page);
	}

}
