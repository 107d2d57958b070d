/*
 * Shows the player's current queue as a song list with a track-count header and a "more" popover
 * offering delete and reorder actions. On each resume, initData copies the queue from the player
 * controller into mPlayQueue, and the inherited list reload then calls getPagerData, which serves
 * that list as one single page. The popover menu is rebuilt on every open and kept in mSubMenus,
 * so handleSubMenuClick can turn a clicked position back into a title and compare it by string.
 * Either action pushes a management fragment that receives a shallow copy of the queue.
 */
package com.zensavia.music.fragment.player;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zensavia.music.Constants;
import com.zensavia.music.ZensaviaPlayerController;
import com.zensavia.music.component.CompModuleHeader;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.SongListManage.PlayQueueManageFragment;
import com.zensavia.music.fragment.playList.SongListSelectItemsFragment;
import com.zensavia.music.fragment.song.SongListFragment;
import com.zensavia.music.pojo.Song;
import com.zensavia.music.pojo.api.PagerResponse;
import com.zensavia.music.utils.DeviceUtils;
import com.zensavia.music.utils.ItemUtils;
import com.zensavia.music.view.PopoverView;
import com.zensavia.musice.R;

import java.util.ArrayList;
import java.util.List;

public class PlayQueueFragment extends SongListFragment {

    private CompModuleHeader mPlayQueueTitle;
    private ImageView mRightBtn;
    /**
     * Snapshot of the queue. initData replaces it rather than editing it. It starts empty, so a
     * header built before the first onResume reads zero tracks.
     */
    private ArrayList<Song> mPlayQueue = new ArrayList<Song>();
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == mRightBtn) {
                if (mPlayQueue == null) {
                    return;
                }
                // Rebuilt on every open because the reorder entry depends on the shuffle state at
                // that moment. The menu view is built from this same list, so a clicked position
                // indexes mSubMenus correctly.
                mSubMenus = getSubMenus();
                View subMenuContentView = ItemUtils.createSubMenu(getActivity(),
                        mSubMenus,
                        mSubMenuListener);
                PopoverView popoverView = new PopoverView(getActivity(), subMenuContentView);
                // 180dp wide and 50dp per entry high, both converted to pixels. For example, with
                // shuffle off there are two entries, giving 180 by 100 dp.
                popoverView.setContentSizeForViewInPopover(new Point(
                        DeviceUtils.dip2px(getActivity(), 180),
                        DeviceUtils.dip2px(getActivity(), mSubMenus.size() * 50)));
                popoverView.showPopoverFromRectInViewGroup(getRootView(),
                        PopoverView.getFrameForView(v),
                        1,
                        true);
                // Kept so handleSubMenuClick can dismiss this popover after a choice.
                mPopoverView = popoverView;
            }
        }
    };

    protected PopoverView mPopoverView;

    protected List<String> mSubMenus;

    protected android.widget.AdapterView.OnItemClickListener mSubMenuListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent,
                View view,
                int position,
                long id) {
            // The position is an index into mSubMenus as built when the popover was last opened.
            handleSubMenuClick(position);
        }
    };

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The super call builds the list view and mViewHolder. The header is then inserted at
        // index 0 of the root layout so it sits above the list.
        View view = super.onCreateContentView(inflater, container, savedInstanceState);
        mPlayQueueTitle = new CompModuleHeader(getActivity());
        mPlayQueueTitle.setHeaderTitle(
                getString(R.string.tracks_with_number, Integer.valueOf(mPlayQueue.size())));
        mPlayQueueTitle.setMoreBtnHidden(true);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mViewHolder.mRootLayout.addView(mPlayQueueTitle,
                0,
                layoutParams);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(getString(R.string.player_now_playing));
    }

    @Override
    protected View onCreateRightButton() {
        mRightBtn = new ImageView(getActivity());
        mRightBtn.setImageResource(R.mipmap.icon_more);
        mRightBtn.setPadding(0, 0, DeviceUtils.dip2px(getActivity(), 10), 0);
        mRightBtn.setOnClickListener(mOnClickListener);
        return mRightBtn;
    }

    @Override
    public void onResume() {
        super.onResume();
        // initData must run before the reload so getPagerData serves the fresh snapshot. The
        // header is then rewritten with the new size.
        initData();
        getDataFromBeginAsync(false);
        mPlayQueueTitle.setHeaderTitle(
                getString(R.string.tracks_with_number, Integer.valueOf(mPlayQueue.size())));
        mModuleAdapter.notifyDataSetChanged();

    }

    /**
     * In repeat-one mode the queue shown is just the playing song. Otherwise every entry of the
     * controller's queue is copied into a new list, so later changes to that list appear only
     * after the next resume.
     */
    private void initData() {
        getZensaviaApplication().getPlayerController();
        ZensaviaPlayerController playerController = getZensaviaApplication().getPlayerController();

        ArrayList<Song> playQueueList = new ArrayList<Song>();
        if (playerController.getRepeatMode() == Constants.REPEAT_MODE.REPEAT_MODE_ONE) {
            playQueueList.add(playerController.getPlayingSong());
        } else {
            playQueueList.addAll(playerController.getPlayQueueList());
        }

        if (playQueueList != null) {
            mPlayQueue = playQueueList;
        }
    }

    /**
     * Delete is always offered. Reorder is added only while shuffle is off, so the list has one or
     * two entries.
     */
    protected List<String> getSubMenus() {
        List<String> subMenus = new ArrayList<String>();
        subMenus.add(getString(R.string.submenu_title_delete));
        if (!getZensaviaApplication().getPlayerController().isShuffle()) {
            subMenus.add(getString(R.string.submenu_title_reorder));
        }
        return subMenus;
    }

    protected void handleSubMenuClick(int pos) {
        // The popover is closed before any navigation happens.
        mPopoverView.dissmissPopover(true);
        String title = mSubMenus.get(pos);
        @SuppressWarnings("unchecked")
        ArrayList<Song> tempPlayQueue = (ArrayList<Song>) mPlayQueue.clone();
        // Actions are matched by their localized title string, not by position.
        if (title.equals(getString(R.string.submenu_title_delete))) {
            PlayQueueManageFragment playQueueManageFragment = PlayQueueManageFragment
                    .newInstance(null,
                            SongListSelectItemsFragment.HandleMode.DELETE_TRACKS,
                            tempPlayQueue);
            getNavigationFragment().pushFragment(playQueueManageFragment);
        } else if (title.equals(getString(R.string.submenu_title_reorder))) {
            PlayQueueManageFragment playQueueManageFragment = PlayQueueManageFragment
                    .newInstance(null,
                            SongListSelectItemsFragment.HandleMode.REORDER_TRACKS,
                            tempPlayQueue);
            getNavigationFragment().pushFragment(playQueueManageFragment);
        }
    }

    @Override
    protected PagerResponse getPagerData(int page) throws ConnectionException,
            InvalidNetworkException,
            ResponseErrorException {
        // The local queue is wrapped as a single-page response, whatever page is requested. For
        // example, 12 songs are reported as page 1 of 1 with a total of 12.
        PagerResponse pagerResponse = new PagerResponse() {
            @Override
            public List getData() {
                return mPlayQueue;
            }
        };
        pagerResponse.setPage(1);
        pagerResponse.setTotalPages(1);
        pagerResponse.setTotal(mPlayQueue.size());
        return pagerResponse;
    }
}
