/*
 * Shows a paged grid of playlists, three covers per list row, and fetches further pages as the
 * user scrolls. Each page comes from a ZensaviaAsyncTask calling getPlaylistPagerResponse. On
 * success the new items join mPlaylistList, which is regrouped into mDisplayList and drawn by
 * mPlaylistAdapter. The first load in onAnimationEnd, the scroll-driven onLoadMore and the task
 * callbacks all read and update loadedPage and totalPage, which also decide whether the loading
 * footer is attached. Tapping a cover opens that playlist, and its play button starts playback
 * unless the user is offline.
 */
package com.zensavia.music.fragment.playList;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zensavia.music.component.CompCoverPlaylist;
import com.zensavia.music.component.CompLoadingLy;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.ActionBarFragment;
import com.zensavia.music.pojo.LoginPojo.ZensaviaUser;
import com.zensavia.music.pojo.Playlist;
import com.zensavia.music.pojo.PlaylistInfo;
import com.zensavia.music.pojo.api.PlaylistPagerResponse;
import com.zensavia.music.utils.DeviceUtils;
import com.zensavia.music.utils.ZensaviaAsyncTask;
import com.zensavia.music.utils.ZensaviaAsyncTaskManager;
import com.zensavia.musice.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The protected hooks getPlaylistPagerResponse, onAsyncTaskFinish and handlePlaylistClick let a
 * subclass change the data source, react after each request, or change what a tap opens, while
 * keeping the paging and grid logic.
 */
public class PlaylistLitsFragment extends ActionBarFragment {

    public class ViewHolder {

        @ViewInject(R.id.PagePlaylistList_mRootLayout)
        public LinearLayout mRootLayout;

        @ViewInject(R.id.PagePlaylistList_mListView)
        public ListView mListView;

        protected ViewHolder() {}
    }

    /**
     * Argument key under which newInstance stores the action bar title.
     */
    private static final String KEY_TITLE = "KEY_TITLE";

    protected ViewHolder mViewHolder;
    protected CompLoadingLy mLoadingCell;

    /**
     * Every playlist loaded so far, in page order. It grows with each successful page and is the
     * source from which the display rows are rebuilt.
     */
    protected List<PlaylistInfo> mPlaylistList = new ArrayList<>();
    /**
     * Rows of at most three playlists, one per list row. It is replaced with a new list on each
     * successful page, never edited in place.
     */
    protected List<List<PlaylistInfo>> mDisplayList = new ArrayList<>();

    /**
     * 0 means nothing has loaded yet. totalPage starts at 1 so that the loadedPage < totalPage
     * checks pass before the first response arrives.
     */
    protected int loadedPage = 0;
    protected int totalPage = 1;

    // True while a next-page request started by onLoadMore is still running.
    private boolean mLoadingMore = false;

    /**
     * The title goes into the arguments bundle, so onCreateContentView can read it even when the
     * fragment is recreated.
     */
    public static PlaylistLitsFragment newInstance(String title) {
        PlaylistLitsFragment playlistLitsFragment = new PlaylistLitsFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TITLE, title);
        playlistLitsFragment.setArguments(bundle);
        return playlistLitsFragment;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The screen view is reported each time the content view is built, not only the first
        // time.
        getZensaviaApplication().getAnalyticsTracker().sendPlaylistListScreen();

        View view = inflater.inflate(R.layout.page_playlist_list, null);
        mViewHolder = new ViewHolder();
        ViewUtils.inject(mViewHolder, view);

        // This expects the fragment to come from newInstance; without arguments getArguments()
        // returns null.
        String title = getArguments().getString(KEY_TITLE);
        setTitle(title);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The loading cell is only created here. It becomes visible only when it is attached as a
        // list footer, which happens once more pages are known to exist.
        mLoadingCell = new CompLoadingLy(getActivity());
        mLoadingCell.setBackgroundColor(getActivity().getResources().getColor(R.color.loading_bg));
        mLoadingCell.showLoading();

        // The adapter is set after the footer decision is deferred to onAnimationEnd, and it
        // starts with an empty mDisplayList, so the list is blank until page 1 arrives.
        mViewHolder.mListView.setAdapter(mPlaylistAdapter);
    }

    @Override
    public void onPause() {
        // The page's tasks are cancelled here without doOnFinally, so the next page may start
        // again once the last row is bound after resuming.
        super.onPause();
        mLoadingMore = false;
    }

    @Override
    public void onDestroyView() {
        // References to the destroyed views are dropped; a new ViewHolder and loading cell are
        // built if the view is created again.
        mLoadingCell = null;
        mViewHolder = null;
        super.onDestroyView();
    }

    /**
     * On the first showing (loadedPage 0), page 1 is requested with a visible loading indicator.
     * On later showings nothing is fetched, and the footer is only brought in line with whether
     * pages remain.
     */
    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();
        if (loadedPage == 0) {
            getDataByPage(loadedPage + 1, true);
        } else if (loadedPage < totalPage) {
            if (mViewHolder.mListView.getFooterViewsCount() == 0) {
                mViewHolder.mListView.addFooterView(mLoadingCell);
            }
        } else {
            if (mViewHolder.mListView.getFooterViewsCount() > 0) {
                mViewHolder.mListView.removeFooterView(mLoadingCell);
            }
        }
    }

    /**
     * Called when the last row is bound. Once loadedPage reaches totalPage, no further request is
     * made, and no second request starts while one is running.
     */
    private void onLoadMore() {
        // Example: with loadedPage 2 and totalPage 5, page 3 is requested and mLoadingMore blocks
        // repeat calls while the last row is rebound. With loadedPage 5 and totalPage 5, nothing
        // is requested.
        if (!mLoadingMore && loadedPage < totalPage) {
            mLoadingMore = true;
            getDataByPage(loadedPage + 1, false);
        }
    }

    /**
     * page counts from 1. showLoading is passed to the task, so only the first load shows a
     * blocking loading state, while scroll loads rely on the footer.
     */
    protected void getDataByPage(int page, boolean showLoading) {
        ZensaviaAsyncTask<Integer, Void, PlaylistPagerResponse> task = new ZensaviaAsyncTask<Integer, Void, PlaylistPagerResponse>(getActivity(), showLoading) {

            // Remembers which page this task asked for, so doOnException can mark the end of the
            // list at that page.
            private int mPage;

            @Override
            protected PlaylistPagerResponse doInBackground(Integer page) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
                mPage = page;
                return getPlaylistPagerResponse(page);
            }

            @Override
            protected boolean doOnException(Exception ex) {
                if (ex instanceof ResponseErrorException) {
                    ResponseErrorException rex = (ResponseErrorException) ex;
                    // a 404 is treated as the end of the list
                    if (rex.getResult() == 404) {
                        // Example: pages 1 and 2 are loaded and page 3 returns 404. Then
                        // loadedPage and totalPage both become 3, so onLoadMore and onAnimationEnd
                        // stop asking for more pages and the footer is dropped.
                        totalPage = mPage;
                        loadedPage = mPage;
                        if (mViewHolder.mListView.getFooterViewsCount() > 0) {
                            mViewHolder.mListView.removeFooterView(mLoadingCell);
                        }
                        return true;
                    }
                }
                // Errors other than a 404 response go to the base task's handling, and the paging
                // counters are left unchanged.
                return super.doOnException(ex);
            }

            @Override
            protected void doOnSuccess(PlaylistPagerResponse response) {
                mPlaylistList.addAll(response.getPlaylistList());
                // All rows are regrouped from the full list so that a partial last row is filled.
                // Example: 4 playlists give rows [3,1]; after a page of 3 more, the 7 give
                // [3,3,1].
                mDisplayList = new ArrayList<>();
                // group the playlists into rows of three covers
                List<PlaylistInfo> list = null;
                for (PlaylistInfo playlist : mPlaylistList) {
                    if (list == null || list.size() == 3) {
                        list = new ArrayList<>();
                        mDisplayList.add(list);
                    }
                    list.add(playlist);
                }
                mPlaylistAdapter.notifyDataSetChanged();

                // The footer stays attached only while the server reports more pages. The counters
                // are updated after it, from the response, not from the requested page.
                if (response.getPage() < response.getTotalPages()) {
                    if (mViewHolder.mListView.getFooterViewsCount() == 0) {
                        mViewHolder.mListView.addFooterView(mLoadingCell);
                    }
                } else {
                    if (mViewHolder.mListView.getFooterViewsCount() > 0) {
                        mViewHolder.mListView.removeFooterView(mLoadingCell);
                    }
                }
                totalPage = response.getTotalPages();
                loadedPage = response.getPage();
            }

            @Override
            protected void doOnFinally() {
                // Cleared after success or failure, so the next time the last row is bound,
                // another page can be requested.
                mLoadingMore = false;
                onAsyncTaskFinish();
            }
        };
        // The fragment's hash code is the key under which ZensaviaAsyncTaskManager files this
        // task. The requested page number is the task's single input.
        ZensaviaAsyncTaskManager.executeAsyncTask(PlaylistLitsFragment.this.hashCode(), task, page);
    }

    /**
     * By default this returns featured playlists for the page. A subclass can return another paged
     * source with the same response type.
     */
    protected PlaylistPagerResponse getPlaylistPagerResponse(int page) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
        return getZensaviaApplication().getMainApiManager().getPlaylistApiManager().getFeaturedPlaylist(page);
    }

    /**
     * Empty hook, called from doOnFinally after every request, whatever its outcome.
     */
    protected void onAsyncTaskFinish() {

    }

    private BaseAdapter mPlaylistAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            // One list item per row of up to three covers, not one per playlist.
            return mDisplayList.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId carry no data; getView reads mDisplayList directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout cell = (LinearLayout) convertView;
            CompCoverPlaylist leftCompCover;
            CompCoverPlaylist centerCompCover;
            CompCoverPlaylist rightCompCover;

            int margin = DeviceUtils.dip2px(getActivity(), 10);
            // Example: a 1080 px wide screen at 3x density gives margin 30 and width (1080 - 120)
            // / 3 = 320. The margins add up to 30+10+10+10+10+30 = 100, because margin / 3 is 10,
            // so the row uses 1060 px and is centred.
            int width = (DeviceUtils.getScreenWidth(getActivity()) - 4 * margin) / 3;
            // A new row with three covers is built only when no recycled view is given. Each cover
            // gets a fixed id so that a recycled row can find it again.
            if (cell == null) {
                cell = new LinearLayout(getActivity());
                cell.setGravity(Gravity.CENTER_HORIZONTAL);
                cell.setOrientation(LinearLayout.HORIZONTAL);

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(margin, DeviceUtils.dip2px(getActivity(), 10), margin / 3, 0);
                leftCompCover = new CompCoverPlaylist(getActivity());
                leftCompCover.setId(R.id.tag_left_cover);
                cell.addView(leftCompCover, lp);

                lp = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(margin / 3, DeviceUtils.dip2px(getActivity(), 10), margin / 3, 0);
                centerCompCover = new CompCoverPlaylist(getActivity());
                centerCompCover.setId(R.id.tag_center_cover);
                cell.addView(centerCompCover, lp);

                lp = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setMargins(margin / 3, DeviceUtils.dip2px(getActivity(), 10), margin, 0);
                rightCompCover = new CompCoverPlaylist(getActivity());
                rightCompCover.setId(R.id.tag_right_cover);
                cell.addView(rightCompCover, lp);
            } else {
                // A recycled row already holds the three covers; only their contents are replaced
                // below.
                leftCompCover = (CompCoverPlaylist) cell.findViewById(R.id.tag_left_cover);
                centerCompCover = (CompCoverPlaylist) cell.findViewById(R.id.tag_center_cover);
                rightCompCover = (CompCoverPlaylist) cell.findViewById(R.id.tag_right_cover);
            }

            List<PlaylistInfo> list = mDisplayList.get(position);
            // Rows are built with at least one playlist, so the left cover is always filled. It is
            // never hidden, because no row is empty.
            if (list.size() > 0) {
                PlaylistInfo playlist = list.get(0);
                leftCompCover.setTitle(playlist.getPlaylistName());
                leftCompCover.setCoverImage(playlist.getThumbnailUrl());
                // The playlist is kept as a tag on the cover, so the click listener can find which
                // playlist was tapped.
                leftCompCover.setTag(R.id.tag_playlist, playlist);
                leftCompCover.setPrivacy(playlist.getPrivacyType());
                leftCompCover.setCompCoverPlaylistListener(mCompCoverPlaylistListener);
            }
            if (list.size() > 1) {
                centerCompCover.setVisibility(View.VISIBLE);
                PlaylistInfo playlist = list.get(1);
                centerCompCover.setTitle(playlist.getPlaylistName());
                centerCompCover.setCoverImage(playlist.getThumbnailUrl());
                centerCompCover.setTag(R.id.tag_playlist, playlist);
                centerCompCover.setPrivacy(playlist.getPrivacyType());
                centerCompCover.setCompCoverPlaylistListener(mCompCoverPlaylistListener);
            } else {
                // INVISIBLE rather than GONE keeps the empty slot's width, so a short last row
                // lines up with the full rows above it.
                centerCompCover.setVisibility(View.INVISIBLE);
            }
            if (list.size() > 2) {
                rightCompCover.setVisibility(View.VISIBLE);
                PlaylistInfo playlist = list.get(2);
                rightCompCover.setTitle(playlist.getPlaylistName());
                rightCompCover.setCoverImage(playlist.getThumbnailUrl());
                rightCompCover.setTag(R.id.tag_playlist, playlist);
                rightCompCover.setPrivacy(playlist.getPrivacyType());
                rightCompCover.setCompCoverPlaylistListener(mCompCoverPlaylistListener);
            } else {
                rightCompCover.setVisibility(View.INVISIBLE);
            }
            // Binding the last row is the trigger for loading the next page; onLoadMore ignores it
            // while a request is running or when no pages remain.
            if (position == mDisplayList.size() - 1) {
                onLoadMore();
            }
            return cell;
        }
    };

    /**
     * Shared by every cover. Each click works out its playlist from the cover's tag, not from the
     * row position.
     */
    private CompCoverPlaylist.CompCoverPlaylistListener mCompCoverPlaylistListener = new CompCoverPlaylist.CompCoverPlaylistListener() {

        @Override
        public void onItemClick(CompCoverPlaylist compCoverPlaylist) {
            getZensaviaApplication().getZensaviaUser();
            Playlist playlist = (Playlist) compCoverPlaylist.getTag(R.id.tag_playlist);
            handlePlaylistClick(playlist);
        }

        @Override
        public void onPlayButtonClick(CompCoverPlaylist compCoverPlaylist) {
            ZensaviaUser zensaviaUser = getZensaviaApplication().getZensaviaUser();
            // Offline users get an alert and nothing is played.
            if (zensaviaUser.isOffline()) {
                getMainActivity().popOfflineAlert();
            } else {
                Playlist playlist = (Playlist) compCoverPlaylist.getTag(R.id.tag_playlist);
                getMainActivity().playSongInPlaylist(playlist.getPlaylistId(), true);
            }
        }
    };

    /**
     * By default the tapped playlist is pushed as a PublishPlaylistFragment onto the navigation
     * stack. Subclasses can open something else.
     */
    protected void handlePlaylistClick(Playlist playlist) {
        PublishPlaylistFragment publishPlaylistFragment = PublishPlaylistFragment.newInstance(playlist);
        getNavigationFragment().pushFragment(publishPlaylistFragment);
    }
}
