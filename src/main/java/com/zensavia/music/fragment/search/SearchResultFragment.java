/*
 * Hosts the search result tabs: a header strip above a ViewPager with one page per result kind,
 * led by a combined "All" page. onGetBundle builds two parallel lists from the response totals:
 * resultTypeList holds SearchResultTypes values and mSearchResultTypes holds tab labels, both
 * indexed by pager position. The pager adapter maps each position through resultTypeList to a
 * child fragment. Two listeners keep the header and the pager in step. Child pages call
 * setCompMutilViewPagerCurrentItem to jump to a tab by its type.
 */
package com.zensavia.music.fragment.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zensavia.music.adapter.ZensaviaFragmentPagerAdapter;
import com.zensavia.music.component.CompMultiViewPagerHeader;
import com.zensavia.music.fragment.ZensaviaFragment;
import com.zensavia.music.pojo.api.SearchAllResponse;
import com.zensavia.musice.R;

import java.util.ArrayList;
import java.util.List;

public class SearchResultFragment  extends ZensaviaFragment {

	private static final String KEY_SEARCH_RESULT = "KEY_SEARCH_RESULT";

	private static final String KEY_KEYWORD = "KEY_KEYWORD";

	private SearchAllResponse mSearchAllResponse;

	private String mKeyword;

	@ViewInject(R.id.pageSearchResult_mMainLy)
	private LinearLayout mMainLy;

	@ViewInject(R.id.pageSearchResult_mViewPager)
	public ViewPager mViewPager;

	private CompMultiViewPagerHeader mCompMultiViewPagerHeader;

	/**
	 * Tab labels, kept index for index with resultTypeList.
	 */
	private List<String> mSearchResultTypes;

	private SerachResultFragmentPagerAdapter mSerachResultFragmentPagerAdapter;
	/**
	 * Enum values of the pages in pager order, with the index equal to the position. It stays
	 * empty when there are no arguments, which gives zero pages.
	 */
	private List<Integer> resultTypeList = new ArrayList<Integer>();

	public static SearchResultFragment newInstance(SearchAllResponse searchAllResponse, String keyword) {
		SearchResultFragment searchResultFragment = new SearchResultFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(KEY_SEARCH_RESULT, searchAllResponse);
		bundle.putString(KEY_KEYWORD, keyword);
		searchResultFragment.setArguments(bundle);
		return searchResultFragment;
	}

	@Override
	protected void onGetBundle(Bundle savedInstanceState) {
		super.onGetBundle(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			mSearchAllResponse = (SearchAllResponse) bundle.getSerializable(KEY_SEARCH_RESULT);
			mKeyword = bundle.getString(KEY_KEYWORD);
			resultTypeList = new ArrayList<Integer>();
			// "All" always comes first. For example, totals of songs 0, artists 3, albums 5 and
			// nothing else give [0, 2, 3] with labels All, Artists, Albums.
			resultTypeList.add(SearchResultTypes.ALL_RESULT.getValue());
			mSearchResultTypes = new ArrayList<String>();
			mSearchResultTypes.add(getString(R.string.all));
			
			if (mSearchAllResponse != null) {

				if (mSearchAllResponse.getSongTotal() > 0) {
					resultTypeList.add(SearchResultTypes.TRACKS_RESULT.getValue());
					mSearchResultTypes.add(getString(R.string.tracks));
				}
				if (mSearchAllResponse.getArtistTotal() > 0) {
					resultTypeList.add(SearchResultTypes.ARTIST_RESULT.getValue());
					mSearchResultTypes.add(getString(R.string.artists));
				}
				if (mSearchAllResponse.getAlbumTotal() > 0) {
					resultTypeList.add(SearchResultTypes.ALBUM_RESULT.getValue());
					mSearchResultTypes.add(getString(R.string.albums));
				}
				if (mSearchAllResponse.getLyricsTotal() > 0) {
					resultTypeList.add(SearchResultTypes.LYRICS_RESULT.getValue());
					mSearchResultTypes.add(getString(R.string.lyrics));
				}
				if (mSearchAllResponse.getVideoTotal() > 0) {
					resultTypeList.add(SearchResultTypes.VIDEO_RESULT.getValue());
					mSearchResultTypes.add(getString(R.string.video));
				}
			}
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.page_search_result, null);
		ViewUtils.inject(this, view);
		// Runs after injection because it uses mMainLy and mViewPager.
		initView();
		return view;
	}

	private void initView() {
		mCompMultiViewPagerHeader = new CompMultiViewPagerHeader(getActivity());
		mCompMultiViewPagerHeader.setValues(mSearchResultTypes);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Index 0 puts the header above the pager inside mMainLy.
		mMainLy.addView(mCompMultiViewPagerHeader, 0, lp);
		mCompMultiViewPagerHeader.setCompMultiViewPagerHeaderLinstener(mCompMultiViewPagerHeaderLinstener);

		// There are at most six pages, so a limit of 8 keeps every created page alive instead of
		// recreating it on swipe.
		mViewPager.setOffscreenPageLimit(8);
		// The child fragment manager is used because the pages are nested inside this fragment.
		mSerachResultFragmentPagerAdapter = new SerachResultFragmentPagerAdapter(getChildFragmentManager());
		mViewPager.setAdapter(mSerachResultFragmentPagerAdapter);
		mViewPager.addOnPageChangeListener(mOnPageChangeListener);
	}

	private CompMultiViewPagerHeader.CompMultiViewPagerHeaderLinstener mCompMultiViewPagerHeaderLinstener = new CompMultiViewPagerHeader.CompMultiViewPagerHeaderLinstener() {

		@Override
		public void onPageSelected(int position) {
			// A header tap moves the pager, with animation.
			mViewPager.setCurrentItem(position, true);
		}
	};

	/**
	 * Finds a type's position by value. For example, with [0, 2, 3], ARTIST_RESULT (2) gives 1.
	 * indexOf returns -1 for a type that has no tab. It selects through the header, not the pager.
	 */
	protected void setCompMutilViewPagerCurrentItem(SearchResultTypes searchResultTypes, boolean isAnimate) {
		int currentItem = resultTypeList.indexOf(searchResultTypes.getValue());
		mCompMultiViewPagerHeader.setCurrentItem(currentItem, isAnimate);
	}

	private class SerachResultFragmentPagerAdapter extends ZensaviaFragmentPagerAdapter {

		public SerachResultFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			// Every entry comes from a SearchResultTypes value, so one branch always matches.
			int typeValue = resultTypeList.get(position);
			if (typeValue == SearchResultTypes.ALL_RESULT.getValue()) {
				fragment = SearchResulAlltFragment.newInstanceForSearch(mSearchAllResponse);
			} else if (typeValue == SearchResultTypes.TRACKS_RESULT.getValue()) {
				// Every page except "All" gets only the keyword and loads its own data.
				fragment = SearchResultSongListFragment.newInstanceForSearch(mKeyword);
			} else if (typeValue == SearchResultTypes.ARTIST_RESULT.getValue()) {
				fragment = SearchResultArtistListFragment.newInstanceForSearch(mKeyword);
			} else if (typeValue == SearchResultTypes.ALBUM_RESULT.getValue()) {
				fragment = SearchResultAlbumListFragment.newInstanceForSearch(mKeyword);
			} else if (typeValue == SearchResultTypes.LYRICS_RESULT.getValue()) {
				fragment = SearchResultLyricsListFragment.newInstanceForSearch(mKeyword);
			} else if (typeValue == SearchResultTypes.VIDEO_RESULT.getValue()) {
				fragment = SearchResultVideoListFragment.newInstanceForSearch(mKeyword);
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// One page for each entry built in onGetBundle.
			return resultTypeList.size();
		};
	}

	/**
	 * The ints are what resultTypeList stores and what getItem and
	 * setCompMutilViewPagerCurrentItem compare against.
	 */
	public enum SearchResultTypes {
		ALL_RESULT(0), TRACKS_RESULT(1), ARTIST_RESULT(2), ALBUM_RESULT(3), LYRICS_RESULT(4), VIDEO_RESULT(5);

		private final int value;

		public int getValue() {
			return value;
		}

		private SearchResultTypes(int value) {
			this.value = value;
		}
	}

	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// A swipe on the pager moves the header highlight to the same position.
			mCompMultiViewPagerHeader.setCurrentItem(arg0, true);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

}
