/*
 * Hosts one ChartFragment per chart type in a ViewPager, with a CompMultiViewPagerHeader inserted
 * above it as the tab strip. When the entry animation ends, an already filled type list is used as
 * is; otherwise the list is fetched in a background task. The header then gets the type names, and
 * the pager adapter and page listener are attached. A header tap moves the pager, and a pager
 * selection moves the header and calls showData on that page's ChartFragment. The more button
 * shows the current chart's sub-menu in a PopoverView and forwards a tap to that chart's
 * handleSubMenuClick.
 */
package com.zensavia.music.fragment.chart;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.zensavia.music.utils.DeviceUtils;
import com.zensavia.music.utils.ItemUtils;
import com.zensavia.music.utils.ZensaviaAsyncTask;
import com.zensavia.music.utils.ZensaviaAsyncTaskManager;
import com.zensavia.music.view.PopoverView;
import com.zensavia.musice.R;

import java.util.ArrayList;
import java.util.List;

public class ChartTabFragment extends ActionBarFragment {

	protected ViewHolder mViewHolder;

	protected ChartFragmentPagerAdapter mChartFragmentPagerAdapter;

	protected PopoverView mPopoverView;

	private CompMultiViewPagerHeader mCompMultiViewPagerHeader;

	protected List<CommonType> mCommonTypeList = new ArrayList<CommonType>();

	/**
	 * A header tap smooth-scrolls the pager; the pager's own listener then syncs the header and
	 * loads the page's data.
	 */
	private CompMultiViewPagerHeader.CompMultiViewPagerHeaderLinstener mCompMultiViewPagerHeaderLinstener = new CompMultiViewPagerHeader.CompMultiViewPagerHeaderLinstener() {

		@Override
		public void onPageSelected(int position) {
			mViewHolder.mViewPager.setCurrentItem(position, true);
		}
	};

	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		// Only the selected page calls showData. Neighbours created offscreen wait here because
		// getItem gave them showDataAtOnce false.
		@Override
		public void onPageSelected(int position) {
			mCompMultiViewPagerHeader.setCurrentItem(position, true);
			if (mChartFragmentPagerAdapter != null) {
				// The null check skips positions for which getFragment returns nothing.
				ChartFragment chartFragment = (ChartFragment) mChartFragmentPagerAdapter.getFragment(position);
				if (chartFragment != null) {
					chartFragment.showData();
				}
			}
		}
	};

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mViewHolder = new ViewHolder();

		View view = inflater.inflate(R.layout.page_chart, null);
		ViewUtils.inject(mViewHolder, view);
		setTitle(R.string.general_chart);

		// Up to 8 pages on each side of the current one are kept alive, so charts already shown
		// keep their loaded state while swiping.
		mViewHolder.mViewPager.setOffscreenPageLimit(8);

		mCompMultiViewPagerHeader = new CompMultiViewPagerHeader(getActivity());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// Index 0 puts the header before the existing children of the root layout.
		mViewHolder.mRootLayout.addView(mCompMultiViewPagerHeader, 0, lp);

		return view;
	}

	@Override
	public void onAnimationEnd() {
		// Both branches run the same setup. This one reuses a list already fetched by this
		// fragment instance, such as after its view is recreated, and saves a second request.
		if (mCommonTypeList != null && mCommonTypeList.size() > 0) {
			List<String> mAlbumTypeDisplayList = new ArrayList<String>();
			for (CommonType albumType : mCommonTypeList) {
				mAlbumTypeDisplayList.add(albumType.getName());
			}
			mCompMultiViewPagerHeader.setValues(mAlbumTypeDisplayList);
			mCompMultiViewPagerHeader.setCompMultiViewPagerHeaderLinstener(mCompMultiViewPagerHeaderLinstener);
			super.onAnimationEnd();
			// The adapter is created only after mCommonTypeList is filled, since getCount and
			// getItem read it directly.
			mChartFragmentPagerAdapter = new ChartFragmentPagerAdapter(getChildFragmentManager());
			mViewHolder.mViewPager.setAdapter(mChartFragmentPagerAdapter);
			mViewHolder.mViewPager.addOnPageChangeListener(mOnPageChangeListener);
		} else {
			ZensaviaAsyncTask<Void, Void, Void> zensaviaAsynctask = new ZensaviaAsyncTask<Void, Void, Void>(getActivity()) {

				@Override
				protected Void doInBackground(Void value) throws ConnectionException, InvalidNetworkException,
						ResponseErrorException {
					// The fetched list replaces mCommonTypeList; the header and adapter setup
					// waits for doOnSuccess.
					mCommonTypeList = getZensaviaApplication().getMainApiManager().getChatApiManager()
							.getChartTypeList();
					return null;
				}

				@Override
				protected void doOnSuccess(Void result) {
					List<String> mAlbumTypeDisplayList = new ArrayList<String>();
					for (CommonType albumType : mCommonTypeList) {
						mAlbumTypeDisplayList.add(albumType.getName());
					}
					mCompMultiViewPagerHeader.setValues(mAlbumTypeDisplayList);
					mCompMultiViewPagerHeader.setCompMultiViewPagerHeaderLinstener(mCompMultiViewPagerHeaderLinstener);
					ChartTabFragment.super.onAnimationEnd();
					mChartFragmentPagerAdapter = new ChartFragmentPagerAdapter(getChildFragmentManager());
					mViewHolder.mViewPager.setAdapter(mChartFragmentPagerAdapter);
					mViewHolder.mViewPager.addOnPageChangeListener(mOnPageChangeListener);
				}
			};
			ZensaviaAsyncTaskManager.executeAsyncTask(fragmentKey, zensaviaAsynctask);
		}
	}

	@Override
	protected View onCreateRightButton() {
		ImageView rightButton = new ImageView(getActivity());
		rightButton.setImageResource(R.mipmap.icon_more);
		rightButton.setPadding(0, 0, DeviceUtils.dip2px(getActivity(), 10), 0);
		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// the chart types may still be loading
				if (mChartFragmentPagerAdapter == null) {
					return;
				}
				// The menu comes from whichever chart page is current. It is null until that
				// chart's detail loads, and then no popover appears.
				int index = mViewHolder.mViewPager.getCurrentItem();
				ChartFragment chartFragment = (ChartFragment) mChartFragmentPagerAdapter.getFragment(index);

				if (chartFragment != null) {
					List<String> menus = chartFragment.getSubMenu();
					if (menus != null) {
						View rootView = ItemUtils.createSubMenu(getActivity(), menus, mSubMenuListener);
						PopoverView popoverView = new PopoverView(getActivity(), rootView);
						// The popover is 180 dp wide and 50 dp tall per entry, converted to
						// pixels; e.g. search and share give 180 by 100 dp.
						popoverView.setContentSizeForViewInPopover(new Point(DeviceUtils
								.dip2px(getActivity(), 180), DeviceUtils.dip2px(
								getActivity(), menus.size() * 50)));
						popoverView.showPopoverFromRectInViewGroup(getRootView(), PopoverView.getFrameForView(v),
								1, true);
						// The popover is kept so mSubMenuListener can dismiss it when an entry is
						// tapped.
						mPopoverView = popoverView;
					}
				}
			}
		});
		return rightButton;
	}

	private AdapterView.OnItemClickListener mSubMenuListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// The position indexes the same list that chart saved in mSubMenus, because the
			// popover rows were built from the list getSubMenu returned.
			mPopoverView.dissmissPopover(true);
			int index = mViewHolder.mViewPager.getCurrentItem();
			ChartFragment chartFragment = (ChartFragment) mChartFragmentPagerAdapter.getFragment(index);
			if (chartFragment != null) {
				// Be careful!!!chartFragment maybe is null
				chartFragment.handleSubMenuClick(position);
			}
		}
	};

	private class ChartFragmentPagerAdapter extends ZensaviaFragmentPagerAdapter {

		public ChartFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// getItem compares the position with the pager's current item, so only the page on
			// screen when its fragment is created loads immediately; e.g. at start page 0 shows at
			// once while its offscreen neighbours wait for selection.
			CommonType channel = mCommonTypeList.get(position);
			boolean showDataAtOnce = false;
			if (position == mViewHolder.mViewPager.getCurrentItem()) {
				showDataAtOnce = true;
			}
			return ChartFragment.newInstance(channel, showDataAtOnce);
		}

		@Override
		public int getCount() {
			return mCommonTypeList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}
	}

	protected class ViewHolder {

		@ViewInject(R.id.PageChartTab_mRootLayout)
		public ViewGroup mRootLayout;

		@ViewInject(R.id.PageChartTab_mViewPager)
		public ViewPager mViewPager;
	}
}
