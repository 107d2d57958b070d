/*
 * Shows one page of newly released songs limited to a single song type, as a tab page inside the
 * new-release song pager. The type and a show-now flag travel through the fragment arguments and
 * are read back in onGetBundle. They then decide which API query getPagerData runs and which
 * loading holder the base list uses.
 */
package com.zensavia.music.fragment.explore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.song.SongListWithOprationBarFragment;
import com.zensavia.music.pojo.CommonType;
import com.zensavia.music.pojo.api.PagerResponse;
import com.zensavia.music.utils.ZensaviaAsyncTask;

public class NewReleaseSongListFragment extends SongListWithOprationBarFragment {
	private static final String KEY_COMMON_TYPE = "KEY_COMMON_TYPE";
	private static final String KEY_SHOW_DATA = "KEY_SHOW_DATA";

	private CommonType mCommonType;
	private boolean mIsDataShowed = false;
	private boolean mShowDataAtOnce;
	
	
	public static NewReleaseSongListFragment newInstance(CommonType commonType) {
		return newInstance(commonType, false);
	}

	/**
	 * Besides the type and the flag, this stores an empty string under the literal key
	 * "KEY_TITLE", while the other two keys use this class's constants.
	 */
	public static NewReleaseSongListFragment newInstance(CommonType commonType, boolean showDataAtOnce) {
		NewReleaseSongListFragment songListFragment = new NewReleaseSongListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("KEY_TITLE", "");
		bundle.putSerializable(KEY_COMMON_TYPE, commonType);
		bundle.putBoolean(KEY_SHOW_DATA, showDataAtOnce);
		songListFragment.setArguments(bundle);
		return songListFragment;
	}	
	
    @Override
    protected void onGetBundle(Bundle savedInstanceState) {
    	super.onGetBundle(savedInstanceState);
    	if (getArguments() != null) {
    		// Stays null when the fragment is created without newInstance, and getPagerData
    		// dereferences it, so the type argument is required.
    		mCommonType = (CommonType) getArguments().getSerializable(KEY_COMMON_TYPE);
    		mShowDataAtOnce = getArguments().getBoolean(KEY_SHOW_DATA);
    	}
    }	
	
	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateContentView(inflater, container, savedInstanceState);
		setActionBarHidden(true);
		return view;
	}

	
	@Override
	protected PagerResponse getPagerData(int page) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
		// Requests the given page of new releases, filtered by the type id read from the
		// arguments.
		return getZensaviaApplication().getMainApiManager().getSongApiManager().getNewReleaseSongListOfSpecificType(mCommonType.getId(), page);
	}	
	
	
	@Override
	protected ZensaviaAsyncTask.LoadingHolder getLoadingHolder() {
		// For the page that is shown at once, the fragment itself acts as loading holder; every
		// other page uses the base class's holder.
		return mShowDataAtOnce ? this : super.getLoadingHolder();
	}	
    	
}
