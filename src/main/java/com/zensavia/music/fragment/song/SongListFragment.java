/*
 * Track variant of the module list: the title comes from the "KEY_TITLE" argument, or null when no
 * arguments are set, and the base list is given the Track module type.
 */
package com.zensavia.music.fragment.song;

import com.zensavia.music.Constants;
import com.zensavia.music.fragment.module.ModuleListFragment;

public abstract class SongListFragment extends ModuleListFragment{

	@Override
	protected String getTitle() {
		String title = null;
		if (getArguments() != null) {
			title = getArguments().getString("KEY_TITLE");
		}
		return title;
	}

	@Override
	protected Constants.ModuleTypes getModuleType() {
		return Constants.ModuleTypes.Track;
	}
}
