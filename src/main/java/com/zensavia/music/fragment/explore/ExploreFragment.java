/*
 * Builds the explore screen: a pinned-section list whose header is an auto-scrolling banner pager
 * and whose rows come from a module adapter. On animation end and on each resume, getExploreData
 * either fetches the module list in the background or reuses the cached result. The first module
 * becomes mBannerModule and the rest feed the adapter, and setupBannerModule wires both up; it
 * must run before the adapter gets its list because it creates mModuleAdapter. Banner auto-scroll
 * restarts when the pager or the list goes idle, and it stops while either is scrolling and while
 * the fragment is paused. Banner taps are routed as deep links, and "more" taps on module headers
 * push the matching screen onto the navigation stack.
 */
package com.zensavia.music.fragment.explore;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.hb.views.PinnedSectionListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zensavia.music.Constants;
import com.zensavia.music.Constants.ModuleTypes;
import com.zensavia.music.adapter.ZensaviaModuleAdapter;
import com.zensavia.music.component.CompModuleHeader;
import com.zensavia.music.component.CompModuleHeader.CompModuleHeaderListener;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.ActionBarFragment;
import com.zensavia.music.fragment.Radio.RadioFragment;
import com.zensavia.music.fragment.chart.ChartTabFragment;
import com.zensavia.music.fragment.genre.GenreListFragment;
import com.zensavia.music.fragment.news.NewsListFragment;
import com.zensavia.music.fragment.video.VideoAlbumListFragment;
import com.zensavia.music.manager.me.SwitchAppApiManager;
import com.zensavia.music.pojo.Banner;
import com.zensavia.music.pojo.LoginPojo.ZensaviaUser;
import com.zensavia.music.pojo.Module;
import com.zensavia.music.pojo.api.ModuleListResponse;
import com.zensavia.music.utils.DeviceUtils;
import com.zensavia.music.utils.ZensaviaAsyncTask;
import com.zensavia.music.utils.ZensaviaAsyncTaskManager;
import com.zensavia.music.utils.ZensaviaUtils;
import com.zensavia.musice.R;
import com.zanlabs.widget.infiniteviewpager.InfinitePagerAdapter;
import com.zanlabs.widget.infiniteviewpager.InfiniteViewPager;

import java.util.ArrayList;
import java.util.List;

public class ExploreFragment extends ActionBarFragment {
    @ViewInject(R.id.PageExplore_mListView)
    private PinnedSectionListView mListView;

    /**
     * Reset to a new empty list by every setupBannerModule call; the page listener reads only its
     * size to decide where to jump.
     */
    private List<View> bannerViewList = new ArrayList<View>();

    /**
     * Starts non-null, so it is a null mBannerModule that makes getExploreData fetch; after a
     * fetch it holds every module except the first.
     */
    private List<Module> mModuleList = new ArrayList<Module>();
    private ZensaviaModuleAdapter mModuleAdapter;

    private InfiniteViewPager mBannerViewPager;
    /**
     * Null until the first successful fetch; its list supplies the banner pages, and once it is
     * set getExploreData rebuilds from cache instead of fetching.
     */
    private Module mBannerModule;

    /**
     * Pauses the banner timer while the pager is being moved, and jumps the pager when it reaches
     * positions near the ends of the view list.
     */
    private OnPageChangeListener mOnPagerOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Wrap around at the edges of the banner list
            if (position == 1 && !bannerViewList.isEmpty()) {
                // Jumps without animation (false) so the move is not shown; for example, with 10
                // views, reaching position 1 moves to 7. The isEmpty check prevents a jump to -3
                // when there are no views.
                mBannerViewPager.setCurrentItem(bannerViewList.size() - 3, false);
            } else if (position == bannerViewList.size() - 2) {
                // With 10 views, reaching position 8 moves to 2; with an empty list, size() - 2 is
                // -2, which no position matches.
                mBannerViewPager.setCurrentItem(2, false);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Stopping before starting gives auto-scroll a fresh start each time the pager
            // settles; any other state stops it so the pager does not advance during a drag or
            // fling.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                stopBannerTimer();
                startBannerTimer();
            } else {
                stopBannerTimer();
            }
        }
    };

    private OnClickListener mBannerOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag is set in BannerPagerAdapter.getView, so every banner view handed out by the
            // adapter carries its Banner.
            Banner banner = (Banner) v.getTag(R.id.tag_banner);
            String deepLink = banner.getDestination();
            // The destination string is passed unchanged to the main activity's deep-link
            // handling.
            getMainActivity().handleDeepLink(deepLink);
        }
    };

    private class BannerPagerAdapter extends InfinitePagerAdapter {

        /**
         * Reports zero pages before any banner data arrives and whenever the fragment has no
         * activity, because getView dereferences mBannerModule and needs getActivity() to build
         * new views.
         */
        @Override
        public int getItemCount() {
            int count = 0;
            if (mBannerModule != null) {
                count = mBannerModule.getList().size();
            }
            if (getActivity() == null) {
                count = 0;
            }
            return count;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            // The position is used directly as the banner index, so it must fall within 0 to
            // getItemCount() - 1.
            int index = position;
            // A recycled view is reused as it is and keeps its CENTER_CROP scale type; only a
            // newly created view is configured here.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(getActivity());
                imageView.setScaleType(ScaleType.CENTER_CROP);
            }

            Banner banner = (Banner) mBannerModule.getList().get(index);
            ImageLoader.getInstance().displayImage(banner.getImageUrl(), imageView);
            // Stores the banner on the view so that mBannerOnClickListener can read it back on
            // tap.
            imageView.setTag(R.id.tag_banner, banner);
            imageView.setOnClickListener(mBannerOnClickListener);
            return imageView;
        }

    }

    private CompModuleHeaderListener mCompModuleHeaderListener = new CompModuleHeaderListener() {

        @Override
        public void onMoreButtonClick(CompModuleHeader moduleHeader) {
            Module module = (Module) moduleHeader.getTag(R.id.tag_module);
            // Each branch pushes a new screen for one module type. Track, AlbumCover, VideoAlbum
            // and Playlist pass the module title, Video uses the new_videos string instead, and a
            // type matching no branch does nothing.
            if (ModuleTypes.News.equals(module.getModuleType())) {
                NewsListFragment newsListFragment = new NewsListFragment();
                getNavigationFragment().pushFragment(newsListFragment);
            } else if (ModuleTypes.Chart.equals(module.getModuleType())) {
                ChartTabFragment chartTabFragment = new ChartTabFragment();
                getNavigationFragment().pushFragment(chartTabFragment);
            } else if (ModuleTypes.Track.equals(module.getModuleType())) {
                String title = module.getTitle();
                NewReleaseSongTabFragment songListFragment = NewReleaseSongTabFragment.newInstance(title);
                getNavigationFragment().pushFragment(songListFragment);
            } else if (ModuleTypes.AlbumCover.equals(module.getModuleType())) {
                String title = module.getTitle();
                NewReleaseAlbumTabFragment albumListFragment = NewReleaseAlbumTabFragment.newInstance(title);
                getNavigationFragment().pushFragment(albumListFragment);
            } else if (ModuleTypes.VideoAlbum.equals(module.getModuleType())) {
                String title = module.getTitle();
                VideoAlbumListFragment videoAlbumListFragment = VideoAlbumListFragment.newInstance(title);
                getNavigationFragment().pushFragment(videoAlbumListFragment);
            } else if (ModuleTypes.Genre.equals(module.getModuleType())) {
                GenreListFragment genreListFragment = new GenreListFragment();
                getNavigationFragment().pushFragment(genreListFragment);
            } else if (ModuleTypes.Video.equals(module.getModuleType())) {
                NewReleaseVideoTabFragment videoListFragment = NewReleaseVideoTabFragment
                        .newInstance(getString(R.string.new_videos));
                getNavigationFragment().pushFragment(videoListFragment);
            } else if (ModuleTypes.Playlist.equals(module.getModuleType())) {
                PriorityPlaylistTabFragment playlistLitsFragment = PriorityPlaylistTabFragment.newInstance(module
                        .getTitle());
                getNavigationFragment().pushFragment(playlistLitsFragment);
            } else if (Constants.ModuleTypes.Radio.equals(module.getModuleType())) {
                RadioFragment radioFragment = RadioFragment.newInstance(true);
                getNavigationFragment().pushFragment(radioFragment);
            }
        }

        @Override
        public void onItemClick(CompModuleHeader moduleHeader) {
        }
    };

    @Override
    public View onCreateContentView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        // Runs every time the content view is built, so the switch-app manager is initialised and
        // the explore screen is logged again after each view recreation.
        SwitchAppApiManager.init(getZensaviaApplication());
        getZensaviaApplication().getAnalyticsTracker().sendExploreScreen();
        View view = inflater.inflate(R.layout.page_explore, null);
        // Injection fills mListView from the inflated layout; onViewCreated and setupBannerModule
        // both depend on it having run.
        ViewUtils.inject(this, view);
        setTitle(R.string.explore);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // List scrolling also pauses the banner: any non-idle state stops auto-scroll, and
        // returning to idle starts it again.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Log.i("", "scrollState   >>>   " + scrollState);
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    startBannerTimer();
                } else {
                    stopBannerTimer();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    protected View onCreateLeftButton() {
        // Converts 10 dp to pixels for the current density and applies it on every side of the
        // icon.
        int padding = DeviceUtils.dip2px(getActivity(), 10);
        ImageView leftBtn = new ImageView(getActivity());
        leftBtn.setImageResource(R.mipmap.switch_app);
        leftBtn.setPadding(padding, padding, padding, padding);
        leftBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ZensaviaUser zensaviaUser = getZensaviaApplication()
                        .getZensaviaUser();
                // Offline users still see the button, but tapping it does nothing.
                if (zensaviaUser.isOffline() == false) {
                    ZensaviaUtils.goToSwitchApp(getMainActivity());
                }
            }
        });
        return leftBtn;
    }

    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();
        // Only online users trigger a load from here; onResume applies the same check.
        ZensaviaUser zensaviaUser = getZensaviaApplication().getZensaviaUser();
        if (zensaviaUser.isOffline() == false) {
            getExploreData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarting the banner is a no-op until setupBannerModule has created the pager; for
        // online users getExploreData then either fetches or rebuilds from cache, so calling it
        // from both onResume and onAnimationEnd does not duplicate the fetched data.
        startBannerTimer();
        ZensaviaUser zensaviaUser = getZensaviaApplication().getZensaviaUser();
        if (zensaviaUser.isOffline() == false) {
            getExploreData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopBannerTimer();
    }

    @Override
    public void onDestroyView() {
        // Detaches the banner header and the adapter before the superclass tears the view down, so
        // the list no longer references the pager or the adapter.
        mListView.removeHeaderView(mBannerViewPager);
        mListView.setAdapter(null);
        super.onDestroyView();
    }

    private void setupBannerModule() {
        // This method runs on every getExploreData call, so it replaces any previous pager and
        // header instead of stacking a second banner.
        bannerViewList = new ArrayList<View>();
        if (mListView.getHeaderViewsCount() > 0) {
            mListView.removeHeaderView(mBannerViewPager);
        }
        // Stops the old pager before its reference is replaced; afterwards startBannerTimer and
        // stopBannerTimer act only on the new pager.
        stopBannerTimer();
        mBannerViewPager = new InfiniteViewPager(getActivity());
        mBannerViewPager.setAdapter(new BannerPagerAdapter());
        mBannerViewPager.setAutoScrollTime(Constants.BANNER_MOVE_TIME_IN_MS);
        mBannerViewPager.startAutoScroll();
        mBannerViewPager.addOnPageChangeListener(mOnPagerOnPageChangeListener);
        // Banner keeps an 800:300 aspect ratio across the screen width
        float width = DeviceUtils.getScreenWidth(getActivity());
        // Example: a 1080 px wide screen gives 300 * 1080 / 800 = 405 px of banner height, which
        // is cast to int below.
        float height = 300.0F * width
                / 800.0F;
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                LayoutParams.MATCH_PARENT, (int) height);
        mBannerViewPager.setLayoutParams(layoutParams);
        // The header is added before setAdapter because older platform versions of ListView reject
        // addHeaderView once an adapter is set.
        mListView.addHeaderView(mBannerViewPager);
        // A fresh adapter is created each time, so callers must give it the module list after this
        // method returns.
        mModuleAdapter = new ZensaviaModuleAdapter(this, mListView,
                mCompModuleHeaderListener);
        mListView.setAdapter(mModuleAdapter);
    }

    public void startBannerTimer() {
        if (mBannerViewPager != null) {
            // Stopping first makes this a restart rather than a second start; nothing happens
            // until setupBannerModule has created the pager.
            mBannerViewPager.stopAutoScroll();
            mBannerViewPager.startAutoScroll();
        }
    }

    public void stopBannerTimer() {
        if (mBannerViewPager != null) {
            mBannerViewPager.stopAutoScroll();
        }
    }

    private void getExploreData() {
        // While mBannerModule is null a network fetch runs; once a response has been handled,
        // later calls skip the network and rebuild from the cached modules.
        if (mBannerModule == null || mModuleList == null) {
            ZensaviaAsyncTask<Void, Void, ModuleListResponse> task = new ZensaviaAsyncTask<Void, Void, ModuleListResponse>(
                    getActivity()) {

                @Override
                protected ModuleListResponse doInBackground(Void args)
                        throws ConnectionException, InvalidNetworkException,
                        ResponseErrorException {
                    return getZensaviaApplication().getMainApiManager()
                            .getExploreApiManager().getExploreList();
                }

                @Override
                protected void doOnSuccess(ModuleListResponse moduleListResponse) {
                    // The first module holds the banners
                    List<Module> moudleList = moduleListResponse.getModuleList();
                    // The response must contain at least one module, because remove(0) on an empty
                    // list throws IndexOutOfBoundsException; the remaining list becomes
                    // mModuleList.
                    mBannerModule = moudleList.remove(0);
                    mModuleList = moudleList;

                    // Must come before setModuleList, because this call is what creates
                    // mModuleAdapter.
                    setupBannerModule();

                    mModuleAdapter
                            .setModuleList(mModuleList);
                }

            };
            // The task is registered with the async task manager under this fragment's hashCode().
            ZensaviaAsyncTaskManager.executeAsyncTask(hashCode(), task);
        } else {
            setupBannerModule();
            // Cached path: the pager and adapter are rebuilt for the current view and given the
            // stored modules, passing false as the second argument.
            mModuleAdapter.setModuleList(mModuleList, false);
        }
    }

}
