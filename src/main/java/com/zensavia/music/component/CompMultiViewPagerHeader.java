/*
 * A horizontally paged tab strip built on MultiViewPager. setValues turns each label into a page
 * holding an optional selected and unselected icon, the label and two invisible spacers, widens
 * every page's content to the widest one and installs the adapter. The shared mChartViewList backs
 * the adapter and is also walked by the page-change listener, which recolors labels, swaps icon
 * visibility and reports the position to an optional CompMultiViewPagerHeaderLinstener. Tapping a
 * label scrolls the pager to that page, which drives the same listener. mSelectedIcons and
 * mUnSelectedIcons must match the lists passed to setValues, since the listener uses them for
 * index checks.
 */
package com.zensavia.music.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pixplicity.multiviewpager.MultiViewPager;
import com.zensavia.music.utils.DeviceUtils;
import com.zensavia.music.view.ZensaviaTextView;
import com.zensavia.musice.R;

import java.util.ArrayList;
import java.util.List;

public class CompMultiViewPagerHeader extends RelativeLayout {

	public CompMultiViewPagerHeader(Context context) {
		super(context);
		init();
	}
	
	public CompMultiViewPagerHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public CompMultiViewPagerHeader(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	private static int SELECTED_COLOR = Color.WHITE;
	private static int UNSELECT_COLOR = Color.parseColor("#303944");
	
	private static int ICON_WIDTH = 50;
	private static int ICON_HEIGHT = 50;
	
	@ViewInject(R.id.CompMultiViewPagerHeader_mMultiViewPager) private MultiViewPager mMultiViewPager;
	
	/**
	 * One wrapper RelativeLayout per label, in tab order; the adapter serves these exact views, so
	 * a view must be in this list to appear as a page.
	 */
	private List<View> mChartViewList = new ArrayList<>();
	
	private List<BitmapDrawable>  mSelectedIcons;
	private List<BitmapDrawable>  mUnSelectedIcons;
	
	
	private void init(){
		 View view = LayoutInflater.from(getContext()).inflate(R.layout.comp_multiviewpager_header, this,true);
		 ViewUtils.inject(CompMultiViewPagerHeader.this, view);
		 // Registered once here, so it stays in effect across later setValues calls that install
		 // the adapter again.
		 mMultiViewPager.addOnPageChangeListener(mOnPageChangeListener);
	}
	
	public int getCurrentItem(){
		return mMultiViewPager.getCurrentItem();
	}
	
	public void setValues(List<String> values){
		// Labels only: with null icon lists no icon is ever shown, and only the label color marks
		// the selection.
		setValues(values, null, null);
	}
	
	
	public void setValues(List<String> values,final List<BitmapDrawable> selectedIcons,final List<BitmapDrawable> unSelectedIcons) {
		mSelectedIcons = selectedIcons;
		mUnSelectedIcons = unSelectedIcons;
		// A fresh list rather than clearing the old one; the adapter reads the field on each call,
		// so it sees the new pages once setAdapter runs below.
		mChartViewList = new ArrayList<>();
		int maxWidth = 0;
		final List<LinearLayout> childViews = new ArrayList<>();
		for (int i = 0; i < values.size(); i++) {
			
			RelativeLayout ly = new RelativeLayout(getContext());
			// Each iteration builds its own params, so the later width change touches only this
			// page's content.
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
			lp.addRule(CENTER_IN_PARENT);
			
			LinearLayout linearLayout = new LinearLayout(getContext());
			linearLayout.setId(R.id.chart_child_view_to_match);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.setGravity(Gravity.CENTER);
			
			ImageView imageSelectedView = new ImageView(getContext());
			imageSelectedView.setId(R.id.child_image_selected);
			// Both icons start invisible; the branches below show at most one, and only when a
			// drawable exists for this index, so a shorter icon list leaves later tabs without
			// icons.
			imageSelectedView.setVisibility(View.INVISIBLE);
			if(selectedIcons != null && i < selectedIcons.size()){
				Drawable drawable = selectedIcons.get(i);
				imageSelectedView.setImageDrawable(drawable);
			}
		
			
			ImageView imageUnSelectView = new ImageView(getContext());
			imageUnSelectView.setId(R.id.child_image_unselect);
			imageUnSelectView.setVisibility(View.INVISIBLE);
			if(unSelectedIcons != null && i < unSelectedIcons.size()){
				Drawable drawable = unSelectedIcons.get(i);
				imageUnSelectView.setImageDrawable(drawable);
			}
			
			ZensaviaTextView textView = new ZensaviaTextView(getContext());
			textView.setId(R.id.child_txt);
			// Tab 0 starts selected. For example, with three labels and two selected icons, tab 0
			// shows its selected icon with white text, while tabs 1 and 2 use the unselected color
			// and show unselected icons where present.
			if(i == 0){
				textView.setTextColor(SELECTED_COLOR);
				if(selectedIcons != null && i < selectedIcons.size()){
					imageSelectedView.setVisibility(View.VISIBLE);
					imageUnSelectView.setVisibility(View.INVISIBLE);
				}
			}else {
				textView.setTextColor(UNSELECT_COLOR);
				if(unSelectedIcons != null && i < unSelectedIcons.size()){
					imageSelectedView.setVisibility(View.INVISIBLE);
					imageUnSelectView.setVisibility(View.VISIBLE);
				}
			}
			if(selectedIcons != null && i < selectedIcons.size()){
				textView.setCompoundDrawablePadding(DeviceUtils.dip2px(getContext(), 5));
			}
			textView.setText(values.get(i));
			textView.setGravity(Gravity.CENTER);
			// The index is stored as the tag so the shared click logic knows which page to open.
			textView.setTag(i);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = (int)v.getTag();
					mMultiViewPager.setCurrentItem(position, true);
				}
			});
			
			// The two spacers are INVISIBLE, not GONE, so they still take room on both sides and
			// keep the icon and label centered.
			ImageView imgHolderLeft = new ImageView(getContext());
			imgHolderLeft.setImageResource(R.mipmap.me_scroll_bar_btn_my_journey_selected);
			imgHolderLeft.setVisibility(View.INVISIBLE);
			
			ImageView imgHolderRight = new ImageView(getContext());
			imgHolderRight.setImageResource(R.mipmap.me_scroll_bar_btn_my_journey_selected);
			imgHolderRight.setVisibility(View.INVISIBLE);
			
			LayoutParams imageLp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			imageLp.setMargins(0, 0,DeviceUtils.dip2px(getContext(), 5), 0);
			RelativeLayout relativeLayout = new RelativeLayout(getContext());
			// Both icons share one RelativeLayout and the same params, so they overlap in one slot
			// and visibility decides which is seen.
			relativeLayout.addView(imageSelectedView, imageLp);
			relativeLayout.addView(imageUnSelectView, imageLp);
			linearLayout.addView(imgHolderLeft);
			linearLayout.addView(relativeLayout);
			linearLayout.addView(textView);
			linearLayout.addView(imgHolderRight);
			// Measured once before any layout pass, so its natural width can be compared across
			// tabs.
			linearLayout.measure(DeviceUtils.dip2px(getContext(), 150),DeviceUtils.dip2px(getContext(), 50));
			
			int mw = linearLayout.getMeasuredWidth();
			Log.i("", "mw >>>>    "+mw);
			if(mw > maxWidth){
				maxWidth = mw;
			}
			
			childViews.add(linearLayout);
			
			ly.addView(linearLayout, lp);
			
			mChartViewList.add(ly);
		}
		
		// Runs only after every tab is measured: for example, widths of 120, 180 and 150 px all
		// become 180, so the tabs line up evenly.
		for(LinearLayout child :childViews){
			child.getLayoutParams().width = maxWidth;
		}
		
		mMultiViewPager.setAdapter(mPagerAdapter);

	}

	private PagerAdapter mPagerAdapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Fixed placeholder titles; the labels shown on screen come from the page views, not
			// from here.
			return "title  "+position;
		}

		@Override
		public int getCount() {
			return mChartViewList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same view object is added to the container and returned as the key, which
			// isViewFromObject compares by identity.
			container.addView(mChartViewList.get(position));
			return mChartViewList.get(position);
		}
	};
	
	private CompMultiViewPagerHeaderLinstener mCompMultiViewPagerHeaderLinstener;
	
	public void setCompMultiViewPagerHeaderLinstener(CompMultiViewPagerHeaderLinstener compMultiViewPagerHeaderLinstener) {
		mCompMultiViewPagerHeaderLinstener = compMultiViewPagerHeaderLinstener;
	}

	public interface CompMultiViewPagerHeaderLinstener{
		void onPageSelected(int position);
	}
	
	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			// The outside listener is told first, then every tab is restyled by looking up its
			// label and icons by id within its wrapper.
			if(mCompMultiViewPagerHeaderLinstener != null){
				mCompMultiViewPagerHeaderLinstener.onPageSelected(position);
			}
			
			for (int i = 0; i < mChartViewList.size(); i++) {
				RelativeLayout ly = (RelativeLayout) mChartViewList.get(i);
				ZensaviaTextView view = (ZensaviaTextView) ly.findViewById(R.id.child_txt);
				ImageView imageSelectedView = (ImageView) ly.findViewById(R.id.child_image_selected);
				ImageView imageUnSelectView = (ImageView) ly.findViewById(R.id.child_image_unselect);
				if (i == position) {
					view.setTextColor(SELECTED_COLOR);
					// Icon visibility changes only when a drawable exists for that index in the
					// matching list; otherwise both icons keep their previous state and only the
					// color changes.
					if(mSelectedIcons != null && i < mSelectedIcons.size()){
						imageSelectedView.setVisibility(View.VISIBLE);
						imageUnSelectView.setVisibility(View.INVISIBLE);
					}
				} else {
					view.setTextColor(UNSELECT_COLOR);
					if(mUnSelectedIcons != null && i < mUnSelectedIcons.size()){
						imageSelectedView.setVisibility(View.INVISIBLE);
						imageUnSelectView.setVisibility(View.VISIBLE);
					}
				}
			}
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
	};

	/**
	 * Selecting a different page this way also fires onPageSelected and restyles the tabs.
	 */
	public void setCurrentItem(int currentItem, boolean isAnimate) {
		mMultiViewPager.setCurrentItem(currentItem, isAnimate);
	}

}
