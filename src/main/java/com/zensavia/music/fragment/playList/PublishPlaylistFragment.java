/*
 * Shows a playlist's songs page by page, with a popover menu for search, share, suggest and
 * comments. The playlist comes from the arguments either as a serialized `Playlist` or as a bare
 * id. Online, `getSongList` fetches the playlist info and the requested page on each call, keeps
 * them in `mPlaylistInfo`, `mPlaylist` and `mSongPagerResponse`, and caches the page for offline
 * use. Offline, it reads the cached page instead. The cover and count getters and
 * `onAsyncTaskFinish` read that shared state, so the title, privacy, favourite flag and totals
 * only reflect the server once a load has completed. The right-button menu stays inert until
 * `mPlaylistInfo` is set.
 */
package com.zensavia.music.fragment.playList;

import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.zensavia.music.Constants;
import com.zensavia.music.ZensaviaPlayerController;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.manager.playlist.PlaylistOfflineManager;
import com.zensavia.music.pojo.Playlist;
import com.zensavia.music.pojo.PlaylistInfo;
import com.zensavia.music.pojo.Song;
import com.zensavia.music.pojo.api.SongPagerResponse;
import com.zensavia.music.utils.DeviceUtils;
import com.zensavia.music.utils.ItemUtils;
import com.zensavia.music.utils.ZensaviaAsyncTask;
import com.zensavia.music.utils.ZensaviaAsyncTaskManager;
import com.zensavia.music.utils.StringUtils;
import com.zensavia.music.view.PopoverView;
import com.zensavia.musice.R;

import java.util.ArrayList;
import java.util.List;

public class PublishPlaylistFragment extends PlayListFragment {

    protected static final String KEY_PLAYLIST = "KEY_PLAYLIST";
    protected static final String KEY_PLAYLIST_ID = "KEY_PLAYLIST_ID";

    protected String mPlaylistId;
    protected Playlist mPlaylist;
    protected PlaylistInfo mPlaylistInfo;
    protected SongPagerResponse mSongPagerResponse;

    PopoverView mSubMenuPopoverView;

    /**
     * Forwards a row tap to `handleSubMenuClick`, which subclasses extend.
     */
    protected AdapterView.OnItemClickListener mSubMenuListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            handleSubMenuClick(position);
        }
    };

    /**
     * The id-only form leaves `mPlaylist` null until the first online load fills it.
     */
    public static PublishPlaylistFragment newInstance(String playlistId) {
        PublishPlaylistFragment fragment = new PublishPlaylistFragment();
        Bundle args = new Bundle();
        args.putString(KEY_PLAYLIST_ID, playlistId);
        args.putInt("KEY_MODE", PlaylistMode.PUBLIC.getValue());
        fragment.setArguments(args);
        return fragment;
    }

    public static PublishPlaylistFragment newInstance(Playlist playlist) {
        PublishPlaylistFragment fragment = new PublishPlaylistFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_PLAYLIST, playlist);
        args.putInt("KEY_MODE", PlaylistMode.PUBLIC.getValue());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onGetBundle(Bundle savedInstanceState) {
        super.onGetBundle(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // A passed `Playlist` takes precedence: its own id is used and any stored
            // `KEY_PLAYLIST_ID` is ignored.
            mPlaylist = (Playlist) args.getSerializable(KEY_PLAYLIST);
            if (mPlaylist != null) {
                mPlaylistId = mPlaylist.getPlaylistId();
            } else {
                mPlaylistId = args.getString(KEY_PLAYLIST_ID);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only a playlist passed in arguments gives a name this early; with an id alone, the
        // screen event and title wait for `onAsyncTaskFinish`.
        if (null != mPlaylist) {
            getZensaviaApplication().getAnalyticsTracker().sendPlaylistWithIdAndNameScreen(mPlaylistId,
                    mPlaylist.getPlaylistName());
            setTitle(mPlaylist.getPlaylistName());
        }
    }

    @Override
    protected View onCreateRightButton() {
        ImageView rightButton = new ImageView(getActivity());
        rightButton.setImageResource(R.mipmap.icon_more);
        // The 10dp right padding keeps the icon off the screen edge.
        rightButton.setPadding(0, 0, DeviceUtils.dip2px(getActivity(), 10), 0);
        rightButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Before the first online load, or when offline, `mPlaylistInfo` is null and the
                // tap does nothing.
                if (mPlaylistInfo != null) {
                    // The menu is rebuilt on each tap so it reflects the current privacy and
                    // sharing link, and `mSubMenus` stays aligned with the rows shown.
                    mSubMenus = getSubMenus();
                    View subMenu = ItemUtils.createSubMenu(getActivity(), mSubMenus, mSubMenuListener);
                    mSubMenuPopoverView = new PopoverView(getActivity(), subMenu);
                    // The size is 180dp wide and 50dp per row, e.g. four rows give 200dp.
                    mSubMenuPopoverView.setContentSizeForViewInPopover(new Point(DeviceUtils.dip2px(getActivity(), 180),
                            DeviceUtils.dip2px(getActivity(), 50 * mSubMenus.size())));
                    mSubMenuPopoverView.showPopoverFromRectInViewGroup(getRootView(),
                            PopoverView.getFrameForView(v), 1, true);
                }
            }
        });

        return rightButton;
    }

    protected List<String> getSubMenus() {
        List<String> subMenus = new ArrayList<String>();
        // Search is always first and comments always last. For example, a FollowersOnly playlist
        // with a link yields search, suggest, comments, because sharing requires Public.
        subMenus.add(getString(R.string.search_in_playlist));

        // Share needs both a non-empty sharing link and Public visibility.
        if (null != mPlaylistInfo && StringUtils.isNotEmpty(mPlaylistInfo.getSharingLink())
                && mPlaylistInfo.getPrivacyType() == Constants.PlaylistVisibility.Public.getValue()) {
            subMenus.add(getString(R.string.share));
        }

        // Suggesting is offered for Public and FollowersOnly but not for Private.
        if (mPlaylistInfo.getPrivacyType() == Constants.PlaylistVisibility.Public.getValue()
                || mPlaylistInfo.getPrivacyType() == Constants.PlaylistVisibility.FollowersOnly.getValue()) {
            subMenus.add(getString(R.string.suggest_to_followers));
        }
        subMenus.add(getString(R.string.comments));
        return subMenus;
    }

    protected void handleSubMenuClick(int position) {

        String title = mSubMenus.get(position);
        // The popover is dismissed before dispatch, for every row including subclass-added ones.
        mSubMenuPopoverView.dissmissPopover(true);

        // Rows are matched by their title text, so the dispatch does not depend on row positions.
        if (title.equals(getString(R.string.search_in_playlist))) {
            toSearchPlistFragment();

        } else if (title.equals(getString(R.string.share))) {
            // The shared text is the playlist name, a space, then the link.
            getMainActivity().share(mPlaylistInfo.getPlaylistName() + " " + mPlaylistInfo.getSharingLink());
            getZensaviaApplication().getAnalyticsTracker().sendPlaylistSharedEvent(mPlaylistInfo.getPlaylistId(),
                    mPlaylistInfo.getPlaylistName());

        } else if (title.equals(getString(R.string.suggest_to_followers))) {
            SuggestToFollowersFragment suggestToFollowersFragment = SuggestToFollowersFragment
                    .newInstance(mPlaylistInfo);
            getMainActivity().popupFragment(suggestToFollowersFragment);

        } else if (title.equals(getString(R.string.comments))) {
            CommentFragment commentFragment = CommentFragment.newInstance(mPlaylistInfo);
            // Comments are pushed onto the navigation stack, while suggest opens as a popup.
            getNavigationFragment().pushFragment(commentFragment);
        }
    }

    @Override
    protected List<Song> getSongList(int page) throws ConnectionException, InvalidNetworkException,
            ResponseErrorException {

        List<Song> songList = null;

        // offline
        if (getZensaviaApplication().getZensaviaUser().isOffline()) {
            // Offline, the result is whatever the cache holds for that page, and playlist info and
            // paging data are not refreshed.
            songList = PlaylistOfflineManager.getPlaylistSong(getActivity(), mPlaylistId, page);

            // online
        } else {
            // The playlist info is refetched for every page, so privacy and subscription state
            // stay current while scrolling.
            mPlaylistInfo = getZensaviaApplication().getMainApiManager().getPlaylistApiManager()
                    .getPlaylistInfo(mPlaylistId);

            // The fetched info replaces any `Playlist` passed in arguments, so the cover, about
            // and creator getters then use server data.
            mPlaylist = mPlaylistInfo;

            mSongPagerResponse = getZensaviaApplication().getMainApiManager().getSongApiManager()
                    .getSongListByPlaylist(mPlaylistId, page);

            // An empty page leaves `songList` null here and it becomes an empty list below, so
            // callers never get null from the online path.
            if (mSongPagerResponse.getSongList().size() > 0) {
                songList = mSongPagerResponse.getSongList();
            }

            if (songList == null) {
                songList = new ArrayList<Song>();
            }

            // Each page, empty ones included, is saved under the playlist id and page number for
            // the offline branch to read back.
            PlaylistOfflineManager.savePlaylistSong(getActivity(), mPlaylist.getPlaylistId(), page,
                    songList);
        }

        return songList;
    }

    @Override
    protected void onAsyncTaskFinish() {
        super.onAsyncTaskFinish();

        // Without info (offline or before loading), the title and privacy set earlier stay as they
        // are.
        if (mPlaylistInfo != null) {
            getZensaviaApplication().getAnalyticsTracker().sendPlaylistViewedEvent(mPlaylistInfo.getPlaylistId(),
                    mPlaylistInfo.getPlaylistName());

            setTitle(mPlaylistInfo.getPlaylistName());

            setPrivacy(mPlaylistInfo.getPrivacyType());
        }
    }

    /**
     * Maps the server's privacy code: 0 gives Private, 1 Public, 2 FollowersOnly; any other value
     * leaves the cover unchanged.
     */
    private void setPrivacy(int type) {
        if (type == 0) {
            mCompPlayListCover.setPrivacy(Constants.PlaylistVisibility.Private);
        } else if (type == 1) {
            mCompPlayListCover.setPrivacy(Constants.PlaylistVisibility.Public);
        } else if (type == 2) {
            mCompPlayListCover.setPrivacy(Constants.PlaylistVisibility.FollowersOnly);
        }
    }

    @Override
    protected int getTotalPage() {
        // Defaults to one page when no response is held, such as when offline.
        int totalPage = 1;
        if (mSongPagerResponse != null) {
            totalPage = mSongPagerResponse.getTotalPages();
        }
        return totalPage;
    }

    @Override
    protected String getPlaylistCoverUrl() {
        return mPlaylist != null ? mPlaylist.getThumbnailUrl() : null;
    }

    @Override
    protected String getPlaylistAbout() {
        return mPlaylist != null ? mPlaylist.getAbout() : null;
    }

    @Override
    protected boolean isFavourite() {

        boolean favourite = false;
        if (mPlaylistInfo != null) {
            // Only a subscription flag of exactly 1 counts as favourite; no info at all also gives
            // false.
            if (mPlaylistInfo.getIsSubscribed() == 1) {
                favourite = true;
            } else {
                favourite = false;
            }
        }
        return favourite;
    }

    @Override
    protected int getTotalSongNumber() {
        // Stays 0 when no paged response has been received.
        int total = 0;
        if (mSongPagerResponse != null) {
            total = mSongPagerResponse.getTotal();
        }
        return total;
    }

    @Override
    protected String getCreator() {

        String creator = null;
        if (mPlaylist != null) {
            creator = mPlaylist.getOwnerName();
        }
        return creator;
    }

    @Override
    protected void initFavouriteStatus() {
        super.initFavouriteStatus();
        // Overwrites the value set by `super` with the stored status for this playlist id.
        isFavourite = mFavouriteManager.getPlaylistFavouriteStatus(mPlaylistId);
    }

    @Override
    public void addOrRemoveFavourite() {
        // The `super` call runs before the background toggle is scheduled.
        super.addOrRemoveFavourite();

        ZensaviaAsyncTask<Void, Void, Void> asyncTask = new ZensaviaAsyncTask<Void, Void, Void>(getActivity(), false) {

            @Override
            protected Void doInBackground(Void params) throws ConnectionException, InvalidNetworkException,
                    ResponseErrorException {

                // Runs off the UI thread; `mPlaylistInfo` is whatever the last online load stored.
                mFavouriteManager.addOrRemoveFavouritePlaylist(mPlaylistInfo);
                return null;
            }

            @Override
            protected void doOnSuccess(Void result) {
                // Re-reads the manager's status after the toggle instead of inverting the cover's
                // current state.
                mCompPlayListCover.setIsFavourite(mFavouriteManager.getPlaylistFavouriteStatus(mPlaylistId));
                showResposeBanner();
            }

            @Override
            protected boolean doOnException(Exception e) {
                // Every failure type is reported with the same offline banner.
                getMainActivity().showResponseBanner(
                        getString(R.string.internet_connection_appears_to_be_offline));
                return true;
            }
        };

        // The task is registered under this fragment's key with the shared task manager.
        ZensaviaAsyncTaskManager.executeAsyncTask(fragmentKey, asyncTask);
    }

    @Override
    public void sendPlayEvent() {

        // send play playlist event
        if (mPlaylistInfo != null) {
            getZensaviaApplication().getAnalyticsTracker().sendPlayPlaylistEvent(mPlaylistInfo.getPlaylistId(),
                    mPlaylistInfo.getPlaylistName());
        }
    }

    @Override
    protected void onShuffleClick() {
        ZensaviaPlayerController playerController = getZensaviaApplication().getPlayerController();
        // With no songs loaded, shuffle does nothing.
        if (mSongList != null && mSongList.size() > 0) {

            // The controller's play queue is replaced with this fragment's song list before
            // shuffle is turned on.
            playerController.setPlayQueueList(mSongList, false);

            playerController.setIsShuffle(true);

            // Plays the entry the controller reports at index 0 after the queue is set, passing
            // the playlist id along with it.
            playerController.playSongNow(playerController.getPlayQueueList().get(0), mPlaylistId);
        }
    }
}
