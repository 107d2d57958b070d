/*
 * Shows one member's favourite albums as a full list built on the shared album list fragment, with
 * a header above it that counts them. The member id travels in the fragment arguments, is read
 * back in onGetBundle and is sent with every page fetch. Each fetch stores the server's total, and
 * onAsyncTaskFinish writes that total into the header. A broadcast receiver is registered when the
 * content view is built and unregistered in onDestroyView. While registered, it reloads from the
 * first page whenever either favourite-change action is broadcast.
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
import com.zensavia.music.fragment.album.AlbumListFragment;
import com.zensavia.music.pojo.api.PagerResponse;
import com.zensavia.musice.R;

public class FavouritesAlbumListFragment extends AlbumListFragment {
    /**
     * Bundle key that newInstance writes the member id under and onGetBundle reads it back from.
     */
    private static final String KEY_MEMBERID = "KEY_MEMBERID";
    private CompModuleHeader mCompModuleHeader;
    protected String mMemberId;
    /**
     * Written by getPagerData on every fetch and read by onAsyncTaskFinish for the header; it
     * stays 0 until the first response arrives.
     */
    private int totalAlbums = 0;

    public static FavouritesAlbumListFragment newInstance(String memberId) {
        FavouritesAlbumListFragment albumListFragment = new FavouritesAlbumListFragment();
        Bundle bundle = new Bundle();
        // A null member id is left out of the bundle, so onGetBundle reads back null and null is
        // what reaches the API.
        if (memberId != null) {
            bundle.putString(KEY_MEMBERID, memberId);
        }
        albumListFragment.setArguments(bundle);
        return albumListFragment;
    }

    @Override
    protected void onGetBundle(Bundle savedInstanceState) {
        super.onGetBundle(savedInstanceState);
        mMemberId = getArguments().getString(KEY_MEMBERID);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateContentView(inflater, container, savedInstanceState);
        // The header is built here and inserted at index 0 of the root layout so it sits above the
        // list the superclass created. It shows the plain album title until the first fetch
        // finishes.
        mCompModuleHeader = new CompModuleHeader(getActivity());
        mCompModuleHeader.setHeaderTitle(getString(R.string.album));
        mCompModuleHeader.setMoreBtnHidden(true);
        mCompModuleHeader.setMoreBtnTitle(getString(R.string.edit_info_edit));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        mViewHolder.mRootLayout.addView(mCompModuleHeader, 0, lp);


        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("UPDATE_FAVOURITE_DISPLAY_STATUS");
        intentFilter.addAction("ADD_OR_REMOVE_FAVOURITE");
        // Registered on the activity, so the matching unregister in onDestroyView pairs with this
        // call once per view creation.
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

            // Both actions lead to the same full reload, and the intent's extras are not read.
            getDataFromBeginAsync();

        }
    };


    @Override
    protected PagerResponse getPagerData(int page) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
        // A page size of Integer.MAX_VALUE asks for every favourite album in a single page.
        PagerResponse pagerResponse = getZensaviaApplication().getMainApiManager().getFavouriteApiManager().getFavouriteAlbums(mMemberId, page, Integer.MAX_VALUE);
        totalAlbums = pagerResponse.getTotal();
        return pagerResponse;
    }

    @Override
    protected void onAsyncTaskFinish() {
        // Replaces the header title with the count, so a total of 12 gives albums_with_number
        // formatted with 12.
        mCompModuleHeader.setHeaderTitle(getString(R.string.albums_with_number,totalAlbums));
    }
}
