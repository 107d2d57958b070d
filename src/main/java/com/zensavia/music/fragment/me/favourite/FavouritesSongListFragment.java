/*
 * Shows the favourite songs of the member whose id is passed to newInstance. Each page request
 * goes to the favourite API with Integer.MAX_VALUE as its third argument, and the response total
 * is kept in totalSongs. onAsyncTaskFinish then writes that total into the module title. The
 * broadcast receiver is registered in onViewCreated and unregistered in onDestroyView. While it is
 * registered, either favourite action reloads the list from the first page.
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
import com.zensavia.music.fragment.song.SongListWithOprationBarFragment;
import com.zensavia.music.pojo.api.PagerResponse;
import com.zensavia.musice.R;

public class FavouritesSongListFragment extends SongListWithOprationBarFragment {
	private static final String  KEY_MEMBERID = "KEY_MEMBERID" ;
	protected String mMemberId;
	public static FavouritesSongListFragment newInstance(String memberid) {
		FavouritesSongListFragment songListFragment = new FavouritesSongListFragment();
		Bundle bundle = new Bundle();
		// A null member id leaves the key out, so onGetBundle later reads null into mMemberId.
		if(memberid != null) {
			bundle.putString(KEY_MEMBERID , memberid);
		}
		songListFragment.setArguments(bundle);
		return songListFragment;
	}

	/**
	 * Written by getPagerData and read by onAsyncTaskFinish to build the title.
	 */
	private int totalSongs = 0;

	@Override
	protected void onGetBundle(Bundle bundle) {
		super.onGetBundle(bundle);
		mMemberId = getArguments().getString(KEY_MEMBERID);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle(getString(R.string.me_menu_favourite));
		// The action bar is hidden only while the user is offline.
		setActionBarHidden(getZensaviaApplication().getZensaviaUser().isOffline());

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("UPDATE_FAVOURITE_DISPLAY_STATUS");
		intentFilter.addAction("ADD_OR_REMOVE_FAVOURITE");
		// This must stay paired with the unregister in onDestroyView; a view created twice without
		// it would register the same receiver again.
		getActivity().registerReceiver(broadcastReceiver, intentFilter);
	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(broadcastReceiver);
		super.onDestroyView();
	}

	@Override
	protected PagerResponse getPagerData(int page) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
		PagerResponse pagerResponse = getZensaviaApplication().getMainApiManager().getFavouriteApiManager().getFavouriteSongs(mMemberId,page,Integer.MAX_VALUE);
		// A response total of 25, for example, makes the title show 25 after the load finishes.
		totalSongs = pagerResponse.getTotal();
		return pagerResponse;
	}

	protected void onAsyncTaskFinish() {
		super.onAsyncTaskFinish();
		// The title can only be set once the first load has created the module, so a null module
		// is skipped.
		if(mModule != null) {
			String title = getString(R.string.tracks_with_number, totalSongs);
			mModule.setTitle(title);
			mModuleAdapter.notifyDataSetChanged();
		}
	}

    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
			getDataFromBeginAsync();
        }
    };
}
