/*
 * Shows the albums tab of a search, using the paging of AlbumListFragment but getting each page
 * from the search API by keyword, and retitling the list with the total match count after every
 * load.
 */
package com.zensavia.music.fragment.search;

import android.os.Bundle;
import android.view.View;

import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.album.AlbumListFragment;
import com.zensavia.music.pojo.api.PagerResponse;
import com.zensavia.music.utils.ZensaviaAsyncTask;
import com.zensavia.musice.R;

public class SearchResultAlbumListFragment extends AlbumListFragment {

	private static final String KEY_KEYWORD = "KEY_KEYWORD";

	private String mKeyword;

	/**
	 * Updated by each page fetch and read by onAsyncTaskFinish to build the title.
	 */
	private int totalAlbums = 0;

	public static SearchResultAlbumListFragment newInstanceForSearch(String mKeyword) {
		SearchResultAlbumListFragment songListFragment = new SearchResultAlbumListFragment();
		Bundle bundle = new Bundle();
		// Stores an empty title under KEY_TITLE along with the keyword.
		bundle.putString("KEY_TITLE", "");
		bundle.putString(KEY_KEYWORD, mKeyword);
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
		if (getArguments() != null) {
			mKeyword = getArguments().getString(KEY_KEYWORD);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		getZensaviaApplication().getAnalyticsTracker().sendSearchResultAlbumsScreen();
		super.onViewCreated(view, savedInstanceState);
		setActionBarHidden(true);
	}

	@Override
	protected PagerResponse getPagerData(int p) throws ConnectionException, InvalidNetworkException,
			ResponseErrorException {
		PagerResponse result;
		// Returns page p of album matches for mKeyword.
		result = getZensaviaApplication().getMainApiManager().getSearchApiManager().searchAlbums(mKeyword, p);
		// Keeps the server-side total, not the size of this page.
		totalAlbums = result.getTotal();
		return result;
	}

	@Override
	protected void onAsyncTaskFinish() {
		super.onAsyncTaskFinish();
		// Rebuilds the title from the latest total, then refreshes the adapter so the header shows
		// it.
		String title = getString(R.string.albums_with_number, totalAlbums);
		mModule.setTitle(title);
		mModuleAdapter.notifyDataSetChanged();
	}

	@Override
	protected ZensaviaAsyncTask.LoadingHolder getLoadingHolder() {
		// The fragment itself acts as the loading holder for its async tasks.
		return this;
	}

}
