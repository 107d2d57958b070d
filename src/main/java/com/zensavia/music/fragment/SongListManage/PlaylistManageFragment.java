/*
 * Edits a server-side playlist in a popup selection list. Reordering changes only the local list
 * until the Done button is pressed; that button appears only in reorder mode and sends the full
 * song id order to the playlist API. Deletion sends the ids of the selected songs. Both requests
 * run as async tasks registered under this fragment's key, and on success they close the popup and
 * refresh the page.
 */
package com.zensavia.music.fragment.SongListManage;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.ActionBarFragment;
import com.zensavia.music.fragment.playList.SongListSelectItemsFragment;
import com.zensavia.music.pojo.Song;
import com.zensavia.music.utils.DeviceUtils;
import com.zensavia.music.utils.ZensaviaAsyncTask;
import com.zensavia.music.utils.ZensaviaAsyncTaskManager;
import com.zensavia.music.view.ZensaviaButton;
import com.zensavia.musice.R;

import java.util.ArrayList;
import java.util.List;

public class PlaylistManageFragment extends
		SongListSelectItemsFragment {
	public PlaylistManageFragment() {
		super();
	}

	public static PlaylistManageFragment newInstance(String playlistId,
			HandleMode mode, List<Song> songList) {
		PlaylistManageFragment fragment = new PlaylistManageFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("KEY_MODE", mode.getValue());
		bundle.putString("KEY_PLAYLIST_ID", playlistId);
		bundle.putString("ACTION_BAR_KEY_MODE", ActionBarFragment.Mode.Popup.getValue());
		bundle.putInt("KEY_SONGLIST_COUNT", songList.size());
		for (int i = 0; i < songList.size(); i++) {
			Song song = songList.get(i);
			bundle.putSerializable("KEY_SONG" + i, song);
		}
		fragment.setArguments(bundle);
		// The playlist flag is set on the instance itself, not stored in the arguments bundle.
		fragment.isPlayList = true;
		return fragment;
	}

	@Override
	protected View onCreateRightButton() {
		View view = null;
		// Only reorder mode replaces the base right button with a Done text button; every other
		// mode keeps whatever the base creates.
		if (multipleSongsHandleMode == HandleMode.REORDER_TRACKS.getValue()) {
			ZensaviaButton rightButton = new ZensaviaButton(getActivity());
			rightButton.setText(getString(R.string.done));
			rightButton.setTextColor(Color.WHITE);
			rightButton.setBackground(null);
			rightButton.setTextSize(14);
			rightButton.setPadding(0, 0,
					DeviceUtils.dip2px(getActivity(), 10), 0);
			rightButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					updateSongListOrder();
				}
			});
			view = rightButton;
		} else {
			view = super.onCreateRightButton();
		}
		return view;
	}

	private void updateSongListOrder() {
		// The ids are collected before the task starts, so the request sends the order as it stood
		// when Done was pressed; for example, songs A, B, C moved to C, A, B send [C, A, B].
		final List<String> songIdList = new ArrayList<String>();
		for (Song song : mSongList) {
			songIdList.add(song.getSongId());
		}
		ZensaviaAsyncTask<Void, Void, Void> task = new ZensaviaAsyncTask<Void, Void, Void>(
				getActivity()) {

			@Override
			protected Void doInBackground(Void aVoid)
					throws ConnectionException, InvalidNetworkException,
					ResponseErrorException {
				// The whole ordered id list is sent with the playlist id, not just the positions
				// that moved.
				getZensaviaApplication().getMainApiManager()
						.getPlaylistApiManager()
						.updatePlaylistOrder(mPlaylistId, songIdList);
				return null;
			}

			@Override
			protected void doOnSuccess(Void result) {
				// This is the success handler: it closes the popup first and then refreshes the
				// page.
				getMainActivity().dismisPopupFragment();
				updatePageDisplay();
			}
		};
		ZensaviaAsyncTaskManager.executeAsyncTask(
				PlaylistManageFragment.this.fragmentKey, task);
	}

	@Override
	protected void deleteSongsFromPlaylist() {
		ZensaviaAsyncTask<Void, Void, Void> task = new ZensaviaAsyncTask<Void, Void, Void>(
				getActivity()) {

			@Override
			protected Void doInBackground(Void aVoid)
					throws ConnectionException, InvalidNetworkException,
					ResponseErrorException {
				// Unlike the reorder path, these ids are gathered inside the background task, from
				// the selection as it is when the task runs.
				List<String> songList = new ArrayList<String>();
				for (Song song : mSelectSongList) {
					songList.add(song.getSongId());
				}
				getZensaviaApplication().getMainApiManager()
						.getPlaylistApiManager()
						.deleteSongsFromPlaylist(mPlaylistId, songList);
				return null;
			}

			@Override
			protected void doOnSuccess(Void result) {
				getMainActivity().dismisPopupFragment();
				updatePageDisplay();
			}
		};
		ZensaviaAsyncTaskManager.executeAsyncTask(
				PlaylistManageFragment.this.fragmentKey, task);
	}
}
