/*
 * Shows a five-page swipeable tutorial and, once the user swipes past the last page, asks for
 * handedness and stores the answer on the application's user before closing. onCreate wires the
 * injected pager and page indicator to an anonymous adapter, then builds five CompTutorial pages
 * whose images are chosen by the current language. The adapter serves those page views straight
 * from mCompTutorialList. The pager's swipe-out listener drives the exit: a swipe beyond the end
 * opens a two-button dialog, and either button writes the choice and finishes.
 */
package com.zensavia.music.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.androidpagecontrol.PageControl;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zensavia.music.Constants;
import com.zensavia.music.ZensaviaApplication;
import com.zensavia.music.component.CompTutorial;
import com.zensavia.music.pojo.LoginPojo.ZensaviaUser;
import com.zensavia.music.utils.ItemUtils;
import com.zensavia.music.view.ZensaviaViewPager;
import com.zensavia.musice.R;

import java.util.ArrayList;
import java.util.List;

public class TutorialActivity extends FragmentActivity{

	@ViewInject(R.id.PageTutorial_mViewPager)
	private ZensaviaViewPager mViewPager;

	@ViewInject(R.id.PageTutorial_mPageControl)
	private PageControl mPageControl;

	/**
	 * Holds the page views in display order, so position n maps to index n. The adapter adds and
	 * removes these same instances, so a page scrolled off and back is reused rather than rebuilt.
	 */
	private List<CompTutorial> mCompTutorialList = new ArrayList<CompTutorial>();

	private PagerAdapter mPagerAdapter = new PagerAdapter() {

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Works because instantiateItem returns the page view itself as the key object.
			return view == object;
		}

		@Override
		public int getCount() {
			// Fixed count that matches the five pages added in onCreate. Adding or removing a page
			// means changing both, otherwise get(position) runs past the list.
			return 5;
		}

		@Override
		public Object instantiateItem(ViewGroup viewpager, int position) {
			CompTutorial compTutorial = mCompTutorialList.get(position);
			viewpager.addView(compTutorial);

			return compTutorial;
		}

		@Override
		public void destroyItem(ViewGroup viewpager, int position, Object object) {
			CompTutorial compTutorial = mCompTutorialList.get(position);
			viewpager.removeView(compTutorial);
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_tutorial);

		// Injection fills mViewPager and mPageControl from the @ViewInject ids, so it must run
		// after setContentView and before either field is used.
		ViewUtils.inject(this);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnSwipeOutListener(mOnSwipeOutListener);
		mPageControl.setViewPager(mViewPager);
		mPageControl.setPosition(0);

		// fill the tutorial screen.
		int tutorialImg1 = R.mipmap.tutorial_img_1_en;
		int tutorialImg2 = R.mipmap.tutorial_img_2_en;
		int tutorialImg3 = R.mipmap.tutorial_img_3_en;
		int tutorialImg4 = R.mipmap.tutorial_img_4_en;
		int tutorialImg5 = R.mipmap.tutorial_img_5_en;
		// Any language other than sc or tc keeps the _en images. Only the images vary here, since
		// titles and descriptions come from string resources.
		Constants.Language language = Constants.Language.getCurrentLanguage();
		if(Constants.Language.sc.equals(language)){
			tutorialImg1 = R.mipmap.tutorial_img_1_sc;
			tutorialImg2 = R.mipmap.tutorial_img_2_sc;
			tutorialImg3 = R.mipmap.tutorial_img_3_sc;
			tutorialImg4 = R.mipmap.tutorial_img_4_sc;
			tutorialImg5 = R.mipmap.tutorial_img_5_sc;
		}else if(Constants.Language.tc.equals(language)){
			tutorialImg1 = R.mipmap.tutorial_img_1_tc;
			tutorialImg2 = R.mipmap.tutorial_img_2_tc;
			tutorialImg3 = R.mipmap.tutorial_img_3_tc;
			tutorialImg4 = R.mipmap.tutorial_img_4_tc;
			tutorialImg5 = R.mipmap.tutorial_img_5_tc;
		}

		mCompTutorialList.add(new CompTutorial(this, getString(R.string.utorial_title_1), getString(R.string.utorial_description_1), tutorialImg1));
		mCompTutorialList.add(new CompTutorial(this, getString(R.string.utorial_title_2), getString(R.string.utorial_description_2), tutorialImg2));
		mCompTutorialList.add(new CompTutorial(this, getString(R.string.utorial_title_3), getString(R.string.utorial_description_3), tutorialImg3));
		mCompTutorialList.add(new CompTutorial(this, getString(R.string.utorial_title_4), getString(R.string.utorial_description_4), tutorialImg4));
		mCompTutorialList.add(new CompTutorial(this, getString(R.string.utorial_title_5), getString(R.string.utorial_description_5), tutorialImg5));
	}

	private ZensaviaViewPager.OnSwipeOutListener mOnSwipeOutListener = new ZensaviaViewPager.OnSwipeOutListener() {

		@Override
		public void onSwipeOutAtStart() {

		}

		@Override
		public void onSwipeOutAtEnd() {
			// The first button and listener pair stores right-handed (false), the second stores
			// left-handed (true).
			ItemUtils.createDialog(TutorialActivity.this,
					getString(R.string.handedness_title),
					getString(R.string.handedness_des),
					getString(R.string.handedness_right),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							ZensaviaApplication application = (ZensaviaApplication) getApplication();
							ZensaviaUser zensaviaUser = application.getZensaviaUser();
							// Right maps to false and left to true. The user is written back
							// through setZensaviaUser so the application holds the changed value
							// before the activity closes.
							zensaviaUser.setHandednessLeft(false);
							application.setZensaviaUser(zensaviaUser);
							// Closes the tutorial only after the choice has been stored on the
							// application.
							finish();
						}
					},
					getString(R.string.handedness_left),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							ZensaviaApplication application = (ZensaviaApplication) getApplication();
							ZensaviaUser zensaviaUser = application.getZensaviaUser();
							zensaviaUser.setHandednessLeft(true);
							application.setZensaviaUser(zensaviaUser);
							finish();
						}
					}).show();
		}
	};

}
