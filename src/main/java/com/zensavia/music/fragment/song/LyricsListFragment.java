/*
 * Lyrics variant of the module list: takes its title from the "KEY_TITLE" argument (null without
 * arguments) and tells the base list to use the LYRICS module type.
 */
package com.zensavia.music.fragment.song;

import com.zensavia.music.Constants;
import com.zensavia.music.fragment.module.ModuleListFragment;

public abstract class LyricsListFragment extends ModuleListFragment {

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
        return Constants.ModuleTypes.LYRICS;
    }
}
