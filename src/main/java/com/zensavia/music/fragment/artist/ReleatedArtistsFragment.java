/*
 * Shows related artists in one of two modes. Built from an artist id, getPagerData pages through
 * the artist API manager's related-artist call. Built from a ready list, each artist is stored in
 * the arguments under an indexed key, restored into mArtistList by onGetBundle, and served as a
 * single local page. The ispopup flag, also carried in the arguments, selects a click listener
 * that opens the tapped artist's main fragment through the activity's popup method instead of the
 * inherited listener.
 */
package com.zensavia.music.fragment.artist;

import android.os.Bundle;
import android.view.View;

import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.pojo.Artist;
import com.zensavia.music.pojo.Module;
import com.zensavia.music.pojo.api.ArtistPagerResponse;
import com.zensavia.music.pojo.api.PagerResponse;
import com.zensavia.musice.R;

import java.util.ArrayList;
import java.util.List;

public class ReleatedArtistsFragment extends ArtistListFragment {
	private String mArtistId;

	private static final String KEY_ARTIST_ID = "KEY_ARTIST_ID";

	private static final String KEY_ARTIST_COUNT = "KEY_ARTIST_COUNT";

	/**
	 * Prefix for the per-artist keys: artist i is stored under this prefix followed by i, e.g.
	 * KEY_ARTIST_0 and KEY_ARTIST_1, and the total goes under KEY_ARTIST_COUNT.
	 */
	private static final String KEY_ARTIST_ = "KEY_ARTIST_";

	private static final String KEY_ARTIST_ISPOPUP = "KEY_ARTIST_ISPOPUP";

	private boolean ispopup = false;

	private List<Artist> mArtistList = new ArrayList<Artist>();

	/**
	 * Each Artist goes in through putSerializable, so Artist must implement Serializable. The
	 * count is written first so onGetBundle knows how many indexed keys to read.
	 */
	public static ReleatedArtistsFragment newInstance(List<Artist> artistList, boolean ispopup) {
		ReleatedArtistsFragment artistListFragment = new ReleatedArtistsFragment();

		Bundle bundle = new Bundle();
		bundle.putInt(KEY_ARTIST_COUNT, artistList.size());
		bundle.putBoolean(KEY_ARTIST_ISPOPUP, ispopup);
		for (int i = 0; i < artistList.size(); i++) {
			Artist artist = artistList.get(i);
			bundle.putSerializable(KEY_ARTIST_ + i, artist);
		}
		artistListFragment.setArguments(bundle);

		return artistListFragment;
	}

	/**
	 * KEY_ARTIST_COUNT is not set here, so getInt returns 0 in onGetBundle, mArtistList stays
	 * empty and ispopup stays false.
	 */
	public static ReleatedArtistsFragment newInstance(String artistId) {
		ReleatedArtistsFragment artistListFragment = new ReleatedArtistsFragment();
		Bundle bundle = new Bundle();
		bundle.putString(KEY_ARTIST_ID, artistId);

		artistListFragment.setArguments(bundle);

		return artistListFragment;
	}

	@Override
	protected void onGetBundle(Bundle savedInstanceState) {
		super.onGetBundle(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			mArtistId = bundle.getString(KEY_ARTIST_ID);
			int size = bundle.getInt(KEY_ARTIST_COUNT);
			for (int i = 0; i < size; i++) {
				Artist artist = (Artist) bundle.getSerializable(KEY_ARTIST_ + i);
				mArtistList.add(artist);
			}
			ispopup = bundle.getBoolean(KEY_ARTIST_ISPOPUP);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle(R.string.related_artists);
	}

	@Override
	protected PagerResponse getPagerData(int page) throws ConnectionException, InvalidNetworkException,
			ResponseErrorException {
		ArtistPagerResponse artistPagerResopnse;
		// When an id is present it takes priority. Otherwise a one-page response is built locally
		// from the passed list, with page and totalPages both 1 and total equal to its size; e.g.
		// three artists give total 3.
		if (mArtistId != null) {
			artistPagerResopnse = getZensaviaApplication().getMainApiManager().getArtistApiManager()
					.getArtistRelatedArtist(mArtistId, page);
		} else {
			artistPagerResopnse = new ArtistPagerResponse();
			artistPagerResopnse.setPage(1);
			artistPagerResopnse.setTotalPages(1);
			artistPagerResopnse.setArtistList(mArtistList);
			artistPagerResopnse.setTotal(mArtistList.size());
		}
		return artistPagerResopnse;
	}

	@Override
	protected View.OnClickListener getOnClickListener() {
		// Only fragments created with ispopup true get this listener; all others keep the
		// inherited one.
		if (ispopup) {
			return new ReleatedArtistsClickListener();
		} else {
			return super.getOnClickListener();
		}
	}

	private class ReleatedArtistsClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			Module module = (Module) v.getTag(R.id.tag_module);
			// Relies on each tapped item view carrying its Artist under R.id.tag_aritist. The new
			// ArtistMainFragment is handed to the main activity's dismisPopupNPushFragment.
			Artist artist = (Artist) v.getTag(R.id.tag_aritist);
			ArtistMainFragment artistMainFragment = null;
			artistMainFragment = ArtistMainFragment.newInstance(artist.getArtistId());
			getMainActivity().dismisPopupNPushFragment(artistMainFragment);

		}
	}
}
