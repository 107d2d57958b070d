/*
 * Lets the user search, by name, a list of members passed in through the fragment arguments, and
 * follow, unfollow or open the matching members. newInstance flattens the list into the argument
 * bundle, and onGetBundle rebuilds it into mMemberList. Each non-empty change of the search text
 * runs getData, whose task filters that list in getMemberPagerData and fills searchList, which the
 * adapter shows. Paging state in loadedPage and totalPage, the footer loading cell and the
 * mLoadingMore flag let the last drawn row ask for more pages. Opening a member stores it in
 * mSelectedMember so that onAnimationEnd can later refetch its follow state.
 */
package com.zensavia.music.fragment.me.member;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.zensavia.music.component.CompLoadingCell;
import com.zensavia.music.component.CompMemberItem;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.ZensaviaFragment;
import com.zensavia.music.fragment.me.MeTabFragment;
import com.zensavia.music.pojo.Member;
import com.zensavia.music.pojo.api.ApiResponse;
import com.zensavia.music.pojo.api.MemberDetailResponse;
import com.zensavia.music.pojo.api.MemberPagerResponse;
import com.zensavia.music.utils.DeviceUtils;
import com.zensavia.music.utils.ItemUtils;
import com.zensavia.music.utils.ZensaviaAsyncTask;
import com.zensavia.music.utils.ZensaviaAsyncTaskManager;
import com.zensavia.music.view.ZensaviaEditText;
import com.zensavia.music.view.ZensaviaTextView;
import com.zensavia.musice.R;

import java.util.ArrayList;
import java.util.List;

public class MemberSearchFragment extends ZensaviaFragment {

    /**
     * Argument key holding how many members were stored; with the indexed KEY_MEMBER_ keys it lets
     * onGetBundle read the list back in order.
     */
    protected static final String KEY_TOTAL_MEMBERS = "KEY_TOTAL_MEMBERS";
    protected static final String KEY_MEMBER_ = "KEY_MEMBER_";
    protected static final String KEY_REMOVE_AFTER_UNFOLLOW = "KEY_REMOVE_AFTER_UNFOLLOW";
    protected ViewHolder mViewHolder;
    /**
     * Full list being searched; search results hold references to these same Member objects, so a
     * follow flag set through one list is seen through the other.
     */
    protected List<Member> mMemberList = new ArrayList<>();

    /**
     * Results currently shown by mMemberAdapter; a first-page result replaces them, a later page
     * appends to them, and clearing the text empties them.
     */
    protected List<Member> searchList = new ArrayList<>();
    /**
     * Last page that arrived, taken from the response; 0 means no search result has arrived yet,
     * which makes onAnimationEnd skip restoring the list.
     */
    private int loadedPage = 0;
    private String mKeyword = "";
    /**
     * Page count from the last response; onLoadMore only asks for another page while loadedPage is
     * below it.
     */
    private int totalPage = 1;
    // True while a next-page request started by onLoadMore has not returned yet.
    private boolean mLoadingMore = false;
    /**
     * Loading row used as the list footer while more pages remain; created in onViewCreated and
     * released in onDestroyView.
     */
    private CompLoadingCell mLoadingCell;
    /**
     * When true, a member that is unfollowed here, or found unfollowed after its page was visited,
     * is removed from mMemberList, so later searches no longer list it.
     */
    private boolean removeAfterUnFollow = false;
    /**
     * Member whose detail page was opened from the list; onAnimationEnd refreshes its follow flag
     * and clears this field only after a successful refresh.
     */
    protected Member mSelectedMember;

    /**
     * memberList must not be null, because its size is read directly.
     */
    public static MemberSearchFragment newInstance(List<Member> memberList, boolean removeAfterUnFollow) {
        MemberSearchFragment playlistSearchFragment = new MemberSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TOTAL_MEMBERS, memberList.size());
        // Each member goes under its own indexed key: with three members the bundle holds
        // KEY_TOTAL_MEMBERS = 3 and KEY_MEMBER_0 to KEY_MEMBER_2. putSerializable requires Member
        // to be Serializable.
        for (int i = 0; i < memberList.size(); i++) {
            Member member = memberList.get(i);
            bundle.putSerializable(KEY_MEMBER_ + i, member);
        }
        bundle.putBoolean(KEY_REMOVE_AFTER_UNFOLLOW, removeAfterUnFollow);
        playlistSearchFragment.setArguments(bundle);
        return playlistSearchFragment;
    }

    @Override
    protected void onGetBundle(Bundle savedInstanceState) {
        super.onGetBundle(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            int totalMembers = bundle.getInt(KEY_TOTAL_MEMBERS);
            for (int i = 0; i < totalMembers; i++) {
                Member member = (Member) bundle.getSerializable(KEY_MEMBER_ + i);
                if (member != null) {
                    mMemberList.add(member);
                }
            }
            removeAfterUnFollow = bundle.getBoolean(KEY_REMOVE_AFTER_UNFOLLOW);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViewHolder = new ViewHolder();
        View view = inflater.inflate(R.layout.page_member_list_search, null);
        ViewUtils.inject(mViewHolder, view);
        initView();
        initListener();

        // The layout is inflated without a parent, so it gets no layout params from one; these
        // make it fill its container.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        view.setLayoutParams(lp);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cell is created here but is only attached as a footer when paging state shows more
        // pages to come.
        mLoadingCell = new CompLoadingCell(getActivity());
        // slide the search label away, then reveal the edit field and the keyboard
        mViewHolder.mSearchTxt.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The runnable fires 700 ms later and may outlive the view; onDestroyView nulls
                // mViewHolder, so this check stops work on a destroyed view.
                if (mViewHolder == null) {
                    return;
                }
                // Moving the label by minus its left offset brings its left edge to the parent's
                // left edge. For example, a label at left 120 px gets translationX -120 over 250
                // ms.
                ViewPropertyAnimator.animate(mViewHolder.mSearchTxt)
                        .translationX(-mViewHolder.mSearchTxt.getLeft())
                        .setDuration(250)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (mViewHolder != null) {
                                    // The static label gives way to the edit field, which takes
                                    // focus so the keyboard opened below types into it.
                                    mViewHolder.mSearchTxt.setVisibility(View.GONE);
                                    mViewHolder.mSearchEditTextLayout.setVisibility(View.VISIBLE);
                                    mViewHolder.mCancelBtn.setEnabled(true);
                                    mViewHolder.mSearchEditText.requestFocus();
                                }

                                // The keyboard step is skipped once the fragment is detached,
                                // since it needs getActivity.
                                if (!isDetached()) {
                                    DeviceUtils.showInputKeyboard(getActivity());
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
            }
        }, 700);
    }

    @Override
    public void onDestroyView() {
        mViewHolder.mSearchResultLv.removeHeaderView(mLoadingCell);
        mViewHolder.mSearchResultLv.setAdapter(mMemberAdapter);
        mViewHolder = null;
        mLoadingCell = null;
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
        if (loadedPage != 0) {
            if (loadedPage < totalPage) {
                if (mViewHolder.mSearchResultLv.getFooterViewsCount() == 0) {
                    mViewHolder.mSearchResultLv.addFooterView(mLoadingCell);
                }
            } else {
                if (mViewHolder.mSearchResultLv.getFooterViewsCount() > 0) {
                    mViewHolder.mSearchResultLv.removeFooterView(mLoadingCell);
                }
            }
            mViewHolder.mSearchResultLv.setAdapter(mMemberAdapter);
            // refresh the follow state of the member opened from this list
            if (mSelectedMember != null) {
                ZensaviaAsyncTask<Void, Void, Void> task = new ZensaviaAsyncTask<Void, Void, Void>(getActivity()) {
                    @Override
                    protected Void doInBackground(Void ignored) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
                        MemberDetailResponse response = getZensaviaApplication().getMainApiManager().getFollowApiManager()
                                .getMemberDetail(mSelectedMember.getId());
                        // The fetched flag is written onto the same Member object the search
                        // results hold, so its row shows the new state after notifyDataSetChanged.
                        mSelectedMember.setIsFollowing(response.getMemberDetail().isFollowing());

                        // Removal touches only mMemberList; the visible searchList keeps the
                        // member until the next search replaces it.
                        if (!mSelectedMember.isFollowing() && removeAfterUnFollow) {
                            mMemberList.remove(mSelectedMember);
                        }
                        return null;
                    }

                    @Override
                    protected void doOnSuccess(Void ignored) {
                        mMemberAdapter.notifyDataSetChanged();
                        // Because the field is cleared only here, a failed refresh is tried again
                        // on the next onAnimationEnd.
                        mSelectedMember = null;
                    }
                };
                ZensaviaAsyncTaskManager.executeAsyncTask(hashCode(), task);
            }
        }
    }

    protected void initView() {
        mViewHolder.mSearchResultLv.setAdapter(mMemberAdapter);
    }

    protected void initListener() {
        mViewHolder.mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every non-empty edit starts a fresh first-page search with the loading
                // indicator; clearing the text empties the results without any request.
                if (!s.toString().isEmpty()) {
                    mViewHolder.mEditTextClearBtn.setVisibility(View.VISIBLE);
                    getData(1, true);
                } else {
                    mViewHolder.mEditTextClearBtn.setVisibility(View.GONE);
                    removeData();
                }
            }
        });
        mViewHolder.mSearchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter only hides the keyboard; returning false leaves the key event to the
                // default handling.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    DeviceUtils.hideInputKeyboard(getActivity());
                }
                return false;
            }
        });
        mViewHolder.mEditTextClearBtn.setOnClickListener(mOnClickListener);
        mViewHolder.mCancelBtn.setOnClickListener(mOnClickListener);
    }

    /**
     * Runs one search request for the given page, saving the current text, lowercased, as
     * mKeyword. On success, loadedPage and totalPage follow the response. Any failure clears
     * mLoadingMore so that loading can start again.
     */
    protected void getData(int page, boolean showLoading) {
        mKeyword = mViewHolder.mSearchEditText.getText().toString().toLowerCase();
        ZensaviaAsyncTask<Integer, Void, MemberPagerResponse> task = new ZensaviaAsyncTask<Integer, Void, MemberPagerResponse>(getActivity(), showLoading) {

            // Keeps the requested page so that doOnException, which gets no page argument, can
            // update paging state.
            private int mPage;

            @Override
            protected MemberPagerResponse doInBackground(Integer page) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
                mPage = page;
                return getMemberPagerData(page);
            }

            @Override
            protected boolean doOnException(Exception ex) {
                mLoadingMore = false;
                // a 404 means there are no more pages
                if (ex instanceof ResponseErrorException) {
                    ResponseErrorException rex = (ResponseErrorException) ex;
                    if (rex.getResult() == 404) {
                        // A 404 for page 3 sets both totalPage and loadedPage to 3, so onLoadMore
                        // stops asking and the footer is dropped; returning true keeps the error
                        // from reaching super.doOnException.
                        totalPage = mPage;
                        loadedPage = mPage;
                        if (mViewHolder.mSearchResultLv.getFooterViewsCount() > 0) {
                            mViewHolder.mSearchResultLv.removeFooterView(mLoadingCell);
                        }
                        return true;
                    }
                }
                // The failed page is given back, so the next load asks for it again.
                loadedPage = mPage - 1;
                return super.doOnException(ex);
            }

            @Override
            protected void doOnSuccess(MemberPagerResponse response) {
                mLoadingMore = false;
                // The footer stays while the response reports more pages: page 1 of 3 keeps it,
                // while page 3 of 3 removes it.
                if (response.getPage() < response.getTotalPages()) {
                    if (mViewHolder.mSearchResultLv.getFooterViewsCount() == 0) {
                        mViewHolder.mSearchResultLv.addFooterView(mLoadingCell);
                    }
                } else {
                    if (mViewHolder.mSearchResultLv.getFooterViewsCount() > 0) {
                        mViewHolder.mSearchResultLv.removeFooterView(mLoadingCell);
                    }
                }
                // page here is getData's own argument, captured by the task, not mPage; only a
                // first-page result discards the earlier results.
                if (page == 1) {
                    searchList.clear();
                }
                searchList.addAll(response.getMemberList());
                // The adapter is set again after the footer may have changed, so that the list is
                // rebuilt with its current footer.
                mViewHolder.mSearchResultLv.setAdapter(mMemberAdapter);
                mMemberAdapter.notifyDataSetChanged();

                // Paging state is taken from the response rather than the request.
                totalPage = response.getTotalPages();
                loadedPage = response.getPage();
            }
        };
        ZensaviaAsyncTaskManager.executeAsyncTask(hashCode(), task, page);
    }

    // filters the local member list by name; the result is always a single page
    protected MemberPagerResponse getMemberPagerData(int page) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
        List<Member> resultList = new ArrayList<>();
        // Lowercased names are compared with the lowercased keyword, so "an" matches both "Anna"
        // and "Jan"; members without a name are skipped.
        String keyword = mKeyword;
        for(Member member : mMemberList) {
            String name = member.getName();
            if (name == null) {
                continue;
            }
            if (name.toLowerCase().contains(keyword)) {
                resultList.add(member);
            }
        }
        // The result reports page 1 of 1, so after one search loadedPage equals totalPage and
        // onLoadMore sends no further request.
        MemberPagerResponse memberPagerResponse = new MemberPagerResponse();
        memberPagerResponse.setMemberList(resultList);
        memberPagerResponse.setTotal(resultList.size());
        memberPagerResponse.setPage(1);
        memberPagerResponse.setTotalPages(1);
        return memberPagerResponse;
    }

    /**
     * Gives the adapter a new empty list without any request; loadedPage and totalPage keep their
     * values.
     */
    protected void removeData() {
        searchList = new ArrayList<>();
        mMemberAdapter.notifyDataSetChanged();
    }

    /**
     * Fields are filled by ViewUtils.inject from the matching ids in page_member_list_search.
     */
    protected class ViewHolder {
        @ViewInject(R.id.PageMemberlistSearch_searchTxt)
        public ZensaviaTextView mSearchTxt;
        @ViewInject(R.id.PageMemberlistSearch_editTextLayout)
        public LinearLayout mSearchEditTextLayout;
        @ViewInject(R.id.PageMemberlistSearch_editText)
        public ZensaviaEditText mSearchEditText;
        @ViewInject(R.id.PageMemberlistSearch_clearBtn)
        public ImageView mEditTextClearBtn;
        @ViewInject(R.id.PageMemberlistSearch_cancelBtn)
        public ZensaviaTextView mCancelBtn;
        @ViewInject(R.id.PageMemberlistSearch_resultLv)
        public ListView mSearchResultLv;
    }

    /**
     * Asks for the page after loadedPage, without the loading indicator, unless a page is already
     * loading or the last response showed no more pages. For example, loadedPage 1 with totalPage
     * 3 requests page 2.
     */
    private void onLoadMore() {
        if (!mLoadingMore && loadedPage < totalPage) {
            // The flag is set before the request is sent, so further getView calls for the same
            // last row do not request another page while this one runs.
            mLoadingMore = true;
            getData(loadedPage + 1, false);
        }
    }

    /**
     * One click handler serves both buttons, told apart by view identity. Clearing sets the text
     * to empty, which runs the empty branch of afterTextChanged; cancel hides the keyboard and
     * closes the popup.
     */
    protected View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mViewHolder.mEditTextClearBtn) {
                mViewHolder.mSearchEditText.setText("");
            } else if (v == mViewHolder.mCancelBtn) {
                DeviceUtils.hideInputKeyboard(getActivity());
                getMainActivity().dismisPopupFragment();
            }
        }
    };

    /**
     * getItem and getItemId return fixed values, so each row carries its Member in the
     * R.id.tag_member view tag instead.
     */
    protected BaseAdapter mMemberAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return searchList.size();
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
            // The cast on a recycled row holds because this adapter only ever creates
            // CompMemberItem rows.
            CompMemberItem cell = (CompMemberItem) convertView;
            if (cell == null) {
                cell = new CompMemberItem(getActivity());
            }
            final Member member = searchList.get(position);
            cell.setName(member.getName());
            cell.setThumbnailImageUrl(member.getImageUrl());
            cell.setFollowing(member.isFollowing());
            // The tag lets the item listener find the member from the clicked row without needing
            // a position.
            cell.setTag(R.id.tag_member, member);
            cell.setCompMemberItemListener(mCompMemberItemListener);

            // the last row is shown, request the next page
            if (position == searchList.size() - 1) {
                onLoadMore();
            }
            return cell;
        }
    };

    /**
     * A row click opens the member page and remembers the member for onAnimationEnd; the action
     * button follows or unfollows based on the member's current flag.
     */
    private CompMemberItem.CompMemberItemListener mCompMemberItemListener = new CompMemberItem.CompMemberItemListener() {
        @Override
        public void onItemClick(CompMemberItem compMemberItem) {
            Member member = (Member) compMemberItem.getTag(R.id.tag_member);
            mSelectedMember = member;
            directToMemberDetailPage(member);
        }

        @Override
        public void onActionBtnClick(CompMemberItem compMemberItem) {
            Member member = (Member) compMemberItem.getTag(R.id.tag_member);
            // Unfollowing goes through a confirmation dialog first, while following is sent at
            // once.
            if (member.isFollowing()) {
                unFollowAMember(member);
            } else {
                followAMember(member);
            }
        }
    };

    protected void directToMemberDetailPage(Member member) {
        MeTabFragment meTabFragment = MemberTabFragment.newInstance(member, member.getName());
        getNavigationFragment().pushFragment(meTabFragment);
    }

    protected void followAMember(Member member) {
        ZensaviaAsyncTask<String, Void, ApiResponse> task = new ZensaviaAsyncTask<String, Void, ApiResponse>(getActivity()) {

            // Keeps the id from the background call so that doOnSuccess, which only gets the
            // response, can find the member.
            private String mMemberId;

            @Override
            protected ApiResponse doInBackground(String memberId) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
                mMemberId = memberId;
                ApiResponse apiResponse = getZensaviaApplication().getMainApiManager().getFollowApiManager()
                        .followAMember(memberId);
                return apiResponse;
            }

            @Override
            protected void doOnSuccess(ApiResponse response) {
                // change flag in local search list
                for (Member member : searchList) {
                    // Only the first member with that id is changed, and only after the request
                    // succeeds, so a failed follow leaves the row as it was.
                    if (member.getId().equals(mMemberId)) {
                        member.setIsFollowing(true);
                        break;
                    }
                }
                mMemberAdapter.notifyDataSetChanged();
            }
        };
        ZensaviaAsyncTaskManager.executeAsyncTask(hashCode(), task, member.getId());
    }

    protected void unFollowAMember(Member member) {
        // Only the confirm button sends the unfollow request; the cancel button runs an empty
        // handler.
        AlertDialog dialog = ItemUtils.createDialog(getActivity(), getString(R.string.confirm_to_unfollow_member), getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ZensaviaAsyncTask<String, Void, ApiResponse> task = new ZensaviaAsyncTask<String, Void, ApiResponse>(getActivity()) {
                    @Override
                    protected ApiResponse doInBackground(String memberId) throws ConnectionException, InvalidNetworkException, ResponseErrorException {

                        ApiResponse apiResponse = getZensaviaApplication().getMainApiManager().getFollowApiManager()
                                .unFollowAMember(memberId);
                        // change flag in local member list
                        for (Member member : mMemberList) {
                            // The removal inside the for-each is followed at once by break, so the
                            // iterator is never advanced after the list changed, which would throw
                            // ConcurrentModificationException.
                            if (member.getId().equals(memberId)) {

                                // searchList holds the same object, so the shown row picks up this
                                // flag on the next redraw.
                                member.setIsFollowing(false);

                                if (removeAfterUnFollow) {
                                    mMemberList.remove(member);
                                }
                                break;
                            }
                        }
                        return apiResponse;
                    }

                    @Override
                    protected void doOnSuccess(ApiResponse response) {
                        // A removed member stays visible in searchList until the next search; this
                        // redraw only shows its new follow flag.
                        mMemberAdapter.notifyDataSetChanged();
                    }
                };
                ZensaviaAsyncTaskManager.executeAsyncTask(hashCode(), task, member.getId());
            }
        }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.show();
    }
}
