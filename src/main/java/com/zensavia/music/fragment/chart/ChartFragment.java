/*
 * Shows one chart's songs as a playlist page in CHART mode, keyed by the CommonType passed in the
 * arguments. getSongList fetches both the song list and the chart detail for that type's id, and
 * the detail then supplies the cover URL, the about text, the analytics screen name and the
 * sub-menu. Display is deferred: showData runs the inherited onAnimationEnd once, and
 * mIsDataShowed blocks repeats until the view is destroyed. getSubMenu fills mSubMenus, which
 * handleSubMenuClick indexes, so a menu must be built before it is clicked.
 */
package com.zensavia.music.fragment.chart;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zensavia.music.component.CompMultiViewPagerHeader;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.playList.PlayListFragment;
import com.zensavia.music.pojo.ChartDetail;
import com.zensavia.music.pojo.CommonType;
import com.zensavia.music.pojo.Song;
import com.zensavia.music.pojo.api.ChartDetailResponse;
import com.zensavia.music.pojo.api.SongPagerResponse;
import com.zensavia.music.utils.ZensaviaAsyncTask;
import com.zensavia.music.utils.StringUtils;
import com.zensavia.musice.R;

import java.util.ArrayList;
import java.util.List;

public class ChartFragment extends PlayListFragment {
	private CommonType mCommonType;

	private ChartDetail mChartDetail;

	private static final String KEY_COMMON_TYPE = "KEY_COMMON_TYPE";

	private static final String KEY_SHOW_DATA = "KEY_SHOW_DATA";

	private boolean mShowDataAtOnce;

	private SongPagerResponse mSongPagerResponse;
	
	private boolean mIsDataShowed = false;

	protected List<String> mSubMenus = new ArrayList<String>();

	/**
	 * Clearing mChartDetail before getData makes the cover, about and sub-menu getters see null
	 * until getSongList sets a detail again.
	 */
	private CompMultiViewPagerHeader.CompMultiViewPagerHeaderLinstener mCompMultiViewPagerHeaderLinstener = new CompMultiViewPagerHeader.CompMultiViewPagerHeaderLinstener() {

		@Override
		public void onPageSelected(int position) {
			mChartDetail = null;
			getData();
		}
	};
	
	public static ChartFragment newInstance(CommonType channel) {
		return newInstance(channel, false);
	}

	public static ChartFragment newInstance(CommonType channel, boolean showData) {
		ChartFragment chartFragment = new ChartFragment();

		Bundle bundle = new Bundle();
		bundle.putString(KEY_TITLE, "");
		bundle.putInt(KEY_MODE, PlaylistMode.CHART.getValue());
		bundle.putSerializable(KEY_COMMON_TYPE, channel);
		bundle.putBoolean(KEY_SHOW_DATA, showData);

		chartFragment.setArguments(bundle);

		return chartFragment;
	}

	@Override
	protected void onGetBundle(Bundle bundle) {
		super.onGetBundle(bundle);

		if (getArguments() != null) {
			mCommonType = (CommonType) getArguments().getSerializable(KEY_COMMON_TYPE);
			mShowDataAtOnce = getArguments().getBoolean(KEY_SHOW_DATA);
		}
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateContentView(inflater, container, savedInstanceState);
		setActionBarHidden(true);
		return view;
	}

	@Override
	public void onAnimationEnd() {
		// Fragments not marked to show at once stay empty here; ChartTabFragment calls showData
		// when their page is selected.
		if (mShowDataAtOnce) {
			showData();
		}
	}

	public void showData() {
		if(!mIsDataShowed){
			// If songs are already loaded, the inherited onAnimationEnd is posted 300 ms later on
			// a new Handler; with none loaded, it runs at once. In both cases mIsDataShowed is set
			// only when it actually runs.
			if (mSongList.size()>0) {
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						ChartFragment.super.onAnimationEnd();
						mIsDataShowed = true;
					}
				}, 300);
			} else {
				super.onAnimationEnd();
				mIsDataShowed = true;
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Resetting the flag lets showData run the inherited onAnimationEnd again once the view is
		// recreated.
		mIsDataShowed = false;
	}
	
	@Override
	protected List<Song> getSongList(int page) throws ConnectionException, InvalidNetworkException,
			ResponseErrorException {
		// The page argument is not used. Each call fetches the song list and the chart detail for
		// the same type id, and refreshes mChartDetail for the cover, about and menu getters.
		mSongPagerResponse = getZensaviaApplication().getMainApiManager().getChatApiManager().getChartList(
				mCommonType.getId());
		
		ChartDetailResponse mChartDetailResponse = getZensaviaApplication().getMainApiManager().getChatApiManager().
				getChartDetail(mCommonType.getId());
		mChartDetail = mChartDetailResponse.getChartDetail();
		List<Song> result = null;
		// An empty song list is replaced by a new ArrayList, so the result is never null.
		if (mSongPagerResponse.getSongList().size() > 0) {
			result = mSongPagerResponse.getSongList();
		}
		if (result == null) {
			result = new ArrayList<Song>();
		}
		return result;
	}

	@Override
	protected String getPlaylistCoverUrl() {
		String result = null;
		if (mChartDetail != null) {
			result = mChartDetail.getImageUrl();
		}
		return result;
	}

	@Override
	protected String getPlaylistAbout() {
		String result = null;
		if (mChartDetail != null) {
			result = mChartDetail.getAbout();
		}
		return result;
	}

	@Override
	protected void onAsyncTaskFinish() {
		// Analytics and the right-button refresh run only when a chart detail has arrived.
		if (mChartDetail != null) {
			getZensaviaApplication().getAnalyticsTracker().sendChartListScreen(mChartDetail.getName());
			
			reflashRightButton();
		}
	}

	/**
	 * The total is the size of the loaded list, not a separate count from the server.
	 */
	@Override
	protected int getTotalSongNumber() {
		return mSongList.size();
	}
	
	@Override
	protected ZensaviaAsyncTask.LoadingHolder getLoadingHolder() {
		// When the fragment shows at once, the fragment itself serves as the loading holder.
		return mShowDataAtOnce ? this : super.getLoadingHolder();
	}
	
	/**
	 * Returns null until a chart detail is loaded, and ChartTabFragment treats null as no menu.
	 * Otherwise the order is search first, then share only when a sharing link exists. The list is
	 * saved in mSubMenus so handleSubMenuClick can map a tapped position back to its label.
	 */
	public List<String> getSubMenu() {
		List<String> menus = null;
		if (mChartDetail != null) {
			menus = new ArrayList<String>();
			menus.add(getString(R.string.chart_more_search));
			if (StringUtils.isNotEmpty(mChartDetail.getSharingLink())) {
				menus.add(getString(R.string.share));
			}
			mSubMenus = menus;
		}
		return menus;
	}

	/**
	 * Matches by label text, so positions follow the order built in getSubMenu; e.g. with no
	 * sharing link the list holds only the search entry, and position 0 calls
	 * toSearchPlistFragment.
	 */
	public void handleSubMenuClick(int position) {
		String menu = mSubMenus.get(position);

		if (menu.equals(getString(R.string.share))) {
			getMainActivity().share(mChartDetail.getName() + " " + mChartDetail.getSharingLink());
		} else if (menu.equals(getString(R.string.chart_more_search))) {
			toSearchPlistFragment();
		}
	}
}
