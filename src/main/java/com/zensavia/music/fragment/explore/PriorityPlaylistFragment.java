/*
 * Lists the playlists of one playlist group as a tab page. The group and a show-now flag come from
 * the arguments read in onGetBundle. Loading starts at the end of the entry animation only when
 * the flag is set; otherwise it starts only when showData is called. Either way it runs at most
 * once per instance.
 */
package com.zensavia.music.fragment.explore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.playList.PlaylistLitsFragment;
import com.zensavia.music.pojo.CommonType;
import com.zensavia.music.pojo.api.PlaylistPagerResponse;

public class PriorityPlaylistFragment extends PlaylistLitsFragment {
	private static final String KEY_COMMON_TYPE = "KEY_COMMON_TYPE";
	private static final String KEY_SHOW_DATA = "KEY_SHOW_DATA";

	private CommonType mCommonType;
	private boolean mIsDataShowed = false;
	private boolean mShowDataAtOnce;
	
	public static PriorityPlaylistFragment newInstance(CommonType commonType) {
		return newInstance(commonType, false);
	}
	
	public static PriorityPlaylistFragment newInstance(CommonType commonType, boolean showDataAtOnce) {
	    PriorityPlaylistFragment fragment = new PriorityPlaylistFragment();
	    Bundle bundle = new Bundle();
	    bundle.putSerializable(KEY_COMMON_TYPE, commonType);
	    bundle.putBoolean(KEY_SHOW_DATA, showDataAtOnce);
	    fragment.setArguments(bundle);
	    return fragment;
	}
    @Override
    protected void onGetBundle(Bundle savedInstanceState) {
    	super.onGetBundle(savedInstanceState);
    	if (getArguments() != null) {
    		// Must be set through newInstance, because getPlaylistPagerResponse dereferences it
    		// for every page.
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
	public void onAnimationEnd() {
		// Without the flag, the fragment shows nothing until showData is called.
		if(mShowDataAtOnce) {
			showData();
		}
	}

	public void showData() {
		// mIsDataShowed turns repeat calls into no-ops, so the base load runs once.
		if(!mIsDataShowed) {
			super.onAnimationEnd();
			mIsDataShowed = true;
		}
	}

	@Override
	protected PlaylistPagerResponse getPlaylistPagerResponse(int page) throws ConnectionException, InvalidNetworkException, ResponseErrorException { 
		// Requests the given page of playlists for the group id.
		return getZensaviaApplication().getMainApiManager().getPlaylistApiManager().getGroupPlaylist(mCommonType.getId(), page);
	}
}
