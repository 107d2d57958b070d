/*
 * Shows another member's profile as a tabbed page with music journey, favourites and playlist
 * tabs, plus a more button that offers to block or unblock that member. newInstance packs the
 * Member and title into the arguments, and onGetBundle reads them back into mMember and mTitle,
 * which the tab, title and menu methods read afterward. Clicking the more button builds a menu
 * from mMember's current blocked flag. Picking its item opens a confirm dialog, and confirming
 * runs a background task that calls the follow API and then flips that same flag, so the next menu
 * offers the opposite action.
 */
package com.zensavia.music.fragment.me.member;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.ZensaviaFragment;
import com.zensavia.music.fragment.me.MeTabFragment;
import com.zensavia.music.fragment.me.favourite.FavouritesFragment;
import com.zensavia.music.fragment.me.musicJonrney.MemberMusicJourneyFragment;
import com.zensavia.music.fragment.me.playlist.UserPlaylistListFragment;
import com.zensavia.music.pojo.Member;
import com.zensavia.music.utils.DeviceUtils;
import com.zensavia.music.utils.ItemUtils;
import com.zensavia.music.utils.ZensaviaAsyncTask;
import com.zensavia.music.utils.ZensaviaAsyncTaskManager;
import com.zensavia.music.utils.ZensaviaUtils;
import com.zensavia.music.view.PopoverView;
import com.zensavia.musice.R;

import java.util.ArrayList;
import java.util.List;

public class MemberTabFragment extends MeTabFragment {

    /**
     * Argument keys: onGetBundle must read with the same keys newInstance writes.
     */
    private static final String KEY_MEMBER = "KEY_MEMBER";
    private static final String KEY_TITLE = "KEY_TITLE";

    private Member mMember;
    private String mTitle;

    /**
     * Recreated on every right-button click; mSubMenuListener dismisses the most recent one after
     * a pick.
     */
    private PopoverView mSubMenuPopoverView;
    /**
     * Labels of the menu currently shown. mSubMenuListener maps a clicked position back to its
     * action through this list, so it must be the same list passed to createSubMenu.
     */
    protected List<String> mSubMenus;

    public static MemberTabFragment newInstance(Member member, String title) {
        MemberTabFragment meTabFragment = new MemberTabFragment();
        Bundle bundle = new Bundle();
        // A null member or title is left out of the bundle, so onGetBundle then reads null for
        // that key.
        if (member != null) {
            bundle.putSerializable(KEY_MEMBER, member);
        }
        if (title != null) {
            bundle.putString(KEY_TITLE, title);
        }
        meTabFragment.setArguments(bundle);
        return meTabFragment;
    }

    @Override
    protected void onGetBundle(Bundle savedInstanceState) {
        super.onGetBundle(savedInstanceState);
        if (getArguments() != null) {
            mMember = (Member)getArguments().getSerializable(KEY_MEMBER);
            mTitle = getArguments().getString(KEY_TITLE);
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
                // The menu is rebuilt on each click so it follows mMember's blocked flag as
                // changed by the last block or unblock task that finished without throwing.
                mSubMenus = new ArrayList<>();
                if (mMember.isBlocked()) {
                    mSubMenus.add(getString(R.string.unblock_user));
                } else {
                    mSubMenus.add(getString(R.string.block_user));
                }
                View menuView = ItemUtils.createSubMenu(getActivity(), mSubMenus, mSubMenuListener);
                mSubMenuPopoverView = new PopoverView(getActivity(), menuView);
                // The popover is 180 dp wide and 50 dp tall per item; with the single item added
                // above, that is 180 by 50 dp.
                mSubMenuPopoverView.setContentSizeForViewInPopover(new Point(DeviceUtils.dip2px(getActivity(), 180), DeviceUtils.dip2px(getActivity(), mSubMenus.size() * 50)));
                mSubMenuPopoverView.showPopoverFromRectInViewGroup(getRootView(), PopoverView.getFrameForView(v), 1, true);
            }
        });
        return rightButton;
    }

    protected AdapterView.OnItemClickListener mSubMenuListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Matching by label rather than by position picks the right action whichever item the
            // list holds. The labels compared here must be the same strings the click handler
            // added.
            String title = mSubMenus.get(position);
            if (title.equals(getString(R.string.block_user))) {
                blockOrUnblockUser(true);
            } else if (title.equals(getString(R.string.unblock_user))) {
                blockOrUnblockUser(false);
            }
            mSubMenuPopoverView.dissmissPopover(true);
        }
    };

    @Override
    protected View onCreateLeftButton() {
        return null;
    }

    @Override
    protected void setPageTitle() {
        setTitle(mTitle);
    }

    /**
     * The three lists are parallel: in each one, index 0 is music journey, 1 is favourites and 2
     * is playlist. A new tab needs an entry in all three lists at the same index.
     */
    @Override
    protected void createTabList(List<String> typeList, List<BitmapDrawable> selectedIconList, List<BitmapDrawable> unSelectedIconList) {
        typeList.add(getString(R.string.me_menu_music_journey));
        typeList.add(getString(R.string.me_menu_favourite));
        typeList.add(getString(R.string.me_menu_playlist));

        selectedIconList.add(ZensaviaUtils.getBitmapDrawable(
                R.mipmap.me_scroll_bar_btn_my_journey_selected, getActivity()));
        selectedIconList.add(ZensaviaUtils.getBitmapDrawable(
                R.mipmap.me_scroll_bar_btn_favourite_selected, getActivity()));
        selectedIconList.add(ZensaviaUtils.getBitmapDrawable(
                R.mipmap.me_scroll_bar_btn_playlist_selected, getActivity()));

        unSelectedIconList.add(ZensaviaUtils.getBitmapDrawable(
                R.mipmap.me_scroll_bar_btn_my_journey_deselected, getActivity()));
        unSelectedIconList.add(ZensaviaUtils.getBitmapDrawable(
                R.mipmap.me_scroll_bar_btn_favourite_deselected, getActivity()));
        unSelectedIconList.add(ZensaviaUtils.getBitmapDrawable(
                R.mipmap.me_scroll_bar_btn_playlist_deselected, getActivity()));
    }

    @Override
    protected ZensaviaFragment getMusicJourneyFragment() {
        // Each tab fragment is built from mMember's id, so every tab loads data for the member
        // this page was opened with.
        return MemberMusicJourneyFragment.newInstance(mMember.getId());
    }

    @Override
    protected ZensaviaFragment getFavouritesFragment() {
        return FavouritesFragment.newInstance(mMember.getId());
    }

    @Override
    protected ZensaviaFragment getPlaylistFragment() {
        return UserPlaylistListFragment.newInstance(mMember.getId());
    }

    private void blockOrUnblockUser(final boolean block) {

        // Picks the confirm text for the chosen action; the string is then formatted with the
        // member's name.
        int msgRes = R.string.me_block_user_err_msg_confirm;
        if (!block) {
            msgRes = R.string.confirm_to_unblock_member;
        }

        AlertDialog dialog = ItemUtils.createDialog(getActivity(), getString(msgRes, mMember.getName()), getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ZensaviaAsyncTask<Void, Void, Void> task = new ZensaviaAsyncTask<Void, Void, Void>(getActivity()) {
                    @Override
                    protected Void doInBackground(Void aVoid) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
                        // The API call runs before the flag update, so if it throws, the local
                        // blocked flag keeps its old value and the menu still offers the same
                        // action.
                        if (block) {
                            getZensaviaApplication().getMainApiManager().getFollowApiManager().blockAMember(mMember.getId());
                            mMember.setIsBlocked(true);
                        } else {
                            getZensaviaApplication().getMainApiManager().getFollowApiManager().unBlockAMember(mMember.getId());
                            mMember.setIsBlocked(false);
                        }
                        return null;
                    }

                    @Override
                    protected void doOnSuccess(Void aVoid) {

                    }
                };
                // Submits the task to the task manager with this fragment's hashCode as the key.
                ZensaviaAsyncTaskManager.executeAsyncTask(hashCode(), task);
            }
        }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.show();
    }
}
