/*
 * Shows the current user's own playlist, extending the public playlist screen with an edit menu
 * and an "edit info" entry. `newInstance` stores the playlist (or its id) with the SELF mode and a
 * can-edit flag, and `onGetBundle` reads that flag back. After loading finishes, the module
 * header's more button is shown only when editing is allowed. Tapping it pops up a delete/reorder
 * menu that opens a management screen over the current song list. The flag also decides whether
 * the inherited right-button menu gets an "edit info" item.
 */
package com.zensavia.music.fragment.playList;

import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zensavia.music.component.CompModuleHeader;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.SongListManage.PlaylistManageFragment;
import com.zensavia.music.pojo.Playlist;
import com.zensavia.music.utils.DeviceUtils;
import com.zensavia.music.utils.ItemUtils;
import com.zensavia.music.utils.ZensaviaAsyncTask;
import com.zensavia.music.utils.ZensaviaAsyncTaskManager;
import com.zensavia.music.view.PopoverView;
import com.zensavia.musice.R;

import java.util.ArrayList;
import java.util.List;

public class PrivatePlaylistFragment extends PublishPlaylistFragment {

    protected static final String KEY_CAN_EDIT = "KEY_CAN_EDIT";
    protected static final String KEY_PLAYLIST_ID = "KEY_PLAYLIST_ID";

    private View mEditView;
    private PopoverView mPopoverView;

    protected boolean mCanEdit;
    protected List<String> mEditMenus;

    /**
     * Opens the edit popover from the module header's more button; plain item clicks do nothing.
     */
    private CompModuleHeader.CompModuleHeaderListener mCompModuleHeaderListener = new CompModuleHeader.CompModuleHeaderListener() {

        @Override
        public void onItemClick(CompModuleHeader moduleHeader) {

        }

        @Override
        public void onMoreButtonClick(CompModuleHeader moduleHeader) {
            // The menu only appears once at least one song is loaded, since both actions work on
            // `mSongList`.
            if (mSongList != null && mSongList.size() > 0) {

                // The menu list is rebuilt on every tap and kept in `mEditMenus`, so
                // `handleEditMenuClick` resolves positions against exactly what is shown.
                mEditMenus = getEditMenus();
                mEditView = ItemUtils.createSubMenu(getActivity(), mEditMenus, mEditMenuListener);
                mPopoverView = new PopoverView(getActivity(), mEditView);
                // The popover is 180dp wide and 50dp tall per item, so the two default items give
                // 100dp.
                mPopoverView.setContentSizeForViewInPopover(new Point(DeviceUtils.dip2px(getActivity(), 180),
                        DeviceUtils.dip2px(getActivity(), 50 * mEditMenus.size())));
                mPopoverView.showPopoverFromRectInViewGroup(getRootView(),
                        PopoverView.getFrameForView(moduleHeader.getMoreBtn()), 1,
                        true);
            }
        }
    };

    protected AdapterView.OnItemClickListener mEditMenuListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The action is dispatched before the popover is dismissed; both use the popover
            // created by the latest more-button tap.
            handleEditMenuClick(position);
            mPopoverView.dissmissPopover(true);
        }
    };

    /**
     * Builds the screen from an id alone; the playlist details come later from loading.
     */
    public static PrivatePlaylistFragment newInstance(String playlistId, boolean canEdit) {
        PrivatePlaylistFragment fragment = new PrivatePlaylistFragment();
        Bundle args = new Bundle();
        args.putString(KEY_PLAYLIST_ID, playlistId);
        args.putInt("KEY_MODE", PlaylistMode.SELF.getValue());
        args.putBoolean(KEY_CAN_EDIT, canEdit);
        fragment.setArguments(args);
        return fragment;
    }

    public static PrivatePlaylistFragment newInstance(Playlist playlist, boolean canEdit) {
        PrivatePlaylistFragment fragment = new PrivatePlaylistFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_PLAYLIST, playlist);
        // Both factories store the same mode value, so only the playlist source differs.
        args.putInt("KEY_MODE", PlaylistMode.SELF.getValue());
        args.putBoolean(KEY_CAN_EDIT, canEdit);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onGetBundle(Bundle savedInstanceState) {
        // `super` first resolves `mPlaylist` and `mPlaylistId` from the same arguments.
        super.onGetBundle(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Without the key, `getBoolean` yields false, so the screen is read-only by default.
            mCanEdit = args.getBoolean(KEY_CAN_EDIT);
        }
    }

    @Override
    protected void initListener() {
        super.initListener();
        mCompModuleHeader.setCompModuleHeaderListener(mCompModuleHeaderListener);
    }

    /**
     * The order here is the popover's row order; subclasses may override to change the items.
     */
    protected List<String> getEditMenus() {

        List<String> editMenus = new ArrayList<String>();
        editMenus.add(getString(R.string.submenu_title_delete));
        editMenus.add(getString(R.string.submenu_title_reorder));
        return editMenus;
    }

    @Override
    protected void initFavouriteStatus() {
        super.initFavouriteStatus();
        // Overwrites whatever `super` set with the stored favourite state for this playlist id.
        isFavourite = mFavouriteManager.getPlaylistFavouriteStatus(mPlaylistId);
    }

    protected void handleEditMenuClick(int position) {

        // Matching on the title text rather than the index keeps dispatch correct if the menu's
        // order or contents change.
        String title = mEditMenus.get(position);
        if (title.equals(getString(R.string.submenu_title_delete))) {
            // Delete and reorder open the same management screen with the same id and songs,
            // differing only in the handle mode.
            PlaylistManageFragment playlistDeleteFragment = PlaylistManageFragment.newInstance(mPlaylistId,
                    SongListSelectItemsFragment.HandleMode.DELETE_TRACKS, mSongList);
            getMainActivity().popupFragment(playlistDeleteFragment);
        } else if (title.equals(getString(R.string.submenu_title_reorder))) {
            PlaylistManageFragment playlistReorderFragment = PlaylistManageFragment.newInstance(mPlaylistId,
                    SongListSelectItemsFragment.HandleMode.REORDER_TRACKS, mSongList);
            getMainActivity().popupFragment(playlistReorderFragment);
        }
    }

    @Override
    protected List<String> getSubMenus() {

        List<String> submenus = super.getSubMenus();
        if (mCanEdit) {
            // Appended last, after the parent's items, so "comments" is no longer the final row
            // for editable playlists.
            submenus.add(getString(R.string.edit_info));
        }
        return submenus;
    }

    @Override
    protected void handleSubMenuClick(int position) {
        // `super` dismisses the popover and handles the parent's titles; "edit info" matches none
        // of them, so only the branch below acts for it.
        super.handleSubMenuClick(position);

        if (mSubMenus.get(position).equals(getString(R.string.edit_info))) {
            EditInfoFragment editInfoFragment = EditInfoFragment.newInstance(mPlaylistInfo);
            getMainActivity().popupFragment(editInfoFragment);
        }
    }

    @Override
    public void addOrRemoveFavourite() {

        // Unlike the parent's version, this does not call `super.addOrRemoveFavourite()` first; it
        // only runs the toggle task.
        ZensaviaAsyncTask<Void, Void, Void> asyncTask = new ZensaviaAsyncTask<Void, Void, Void>(getActivity(), false) {

            @Override
            protected Void doInBackground(Void params) throws ConnectionException, InvalidNetworkException,
                    ResponseErrorException {

                mFavouriteManager.addOrRemoveFavouritePlaylist(mPlaylistInfo);
                return null;
            }

            @Override
            protected void doOnSuccess(Void result) {
                // Reads the status back from the manager after the toggle rather than flipping the
                // local value.
                mCompPlayListCover.setIsFavourite(mFavouriteManager.getPlaylistFavouriteStatus(mPlaylistId));
                showResposeBanner();
            }

            @Override
            protected boolean doOnException(Exception e) {
                // Any exception, whatever its type, is reported as the offline banner.
                getMainActivity().showResponseBanner(
                        getString(R.string.internet_connection_appears_to_be_offline));
                return true;
            }
        };

        ZensaviaAsyncTaskManager.executeAsyncTask(fragmentKey, asyncTask);
    }

    @Override
    protected void onAsyncTaskFinish() {
        super.onAsyncTaskFinish();

        // Runs after each load so the header's more button follows the can-edit flag.
        if (mCanEdit) {
            mCompModuleHeader.setMoreBtnHidden(false);
        } else {
            mCompModuleHeader.setMoreBtnHidden(true);
        }
    }
}
