/*
 * Shows playlist categories as tabs: on each resume a background task fetches the category list,
 * then a scrolling header of category names and a ViewPager with one PriorityPlaylistFragment per
 * category are filled from it. The header and the pager keep each other in step through two
 * listeners. The static currentPage remembers the last selected page, so the pager reopens there
 * after a reload. In onPause the pager's fragments are removed from the child fragment manager,
 * and the next onResume builds a new adapter from a fresh fetch.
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

/**
 * The Class PriorityPlaylistTabFragment.
 */
public class PriorityPlaylistTabFragment extends ActionBarFragment {

    /** The Constant KEY_TITLE. */
    protected static final String KEY_TITLE = "KEY_TITLE";
    
    /** The m root layout. */
    @ViewInject(R.id.PageReleaseSongTab_mRootLayout) 
    protected LinearLayout mRootLayout;
    
    /** The m comp multi view pager header. */
    protected CompMultiViewPagerHeader mCompMultiViewPagerHeader;
    
    /** The m view pager. */
    @ViewInject(R.id.PageReleaseSongTab_mViewPager) 
    protected ViewPager mViewPager;
    
    /** The m common type list. */
    protected List<CommonType> mCommonTypeList = new ArrayList<CommonType>();
    
    /** The m new release playlist fragment pager adapter. */
    protected NewReleasePlaylistFragmentPagerAdapter mNewReleasePlaylistFragmentPagerAdapter;
    
    /**
     * Title from the arguments, used as the action bar title; stays null when no arguments were
     * supplied.
     */
    private String mTitle;
    
    /**
     * Static, so every instance shares it and it outlives a single fragment; written on each pager
     * page change and restored after each load.
     */
    private static int currentPage = 0;
    
    /**
     * New instance.
     *
     * @param title the title
     * @return the priority playlist tab fragment
     */
    public static PriorityPlaylistTabFragment newInstance(String title){
        PriorityPlaylistTabFragment fragment=new PriorityPlaylistTabFragment();
        Bundle bundle=new Bundle();
        // Stored under KEY_TITLE so onGetBundle can read it back when the fragment is created.
        bundle.putString(KEY_TITLE, title);
        fragment.setArguments(bundle);
        return fragment;
    }

    
    
    @Override
    protected void onGetBundle(Bundle savedInstanceState) {
        super.onGetBundle(savedInstanceState);
        if(getArguments()!=null){
            mTitle=getArguments().getString(KEY_TITLE);
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.page_newrelease_song_tab, null);
        ViewUtils.inject(this, view);
        setTitle(mTitle);
        // The header is built in code and inserted at index 0 of mRootLayout, ahead of the
        // layout's own children, full width and only as tall as its content.
        mCompMultiViewPagerHeader=new CompMultiViewPagerHeader(getActivity());
        mCompMultiViewPagerHeader.setCompMultiViewPagerHeaderLinstener(mCompMultiViewPagerHeaderLinstener);
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mRootLayout.addView(mCompMultiViewPagerHeader,0,lp);
        return view;
    }
    
    @Override
    public void onAnimationEnd() {
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the category list is fetched again each
        // time the fragment returns to the foreground.
        ZensaviaAsyncTask<Void, Void, Void>task=new ZensaviaAsyncTask<Void, Void, Void>(getActivity()) {
            
            private List<CommonType> mFetchedTypeList;
            
            @Override
            protected Void doInBackground(Void params)
                    throws ConnectionException, InvalidNetworkException,
                    ResponseErrorException {
                // Runs off the main thread. doOnSuccess publishes the result to mCommonTypeList.
                mFetchedTypeList=getZensaviaApplication().getMainApiManager().getPlaylistApiManager().getPlaylistTypeList();
                return null;
            }

            @Override
            protected void doOnSuccess(Void arg1) {
                // The list is replaced here on the main thread rather than in doInBackground,
                // because the adapter and both listeners read mCommonTypeList.
                mCommonTypeList=mFetchedTypeList;
                List<String> albumTypeDisplayList=new ArrayList<String>();
                for (CommonType albumType : mCommonTypeList) {
                    albumTypeDisplayList.add(albumType.getName());
                }
                mCompMultiViewPagerHeader.setValues(albumTypeDisplayList);
                // A new adapter on each load, since onPause removed the previous pages from the
                // child fragment manager.
                mNewReleasePlaylistFragmentPagerAdapter=new NewReleasePlaylistFragmentPagerAdapter(getChildFragmentManager());
                mViewPager.setAdapter(mNewReleasePlaylistFragmentPagerAdapter);
                // Removing before adding keeps a single registration of the listener when onResume
                // runs repeatedly on the same pager.
                mViewPager.removeOnPageChangeListener(mOnPageChangeListener);
                mViewPager.addOnPageChangeListener(mOnPageChangeListener);
                // Returns to the last selected page, which may come from an earlier instance
                // because currentPage is static.
                mViewPager.setCurrentItem(currentPage);
            }
        };
        ZensaviaAsyncTaskManager.executeAsyncTask(fragmentKey, task);
    }
    
    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onPause()
     */
    @Override
    public void onPause() {
        FragmentTransaction ft=getChildFragmentManager().beginTransaction();
        // The null check in the loop condition skips removal when no load has succeeded yet; the
        // transaction is then committed empty.
        for (int i = 0; mNewReleasePlaylistFragmentPagerAdapter != null && i < mCommonTypeList.size(); i++) {
            Fragment fragment=mNewReleasePlaylistFragmentPagerAdapter.getFragment(i);
            if(fragment!=null){
                ft.remove(fragment);
            }
        }
        ft.commit();
        super.onPause();
    }
    
    /**
     * Gets the correct page.
     *
     * @param position the position
     * @return the correct page
     */
    protected int getCorrectPage(int position){
        // Both branches yield position, so the result equals the argument: position 3 with
        // currentPage 1 returns 3, and position 1 returns currentPage, also 1.
        return position==currentPage?currentPage:position;
    }
    
    /** The m comp multi view pager header linstener. */
    private CompMultiViewPagerHeader.CompMultiViewPagerHeaderLinstener mCompMultiViewPagerHeaderLinstener=new CompMultiViewPagerHeader.CompMultiViewPagerHeaderLinstener() {
        
        @Override
        public void onPageSelected(int position) {
            // Clicking a header tab scrolls the pager, with animation, to the same index and
            // reports the chosen category name to analytics.
            CommonType commonType=mCommonTypeList.get(getCorrectPage(position));
            mViewPager.setCurrentItem(getCorrectPage(position),true);
            
            getZensaviaApplication().getAnalyticsTracker().sendNewTracksListScreen(commonType.getName());
        }
    };
    
    /** The m on page change listener. */
    private ViewPager.OnPageChangeListener mOnPageChangeListener=new ViewPager.OnPageChangeListener() {
        
        @Override
        public void onPageSelected(int position) {
            // Mirrors the pager's page onto the header, then asks that page's fragment to show its
            // data, because pages built off screen were created with showDataAtOnce false.
            mCompMultiViewPagerHeader.setCurrentItem(getCorrectPage(position),true);
            PriorityPlaylistFragment fragment=(PriorityPlaylistFragment)mNewReleasePlaylistFragmentPagerAdapter.getFragment(getCorrectPage(position));
            if(fragment!=null){
                fragment.showData();
            }
            // Saved so the next load restores this page.
            currentPage=position;
        }
        
        @Override
        public void onPageScrollStateChanged(int state) {
        }
        
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    };
    
    /**
     * The Class NewReleasePlaylistFragmentPagerAdapter.
     */
    private class NewReleasePlaylistFragmentPagerAdapter extends ZensaviaFragmentPagerAdapter{
        
        /**
         * Instantiates a new new release playlist fragment pager adapter.
         *
         * @param fm the fm
         */
        public NewReleasePlaylistFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /* (non-Javadoc)
         * @see android.support.v4.view.PagerAdapter#destroyItem(android.view.ViewGroup, int, java.lang.Object)
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
        
        @Override
        public Fragment getItem(int position) {
            boolean showDataAtOnce = false;
            // Only the page at the pager's current index loads at once; with the pager on index 1,
            // getItem(1) passes true while getItem(0) and getItem(2) pass false and wait for
            // onPageSelected to call showData.
            if(position==mViewPager.getCurrentItem()){
                showDataAtOnce = true;
            }
            CommonType commonType=mCommonTypeList.get(position);
            return PriorityPlaylistFragment.newInstance(commonType, showDataAtOnce);
        }

        /* (non-Javadoc)
         * @see android.support.v4.view.PagerAdapter#getCount()
         */
        @Override
        public int getCount() {
            // One page per fetched category, so an empty fetch leaves the pager with no pages.
            return mCommonTypeList.size();
        }
        
    }
    
}
