/*
 * Hosts a tab header and a ViewPager of new-release album lists, one page per album type. Once the
 * entry animation ends, a background task fetches the type list. On success, the header gets the
 * type names and the pager gets an adapter whose pages are NewReleaseAlbumListFragment instances.
 * Header taps move the pager and pager swipes move the header. Every pager selection calls
 * showData on that page, so pages created off-screen start loading when they are first selected.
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

public class NewReleaseAlbumTabFragment extends ActionBarFragment {

    protected static final String KEY_TITLE = "KEY_TITLE";

    /**
     * Replaced as a whole by the background task; its order defines both the header labels and the
     * page order.
     */
    protected List<CommonType> mCommonTypeList = new ArrayList<CommonType>();
    protected NewReleaseAlbumFragmentPagerAdapter mNewReleaseAlbumFragmentPagerAdapter;
    protected CompMultiViewPagerHeader mCompMultiViewPagerHeader;

    @ViewInject(R.id.PageReleaseAlbumTab_mRootLayout)
    protected LinearLayout mRootLayout;
    @ViewInject(R.id.PageReleaseAlbumTab_mViewPager)
    protected ViewPager mViewPager;

    private String mTitle;

    public static NewReleaseAlbumTabFragment newInstance(String title) {
        NewReleaseAlbumTabFragment tabFragment = new NewReleaseAlbumTabFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, title);
        tabFragment.setArguments(bundle);
        return tabFragment;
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
        View view = inflater.inflate(R.layout.page_newrelease_album_tab, null);
        ViewUtils.inject(this, view);
        setTitle(mTitle);
        mCompMultiViewPagerHeader = new CompMultiViewPagerHeader(getActivity());
        mCompMultiViewPagerHeader.setCompMultiViewPagerHeaderLinstener(mCompMultiViewPagerHeaderLinstener);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Inserted at index 0 so the header sits above the pager inside the root layout.
        mRootLayout.addView(mCompMultiViewPagerHeader, 0, lp);

        return view;
    }

    @Override
    public void onAnimationEnd() {

        ZensaviaAsyncTask<Void, Void, Void> task = new ZensaviaAsyncTask<Void, Void, Void>(getActivity()) {

            @Override
            protected Void doInBackground(Void args) throws ConnectionException, InvalidNetworkException,
                    ResponseErrorException {

                // Runs off the main thread; the list assigned here is read back in doOnSuccess,
                // the adapter and both listeners.
                mCommonTypeList = getZensaviaApplication().getMainApiManager().getAlbumApiManager().getAlbumTypeList();

                return null;
            }

            @Override
            protected void doOnSuccess(Void result) {
                List<String> albumTypeDisplayList = new ArrayList<String>();
                for (CommonType albumType : mCommonTypeList) {
                    albumTypeDisplayList.add(albumType.getName());
                }
                // Header labels are the type names in list order, so header index i matches page
                // i.
                mCompMultiViewPagerHeader.setValues(albumTypeDisplayList);

                mNewReleaseAlbumFragmentPagerAdapter = new NewReleaseAlbumFragmentPagerAdapter(
                        getChildFragmentManager());
                // The adapter is created only after the types arrive, so until then the pager has
                // no pages and mNewReleaseAlbumFragmentPagerAdapter is null.
                mViewPager.setAdapter(mNewReleaseAlbumFragmentPagerAdapter);
                mViewPager.addOnPageChangeListener(mOnPageChangeListener);
            }
        };

        // The task is keyed by fragmentKey from the superclass.
        ZensaviaAsyncTaskManager.executeAsyncTask(fragmentKey, task);
    }

    private CompMultiViewPagerHeader.CompMultiViewPagerHeaderLinstener mCompMultiViewPagerHeaderLinstener = new CompMultiViewPagerHeader.CompMultiViewPagerHeaderLinstener() {

        @Override
        public void onPageSelected(int position) {
            // The header position indexes mCommonTypeList directly, which relies on the header
            // labels having been built from this same list.
            CommonType commonType = mCommonTypeList.get(position);
            mViewPager.setCurrentItem(position, true);
            // Reports the selected type's name through sendNewTracksListScreen.
            getZensaviaApplication().getAnalyticsTracker().sendNewTracksListScreen(commonType.getName());
        }
    };

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Keeps the header in step with swipes, mirroring the header listener that moves the
            // pager.
            mCompMultiViewPagerHeader.setCurrentItem(position, true);
            // getFragment may return null for a page that has not been created yet, hence the
            // check; showData starts loading only on its first call, so reselecting a page does
            // not reload it.
            NewReleaseAlbumListFragment newReleaseAlbumListFragment = (NewReleaseAlbumListFragment) mNewReleaseAlbumFragmentPagerAdapter
                    .getFragment(position);
            if (newReleaseAlbumListFragment != null) {
                newReleaseAlbumListFragment.showData();
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private class NewReleaseAlbumFragmentPagerAdapter extends ZensaviaFragmentPagerAdapter {

        public NewReleaseAlbumFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Only the currently visible page loads its data right away
            boolean isShowData = false;
            // Example: when the adapter is first set, the pager is on item 0, so page 0 is built
            // with the flag and loads on its own animation end, while page 1 is built without it
            // and waits until selecting it calls showData.
            if (position == mViewPager.getCurrentItem()) {
                isShowData = true;
            }
            CommonType commonType = mCommonTypeList.get(position);
            NewReleaseAlbumListFragment newReleaseAlbumListFragment = NewReleaseAlbumListFragment.newInstance(
                    commonType, isShowData);
            return newReleaseAlbumListFragment;
        }

        @Override
        public int getCount() {
            return mCommonTypeList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

    }
}
