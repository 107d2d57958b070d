/*
 * Search page over an album's own tracks, given the songs up front and tagged with the
 * TrackInAlbum module type.
 */
package com.zensavia.music.fragment.album;

import android.os.Bundle;

import com.zensavia.music.Constants;
import com.zensavia.music.fragment.playList.PlaylistSearchFragment;
import com.zensavia.music.pojo.Song;

import java.util.List;

public class AlbumSearchFragment extends PlaylistSearchFragment {
	
	public static AlbumSearchFragment newInstance(List<Song> songList) {
		AlbumSearchFragment searchFragment = new AlbumSearchFragment();
		Bundle bundle  = new Bundle();
		// The keys here are KEY_TOTAL_SONG and KEY_SONG_0, KEY_SONG_1 and so on, with an
		// underscore, unlike the KEY_SONG0 form used by the manage fragments.
		bundle.putInt("KEY_TOTAL_SONG", songList.size());
		for (int i = 0; i < songList.size(); i++) {
			Song song = songList.get(i);
			bundle.putSerializable("KEY_SONG_" + i, song);
		}
		searchFragment.setArguments(bundle);
		return searchFragment;
	}
	
	@Override
	protected Constants.ModuleTypes getModuleTypes() {
		return Constants.ModuleTypes.TrackInAlbum;
	}
}
