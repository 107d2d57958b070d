/*
 * Hosts the video tabs: a header built in code over a ViewPager of NewReleaseVideoListFragment
 * pages, one per video group. Each onResume fetches the group list in the background. On success
 * it rebuilds the header labels, adapter and listener from that list and returns to the page kept
 * in the static currentPage. onPause removes the page fragments, so the next resume builds them
 * anew. Pages load lazily: the page that is current when created loads itself, and the others load
 * when the pager selects them and this class calls showData.
 */
package com.zensavia.music.fragment.explore;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zensavia.music.adapter.ZensaviaFragmentPagerAdapter;
import com.zensavia.music.component.CompMultiViewPagerHeader;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.ActionBarFragment;
import com.zensavia.music.pojo.CommonType;
import com.zensavia.music.utils.ZensaviaAsyncTask;
import com.zensavia.music.utils.ZensaviaAsyncTaskManager;
import com.zensavia.musice.R;

import java.util.ArrayList;
import java.util.List;

public class NewReleaseVideoTabFragment extends ActionBarFragment {
	/**
	 * Static, so the last selected page is shared by all instances and outlives any single
	 * fragment instance; onResume uses it to restore the selection.
	 */
	private static int currentPage = 0;
	
	protected static final String KEY_TITLE = "KEY_TITLE";
	@ViewInject(R.id.PageReleaseSongTab_mRootLayout) protected LinearLayout mRootLayout;
	@ViewInject(R.id.PageReleaseSongTab_mViewPager) protected ViewPager mViewPager;
	protected List<CommonType> mCommonTypeList = new ArrayList<>();
	protected CompMultiViewPagerHeader mCompMultiViewPagerHeader;
	private String mTitle;
	protected NewReleaseVideoFragmentPagerAdapter mNewReleaseVideoFragmentPagerAdapter;
	
	public static NewReleaseVideoTabFragment newInstance(String title) {
		NewReleaseVideoTabFragment videoTabFragment = new NewReleaseVideoTabFragment();
		Bundle bundle = new Bundle();
		bundle.putString(KEY_TITLE, title);
		videoTabFragment.setArguments(bundle);
		return videoTabFragment;
	}

    @Override
    protected void onGetBundle(Bundle savedInstanceState) {
    	super.onGetBundle(savedInstanceState);
    	if (getArguments() != null) {
    		mTitle = getArguments().getString(KEY_TITLE);
    	}
    }
	
	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.page_newrelease_song_tab, null);
		// Binds the @ViewInject fields; this uses the same layout and view IDs as the song tab
		// screen.
		ViewUtils.inject(this, view);
		setTitle(mTitle);
		mCompMultiViewPagerHeader = new CompMultiViewPagerHeader(getActivity());
		mCompMultiViewPagerHeader.setCompMultiViewPagerHeaderLinstener(mCompMultiViewPagerHeaderLinstener);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mRootLayout.addView(mCompMultiViewPagerHeader, 0, lp);
		return view;
	}
	
	private CompMultiViewPagerHeader.CompMultiViewPagerHeaderLinstener mCompMultiViewPagerHeaderLinstener = new CompMultiViewPagerHeader.CompMultiViewPagerHeaderLinstener() {
		@Override
		public void onPageSelected(int position) {
			CommonType commonType = mCommonTypeList.get(getCorrectPage(position));
			mViewPager.setCurrentItem(getCorrectPage(position), true); 
			// Choosing a header tab smooth-scrolls the pager to that page and reports a screen
			// named after the group.
			getZensaviaApplication().getAnalyticsTracker().sendNewTracksListScreen(commonType.getName());
		}
	};	
	
	protected int getCorrectPage(int position){
		if(position==currentPage)
			return currentPage;
		return position;		
	}
	
	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			mCompMultiViewPagerHeader.setCurrentItem(getCorrectPage(position), true);
			// The adapter may not have created this page's fragment yet, hence the null check.
			NewReleaseVideoListFragment newReleaseVideoListFragment = (NewReleaseVideoListFragment) mNewReleaseVideoFragmentPagerAdapter.getFragment(getCorrectPage(position));
			if (newReleaseVideoListFragment != null) {
				// Starts the selected page's load; showData ignores repeat calls, so reselecting a
				// page does not reload it.
				newReleaseVideoListFragment.showData();  
			}
			// Recorded after the header and page are updated. For example, leaving the screen
			// while on page 3 makes the next onResume call setCurrentItem(3).
			currentPage = position;
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		
		@Override
		public void onPageScrollStateChanged(int state) {}
	};
	
	@Override
	public void onAnimationEnd() {	}	
	
	@Override
	public void onResume() {
		super.onResume();
		ZensaviaAsyncTask<Void, Void, Void> task = new ZensaviaAsyncTask<Void, Void, Void>(getActivity()) {
			// Held inside the task, so mCommonTypeList is replaced only on success, in
			// doOnSuccess.
			private List<CommonType> groups;
			
			@Override
			protected Void doInBackground(Void params) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
				groups = getZensaviaApplication().getMainApiManager().getVideoApiManager().getVideoGroupList();
				return null;
			}
			
			@Override
			protected void doOnSuccess(Void result) {
				List<String> albumTypeDisplayList = new ArrayList<String>();
				for(CommonType albumType : groups) {
					albumTypeDisplayList.add(albumType.getName());
				}
				// Labels come from groups in order, so header index i matches adapter page i.
				mCompMultiViewPagerHeader.setValues(albumTypeDisplayList);
				mCommonTypeList = groups;
				mNewReleaseVideoFragmentPagerAdapter = new NewReleaseVideoFragmentPagerAdapter(getChildFragmentManager());
				mViewPager.setAdapter(mNewReleaseVideoFragmentPagerAdapter);
				// Removing before adding keeps a single listener registered, even though every
				// onResume runs this again.
				mViewPager.removeOnPageChangeListener(mOnPageChangeListener);
				mViewPager.addOnPageChangeListener(mOnPageChangeListener);
				mViewPager.setCurrentItem(currentPage);
			}
		};
		ZensaviaAsyncTaskManager.executeAsyncTask(fragmentKey, task);
	}	
	
	@Override
	public void onPause() {
		// Drop the cached page fragments so they are rebuilt on resume
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		for(int i = 0; i < mCommonTypeList.size(); i++) {
			// Looks up each page by index through the adapter; pages that were never created come
			// back null and are skipped.
			Fragment fragment = mNewReleaseVideoFragmentPagerAdapter.getFragment(i);
			if(fragment != null)
				ft.remove(fragment);
		}
		ft.commit();
	    super.onPause();
	}	
	
	private class NewReleaseVideoFragmentPagerAdapter extends ZensaviaFragmentPagerAdapter {
		public NewReleaseVideoFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			boolean showDataAtOnce = false; 
			// The page matching the pager's current item at creation loads at once; the others
			// wait for showData from the page listener.
			if(position == mViewPager.getCurrentItem()) {
				showDataAtOnce = true;
			}
			CommonType commonType = mCommonTypeList.get(position);
			return NewReleaseVideoListFragment.newInstance(commonType, showDataAtOnce);
		}

		@Override
		public int getCount() {
			return mCommonTypeList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) { }
		
		
	}	
	
}
