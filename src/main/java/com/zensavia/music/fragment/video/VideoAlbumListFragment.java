/*
 * Sets up a module list fragment with the VideoAlbum module type and a title. newInstance stores
 * the title under KEY_TITLE in the arguments bundle, and getTitle reads it back later.
 */
package com.zensavia.music.fragment.video;

import android.os.Bundle;

import com.zensavia.music.Constants;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.module.ModuleListFragment;
import com.zensavia.music.pojo.api.PagerResponse;
import com.zensavia.musice.R;

public class VideoAlbumListFragment extends ModuleListFragment {
	public static VideoAlbumListFragment newInstance(String title) {
		VideoAlbumListFragment fragment = new VideoAlbumListFragment();
		Bundle bundle = new Bundle();

		bundle.putString("KEY_TITLE", title);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	protected PagerResponse getPagerData(int page)
			throws ConnectionException, InvalidNetworkException,
			ResponseErrorException {
		return null;
	}

	@Override
	protected String getTitle() {
		String result = null;
		// Falls back to the album string resource only when no arguments bundle was set, as for a
		// fragment built without newInstance. A bundle without KEY_TITLE still yields null.
		if (getArguments() != null)
			result = getArguments().getString("KEY_TITLE");
		else
			result = getString(R.string.album);

		return result;
	}

	@Override
	protected Constants.ModuleTypes getModuleType() {
		return Constants.ModuleTypes.VideoAlbum;
	}

}
