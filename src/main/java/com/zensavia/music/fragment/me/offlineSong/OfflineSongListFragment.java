/*
 * Shows the songs already downloaded to the device as one page, under a header that counts tracks
 * and a tappable banner that counts downloads still in progress. getPagerData reads the songs and
 * the in-progress count from the download manager instead of the network. onAsyncTaskFinish then
 * rewrites the header title and the banner from the values that call stored. While the fragment is
 * resumed, a broadcast receiver reloads the list on download or page-display updates, and onPause
 * unregisters it. The header's edit button opens a popover menu whose items open a manage screen
 * in delete or reorder mode on the current song list.
 */
package com.zensavia.music.fragment.me.offlineSong;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.zensavia.music.component.CompModuleHeader;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.SongListManage.OfflineSongsManageFragment;
import com.zensavia.music.fragment.playList.SongListSelectItemsFragment;
import com.zensavia.music.fragment.song.SongListFragment;
import com.zensavia.music.pojo.Song;
import com.zensavia.music.pojo.api.PagerResponse;
import com.zensavia.music.pojo.api.SongPagerResponse;
import com.zensavia.music.utils.DeviceUtils;
import com.zensavia.music.utils.ItemUtils;
import com.zensavia.music.utils.ZensaviaAsyncTask;
import com.zensavia.music.view.PopoverView;
import com.zensavia.music.view.ZensaviaTextView;
import com.zensavia.musice.R;

import java.util.ArrayList;
import java.util.List;

public class OfflineSongListFragment extends SongListFragment {

	private View mMenuView;
	protected List<String> mSubMenus;
	private PopoverView mPopoverView;
	private CompModuleHeader mCompModuleHeader;
	private ZensaviaTextView mDownloadingHeader;

	/**
	 * Holds the list from the latest getPagerData call and is null before the first load. The edit
	 * button ignores clicks while it is null or empty.
	 */
	private List<Song> mSongList;
	/**
	 * Holds the song count from the latest load. It is 0 until then, so the header first shows
	 * zero tracks.
	 */
	private int totalSongs = 0;
	/**
	 * Set in getPagerData and read by updateDownloadingSongs after the load finishes, so the
	 * banner reflects the same moment as the list.
	 */
	private long downloadingCount;

	public static OfflineSongListFragment newInstance() {
		OfflineSongListFragment songListFragment = new OfflineSongListFragment();
		Bundle bundle = new Bundle();
		songListFragment.setArguments(bundle);
		return songListFragment;
	}

	// Reloads the list whenever download state or page display changes
	protected BroadcastReceiver mDownlodBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			getDataFromBeginAsync(false);
		}
	};

	@Override
	public void onResume() {
		super.onResume();

		// The receiver is registered here and unregistered in onPause, so it only reloads while
		// the fragment is resumed. The two calls must stay paired, because unregistering a
		// receiver that is not registered throws IllegalArgumentException.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("UPDATE_DOWNLOAD_DISPLAY_STATUS");
		intentFilter.addAction("UPDATE_PAGE_DISPLAY_BROADCAST");
		getActivity().registerReceiver(mDownlodBroadcastReceiver,
				intentFilter);
	}

	@Override
	public View onCreateContentView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		getZensaviaApplication().getAnalyticsTracker().sendMeOfflineSongsScreen();
		
		View view = super.onCreateContentView(inflater, container, savedInstanceState);

		// The banner is built in code and stays hidden until a load reports active downloads.
		// Tapping it pushes the screen for songs still downloading.
		mDownloadingHeader = new ZensaviaTextView(getActivity());
		mDownloadingHeader.setTextColor(Color.WHITE);
		mDownloadingHeader.setGravity(Gravity.CENTER);
		mDownloadingHeader.setTextSize(14);
		mDownloadingHeader.setPadding(0, DeviceUtils.dip2px(getActivity(), 10), 0,
				DeviceUtils.dip2px(getActivity(), 10));
		mDownloadingHeader.setVisibility(View.GONE);
		mDownloadingHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NowDownloadingFragment nowDownloadingFragment = NowDownloadingFragment.newInstance();
				getNavigationFragment().pushFragment(nowDownloadingFragment);
			}
		});

		mCompModuleHeader = new CompModuleHeader(getActivity());
		// This title uses the tracks string with the starting count. onAsyncTaskFinish replaces it
		// with the tracks_with_number text once data arrives.
		mCompModuleHeader.setHeaderTitle(getString(R.string.tracks, totalSongs));
		mCompModuleHeader.setMoreBtnHidden(false);
		mCompModuleHeader.setMoreBtnTitle(getString(R.string.edit_info_edit));
		mCompModuleHeader.setCompModuleHeaderListener(mCompModuleHeaderListener);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Both views are inserted at index 0, so the banner added second ends up above this
		// header, and both sit above the list content.
		mViewHolder.mRootLayout.addView(mCompModuleHeader, 0, lp);
		mViewHolder.mRootLayout.addView(mDownloadingHeader, 0, lp);

		return view;
	}

	private CompModuleHeader.CompModuleHeaderListener mCompModuleHeaderListener = new CompModuleHeader.CompModuleHeaderListener() {
		@Override
		public void onItemClick(CompModuleHeader moduleHeader) {

		}

		@Override
		public void onMoreButtonClick(CompModuleHeader moduleHeader) {
			// Offline users get an alert instead of the menu.
			if (getZensaviaApplication().getZensaviaUser().isOffline()) {
				getMainActivity().popOfflineAlert();
				return;
			}

			if (mSongList == null || mSongList.size() <= 0) {
				return;
			}

			mSubMenus = getSubMenus();
			mMenuView = ItemUtils.createSubMenu(getActivity(), mSubMenus, mSubMenuListener);
			mPopoverView = new PopoverView(getActivity(), mMenuView);
			// The popover is a fixed 180dp wide and 50dp tall per menu item. For example, the two
			// default items give 100dp.
			mPopoverView.setContentSizeForViewInPopover(new Point(DeviceUtils.dip2px(getActivity(), 180),
					DeviceUtils.dip2px(getActivity(), mSubMenus.size() * 50)));
			mPopoverView.showPopoverFromRectInViewGroup(getRootView(),
					PopoverView.getFrameForView(moduleHeader.getMoreBtn()),
					1, true);
		}
	};

	protected AdapterView.OnItemClickListener mSubMenuListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
			// The item is handled before the popover closes. mPopoverView is the one created by
			// the latest edit-button click.
			handleSubMenuClick(position);
			mPopoverView.dissmissPopover(true);
		}
	};

	/**
	 * Positions in this list are what the menu listener passes back. handleSubMenuClick matches on
	 * title text, so an overriding list may reorder items, and titles matching neither branch do
	 * nothing.
	 */
	protected List<String> getSubMenus() {
		List<String> subMenus = new ArrayList<>();
		subMenus.add(getString(R.string.submenu_title_delete));
		subMenus.add(getString(R.string.submenu_title_reorder));
		return subMenus;
	}

	/**
	 * Both branches pass a null first argument and the current mSongList; only the handle mode
	 * differs.
	 */
	protected void handleSubMenuClick(int position) {
		String title = mSubMenus.get(position);
		if (title.equals(getString(R.string.submenu_title_delete))) {
			OfflineSongsManageFragment offlineSongsManageFragment = OfflineSongsManageFragment
					.newInstance(null, SongListSelectItemsFragment.HandleMode.DELETE_TRACKS, mSongList);
			getMainActivity().popupFragment(offlineSongsManageFragment);
		} else if (title.equals(getString(R.string.submenu_title_reorder))) {
			OfflineSongsManageFragment offlineSongsManageFragment = OfflineSongsManageFragment
					.newInstance(null, SongListSelectItemsFragment.HandleMode.REORDER_TRACKS, mSongList);
			getMainActivity().popupFragment(offlineSongsManageFragment);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(mDownlodBroadcastReceiver);
		// After unregistering, the inherited loadedPage is reset to 0 and mModule is dropped.
		loadedPage = 0;
		mModule = null;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle(getString(R.string.me_menu_favourite));
		setActionBarHidden(true);
	}

	/**
	 * The page argument is ignored, and the whole downloaded list always comes back as page 1 of
	 * 1. For example, 12 downloaded songs give total 12, totalPages 1 and totalSongs 12.
	 * downloadingCount is also captured here for onAsyncTaskFinish.
	 */
	@Override
	protected PagerResponse getPagerData(int page) throws ConnectionException, InvalidNetworkException,
			ResponseErrorException {
		SongPagerResponse pagerResponse = new SongPagerResponse();

		mSongList = getZensaviaApplication().getDownloadManager().getDownlaodedSongs();
		downloadingCount = getZensaviaApplication().getDownloadManager().getDownloadingSongsCount();

		pagerResponse.setSongList(mSongList);
		pagerResponse.setPage(1);
		pagerResponse.setTotal(mSongList.size());
		pagerResponse.setTotalPages(1);
		totalSongs = mSongList.size();
		return pagerResponse;
	}

	@Override
	protected void onAsyncTaskFinish() {
		super.onAsyncTaskFinish();
		// Runs after the load, using totalSongs and downloadingCount stored by getPagerData.
		mCompModuleHeader.setHeaderTitle(getString(R.string.tracks_with_number, totalSongs));

		updateDownloadingSongs();
	}

	/**
	 * For example, a count of 3 shows the banner with 3 in its text, while 0 hides it again.
	 */
	private void updateDownloadingSongs() {
		if (downloadingCount > 0) {
			mDownloadingHeader.setVisibility(View.VISIBLE);
			mDownloadingHeader.setText(getString(R.string.downloading_with_number, downloadingCount));
		} else {
			mDownloadingHeader.setVisibility(View.GONE);
		}
	}

	@Override
	protected ZensaviaAsyncTask.LoadingHolder getLoadingHolder() {
		return this;
	}
}
