/*
 * Lists the members the user follows and sets the followings title. Each page is fetched from the
 * follow API's following list. This screen also answers true to removeAfterUnFollow.
 */
package com.zensavia.music.fragment.me.member;

import android.os.Bundle;
import android.view.View;

import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.pojo.api.MemberPagerResponse;
import com.zensavia.musice.R;

public class FollowingListFragment extends MemberListFragment {

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setTitle(R.string.me_followings);
	}

	@Override
	protected MemberPagerResponse getMembersByPage(int page) throws ConnectionException, InvalidNetworkException,
			ResponseErrorException {
		MemberPagerResponse pagerResponse = getZensaviaApplication().getMainApiManager().getFollowApiManager()
				.getFollowingList(page);
		return pagerResponse;
	}

	@Override
	protected boolean removeAfterUnFollow() {
		// Of these two member lists, only this one returns true here, and it does not override
		// showFindFriendButton.
		return true;
	}
}
