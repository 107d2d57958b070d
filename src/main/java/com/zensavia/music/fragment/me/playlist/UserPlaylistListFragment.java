/*
 * Lists a member's playlists, or the current user's when no member id is given. An empty member id
 * is the ownership switch: it shows the edit button, saves fetched results for offline use, and
 * lets opened playlists be edited. When the user is offline, the list comes from that saved copy
 * instead of the API. onAnimationEnd clears paging state and both lists before calling the parent.
 */
package com.zensavia.music.fragment.me.playlist;

import android.os.Bundle;
import android.view.View;

import com.zensavia.music.component.CompModuleHeader;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.playList.PlaylistLitsFragment;
import com.zensavia.music.fragment.playList.PrivatePlaylistFragment;
import com.zensavia.music.manager.playlist.PlaylistOfflineManager;
import com.zensavia.music.pojo.Playlist;
import com.zensavia.music.pojo.api.PlaylistPagerResponse;
import com.zensavia.music.utils.StringUtils;
import com.zensavia.musice.R;

import java.util.ArrayList;

public class UserPlaylistListFragment extends PlaylistLitsFragment{

    private static final String KEY_MEMBERID = "KEY_MEMBERID";
    private CompModuleHeader mCompModuleHeader;
    protected String mMemberId;

    public static UserPlaylistListFragment newInstance(String memberId) {
        UserPlaylistListFragment songListFragment = new UserPlaylistListFragment();
        Bundle bundle = new Bundle();
        // A null id leaves the key out, so Bundle.getString returns null for mMemberId in
        // onGetBundle.
        if(memberId!=null){
            bundle.putString(KEY_MEMBERID, memberId);
        }
        songListFragment.setArguments(bundle);
        return songListFragment;
    }

    @Override
    protected void onGetBundle(Bundle savedInstanceState) {
        super.onGetBundle(savedInstanceState);
        mMemberId = getArguments().getString(KEY_MEMBERID);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        getZensaviaApplication().getAnalyticsTracker().sendMePlaylistScreen();
        
        super.onViewCreated(view, savedInstanceState);
        setTitle(getString(R.string.me_menu_favourite));

        setActionBarHidden(true);

        mCompModuleHeader = new CompModuleHeader(getActivity());
        mCompModuleHeader.setHeaderTitle(getString(R.string.playlist));

        // Only the current user's own playlists can be edited
        if(StringUtils.isEmpty(mMemberId)){
            mCompModuleHeader.setMoreBtnHidden(false);
            mCompModuleHeader.setMoreBtnTitle(getString(R.string.edit_info_edit));
        } else {
            mCompModuleHeader.setMoreBtnHidden(true);
        }

        mCompModuleHeader.setCompModuleHeaderListener(new CompModuleHeader.CompModuleHeaderListener() {
            @Override
            public void onMoreButtonClick(CompModuleHeader moduleHeader) {
                // Offline users get an alert instead of the edit screen.
                if (getZensaviaApplication().getZensaviaUser().isOffline()) {
                    getMainActivity().popOfflineAlert();
                    return;
                }
                // Only the playlists loaded so far, in mPlaylistList, are handed to the edit
                // screen.
                getNavigationFragment().pushFragment(EditPlaylistListFragment.newInstance(mPlaylistList));
            }

            @Override
            public void onItemClick(CompModuleHeader moduleHeader) {
            }
        });

        // Inserted at index 0, so the header sits above the list content.
        mViewHolder.mRootLayout.addView(mCompModuleHeader, 0);
    }

    @Override
    public void onAnimationEnd() {
        // Resets to no loaded pages, one total page and fresh empty lists before the parent runs.
        loadedPage = 0;
        totalPage = 1;
        mPlaylistList = new ArrayList<>();
        mDisplayList = new ArrayList<>();
        super.onAnimationEnd();
    }

    @Override
    protected PlaylistPagerResponse getPlaylistPagerResponse(int page) throws ConnectionException, InvalidNetworkException, ResponseErrorException {

        PlaylistPagerResponse playlistPagerResponse;

        // Offline, the saved copy is returned and the page argument is ignored.
        if (getZensaviaApplication().getZensaviaUser().isOffline()) {
            playlistPagerResponse = PlaylistOfflineManager.getPlaylist(getActivity());
        } else {

            playlistPagerResponse = getZensaviaApplication().getMainApiManager().getPlaylistApiManager().getUserPlaylist(mMemberId, page);
            // Only the current user's own results are saved, so another member's playlists are not
            // written to the offline copy here.
            if (StringUtils.isEmpty(mMemberId)) {
                PlaylistOfflineManager.savePlaylist(getActivity(), playlistPagerResponse);
            }
        }
        return playlistPagerResponse;
    }

    @Override
    protected void handlePlaylistClick(Playlist playlist) {
        // Playlists open as editable only when this fragment shows the current user's own list.
        boolean canEdit = StringUtils.isEmpty(mMemberId);
        getNavigationFragment().pushFragment(PrivatePlaylistFragment.newInstance(playlist, canEdit));
    }
}
