/*
 * Shows the artists tab of a search, using the paging of ArtistListFragment but getting each page
 * from the search API by keyword, and retitling the list with the total artist count once each
 * load finishes.
 */
package com.zensavia.music.fragment.search;

import android.os.Bundle;
import android.view.View;

import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.artist.ArtistListFragment;
import com.zensavia.music.pojo.api.ArtistPagerResponse;
import com.zensavia.music.pojo.api.PagerResponse;
import com.zensavia.music.utils.ZensaviaAsyncTask;
import com.zensavia.musice.R;

public class SearchResultArtistListFragment extends ArtistListFragment {

	private static final String KEY_KEYWORD = "KEY_KEYWORD";

	private String mKeyword;
	
	/**
	 * Overwritten by each page fetch; onAsyncTaskFinish uses it for the title.
	 */
	private int totalArtists = 0;
	
	public static SearchResultArtistListFragment newInstanceForSearch(String mKeyword) {
		SearchResultArtistListFragment songListFragment = new SearchResultArtistListFragment();
		Bundle bundle = new Bundle();
		// A null keyword is not stored, so getKeyword and onGetBundle then read null.
		if (mKeyword != null) {
			bundle.putString(KEY_KEYWORD, mKeyword);
		}
		songListFragment.setArguments(bundle);
		return songListFragment;
	}

	public String getKeyword() {
		String keyword = null;
		if (getArguments() != null) {
			keyword = getArguments().getString(KEY_KEYWORD);
		}
		return keyword;
	}

	@Override
	protected void onGetBundle(Bundle savedInstanceState) {
		super.onGetBundle(savedInstanceState);
			// The factory always sets arguments, so getArguments is non-null when the fragment
			// comes from newInstanceForSearch.
			mKeyword = getArguments().getString(KEY_KEYWORD);
	}

	@Override
	protected PagerResponse getPagerData(int p) throws ConnectionException, InvalidNetworkException,
			ResponseErrorException {
		ArtistPagerResponse result;
		// Returns page p of artist matches for mKeyword; the ArtistPagerResponse is returned as a
		// plain PagerResponse.
		result = getZensaviaApplication().getMainApiManager().getSearchApiManager().searchArtist(mKeyword, p);
		totalArtists = result.getTotal();
		return result;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		getZensaviaApplication().getAnalyticsTracker().sendSearchResultArtistsScreen();
		super.onViewCreated(view, savedInstanceState);
		setActionBarHidden(true);
	}

	@Override
	protected void onAsyncTaskFinish() {
		super.onAsyncTaskFinish();
		// Rebuilds the title from the latest total, then refreshes the adapter so the new title
		// appears.
		String title = getString(R.string.artist_with_number, totalArtists);
		mModule.setTitle(title);
		mModuleAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected ZensaviaAsyncTask.LoadingHolder getLoadingHolder() {
		// The fragment itself is the loading holder for its async tasks.
		return this;
	}

}
