/*
 * Lists one member's favourite playlists in pages of 25 on top of the shared playlist list
 * fragment, with a header that shows the count. The member id comes from the fragment arguments
 * and is sent with every page request. Each response's total is kept and written to the header
 * when the task finishes. The receiver is registered while the content view is built and
 * unregistered in onDestroyView. While registered, it resets the page counter and fetches page one
 * again when a favourite-change action is broadcast.
 */
package com.zensavia.music.fragment.me.favourite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zensavia.music.component.CompModuleHeader;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.playList.PlaylistLitsFragment;
import com.zensavia.music.pojo.api.PlaylistPagerResponse;
import com.zensavia.musice.R;

public class FavouritesPlaylistListFragment extends PlaylistLitsFragment {
    private static final String KEY_MEMBERID = "KEY_MEMBERID";
    private CompModuleHeader mCompModuleHeader;
    protected String mMemberId;
    /**
     * Starts at 0, so the header created in onCreateContentView is formatted with 0 before any
     * page has loaded.
     */
    private int totalPlaylists = 0;

    public static FavouritesPlaylistListFragment newInstance(String memberId) {
        FavouritesPlaylistListFragment songListFragment = new FavouritesPlaylistListFragment();
        Bundle bundle = new Bundle();
        // A null id is not stored, and onGetBundle then reads back null.
        if (memberId != null) {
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
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateContentView(inflater, container, savedInstanceState);
        mCompModuleHeader = new CompModuleHeader(getActivity());
        // totalPlaylists is still 0 here because nothing has been fetched. onAsyncTaskFinish later
        // replaces this title with playlists_with_number and the real total.
        mCompModuleHeader.setHeaderTitle(getString(R.string.playlist,totalPlaylists));
        mCompModuleHeader.setMoreBtnHidden(true);
        mCompModuleHeader.setMoreBtnTitle(getString(R.string.edit_info_edit));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        // Index 0 places the header above the list that the superclass created.
        mViewHolder.mRootLayout.addView(mCompModuleHeader, 0, lp);


        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("UPDATE_FAVOURITE_DISPLAY_STATUS");
        intentFilter.addAction("ADD_OR_REMOVE_FAVOURITE");
        // Paired with the unregister in onDestroyView; the receiver acts only while this view
        // exists.
        getActivity().registerReceiver(broadcastReceiver, intentFilter);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(getString(R.string.me_menu_favourite));
    }
    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(broadcastReceiver);
        super.onDestroyView();
    }

    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reload favourite playlists from the first page
            loadedPage = 0;
            // The other list fragments reload through getDataFromBeginAsync, but this one calls
            // getDataByPage directly, so loadedPage is reset first and the request is for page 0 +
            // 1 = 1.
            getDataByPage(loadedPage+1, true);

        }
    };

    @Override
    protected PlaylistPagerResponse getPlaylistPagerResponse(int page) throws ConnectionException, InvalidNetworkException, ResponseErrorException {

        // Unlike the album and artist lists, this uses a fixed page size of 25. A member with 60
        // favourite playlists needs pages 1, 2 and 3, returning 25, 25 and 10. Each response's
        // total overwrites totalPlaylists.
        PlaylistPagerResponse pagerResponse = getZensaviaApplication().getMainApiManager().getFavouriteApiManager().getFavouritePlaylist(mMemberId, page, 25);
        totalPlaylists = pagerResponse.getTotal();
        return pagerResponse;
    }

    @Override
    protected void onAsyncTaskFinish() {
        // Writes the latest stored total into the header once loading finishes, for example
        // playlists_with_number formatted with 60.
        mCompModuleHeader.setHeaderTitle(getString(R.string.playlists_with_number,totalPlaylists));
    }
}
