/*
 * Paged list of one artist's songs, opened from the artist page's new-song module with the module
 * title and the artist id as arguments; each page the base list asks for is fetched from the
 * artist API and returned.
 */
package com.zensavia.music.fragment.artist;

import android.os.Bundle;

import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.song.SongListWithOprationBarFragment;
import com.zensavia.music.pojo.api.PagerResponse;

public class ArtistMusicListFragment extends SongListWithOprationBarFragment {

	private static final String KEY_ARTIST_ID = "KEY_ARTIST_ID";

	private String mArtistId;

	public static ArtistMusicListFragment newInstance(String title, String artistId) {

		ArtistMusicListFragment fragment = new ArtistMusicListFragment();

		Bundle bundle = new Bundle();
		// The title goes under the literal "KEY_TITLE" key, not under a constant of this class.
		bundle.putString("KEY_TITLE", title);
		// A null id is left out, so onGetBundle reads null and the API call receives a null id.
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
	protected PagerResponse getPagerData(int page)
			throws ConnectionException, InvalidNetworkException, ResponseErrorException {
		PagerResponse data = getZensaviaApplication().getMainApiManager().getArtistApiManager()
				.getArtistMusic(mArtistId, page);
		return data;
	}

}
