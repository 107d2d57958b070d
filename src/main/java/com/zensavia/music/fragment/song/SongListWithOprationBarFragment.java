/*
 * Puts a shuffle, add-to-playlist and download bar above a track list and drives each button from
 * the loaded module's songs. The bar and the download manager are set up in onCreateContentView,
 * so the click listener and the broadcast receiver rely on that having run first. After each load
 * finishes, and on each download or page broadcast received while resumed, it works out whether
 * every song is downloaded and dims the download button to match.
 */
package com.zensavia.music.fragment.song;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zensavia.music.ZensaviaPlayerController;
import com.zensavia.music.component.CompOprationBar;
import com.zensavia.music.fragment.NavigationFragment;
import com.zensavia.music.fragment.SongListManage.PlaylistManageFragment;
import com.zensavia.music.fragment.playList.SongListSelectItemsFragment;
import com.zensavia.music.manager.download.DownloadManager;
import com.zensavia.music.pojo.LoginPojo.ZensaviaUser;
import com.zensavia.music.pojo.Song;
import com.zensavia.music.utils.ItemUtils;
import com.zensavia.music.utils.ZensaviaUtils;
import com.zensavia.musice.R;

import java.util.ArrayList;
import java.util.List;

public abstract class SongListWithOprationBarFragment extends SongListFragment {

	private CompOprationBar mCompOparetionBar;
	/**
	 * Cached result of the last all-downloaded check; while true, download clicks do nothing.
	 */
	private boolean isAllDownload;
	private DownloadManager mDownloadManager;
	private CompOprationBar.OnOparetionBtnClickListener mOnOparetionBtnClickListener = new CompOprationBar.OnOparetionBtnClickListener() {
		@Override
		public void OnShuffleBtnClick() {
			ZensaviaUser zensaviaUser = getZensaviaApplication().getZensaviaUser();
			List<Song> songList;
			// Besides the rule below, a song with no recorded status (null) is also left out, so
			// going offline with nothing downloaded gives an empty list.
			if (!zensaviaUser.isOffline()) {
				songList = mModule.getList();
			} else {
				// offline: only shuffle songs that are fully downloaded
				songList = new ArrayList<>();
				List<Song> songs = mModule.getList();

				for (Song song : songs) {
					Integer integer = mDownloadManager.getDownItemStatus(song.getSongId());
					if (null != integer && integer == DownloadManager.downloadStatus.DOWNLOAD_FINISH.getValue()) {
						songList.add(song);
					}

				}
			}
			// An empty list skips playback. The queue is replaced before shuffle is switched on,
			// and the song to play is read back from the controller's queue rather than from
			// songList.
			if (null != songList && songList.size() > 0) {
				ZensaviaPlayerController playerController = getZensaviaApplication().getPlayerController();
				playerController.setPlayQueueList(songList, false);
				playerController.setIsShuffle(true);
				playerController.playSongNow(playerController.getPlayQueueList().get(0));
			}

		}

		@Override
		public void OnAddToPlaylistBtnClick() {
			ZensaviaUser zensaviaUser = getZensaviaApplication().getZensaviaUser();
			// Offline users only get the alert; otherwise a track-selection playlist picker
			// holding every song is popped up inside its own NavigationFragment, and a missing or
			// empty module does nothing.
			if (zensaviaUser.isOffline()) {
				getMainActivity().popOfflineAlert();
			} else {
				if (mModule != null && mModule.getList().size() > 0) {
					PlaylistManageFragment playlistManageFragment = PlaylistManageFragment.newInstance(null, SongListSelectItemsFragment.HandleMode.SELECT_TRACKS, mModule.getList());
					NavigationFragment newFragment = new NavigationFragment();
					newFragment.setRootFragment(playlistManageFragment);
					getMainActivity().popupFragment(newFragment);
				}
			}
		}

		@Override
		public void OnDownloadBtnClick() {
			ZensaviaUser zensaviaUser = getZensaviaApplication().getZensaviaUser();
			if (zensaviaUser.isOffline()) {
				getMainActivity().popOfflineAlert();
			} else {
				// Checks go offline, expired, already all downloaded, then quota: e.g. 12 songs
				// are queued together only if canDownload(12) passes, else the activity's limit
				// warning shows.
				if (!getZensaviaApplication().getZensaviaUser().isExpired()) {
					if (!isAllDownload) {
						List<Song> songList = mModule.getList();
						if (mDownloadManager.canDownload(songList.size())) {
							mDownloadManager.downloadMutipleSongs(songList);
						} else {
							getMainActivity().showDownloadLimitWarnning();
						}
					}
				} else {
					getMainActivity().showUserExpiredWarnning();
				}
			}
		}
	};

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateContentView(inflater, container, savedInstanceState);
		mCompOparetionBar = new CompOprationBar(getActivity());
		// measure(0, 0) uses an UNSPECIFIED spec to size the bar before it is inserted at index 0
		// of the root layout, above the list, full width and content height.
		mCompOparetionBar.measure(0, 0);
		mCompOparetionBar.setOnOparetionBtnClickListener(mOnOparetionBtnClickListener);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mViewHolder.mRootLayout.addView(mCompOparetionBar, 0, lp2);
		// Assigned here, not at construction, so shuffle, download and the all-downloaded checks
		// need the content view created first.
		mDownloadManager = getZensaviaApplication().getDownloadManager();
		return view;
	}

	public void showDownloadLimitWarnning() {
		ItemUtils.createDialog(getActivity(), null, this.getString(R.string.exceed_storage_limit)).show();
	}

	@Override
	protected void onAsyncTaskFinish() {
		super.onAsyncTaskFinish();
		// A null module or song list leaves the flag and the button as they were.
		if (mModule != null) {
			List<Song> songList = mModule.getList();
			if (songList != null) {
				isAllDownload = ZensaviaUtils.isAllSongDownloaded(songList, mDownloadManager);
				mCompOparetionBar.dimmedDownloadBtn(isAllDownload);
			}
		}
	}

	protected BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// With no module the previous isAllDownload value is reused to set the button.
			if (mModule != null) {
				List<Song> songList = mModule.getList();
				isAllDownload = ZensaviaUtils.isAllSongDownloaded(songList, mDownloadManager);
			}
			if (isAllDownload) {
				mCompOparetionBar.dimmedDownloadBtn(true);
			} else {
				mCompOparetionBar.dimmedDownloadBtn(false);
			}

			// A page-update broadcast also clears the paging counters so the list reloads from its
			// first page.
			if (intent.getAction().equals("UPDATE_PAGE_DISPLAY_BROADCAST")) {
				loadedPage = 0;
				totalPage = 0;
				getDataFromBeginAsync();
			}

		}
	};

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("UPDATE_DOWNLOAD_DISPLAY_STATUS");
		intentFilter.addAction("UPDATE_PAGE_DISPLAY_BROADCAST");
		// Paired with unregistering in onPause; broadcasts sent while paused are not received.
		getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}

}
