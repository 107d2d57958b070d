/*
 * Loads, shows and posts comments for one playlist or one album, paging them in from the server.
 * The arguments bundle supplies the playlist or album, and onAnimationEnd starts the first page
 * load. getDataByPage appends each page to mCommentList, updates the paging counters and the
 * title, and swaps the list header between a loading cell and a load-more button. The adapter
 * shows that list in reverse. Posting a comment resets the list and reloads page 1. Tapping a
 * username fetches the member detail and pushes a member page. Background tasks are started
 * through ZensaviaAsyncTaskManager under this fragment's hashCode.
 */
package com.zensavia.music.fragment.playList;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zensavia.music.component.CompCommentCell;
import com.zensavia.music.component.CompCommentCell.CompCommentCellListener;
import com.zensavia.music.component.CompLoadingCell;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.ActionBarFragment;
import com.zensavia.music.fragment.me.member.MemberTabFragment;
import com.zensavia.music.pojo.Album;
import com.zensavia.music.pojo.Comment;
import com.zensavia.music.pojo.Member;
import com.zensavia.music.pojo.MemberDetail;
import com.zensavia.music.pojo.Playlist;
import com.zensavia.music.pojo.api.CommentPagerResponse;
import com.zensavia.music.pojo.api.MemberDetailResponse;
import com.zensavia.music.utils.DeviceUtils;
import com.zensavia.music.utils.ZensaviaAsyncTask;
import com.zensavia.music.utils.ZensaviaAsyncTaskManager;
import com.zensavia.music.view.ZensaviaButton;
import com.zensavia.music.view.ZensaviaEditText;
import com.zensavia.music.view.ZensaviaTextView;
import com.zensavia.musice.R;

import java.util.ArrayList;
import java.util.List;

public class CommentFragment extends ActionBarFragment {

    /**
     * Argument keys; each factory writes only one of them, so the other reads back as null in
     * onGetBundle.
     */
    private static final String KEY_PLAYLIST = "KEY_PLAYLIST";
    private static final String KEY_ALBUM = "KEY_ALBUM";
    /**
     * At most one of these is set when the fragment is built through a factory; the playlist is
     * checked first when loading and posting.
     */
    private Playlist mPlaylist;
    private Album mAlbum;

    /**
     * Filled by ViewUtils.inject in onCreateContentView, so it stays null until then.
     */
    @ViewInject(R.id.page_comment_commentLV)
    private ListView mCommentLV;
    /**
     * Header row shown while a later page loads; it is built in code rather than taken from the
     * layout.
     */
    private CompLoadingCell mLoadingCell;
    @ViewInject(R.id.page_comment_editText)
    private ZensaviaEditText mCommentEditText;
    @ViewInject(R.id.page_comment_sendBtn)
    private ZensaviaButton mCommentSendBtn;
    /**
     * Header row offered while loadedPage < totalPage; a tap on it requests the next page.
     */
    private ZensaviaTextView mLoadMoreBtn;
    private CommentAdapter mCommentAdapter;
    /**
     * Holds pages in the order they arrived; CommentAdapter reads it back to front.
     */
    private List<Comment> mCommentList = new ArrayList<Comment>();
    /**
     * Paging state: 0 means nothing has loaded yet. totalPage starts at 1 so the first request is
     * allowed. After a response for page 2 of 5, loadedPage is 2 and totalPage is 5, so load-more
     * asks for page 3.
     */
    private int loadedPage = 0;
    private int totalPage = 1;
    private int totalComment = 0;

    public static CommentFragment newInstance(Playlist playlist) {
        CommentFragment commentFragment = new CommentFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_PLAYLIST, playlist);
        commentFragment.setArguments(bundle);
        return commentFragment;
    }

    public static CommentFragment newInstance(Album album) {
        CommentFragment commentFragment = new CommentFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_ALBUM, album);
        commentFragment.setArguments(bundle);
        return commentFragment;
    }

    @Override
    protected void onGetBundle(Bundle savedInstanceState) {
        super.onGetBundle(savedInstanceState);
        // Bundle.getSerializable returns null for an absent key, so whichever of playlist or album
        // was not passed stays null.
        if (getArguments() != null) {
            mPlaylist = (Playlist) getArguments().getSerializable(KEY_PLAYLIST);
            mAlbum = (Album) getArguments().getSerializable(KEY_ALBUM);
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_comment, null);
        // totalComment is still 0 on first creation, so the title shows a zero count until a page
        // arrives.
        updateTitle();
        // Injection must run before initView and initListener, which both use the injected views.
        ViewUtils.inject(this, view);
        initView();
        initListener();
        return view;
    }

    private void initView() {
        updateTitle();
        mLoadingCell = new CompLoadingCell(getActivity());
        mLoadMoreBtn = new ZensaviaTextView(getActivity());
        mLoadMoreBtn.setText(R.string.click_to_load_more);
        mLoadMoreBtn.setTextColor(Color.WHITE);
        mLoadMoreBtn.setGravity(Gravity.CENTER);
        mLoadMoreBtn.setOnClickListener(mOnClickListener);
        // Uses AbsListView.LayoutParams because the button is added as a ListView header; 45 dp is
        // converted to pixels for the device.
        mLoadMoreBtn.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtils.dip2px(getActivity(), 45)));
        mCommentAdapter = new CommentAdapter();
        mCommentLV.setAdapter(mCommentAdapter);
    }

    private void initListener() {
        mCommentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enables sending only for non-blank text; for example, "   " trims to empty and
                // keeps the button disabled.
                if (s == null || s.toString().trim().length() <= 0) {
                    mCommentSendBtn.setEnabled(false);
                } else {
                    mCommentSendBtn.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mCommentSendBtn.setOnClickListener(mOnClickListener);
    }

    /**
     * On the first call this loads page 1 with the loading indicator. On later calls, such as
     * after the view is rebuilt, it restores the header from the saved paging state instead of
     * reloading.
     */
    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();
        if (loadedPage == 0) {
            getDataByPage(loadedPage + 1, true);
        } else if (loadedPage < totalPage) {
            // Removing both headers before adding one keeps at most one header in place.
            mCommentLV.removeHeaderView(mLoadingCell);
            mCommentLV.removeHeaderView(mLoadMoreBtn);
            mCommentLV.addHeaderView(mLoadMoreBtn);
        } else {
            mCommentLV.removeHeaderView(mLoadingCell);
            mCommentLV.removeHeaderView(mLoadMoreBtn);
        }
    }

    private void updateTitle() {
        setTitle(getString(R.string.comment_title, totalComment));
    }

    /**
     * Hides the keyboard and shows the loading overlay before the text is sent in the background.
     */
    private void postComment() {
        DeviceUtils.hideInputKeyboard(getActivity());
        getMainActivity().showLoading();
        ZensaviaAsyncTask<Void, Void, Void> task = new ZensaviaAsyncTask<Void, Void, Void>(getActivity(), false) {

            @Override
            protected Void doInBackground(Void param) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
                String commentTxt = mCommentEditText.getText().toString();
                // If neither a playlist nor an album is set, nothing is sent, but the success path
                // still runs.
                if (mPlaylist != null) {
                    getZensaviaApplication().getMainApiManager().getPlaylistApiManager().addCommentToPlaylist(mPlaylist.getPlaylistId(), commentTxt);
                } else if (mAlbum != null) {
                    getZensaviaApplication().getMainApiManager().getAlbumApiManager().addCommentToAlbum(mAlbum.getAlbumId(), commentTxt);
                }
                return null;
            }

            @Override
            protected boolean doOnException(Exception exception) {
                // Hides the overlay shown by postComment before the default error handling runs.
                getMainActivity().hidLoading();
                return super.doOnException(exception);
            }

            @Override
            protected void doOnSuccess(Void result) {
                // Replaces the list so the reload of page 1 starts from empty; the paging counters
                // are then overwritten by that page's response.
                mCommentList = new ArrayList<Comment>();
                getDataByPage(1, true);
                mCommentEditText.setText("");
                mCommentEditText.clearFocus();
            }
        };
        ZensaviaAsyncTaskManager.executeAsyncTask(hashCode(), task);
    }

    private void getDataByPage(int page, boolean isShowLoading) {
        ZensaviaAsyncTask<Integer, Void, CommentPagerResponse> task = new ZensaviaAsyncTask<Integer, Void, CommentPagerResponse>(
                getActivity(), isShowLoading) {
            // Records the requested page so the exception and success handlers know which page
            // this task fetched.
            private int mPage = 0;

            @Override
            protected CommentPagerResponse doInBackground(Integer param) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
                mPage = param;
                CommentPagerResponse commentPagerResponse = null;
                if (mPlaylist != null) {
                    commentPagerResponse = getZensaviaApplication()
                            .getMainApiManager().getPlaylistApiManager()
                            .getCommentOfPlaylist(mPlaylist.getPlaylistId(), param);

                } else if (mAlbum != null) {
                	commentPagerResponse = getZensaviaApplication().getMainApiManager().getAlbumApiManager().getCommentOfAlbum(mAlbum.getAlbumId(), param);

                }
                return commentPagerResponse;
            }

            @Override
            protected boolean doOnException(Exception exception) {
                if (exception instanceof ResponseErrorException) {
                    ResponseErrorException rex = (ResponseErrorException) exception;
                    // A 404 is treated as running past the last page. For example, a request for
                    // page 3 sets totalPage and loadedPage to 3, so load-more is not offered
                    // again. The method returns true instead of deferring to the default handling.
                    // The load-more header was already removed when this request began, so only
                    // the loading cell needs removing.
                    if (rex.getResult() == 404) {
                        totalPage = mPage;
                        loadedPage = mPage;
                        if (mCommentLV.getHeaderViewsCount() > 0) {
                            mCommentLV.removeHeaderView(mLoadingCell);
                        }
                        return true;
                    }
                }
                return super.doOnException(exception);
            }

            @Override
            protected void doOnSuccess(CommentPagerResponse result) {
                // New comments are appended after earlier pages. Because the adapter reverses the
                // list, each later page appears above the rows already shown.
                mCommentList.addAll(result.getCommentList());
                mCommentAdapter.notifyDataSetChanged();
                totalPage = result.getTotalPages();
                loadedPage = result.getPage();
                totalComment = result.getTotal();
                // Shows load-more only while pages remain; otherwise both header rows are removed.
                if (loadedPage < totalPage) {
                    mCommentLV.removeHeaderView(mLoadingCell);
                    mCommentLV.removeHeaderView(mLoadMoreBtn);
                    mCommentLV.addHeaderView(mLoadMoreBtn);
                } else {
                    mCommentLV.removeHeaderView(mLoadingCell);
                    mCommentLV.removeHeaderView(mLoadMoreBtn);
                }
                // After page 1 the list scrolls to its last row. After a later page it scrolls to
                // the row at the new page's size minus one, which sits near where the newly added
                // rows meet the earlier ones.
                if (mPage == 1) {
                    mCommentLV.setSelection(mCommentList.size() - 1);
                } else {
                    if (result.getCommentList().size() > 0) {
                        mCommentLV.setSelection(result.getCommentList().size() - 1);
                    }
                }
                updateTitle();
            }
        };
        // The requested page is passed to doInBackground as its parameter.
        ZensaviaAsyncTaskManager.executeAsyncTask(hashCode(), task, page);
    }

    /**
     * Detaches the header rows and drops the view references so initView builds fresh ones.
     * mCommentList and the paging counters survive, so a rebuilt view shows the same rows and
     * onAnimationEnd restores the header.
     */
    @Override
    public void onDestroyView() {
        mCommentLV.removeHeaderView(mLoadingCell);
        mCommentLV.removeHeaderView(mLoadMoreBtn);
        mCommentLV.setAdapter(mCommentAdapter);
        mLoadingCell = null;
        mLoadMoreBtn = null;
        mCommentLV = null;
        super.onDestroyView();
    }

    /**
     * One listener serves both the send button and the load-more header, telling them apart by
     * identity.
     */
    private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mCommentSendBtn) {
                postComment();
            } else if (v == mLoadMoreBtn) {
                // Swaps load-more for the loading cell while the request runs. The task is started
                // without its own loading display because the header already signals progress.
                if (loadedPage < totalPage) {
                    mCommentLV.removeHeaderView(mLoadingCell);
                    mCommentLV.removeHeaderView(mLoadMoreBtn);
                    mCommentLV.addHeaderView(mLoadingCell);
                    getDataByPage(loadedPage + 1, false);
                }
            }
        }
    };

    private CompCommentCellListener mCompCommentCellListener = new CompCommentCellListener() {
        @Override
        public void onUserNameClick(CompCommentCell compCommentCell) {
            // The comment is read from the tag set in getView, so it matches the row even when
            // cells are recycled.
            final Comment comment = (Comment) compCommentCell.getTag(R.id.tag_comment);
            ZensaviaAsyncTask<Void, Void, Member> task = new ZensaviaAsyncTask<Void, Void, Member>(
                    getActivity()) {
                @Override
                protected Member doInBackground(Void param) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
                    MemberDetailResponse response = getZensaviaApplication()
                            .getMainApiManager().getFollowApiManager()
                            .getMemberDetail(comment.getMemberId());

                    // Copies only the fields MemberTabFragment receives into a Member; the ban
                    // flag becomes the blocked flag.
                    MemberDetail memberDetail = response.getMemberDetail();
                    Member member = new Member();
                    member.setId(memberDetail.getId());
                    member.setName(memberDetail.getName());
                    member.setIsBlocked(memberDetail.getIsBan());
                    member.setIsFollowing(memberDetail.isFollowing());
                    member.setImageUrl(memberDetail.getImageUrl());
                    return member;
                }

                @Override
                protected void doOnSuccess(Member result) {
                    // The display name comes from the comment, not from the fetched member detail.
                    MemberTabFragment memberTabFragment = MemberTabFragment.newInstance(result, comment.getUsername());
                    getNavigationFragment().pushFragment(memberTabFragment);
                }
            };
            ZensaviaAsyncTaskManager.executeAsyncTask(hashCode(), task);
        }
    };

    /**
     * Reads mCommentList directly and maps rows in reverse: with 5 comments, position 0 shows
     * index 4 and position 4 shows index 0. getItem returns the position, not the comment.
     */
    private class CommentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mCommentList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView is cast to CompCommentCell, since this adapter only creates
            // that cell type; header rows do not pass through it.
            CompCommentCell compCommentCell = null;
            if (convertView == null) {
                compCommentCell = new CompCommentCell(getActivity());
            } else {
                compCommentCell = (CompCommentCell) convertView;
            }
            // Comments are shown in reverse order of the loaded list
            final Comment comment = mCommentList.get(mCommentList.size() - position - 1);
            // The row's comment is stored as a tag so the username listener can recover it from
            // the tapped cell.
            compCommentCell.setTag(R.id.tag_comment, comment);
            compCommentCell.setCommentMessage(comment.getComment());
            compCommentCell.setUserName(comment.getUsername());
            compCommentCell.setDate(comment.getDate());
            compCommentCell.setmUserThumbnail(comment.getImageUrl());
            compCommentCell.setCompCommentCellListener(mCompCommentCellListener);
            return compCommentCell;
        }

    }
}
