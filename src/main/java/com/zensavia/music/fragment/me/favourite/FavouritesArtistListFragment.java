/*
 * Lists one member's favourite artists on top of the shared artist list fragment, using the member
 * id from the arguments for every page request. Each fetch stores the total count, and
 * onAsyncTaskFinish writes it into the module title and refreshes the adapter. The broadcast
 * receiver is registered in onViewCreated and unregistered in onDestroyView. When either
 * favourite-change action arrives, it restarts loading from the first page.
 */
package com.zensavia.music.fragment.me.favourite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.artist.ArtistListFragment;
import com.zensavia.music.pojo.api.ArtistPagerResponse;
import com.zensavia.music.pojo.api.PagerResponse;
import com.zensavia.musice.R;

public class FavouritesArtistListFragment extends ArtistListFragment {
    private static final String KEY_MEMBERID = "KEY_MEMBERID";
    protected String mMemberId;
    private int  totalArtists;

    public static FavouritesArtistListFragment newInstance(String memberId) {
        FavouritesArtistListFragment songListFragment = new FavouritesArtistListFragment();
        Bundle bundle = new Bundle();
        // A null member id is simply not stored, so onGetBundle reads back null.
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
    protected PagerResponse getPagerData(int page) throws ConnectionException, InvalidNetworkException, ResponseErrorException {

        // A page size of Integer.MAX_VALUE requests every favourite artist in one page. The total
        // is kept for the title set after loading.
        ArtistPagerResponse pager = getZensaviaApplication().getMainApiManager().getFavouriteApiManager().getFavouriteArtists(mMemberId, page, Integer.MAX_VALUE);
        totalArtists = pager.getTotal();
        return pager;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(getString(R.string.me_menu_favourite));

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("UPDATE_FAVOURITE_DISPLAY_STATUS");
        intentFilter.addAction("ADD_OR_REMOVE_FAVOURITE");
        // Paired with the unregister in onDestroyView, so the receiver only acts while this view
        // exists.
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(broadcastReceiver);
        super.onDestroyView();
    }

    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any matching broadcast reloads from the beginning, and the intent contents are
            // ignored.
            getDataFromBeginAsync();

        }
    };

    @Override
    protected void onAsyncTaskFinish() {
            // Super runs first, then the module title is overwritten with the count, for example
            // artist_with_number formatted with 7. notifyDataSetChanged makes the list redraw that
            // changed title.
            super.onAsyncTaskFinish();
            String str = getString(R.string.artist_with_number,totalArtists);
            mModule.setTitle(str);
            mModuleAdapter.notifyDataSetChanged();
    }
}
