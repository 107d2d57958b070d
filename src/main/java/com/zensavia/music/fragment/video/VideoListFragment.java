/*
 * Abstract base that gives video list fragments the Video module type and a title read from the
 * KEY_TITLE argument.
 */
package com.zensavia.music.fragment.video;

import com.zensavia.music.Constants;
import com.zensavia.music.fragment.module.ModuleListFragment;

public abstract class VideoListFragment extends ModuleListFragment {
	@Override
	protected String getTitle() {
		return getArguments().getString("KEY_TITLE");
	}
	
	@Override
	protected Constants.ModuleTypes getModuleType() {
		return Constants.ModuleTypes.Video;
	}
}
