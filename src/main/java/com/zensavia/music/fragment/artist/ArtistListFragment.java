/*
 * Base class for artist list screens that takes its title from the KEY_TITLE argument and reports
 * the artists-list module type.
 */
package com.zensavia.music.fragment.artist;

import com.zensavia.music.Constants;
import com.zensavia.music.fragment.module.ModuleListFragment;

public abstract class ArtistListFragment extends ModuleListFragment {
	
	@Override
	protected String getTitle() {
		String title=null;
		// With no arguments set, the title is null.
		if (getArguments()!=null) {
			title=getArguments().getString("KEY_TITLE");
		}
		return title;
	}

	@Override
	protected Constants.ModuleTypes getModuleType() {
		return Constants.ModuleTypes.ArtistsList; 
	}

}
