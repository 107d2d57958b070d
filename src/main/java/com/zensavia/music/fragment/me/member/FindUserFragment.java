/*
 * Searches members by keyword and shows the results page by page. Pressing Enter with text in the
 * box stores that text in mKeyword and loads page 1. Every later page request reuses the stored
 * keyword, even if the box has changed since. Pressing Enter on an empty box removes the results.
 * Picking a member pushes a member tab fragment onto the current navigation tab and then closes
 * the popup.
 */
package com.zensavia.music.fragment.me.member;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;

import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.NavigationFragment;
import com.zensavia.music.fragment.ZensaviaFragment;
import com.zensavia.music.fragment.me.MeTabFragment;
import com.zensavia.music.pojo.Member;
import com.zensavia.music.pojo.api.MemberPagerResponse;
import com.zensavia.music.utils.DeviceUtils;
import com.zensavia.music.utils.StringUtils;

public class FindUserFragment extends MemberSearchFragment {

	/**
	 * Null until the first search with text; it changes only when Enter is pressed on a non-empty
	 * box.
	 */
	private String mKeyword;

	public static FindUserFragment newInstance() {
		FindUserFragment findUserFragment = new FindUserFragment();
		Bundle bundle = new Bundle();
		findUserFragment.setArguments(bundle);
		return findUserFragment;
	}

	@Override
	protected void initListener() {
		mViewHolder.mSearchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button follows the box: visible whenever it holds any text, hidden
				// when it is empty.
				if (!s.toString().isEmpty()) {
					mViewHolder.mEditTextClearBtn.setVisibility(View.VISIBLE);
				} else {
					mViewHolder.mEditTextClearBtn.setVisibility(View.GONE);
				}
			}
		});
		mViewHolder.mSearchEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyC, KeyEvent event) {
				// Only the key-up of Enter counts, so one press does not run the search twice
				// (once on down and once on up).
				if ((keyC == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
					DeviceUtils.hideInputKeyboard(getActivity());
					String keyword = mViewHolder.mSearchEditText.getText().toString();
					if (StringUtils.isNotEmpty(keyword)) {
						mViewHolder.mEditTextClearBtn.setVisibility(View.VISIBLE);
						// A new search always starts again from page 1; later pages reuse this keyword.
						mKeyword = keyword;
						getData(1, true);
					} else {
						mViewHolder.mEditTextClearBtn.setVisibility(View.GONE);
						// Enter on an empty box clears earlier results instead of searching.
						removeData();
					}
				}
				// Returning false leaves the key event unconsumed, so other handlers still receive
				// it.
				return false;
			}
		});
		// Both buttons share the one mOnClickListener.
		mViewHolder.mEditTextClearBtn.setOnClickListener(mOnClickListener);
		mViewHolder.mCancelBtn.setOnClickListener(mOnClickListener);
	}

	@Override
	protected MemberPagerResponse getMemberPagerData(int page) throws ConnectionException, InvalidNetworkException,
			ResponseErrorException {
		// The keyword was taken from the box when the search was started, not at this moment.
		String keyword = mKeyword;
		MemberPagerResponse pagerResponse = getZensaviaApplication().getMainApiManager().getFollowApiManager()
				.search(keyword, page);
		return pagerResponse;
	}

	@Override
	protected void directToMemberDetailPage(Member member) {
			MeTabFragment meTabFragment = MemberTabFragment.newInstance(member,member.getName());
			ZensaviaFragment currentFragment = getMainActivity().getMainTabFragment().getCurrentFragment();
			// The member page is pushed only when the current tab is a NavigationFragment; the
			// popup is dismissed in both cases.
			if (currentFragment instanceof NavigationFragment) {
				NavigationFragment navigationFragment = (NavigationFragment) currentFragment;
				navigationFragment.pushFragment(meTabFragment);
			}
		getMainActivity().dismisPopupFragment();
	}
}
