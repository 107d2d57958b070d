/*
 * Shows a paged list of members fetched by a subclass, with a follow or unfollow button on each
 * row, a search bar header and a loading footer. A reload from page 1, with a loading dialog,
 * starts after the enter animation ends or when the dismiss-popup broadcast arrives, and each
 * reload resets the list and the page counters. Binding the last row asks for the next page. Each
 * successful response appends its members, adds or removes the footer and stores the counters.
 * mMemberList, loadedPage, totalPage and mLoadingMore are shared by the adapter, the tasks and the
 * receiver, and onViewCreated must build the header and footer before any response arrives.
 */
package com.zensavia.music.fragment.me.member;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zensavia.music.component.CompLoadingCell;
import com.zensavia.music.component.CompMemberItem;
import com.zensavia.music.component.CompSearchBar;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.ActionBarFragment;
import com.zensavia.music.fragment.NavigationFragment;
import com.zensavia.music.fragment.me.MeTabFragment;
import com.zensavia.music.pojo.Member;
import com.zensavia.music.pojo.api.ApiResponse;
import com.zensavia.music.pojo.api.MemberPagerResponse;
import com.zensavia.music.utils.ItemUtils;
import com.zensavia.music.utils.ZensaviaAsyncTask;
import com.zensavia.music.utils.ZensaviaAsyncTaskManager;
import com.zensavia.music.view.ZensaviaTextView;
import com.zensavia.musice.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the page request through getMembersByPage and may override removeAfterUnFollow
 * and showFindFriendButton.
 */
public abstract class MemberListFragment extends ActionBarFragment{

	private ViewHolder mViewHolder;
	protected class ViewHolder {
		@ViewInject(R.id.PageFollows_mFindFriendsBtn)
		private ZensaviaTextView mFindFriendsBtn;

		@ViewInject(R.id.PageFollows_mListView)
		private ListView mListView;
	}
	
	/**
	 * Each reload replaces this list rather than clearing it; the adapter and the tasks read the
	 * field, so they see the new list.
	 */
	protected List<Member> mMemberList = new ArrayList<Member>();
	/**
	 * The last page stored from a response; 0 means nothing is loaded yet, so the next request is
	 * for loadedPage + 1.
	 */
	private int loadedPage = 0;
	/**
	 * Starts at 1 so that with loadedPage 0 the check in onLoadMore still allows page 1; later it
	 * is set from each response or, on a 404, to the missing page.
	 */
	private int totalPage = 1;
	// True while a next-page request started by onLoadMore has not returned yet.
	private boolean mLoadingMore = false;
	
	/**
	 * Set when a row is tapped, just before that member's page is pushed, and read by subclasses.
	 */
	protected Member mSelectedMember;

	private CompSearchBar mCompSearchBar;
	private CompLoadingCell mLoadingCell;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The receiver stays registered until onDestroy, so it can fire after the view is gone;
		// that is why it checks mViewHolder.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("BROADCAST_DISMIS_POPUP_FRAGMENT");
		getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}
	
	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mViewHolder = new ViewHolder();
		
		View view = inflater.inflate(R.layout.page_member_list, null);
		ViewUtils.inject(mViewHolder, view);
		
		// The default showFindFriendButton returns true, so the button shows unless a subclass
		// overrides it.
		if (showFindFriendButton()) {
			mViewHolder.mFindFriendsBtn.setVisibility(View.VISIBLE);
		} else {
			mViewHolder.mFindFriendsBtn.setVisibility(View.GONE);
		}
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		mViewHolder.mFindFriendsBtn.setOnClickListener(mOnClickListener);

		// The header and footer views are built here but are only attached to the list in
		// doOnSuccess.
		mCompSearchBar = new CompSearchBar(getActivity());
		mCompSearchBar.setOnClickListener(mOnClickListener);
		
		mLoadingCell = new CompLoadingCell(getActivity());
	}
	
	@Override
	public void onDestroyView() {		
		// Detaches the header and footer and sets the adapter back; with mViewHolder null
		// afterwards, the receiver skips reloads until a new view exists.
		mViewHolder.mListView.removeHeaderView(mCompSearchBar);
		mViewHolder.mListView.removeFooterView(mLoadingCell);
		mViewHolder.mListView.setAdapter(mMemberAdapter);
		
		mLoadingCell = null;
		mViewHolder = null;		

		super.onDestroyView();
	}

	/**
	 * onPause cancels this page's tasks, so a next-page request in flight never returns. The flag
	 * is cleared so that drawing the last row asks for that page again.
	 */
	@Override
	public void onPause() {
		super.onPause();
		mLoadingMore = false;
	}
	
	@Override
	public void onAnimationEnd() {
		super.onAnimationEnd();		
		
		// Reloads from page 1 with the loading dialog, dropping earlier rows by replacing the
		// list.
		loadedPage = 0;
		mMemberList = new ArrayList<Member>();
		getDataByPage(loadedPage + 1, true);
	}
	
	/**
	 * Called on the background thread of the task in getDataByPage; a ResponseErrorException with
	 * result 404 is taken as the end of the pages.
	 */
	protected abstract MemberPagerResponse getMembersByPage(final int page) throws ConnectionException, InvalidNetworkException, ResponseErrorException;
	
	private void onLoadMore() {
		if (!mLoadingMore && loadedPage < totalPage) {
			// One request at a time, so binding the last row again while it runs asks for nothing.
			// For example, with loadedPage 1 and totalPage 3, the request is for page 2.
			mLoadingMore = true;
			getDataByPage(loadedPage + 1, false);
		}
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads only while a view exists.
			if (mViewHolder != null) {
				// 先移除头尾视图，以避免第二次setAdapter时报错
				mViewHolder.mListView.removeHeaderView(mCompSearchBar);
				mViewHolder.mListView.removeFooterView(mLoadingCell);
				mViewHolder.mListView.setAdapter(mMemberAdapter);
				// 该段代码不能去掉，不然刷新的时候不会重新取值
				loadedPage = 0;
				mMemberList = new ArrayList<Member>();
				getDataByPage(loadedPage + 1, true);
			}
		}
	};
	
	/**
	 * Runs getMembersByPage for the given page in a ZensaviaAsyncTask registered under this
	 * fragment's hash code; showLoadingDialog is true for reloads from page 1 and false for later
	 * pages.
	 */
	private void getDataByPage(final int page, final boolean showLoadingDialog) {
		ZensaviaAsyncTask<Integer, Void, MemberPagerResponse> task = new ZensaviaAsyncTask<Integer, Void, MemberPagerResponse>(
				getActivity(), showLoadingDialog) {

			// Keeps the requested page so that the 404 handler knows which page was missing.
			private int mPage;

			@Override
			protected MemberPagerResponse doInBackground(Integer page) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
				mPage = page;
				return getMembersByPage(page);
			}

			@Override
			protected boolean doOnException(Exception ex) {
				// Cleared on every error, so the next bind of the last row can ask again.
				mLoadingMore = false;
				if (ex instanceof ResponseErrorException) {
					ResponseErrorException rex = (ResponseErrorException) ex;
					// A 404 marks the requested page as past the end. With mPage 4, both counters
					// become 4, so loadedPage < totalPage fails in onLoadMore and nothing more is
					// requested. The footer is removed, and true is returned instead of passing
					// the error to the base handling.
					if (rex.getResult() == 404) {
						totalPage = mPage;
						loadedPage = mPage;
						
						if (mViewHolder.mListView.getFooterViewsCount() > 0) {
							mViewHolder.mListView.removeFooterView(mLoadingCell);
						}
						
						return true;
					}
				}

				return super.doOnException(ex);
			}

			@Override
			protected void doOnSuccess(MemberPagerResponse response) {
				mLoadingMore = false;
				// Detaching the adapter first lets the header and footer be added, since older
				// ListView versions refuse addHeaderView and addFooterView once an adapter is set.
				mViewHolder.mListView.setAdapter(null);
				// The count checks keep the search bar and the footer from being added twice over
				// several pages.
				if (mViewHolder.mListView.getHeaderViewsCount() == 0) {
					mViewHolder.mListView.addHeaderView(mCompSearchBar);
				}
				
				// The footer stays while pages remain: page 2 of 3 keeps it, and page 3 of 3
				// removes it.
				if (response.getPage() < response.getTotalPages()) {
					if (mViewHolder.mListView.getFooterViewsCount() == 0) {
						mViewHolder.mListView.addFooterView(mLoadingCell);
					}
				} else {
					if (mViewHolder.mListView.getFooterViewsCount() > 0) {
						mViewHolder.mListView.removeFooterView(mLoadingCell);
					}
				}
				
				mMemberList.addAll(response.getMemberList());
				mViewHolder.mListView.setAdapter(mMemberAdapter);
				mMemberAdapter.notifyDataSetChanged();
				
				// The next bind of the last row uses these counters in onLoadMore.
				totalPage = response.getTotalPages();
				loadedPage = response.getPage();
			}			
		};

		ZensaviaAsyncTaskManager.executeAsyncTask(this.hashCode(), task, page);
	}
	
	private BaseAdapter mMemberAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			// Counts members only; the ListView adds the header and footer rows itself.
			return mMemberList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CompMemberItem cell = (CompMemberItem) convertView;
			if (cell == null) {
				cell = new CompMemberItem(getActivity());
			}
			
			// binding data
			Member member = mMemberList.get(position);
			cell.setName(member.getName());
			cell.setThumbnailImageUrl(member.getImageUrl());
			cell.setFollowing(member.isFollowing());
			// The member is kept as a tag so that the item listener can get it back from the
			// clicked cell.
			cell.setTag(R.id.tag_member, member);
			cell.setCompMemberItemListener(mCompMemberItemListener);
			
			// Binding the final row is the paging trigger, so scrolling to the end loads more.
			if (position == mMemberList.size() - 1) {
				onLoadMore();
			}
			
			return cell;
		}
	};
	
	private CompMemberItem.CompMemberItemListener mCompMemberItemListener = new CompMemberItem.CompMemberItemListener() {

		@Override
		public void onItemClick(CompMemberItem compMemberItem) {
			Member member = (Member)compMemberItem.getTag(R.id.tag_member);
			mSelectedMember = member;
			
			// Opens the tapped member's page on the current navigation stack.
			MeTabFragment meTabFragment = MemberTabFragment.newInstance(member, member.getName());
			getNavigationFragment().pushFragment(meTabFragment);
		}

		@Override
		public void onActionBtnClick(CompMemberItem compMemberItem) {
			final Member member = (Member)compMemberItem.getTag(R.id.tag_member);
			// The member's current flag picks the action: a followed member gets the unfollow
			// confirmation, and any other member is followed at once.
			if (member.isFollowing()) {
				unFollowAMember(member);
			} else {
				followAMember(member);
			}
		}
	};
	
	protected void followAMember(final Member member) {
		ZensaviaAsyncTask<String, Void, ApiResponse> task = new ZensaviaAsyncTask<String, Void, ApiResponse>(getActivity()) {

			@Override
			protected ApiResponse doInBackground(String memberId) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
				ApiResponse apiResponse = getZensaviaApplication().getMainApiManager().getFollowApiManager().followAMember(memberId);
				// Once the follow call returns, the first member with that id is marked as
				// followed; the adapter is refreshed in doOnSuccess.
				for (Member m : mMemberList) {
					if (m.getId().equals(memberId)) {
						m.setIsFollowing(true);
						break;
					}
				}
				
				return apiResponse;
			}

			@Override
			protected void doOnSuccess(ApiResponse response) {
				mMemberAdapter.notifyDataSetChanged();
			}
		};

		ZensaviaAsyncTaskManager.executeAsyncTask(this.hashCode(), task, member.getId());
	}
	
	protected void unFollowAMember(final Member member) {
		// Asks for confirmation first; only the confirm button starts the request, and cancel does
		// nothing.
		AlertDialog dialog = ItemUtils.createDialog(getActivity(), getString(R.string.confirm_to_unfollow_member), getString(R.string.confirm), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				ZensaviaAsyncTask<String, Void, ApiResponse> task = new ZensaviaAsyncTask<String, Void, ApiResponse>(getActivity()) {

					@Override
					protected ApiResponse doInBackground(String memberId) throws ConnectionException, InvalidNetworkException,
							ResponseErrorException {
						ApiResponse apiResponse = getZensaviaApplication().getMainApiManager().getFollowApiManager()
								.unFollowAMember(memberId);
						return apiResponse;
					}

					@Override
					protected void doOnSuccess(ApiResponse response) {
						// The first member with the same id is marked as not followed and, when
						// removeAfterUnFollow is true, removed. Breaking right after the removal
						// stops the for-each loop from going on over the changed list, which would
						// throw ConcurrentModificationException.
						for (Member m : mMemberList) {
							if (m.getId().equals(member.getId())) {
								m.setIsFollowing(false);
								
								if (removeAfterUnFollow()) {
									mMemberList.remove(m);
								}
								
								break;
							}
						}
						
						mMemberAdapter.notifyDataSetChanged();
					}
				};

				ZensaviaAsyncTaskManager.executeAsyncTask(this.hashCode(), task, member.getId());
			}
		}, 
		getString(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		dialog.show();		
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clicks are told apart by which view was clicked: the search bar header or the
			// find-friends button.
			if (v == mCompSearchBar) {
				NavigationFragment navigationFragment = new NavigationFragment();
				// The search page gets the current member list and the same removal setting, and
				// opens as the root of a new NavigationFragment shown as a popup.
				MemberSearchFragment memberSearchFragment = MemberSearchFragment.newInstance(mMemberList, removeAfterUnFollow());
				navigationFragment.setRootFragment(memberSearchFragment);
				getMainActivity().popupFragment(navigationFragment);
				
			} else if (v == mViewHolder.mFindFriendsBtn) {
				NavigationFragment navigationFragment = new NavigationFragment();
				FindUserFragment findUserFragment = FindUserFragment.newInstance();
				navigationFragment.setRootFragment(findUserFragment);
				getMainActivity().popupFragment(navigationFragment);			
			}
		}
	};
	
	/**
	 * By default, unfollowed members stay in the list; a subclass that returns true makes them
	 * disappear after a successful unfollow.
	 */
	protected boolean removeAfterUnFollow() {
		return false;
	}
	
	protected boolean showFindFriendButton() {
		return true;
	}
}
