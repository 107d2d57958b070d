/*
 * Paged list of the songs an artist produced, opened from the artist page's produce module; unlike
 * the new-song and top-hit lists, its title is a fixed string resource rather than an argument.
 */
package com.zensavia.music.fragment.artist;

import android.os.Bundle;

import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.song.SongListWithOprationBarFragment;
import com.zensavia.music.pojo.api.PagerResponse;
import com.zensavia.musice.R;

public class ArtistProduceMusicListFragment extends SongListWithOprationBarFragment {

	private static final String KEY_ARTIST_ID = "KEY_ARTIST_ID";

	private String mArtistId;

	public static ArtistProduceMusicListFragment newInstance(String artistId) {
		ArtistProduceMusicListFragment fragment = new ArtistProduceMusicListFragment();

		Bundle bundle = new Bundle();
		// A null id is simply left out, so mArtistId stays null.
		if (artistId != null) {
			bundle.putString(KEY_ARTIST_ID, artistId);
		}
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	protected void onGetBundle(Bundle bundle) {
		super.onGetBundle(bundle);

		if (getArguments() != null) {
			mArtistId = getArguments().getString(KEY_ARTIST_ID);
		}
	}

	@Override
	protected String getTitle() {
		return getString(R.string.general_producer);
	}

	@Override
	protected PagerResponse getPagerData(int page)
			throws ConnectionException, InvalidNetworkException, ResponseErrorException {
		PagerResponse data = getZensaviaApplication().getMainApiManager().getArtistApiManager()
				.getArtistProduce(mArtistId, page);
		return data;
	}

}
