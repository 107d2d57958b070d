/*
 * Manages downloaded songs in a popup selection list: deleting removes the selected songs'
 * download items through the download manager, and reordering rewrites the stored sequence of
 * finished downloads, after which both refresh the page.
 */
package com.zensavia.music.fragment.SongListManage;

import android.os.Bundle;

import com.zensavia.music.fragment.ActionBarFragment;
import com.zensavia.music.fragment.playList.SongListSelectItemsFragment;
import com.zensavia.music.pojo.Song;

import java.util.List;

public class OfflineSongsManageFragment extends
		SongListSelectItemsFragment {

	public static OfflineSongsManageFragment newInstance(String playlistId,
			HandleMode mode, List<Song> songList) {
		OfflineSongsManageFragment fragment = new OfflineSongsManageFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("KEY_MODE", mode.getValue());
		bundle.putString("KEY_PLAYLIST_ID", playlistId);
		bundle.putString("ACTION_BAR_KEY_MODE", ActionBarFragment.Mode.Popup.getValue());
		bundle.putInt("KEY_SONGLIST_COUNT", songList.size());
		// Songs are stored one per key (KEY_SONG0, KEY_SONG1 and so on) next to their count, so
		// the list can be rebuilt in order; an empty list stores only a count of zero.
		for (int i = 0; i < songList.size(); i++) {
			Song song = songList.get(i);
			bundle.putSerializable("KEY_SONG" + i, song);
		}
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected void deleteSongsFromPlaylist() {
		getZensaviaApplication().getDownloadManager().deleteDownloadItems(
				mSelectSongList);
		getMainActivity().dismisPopupFragment();
		updatePageDisplay();
	}

	@Override
	protected void reOrderSongs(int fromPosition, int toPosition) {
		getZensaviaApplication().getMainDbManager().getDownloadDbManager()
				.reOrderDownloadFinshSequence(fromPosition, toPosition);
		updatePageDisplay();
	}

}
