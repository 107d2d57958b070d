package com.zensavia.music.fragment.me;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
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
import com.zensavia.music.fragment.ActionBarFragment;
import com.zensavia.music.fragment.ZensaviaFragment;
import com.zensavia.music.fragment.main.MainTabFragment;
import com.zensavia.music.fragment.me.favourite.FavouritesFragment;
import com.zensavia.music.fragment.me.history.PlayHistorySongListFragment;
import com.zensavia.music.fragment.me.musicJonrney.MusicJourneyFragment;
import com.zensavia.music.fragment.me.notification.NotificationFragment;
import com.zensavia.music.fragment.me.offlineSong.OfflineSongListFragment;
import com.zensavia.music.fragment.me.playlist.UserPlaylistListFragment;
import com.zensavia.music.fragment.me.settings.SettingsFragment;
import com.zensavia.music.utils.DeviceUtils;
import com.zensavia.music.utils.ZensaviaUtils;
import com.zensavia.music.view.ZensaviaTextView;
import com.zensavia.musice.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Root of the Me tab: a header strip over a ViewPager with the user's music journey, favourites,
 * playlists, play history and offline songs. Notifications open from the left button and settings
 * from the right one. Subclasses show another member by overriding the title, the tab list and
 * the fragments of the first three pages.
 */
public class MeTabFragment extends ActionBarFragment {

    /**
     * Page positions. They follow the order createTabList adds the tabs in, and getItem maps them
     * to fragments; a subclass with fewer tabs keeps the first positions.
     */
    protected static final int PAGE_MUSIC_JOURNEY = 0;
    protected static final int PAGE_FAVOURITE = 1;
    protected static final int PAGE_PLAYLIST = 2;
    protected static final int PAGE_PLAY_HISTORY = 3;
    protected static final int PAGE_OFFLINE_SONG = 4;

    protected ViewHolder mViewHolder;
    protected CompMultiViewPagerHeader mCompMultiViewPagerHeader;
    protected MeFragmentPagerAdapter mMeFragmentPagerAdapter;
    protected List<String> mTabTitleList = new ArrayList<>();

    /**
     * The page to show. It outlives the view, so a show*Page call made before the view exists, or
     * the page left when another page was pushed, is shown once the pager is built.
     */
    private int mCurrentPage = PAGE_MUSIC_JOURNEY;

    private CompMultiViewPagerHeader.CompMultiViewPagerHeaderLinstener mCompMultiViewPagerHeaderLinstener = new CompMultiViewPagerHeader.CompMultiViewPagerHeaderLinstener() {
        @Override
        public void onPageSelected(int position) {
            // Moves the pager; its page listener then records the page.
            mViewHolder.mViewPager.setCurrentItem(position, true);
        }
    };

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            mCurrentPage = position;
            mCompMultiViewPagerHeader.setCurrentItem(position, true);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A holder rather than fields of this class, because ViewUtils.inject only fills fields
        // declared by the injected object's own class, and this class is subclassed.
        mViewHolder = new ViewHolder();
        View view = inflater.inflate(R.layout.page_me_tab, null);
        ViewUtils.inject(mViewHolder, view);

        mTabTitleList = new ArrayList<>();
        List<BitmapDrawable> selectedIconList = new ArrayList<>();
        List<BitmapDrawable> unSelectedIconList = new ArrayList<>();
        createTabList(mTabTitleList, selectedIconList, unSelectedIconList);

        mCompMultiViewPagerHeader = new CompMultiViewPagerHeader(getActivity());
        mCompMultiViewPagerHeader.setValues(mTabTitleList, selectedIconList, unSelectedIconList);
        mCompMultiViewPagerHeader.setCompMultiViewPagerHeaderLinstener(mCompMultiViewPagerHeaderLinstener);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Index 0 places the header above the pager.
        mViewHolder.mRootLayout.addView(mCompMultiViewPagerHeader, 0, lp);

        // The pages are child fragments, so a page reaches this page's navigation stack through
        // getParentFragment. Fragments kept by the child manager are found again when the view is
        // rebuilt.
        mMeFragmentPagerAdapter = new MeFragmentPagerAdapter(getChildFragmentManager());
        mViewHolder.mViewPager.setAdapter(mMeFragmentPagerAdapter);
        mViewHolder.mViewPager.addOnPageChangeListener(mOnPageChangeListener);
        if (mCurrentPage != PAGE_MUSIC_JOURNEY) {
            showPage(mCurrentPage);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setPageTitle();
    }

    /**
     * The current user's name.
     */
    protected void setPageTitle() {
        setTitle(getZensaviaApplication().getZensaviaUser().getName());
    }

    /**
     * Fills the three lists with one entry per tab, in page order. Icon lists may be shorter than
     * the titles; the tabs past their end show no icon, as history and offline songs do here.
     */
    protected void createTabList(List<String> titles, List<BitmapDrawable> selectedIcons, List<BitmapDrawable> unselectedIcons) {
        titles.add(getString(R.string.me_menu_music_journey));
        titles.add(getString(R.string.me_menu_favourite));
        titles.add(getString(R.string.me_menu_playlist));
        // History and offline songs have no tab label of their own, so they reuse their shortcut
        // menu labels.
        String[] shortcutItems = getResources().getStringArray(R.array.shortcut_items);
        titles.add(shortcutItems[MainTabFragment.Shortcut.MyHistory.getValue()]);
        titles.add(shortcutItems[MainTabFragment.Shortcut.MyOfflineSong.getValue()]);

        selectedIcons.add(ZensaviaUtils.getBitmapDrawable(R.mipmap.me_scroll_bar_btn_my_journey_selected, getActivity()));
        selectedIcons.add(ZensaviaUtils.getBitmapDrawable(R.mipmap.me_scroll_bar_btn_favourite_selected, getActivity()));
        selectedIcons.add(ZensaviaUtils.getBitmapDrawable(R.mipmap.me_scroll_bar_btn_playlist_selected, getActivity()));

        unselectedIcons.add(ZensaviaUtils.getBitmapDrawable(R.mipmap.me_scroll_bar_btn_my_journey_deselected, getActivity()));
        unselectedIcons.add(ZensaviaUtils.getBitmapDrawable(R.mipmap.me_scroll_bar_btn_favourite_deselected, getActivity()));
        unselectedIcons.add(ZensaviaUtils.getBitmapDrawable(R.mipmap.me_scroll_bar_btn_playlist_deselected, getActivity()));
    }

    /**
     * The current user's own pages; a null member id means the current user.
     */
    protected ZensaviaFragment getMusicJourneyFragment() {
        return new MusicJourneyFragment();
    }

    protected ZensaviaFragment getFavouritesFragment() {
        return FavouritesFragment.newInstance(null);
    }

    protected ZensaviaFragment getPlaylistFragment() {
        return UserPlaylistListFragment.newInstance(null);
    }

    /**
     * Notifications; offline users get the offline alert instead.
     */
    @Override
    protected View onCreateLeftButton() {
        ZensaviaTextView leftButton = createTextButton(getString(R.string.me_notifications));
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getZensaviaApplication().getZensaviaUser().isOffline()) {
                    getMainActivity().popOfflineAlert();
                } else {
                    getNavigationFragment().pushFragment(new NotificationFragment());
                }
            }
        });
        return leftButton;
    }

    @Override
    protected View onCreateRightButton() {
        ZensaviaTextView rightButton = createTextButton(getString(R.string.settings));
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNavigationFragment().pushFragment(new SettingsFragment());
            }
        });
        return rightButton;
    }

    private ZensaviaTextView createTextButton(String text) {
        int padding = DeviceUtils.dip2px(getActivity(), 10);
        ZensaviaTextView button = new ZensaviaTextView(getActivity());
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setTextSize(14);
        button.setPadding(padding, padding, padding, padding);
        return button;
    }

    public void showMusicJourneyPage() {
        showPage(PAGE_MUSIC_JOURNEY);
    }

    public void showFavouritePage() {
        showPage(PAGE_FAVOURITE);
    }

    public void showPlaylistListPage() {
        showPage(PAGE_PLAYLIST);
    }

    public void showPlayHistorySongListPage() {
        showPage(PAGE_PLAY_HISTORY);
    }

    public void showOfflineSongListPage() {
        showPage(PAGE_OFFLINE_SONG);
    }

    /**
     * Without a view the page is only recorded, and onCreateContentView shows it.
     */
    private void showPage(int position) {
        mCurrentPage = position;
        if (mViewHolder != null && mViewHolder.mViewPager.getAdapter() != null) {
            mViewHolder.mViewPager.setCurrentItem(position, false);
            mCompMultiViewPagerHeader.setCurrentItem(position, false);
        }
    }

    protected class MeFragmentPagerAdapter extends ZensaviaFragmentPagerAdapter {

        public MeFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case PAGE_MUSIC_JOURNEY:
                    return getMusicJourneyFragment();
                case PAGE_FAVOURITE:
                    return getFavouritesFragment();
                case PAGE_PLAYLIST:
                    return getPlaylistFragment();
                case PAGE_PLAY_HISTORY:
                    return PlayHistorySongListFragment.newInstance();
                default:
                    return OfflineSongListFragment.newInstance();
            }
        }

        @Override
        public int getCount() {
            return mTabTitleList.size();
        }

        /**
         * Pages are never detached, so a tab keeps its loaded content when the user comes back
         * to it.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

    /**
     * Fields are filled by ViewUtils.inject from the page_me_tab layout ids.
     */
    protected class ViewHolder {
        @ViewInject(R.id.PageMeTab_mRootLayout)
        public ViewGroup mRootLayout;

        @ViewInject(R.id.PageMeTab_mViewPager)
        public ViewPager mViewPager;
    }
}
