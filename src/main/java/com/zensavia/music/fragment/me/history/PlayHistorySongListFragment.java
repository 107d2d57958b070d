/*
 * Lists recently played songs, read from the local song database rather than the network. A header
 * at the top of the root layout shows the track count and a clear-all button. That button asks for
 * confirmation, clears the history in a background task and then reloads. The update receiver is
 * registered in onResume and unregistered in onPause. Paging state is reset both in onPause and
 * before each load in onAnimationEnd, so every visit rebuilds the list from nothing.
 */
package com.zensavia.music.fragment.me.history;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zensavia.music.component.CompModuleHeader;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.song.SongListFragment;
import com.zensavia.music.pojo.LoginPojo.ZensaviaUser;
import com.zensavia.music.pojo.Song;
import com.zensavia.music.pojo.api.PagerResponse;
import com.zensavia.music.pojo.api.SongPagerResponse;
import com.zensavia.music.utils.ItemUtils;
import com.zensavia.music.utils.ZensaviaAsyncTask;
import com.zensavia.music.utils.ZensaviaAsyncTaskManager;
import com.zensavia.musice.R;

import java.util.ArrayList;
import java.util.List;

public class PlayHistorySongListFragment extends SongListFragment {

	private CompModuleHeader mCompModuleHeader;

	/**
	 * Set in getPagerData and shown in the header after each load.
	 */
	private int totalSongs = 0;

	public static PlayHistorySongListFragment newInstance() {
		PlayHistorySongListFragment songListFragment = new PlayHistorySongListFragment();
		Bundle bundle = new Bundle();
		songListFragment.setArguments(bundle);
		return songListFragment;
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // send screen tracking.
        getZensaviaApplication().getAnalyticsTracker().sendMeHistoryScreen();
		View view = super.onCreateContentView(inflater, container, savedInstanceState);

		mCompModuleHeader = new CompModuleHeader(getActivity());
		// No data is loaded yet, so the first header uses the plain tracks string with 0;
		// onAsyncTaskFinish replaces it with the numbered string.
		mCompModuleHeader.setHeaderTitle(getString(R.string.tracks , totalSongs));
		mCompModuleHeader.setMoreBtnHidden(false);
		mCompModuleHeader.setMoreBtnTitle(getString(R.string.clear_all));
		mCompModuleHeader.setMoreBtnArrowHidden(true);
		mCompModuleHeader.setCompModuleHeaderListener(mCompModuleHeaderListener);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Index 0 places the header above every other child of the root layout.
		mViewHolder.mRootLayout.addView(mCompModuleHeader, 0, lp);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle(getString(R.string.me_menu_favourite));
		setActionBarHidden(true);
	}

	@Override
	public void onAnimationEnd() {
		ZensaviaUser zensaviaUser = getZensaviaApplication().getZensaviaUser();
		// When offline, the header is hidden, the offline layout is shown and no load starts.
		if(zensaviaUser.isOffline()) {
			mCompModuleHeader.setVisibility(View.GONE);
			mViewHolder.mOfflineLy.setVisibility(View.VISIBLE);
		} else {
			// Paging goes back to first-load values (no page loaded, one total page, no module,
			// empty list) before the superclass continues.
			loadedPage = 0;
			totalPage = 1;
			mModule = null;
			mModuleList = new ArrayList<>();
			super.onAnimationEnd();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("BROADCAST_PLAY_HISTORY_UPDATE");
		// The receiver is live only between onResume and onPause, so updates that arrive while
		// paused are missed; the reset in onPause covers this.
		getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(mBroadcastReceiver);
		// Clearing the module and list here means the next onAnimationEnd starts from an empty
		// list instead of adding to old rows.
		loadedPage = 0;
		totalPage = 1;
		mModule = null;
		mModuleList = new ArrayList<>();
	}

	@Override
	protected PagerResponse getPagerData(int page) throws ConnectionException, InvalidNetworkException,
			ResponseErrorException {
		// The whole history is wrapped as a single page; 12 stored songs, for example, give page 1
		// of 1 with a total of 12.
		SongPagerResponse pagerResponse = new SongPagerResponse();
		List<Song> songList = getZensaviaApplication().getMainDbManager().getSongDbManager().getPlayedSongHistory();
		pagerResponse.setSongList(songList);
		pagerResponse.setPage(1);
		pagerResponse.setTotal(songList.size());
		pagerResponse.setTotalPages(1);
		totalSongs = songList.size();
		return pagerResponse;
	}

	protected void onAsyncTaskFinish() {
		super.onAsyncTaskFinish();
		// This replaces the header's initial count of 0 with the size counted in getPagerData.
		mCompModuleHeader.setHeaderTitle(getString(R.string.tracks_with_number , totalSongs));
	}

	/**
	 * Clicking the header itself does nothing; only the clear-all button acts, and only through
	 * the confirmation dialog.
	 */
	private CompModuleHeader.CompModuleHeaderListener mCompModuleHeaderListener = new CompModuleHeader.CompModuleHeaderListener() {
		@Override
		public void onItemClick(CompModuleHeader compModuleHeader) {

		}

		@Override
		public void onMoreButtonClick(CompModuleHeader compModuleHeader) {
			ItemUtils.createDialog(getActivity(), getString(R.string.me_edit_history_err_msg_confirm),
					getString(R.string.confirm), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Only the confirm button clears the history; the cancel listener is
							// empty.
							clearPlayHistory();
						}
					}, getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {

						}
					}).show();

		}
	};

	protected BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			getDataFromBeginAsync(false);
		}
	};

	private void clearPlayHistory() {
		ZensaviaAsyncTask<Void, Void, Void> zensaviaAsyncTask = new ZensaviaAsyncTask<Void, Void, Void>(getActivity()) {
			@Override
			protected Void doInBackground(Void params) throws ConnectionException, InvalidNetworkException,
					ResponseErrorException {
				// The database is cleared off the UI thread through ZensaviaAsyncTask.
				getZensaviaApplication().getMainDbManager().getSongDbManager().clearPlayedSongHistory();
				return null;
			}

			@Override
			protected void doOnSuccess(Void result) {
				getDataFromBeginAsync();
			}
		};
		// The task is keyed by this fragment's hashCode.
		ZensaviaAsyncTaskManager.executeAsyncTask(hashCode(), zensaviaAsyncTask);
	}
}
