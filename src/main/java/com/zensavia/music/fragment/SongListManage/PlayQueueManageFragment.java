/*
 * Edits the player's queue in a popup selection list, sending deletions and moves straight to the
 * player controller rather than to a stored playlist. The title is the now-playing string only in
 * delete mode, and after deleting, the fragment pops itself off the navigation stack.
 */
package com.zensavia.music.fragment.SongListManage;

import android.os.Bundle;

import com.zensavia.music.ZensaviaPlayerController;
import com.zensavia.music.fragment.ActionBarFragment;
import com.zensavia.music.fragment.playList.SongListSelectItemsFragment;
import com.zensavia.music.pojo.Song;
import com.zensavia.musice.R;

import java.util.List;

public class PlayQueueManageFragment extends
		SongListSelectItemsFragment {

	public static PlayQueueManageFragment newInstance(String playlistId,
			HandleMode mode, List<Song> songList) {
		PlayQueueManageFragment fragment = new PlayQueueManageFragment();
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
		return fragment;
	}

	@Override
	protected void init() {
		super.init();
		// This runs after the base init, so the title set here replaces any title the base set;
		// every mode other than delete gets an empty title.
		if (multipleSongsHandleMode == HandleMode.DELETE_TRACKS.getValue()) {
			mTitle = getString(R.string.player_now_playing);
		} else {
			mTitle = "";
		}
	}

	@Override
	protected void deleteSongsFromPlaylist() {
		getZensaviaApplication().getPlayerController();
		ZensaviaPlayerController playerManager = getZensaviaApplication()
				.getPlayerController();
		playerManager.deleteSongs(mSelectSongList);
		getNavigationFragment().popFragment();
	}

	@Override
	protected void reOrderSongs(final int fromPosition, final int toPosition) {
		getZensaviaApplication().getPlayerController();
		// No page refresh follows a move here, unlike the deletion path, which ends by popping the
		// fragment.
		getZensaviaApplication().getPlayerController().moveSongTo(fromPosition,
				toPosition);
	}

}
