/*
 * Lists the videos of one video group as a tab page inside NewReleaseVideoTabFragment. The group
 * and a show-now flag come from the arguments. Loading starts at the end of the entry animation
 * only if the flag is set; otherwise it waits until the tab host calls showData when the page is
 * selected. showData runs the base class's loading path at most once per instance.
 */
package com.zensavia.music.fragment.explore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.video.VideoListFragment;
import com.zensavia.music.pojo.CommonType;
import com.zensavia.music.pojo.api.PagerResponse;
import com.zensavia.music.utils.ZensaviaAsyncTask;

public class NewReleaseVideoListFragment extends VideoListFragment {

	private static final String KEY_COMMON_TYPE = "KEY_COMMON_TYPE";
	private static final String KEY_SHOW_DATA = "KEY_SHOW_DATA";

	private CommonType mCommonType;
	private boolean mIsDataShowed = false;
	private boolean mShowDataAtOnce;
	
	
	public static NewReleaseVideoListFragment newInstance(CommonType commonType) {
		return newInstance(commonType, false);
	}

	public static NewReleaseVideoListFragment newInstance(CommonType commonType, boolean showDataAtOnce) {
		NewReleaseVideoListFragment newReleaseVideoListFragment = new NewReleaseVideoListFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(KEY_COMMON_TYPE, commonType);
		bundle.putBoolean(KEY_SHOW_DATA, showDataAtOnce);
		newReleaseVideoListFragment.setArguments(bundle);
		return newReleaseVideoListFragment;
	}	
	
    @Override
    protected void onGetBundle(Bundle savedInstanceState) {
    	super.onGetBundle(savedInstanceState);
    	if (getArguments() != null) {
    		// Must be set through newInstance, because getPagerData dereferences it.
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
		// Pages created off-screen skip loading here, and their data arrives later through
		// showData.
		if(mShowDataAtOnce) {
			showData();
		}
	}

	
	public void showData() {
		// Guards against a second load. For example, swiping from page 1 to page 2 and back to
		// page 1 does not start the base load again.
		if(!mIsDataShowed) {
			// Invokes the base class's onAnimationEnd rather than this override, which would check
			// the flag again.
			super.onAnimationEnd();
			mIsDataShowed = true;
		}
	}
	
	
	@Override
	protected PagerResponse getPagerData(int page) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
		// Fetches the given page of videos for the group id.
		return getZensaviaApplication().getMainApiManager().getVideoApiManager().getVideoListByVideoGroupId(mCommonType.getId(), page);
	}	
	
	
	@Override
	protected ZensaviaAsyncTask.LoadingHolder getLoadingHolder() {
		return mShowDataAtOnce ? this : super.getLoadingHolder();
	}	
}
