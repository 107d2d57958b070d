/*
 * Abstract base for album module lists; it fixes the module type to Album and takes the title from
 * the KEY_TITLE argument, returning null when the arguments or that key are absent.
 */
package com.zensavia.music.fragment.album;

import com.zensavia.music.Constants;
import com.zensavia.music.fragment.module.ModuleListFragment;

public abstract class AlbumListFragment extends ModuleListFragment {

	@Override
	protected Constants.ModuleTypes getModuleType() {
		return Constants.ModuleTypes.Album;
	}

	@Override
	protected String getTitle() {
		String title = null;
		if (getArguments() != null) {
			title = getArguments().getString("KEY_TITLE");
		}
		return title;
	}

}
