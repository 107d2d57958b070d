/*
 * An artist's top hits, shown as a single page of 50: the page the base list asks for is sent to
 * the API, but the paging fields of the response are overwritten so they always describe one page.
 */
package com.zensavia.music.fragment.artist;

import android.os.Bundle;

import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.song.SongListWithOprationBarFragment;
import com.zensavia.music.pojo.api.PagerResponse;

public class ArtistTopHitMusicListFragment extends SongListWithOprationBarFragment {
	private static final String KEY_ARTIST_ID = "KEY_ARTIST_ID";

	private String mArtistId;

	public static ArtistTopHitMusicListFragment newInstance(String title, String artistId) {
		ArtistTopHitMusicListFragment fragment = new ArtistTopHitMusicListFragment();

		Bundle bundle = new Bundle();
		// The title is stored under the literal "KEY_TITLE" key, beside the artist id.
		bundle.putString("KEY_TITLE", title);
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
		// Asks for 50 songs per page, then rewrites the totals to 50 songs, one page, page 1. For
		// example, a response reporting 120 songs over 3 pages becomes 50 over 1, and 30 returned
		// songs still report a total of 50.
		PagerResponse data = getZensaviaApplication().getMainApiManager().getArtistApiManager()
				.getArtistTopHit(mArtistId, page, Integer.valueOf(50));
		data.setTotal(50);
		data.setTotalPages(1);
		data.setPage(1);
		return data;
	}

}
