/*
 * Hosts the new-release song screen: a tab header built in code over a ViewPager whose pages are
 * NewReleaseSongListFragment instances, one per song type. onCreateContentView inflates the layout
 * and inserts the header. Once the entry animation ends, a background task fetches the song type
 * list. On success, the header labels and a fresh pager adapter are both built from that same
 * list, so header index i and page i name the same type. Two listeners keep the header and pager
 * selection in step, and choosing a header tab also reports an analytics screen named after the
 * type.
 */
package com.zensavia.music.fragment.explore;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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

public class NewReleaseSongTabFragment extends ActionBarFragment {
	protected static final String KEY_TITLE = "KEY_TITLE";
	@ViewInject(R.id.PageReleaseSongTab_mRootLayout) protected LinearLayout mRootLayout;
	@ViewInject(R.id.PageReleaseSongTab_mViewPager) protected ViewPager mViewPager;
	/**
	 * Starts empty so getCount returns 0 before the type list arrives; the fetched list replaces
	 * it wholesale.
	 */
	protected List<CommonType> mCommonTypeList = new ArrayList<>();
	protected CompMultiViewPagerHeader mCompMultiViewPagerHeader;
	private String mTitle;
	protected NewReleaseSongFragmentPagerAdapter mNewReleaseSongFragmentPagerAdapter;
	
	public static NewReleaseSongTabFragment newInstance(String title) {
		NewReleaseSongTabFragment songListFragment = new NewReleaseSongTabFragment();
		Bundle bundle = new Bundle();
		bundle.putString(KEY_TITLE, title);
		songListFragment.setArguments(bundle);
		return songListFragment;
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
		// Binds the @ViewInject fields; mRootLayout and mViewPager stay null until this runs.
		ViewUtils.inject(this, view);
		setTitle(mTitle);
		mCompMultiViewPagerHeader = new CompMultiViewPagerHeader(getActivity());
		mCompMultiViewPagerHeader.setCompMultiViewPagerHeaderLinstener(mCompMultiViewPagerHeaderLinstener);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Index 0 puts the header above the pager inside the root layout.
		mRootLayout.addView(mCompMultiViewPagerHeader, 0, lp);
		return view;
	}
	
	private CompMultiViewPagerHeader.CompMultiViewPagerHeaderLinstener mCompMultiViewPagerHeaderLinstener = new CompMultiViewPagerHeader.CompMultiViewPagerHeaderLinstener() {
		@Override
		public void onPageSelected(int position) {
			// The header index is used directly as a list index, so the header values must come
			// from mCommonTypeList in the same order.
			CommonType commonType = mCommonTypeList.get(position);
			mViewPager.setCurrentItem(position, true); 
			getZensaviaApplication().getAnalyticsTracker().sendNewTracksListScreen(commonType.getName());
		}
	};	
	
	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// Mirrors a swipe back onto the header, so the highlighted tab follows the visible
			// page.
			mCompMultiViewPagerHeader.setCurrentItem(position, true);
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
		
		@Override
		public void onPageScrollStateChanged(int state) {}
	};
	
	@Override
	public void onAnimationEnd() {		
		ZensaviaAsyncTask<Void, Void, Void> task = new ZensaviaAsyncTask<Void, Void, Void>(getActivity()) {
			@Override
			protected Void doInBackground(Void params) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
				// Assigned on the worker thread; doOnSuccess reads it after the task completes.
				mCommonTypeList = getZensaviaApplication().getMainApiManager().getSongApiManager().getSongTypeList();
				return null;
			}
			
			@Override
			protected void doOnSuccess(Void result) {
				List<String> albumTypeDisplayList = new ArrayList<String>();
				for(CommonType albumType : mCommonTypeList) {
					albumTypeDisplayList.add(albumType.getName());
				}
				// Labels are taken from mCommonTypeList in order, which keeps header position and
				// pager position aligned.
				mCompMultiViewPagerHeader.setValues(albumTypeDisplayList);
				mNewReleaseSongFragmentPagerAdapter = new NewReleaseSongFragmentPagerAdapter(getChildFragmentManager());
				mViewPager.setAdapter(mNewReleaseSongFragmentPagerAdapter);
				mViewPager.addOnPageChangeListener(mOnPageChangeListener);
			}
		};
		ZensaviaAsyncTaskManager.executeAsyncTask(fragmentKey, task);
	}	
	
	private class NewReleaseSongFragmentPagerAdapter extends ZensaviaFragmentPagerAdapter {
		public NewReleaseSongFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			boolean showDataAtOnce = false; 
			// Only the page equal to the pager's current item at creation time gets
			// showDataAtOnce. For example, right after setAdapter the current item is 0, so page 0
			// gets true, and a neighbouring page built in the same pass gets false.
			if(position == mViewPager.getCurrentItem()) {
				showDataAtOnce = true;
			}
			CommonType commonType = mCommonTypeList.get(position);
			return NewReleaseSongListFragment.newInstance(commonType, showDataAtOnce);
		}

		@Override
		public int getCount() {
			return mCommonTypeList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) { }
	}	
	
}
