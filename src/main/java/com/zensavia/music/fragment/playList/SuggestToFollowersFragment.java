/*
 * Lets the user pick followers from a paged list and share one playlist, album or artist with
 * them. A factory method stores the item in the arguments, onGetBundle reads it back, and
 * onCreateContentView inflates, injects and wires the views. Loaded members pile up in dataList
 * while the chosen ones sit in tempList. The first page is fetched when the entry animation ends,
 * and each later page when the adapter binds the last row. The send button asks for confirmation
 * before shareToFollower posts the chosen member ids.
 */
package com.zensavia.music.fragment.playList;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zensavia.music.component.CompFollowersEditCell;
import com.zensavia.music.component.CompLoadingCell;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.ActionBarFragment;
import com.zensavia.music.pojo.Album;
import com.zensavia.music.pojo.Artist;
import com.zensavia.music.pojo.Member;
import com.zensavia.music.pojo.Playlist;
import com.zensavia.music.pojo.api.MemberPagerResponse;
import com.zensavia.music.utils.DeviceUtils;
import com.zensavia.music.utils.ItemUtils;
import com.zensavia.music.utils.ZensaviaAsyncTask;
import com.zensavia.music.utils.ZensaviaAsyncTaskManager;
import com.zensavia.music.view.ZensaviaTextView;
import com.zensavia.musice.R;

import java.util.ArrayList;
import java.util.List;

public class SuggestToFollowersFragment extends ActionBarFragment {
    /*********UI**********/
    @ViewInject(R.id.pageSuggestToFollower_lv)
    private ListView mFollowersLv;

    @ViewInject(R.id.pageSuggestToFollower_selectBtn)
    private ZensaviaTextView mSelectBtn;

    @ViewInject(R.id.pageSuggestToFollower_handleBtn)
    private ZensaviaTextView mHandleBtn;

    /********var***********/
    private FollowersAdapter mFollowersAdapter;

    private CompLoadingCell mLoadingCell;

    private Playlist mPlaylist;
    private Album mAlbum;
    private Artist mArtist;

    /**
     * tempList holds the selected members and is matched with contains/remove, so it relies on
     * Member equality; dataList holds every loaded member in page order, appended page by page.
     */
    private List<Member> tempList = new ArrayList<>();
    private List<Member> dataList = new ArrayList<>();

    /**
     * loadedPage 0 means nothing is loaded yet, and totalPage starts at 1 so the check loadedPage
     * < totalPage (0 < 1) lets the first fetch through.
     */
    private int loadedPage = 0;
    private int totalPage = 1;
    /**
     * Set before a page request starts and cleared when it finishes or fails, so binding the last
     * row again meanwhile does not start a second request.
     */
    private boolean mIsLoading = false;

    private static final String KEY_PLAYLIST = "KEY_PLAYLIST";
    private static final String KEY_ALBUM = "KEY_ALBUM";
    private static final String KEY_ARTIST = "KEY_ARTIST";

    private int dp;

    /**
     * Each factory sets only one of the three keys, so the other two read back as null and
     * shareToFollower picks the one that is set.
     */
    public static SuggestToFollowersFragment newInstance(Playlist playlist) {
        SuggestToFollowersFragment suggestToFollowersFragment = new SuggestToFollowersFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_PLAYLIST, playlist);

        suggestToFollowersFragment.setArguments(bundle);
        return suggestToFollowersFragment;
    }

    public static SuggestToFollowersFragment newInstance(Album album) {
        SuggestToFollowersFragment fragment = new SuggestToFollowersFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_ALBUM,album);

        fragment.setArguments(bundle);
        return fragment;
    }

    public static SuggestToFollowersFragment newInstance(Artist artist) {
        SuggestToFollowersFragment fragment = new SuggestToFollowersFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_ARTIST,artist);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onGetBundle(Bundle bundle) {
        super.onGetBundle(bundle);

        // A key that was never put returns null from getSerializable, which leaves the matching
        // field null.
        if (getArguments() != null) {
            mPlaylist = (Playlist) getArguments().getSerializable(KEY_PLAYLIST);
            mAlbum = (Album) getArguments().getSerializable(KEY_ALBUM);
            mArtist = (Artist) getArguments().getSerializable(KEY_ARTIST);
        }


    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.page_suggest_to_followers, null);
        setTitle(R.string.suggest_to_followers_title);

        // Injection fills the @ViewInject fields, so it must run before initView and initListener
        // touch them.
        ViewUtils.inject(this, rootView);

        initView();
        initListener();

        return rootView;
    }


    @Override
    public void onPause() {
        // The page's tasks are cancelled here without their callbacks, so the next page may
        // start again once the last row is bound after resuming.
        super.onPause();
        mIsLoading = false;
    }

    @Override
    public void onDestroyView() {
        // The loading footer is detached while the list is still referenced, and the view fields
        // are then nulled so the fragment keeps no views after its view is gone.
        mFollowersLv.removeFooterView(mLoadingCell);
        mFollowersLv.setAdapter(mFollowersAdapter);

        mLoadingCell = null;
        mFollowersLv = null;
        super.onDestroyView();
    }

    private void initView() {
        // tempList is a fragment field and survives view recreation, so the label shows the
        // current count of chosen members, 0 on first open.
        mHandleBtn.setText(getString(R.string.send,tempList.size()));
        mFollowersAdapter = new FollowersAdapter();
        mFollowersLv.setAdapter(mFollowersAdapter);
        dp = DeviceUtils.dip2px(getActivity(), 1);

        // The loading cell is only added as a footer while more pages remain.
        mLoadingCell = new CompLoadingCell(getActivity());
    }

    private void initListener() {
        mFollowersLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A tap on the loading footer delivers a non-edit-cell view and is ignored.
                if (!(view instanceof CompFollowersEditCell))
                    return;
                CompFollowersEditCell followersEditCell = (CompFollowersEditCell) view;
                Member member = (Member) followersEditCell.getTag(R.id.tag_member);
                // Tapping a row toggles that member in or out of the selection.
                if (tempList.contains(member))
                    tempList.remove(member);
                else
                    tempList.add(member);

                // The label is chosen from whether every loaded member is chosen; with 3 loaded
                // and all 3 ticked it reads Clear all, and unticking one turns it back to Select
                // all.
                if(tempList.containsAll(dataList))
                    mSelectBtn.setText(R.string.clear_all);
                else
                    mSelectBtn.setText(R.string.select_all);

                mHandleBtn.setText(getString(R.string.send,tempList.size()));
                followersEditCell.setIsTick(tempList.contains(member));
            }
        });
        mSelectBtn.setOnClickListener(mOnClickListener);
        mHandleBtn.setOnClickListener(mOnClickListener);
    }


    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();

        // The first time the animation ends, page 1 is fetched with a progress indicator; on later
        // ends only the footer is matched to whether pages remain.
        if (loadedPage == 0) {
            getDataByPage(loadedPage + 1, true);
        } else if (loadedPage < totalPage) {
            if (mFollowersLv.getFooterViewsCount() == 0)
                mFollowersLv.addFooterView(mLoadingCell);
        } else if (mFollowersLv.getFooterViewsCount() > 0)
            mFollowersLv.removeFooterView(mLoadingCell);
    }

    private void onLoadMore() {
        if (!mIsLoading && loadedPage < totalPage)
            getDataByPage(loadedPage + 1, false);
    }

    private void getDataByPage(int page, boolean isShowProgress) {

        // The requested page is kept in mPage so the exception handler knows which page failed.
        ZensaviaAsyncTask<Integer, Void, MemberPagerResponse> task = new ZensaviaAsyncTask<Integer, Void, MemberPagerResponse>(getActivity(), isShowProgress) {
            private int mPage;

            @Override
            protected MemberPagerResponse doInBackground(Integer page) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
                mPage = page;
                return getZensaviaApplication().getMainApiManager().getFollowApiManager().getFollowerList(page);
            }

            @Override
            protected boolean doOnException(Exception ex) {
                mIsLoading = false;
                if(ex instanceof ResponseErrorException) {
                    ResponseErrorException rex = (ResponseErrorException) ex;
                    // A 404 is taken as the end of the list: if page 3 fails this way, totalPage
                    // and loadedPage both become 3, so 3 < 3 stops further loads and the footer
                    // goes; the method then returns true instead of the base handling.
                    if (rex.getResult() == 404) {
                        totalPage = mPage;
                        loadedPage = mPage;
                        if (mFollowersLv.getFooterViewsCount() > 0)
                            mFollowersLv.removeFooterView(mLoadingCell);

                        return true;
                    }
                }
                return super.doOnException(ex);
            }

            @Override
            protected void doOnSuccess(MemberPagerResponse memberPagerResponse) {
                mIsLoading = false;
                // New members are appended without checking for duplicates, and the list is
                // redrawn.
                dataList.addAll(memberPagerResponse.getMemberList());
                mFollowersAdapter.notifyDataSetChanged();
                // Freshly loaded members are not selected yet, so the label falls back to Select
                // all.
                if (!tempList.containsAll(dataList))
                    mSelectBtn.setText(R.string.select_all);

                // With page 2 of 5 the footer stays to signal more data; with page 5 of 5 it is
                // removed.
                if (memberPagerResponse.getPage() < memberPagerResponse.getTotalPages()) {
                    if (mFollowersLv.getFooterViewsCount() == 0)
                        mFollowersLv.addFooterView(mLoadingCell);
                } else {
                    if (mFollowersLv.getFooterViewsCount() > 0)
                        mFollowersLv.removeFooterView(mLoadingCell);
                }
                totalPage = memberPagerResponse.getTotalPages();
                loadedPage = memberPagerResponse.getPage();


            }
        };

        // The flag is raised before the task runs, so a last-row bind during the request is
        // ignored by onLoadMore.
        mIsLoading = true;
        ZensaviaAsyncTaskManager.executeAsyncTask(hashCode(), task, page);
    }

    private void shareToFollower() {
        ZensaviaAsyncTask<Void,Void,Void> task = new ZensaviaAsyncTask<Void, Void, Void>(getActivity()) {
            @Override
            protected Void doInBackground(Void aVoid) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
                // Ids are sent in the order the members were chosen.
                List<String> memberIdList = new ArrayList<>();

                for (Member member : tempList) {
                    memberIdList.add(member.getId());
                }

                // Exactly one item is expected; the checks go playlist, then album, then artist,
                // and the first non-null one is shared.
                if(mPlaylist != null)
                    getZensaviaApplication().getMainApiManager().getFollowApiManager().sharePlaylistToMembers(mPlaylist.getPlaylistId(), memberIdList);
                else if(mAlbum != null)
                    getZensaviaApplication().getMainApiManager().getFollowApiManager().shareAlbumToMembers(mAlbum.getAlbumId(),memberIdList);
                else if(mArtist != null)
                    getZensaviaApplication().getMainApiManager().getFollowApiManager().shareArtistToMembers(mArtist.getArtistId(), memberIdList);

                return null;
            }

            @Override
            protected void doOnSuccess(Void aVoid) {
                // On success a banner confirms the share and the popup fragment is closed.
                getMainActivity().showResponseBanner(getString(R.string.suggest_successfully));
                getMainActivity().dismisPopupFragment();
            }
        };
        ZensaviaAsyncTaskManager.executeAsyncTask(hashCode(), task);
    }

    /*************粉丝列表适配器**************************/
    private class FollowersAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int i) {
            // getItem returns the position rather than the member; the click handler reads the
            // member from the cell's tag instead.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CompFollowersEditCell followersEditCell;
            if (convertView == null)
                followersEditCell = new CompFollowersEditCell(getActivity());
            else
                followersEditCell = (CompFollowersEditCell) convertView;

            Member member = dataList.get(position);
            followersEditCell.setName(member.getName());
            followersEditCell.setHeaderImg(member.getImageUrl());
            // The tick is recomputed on every bind because recycled cells carry the state of their
            // previous row.
            followersEditCell.setIsTick(tempList.contains(member));
            followersEditCell.setTag(R.id.tag_member, member);

            // Binding the last row asks for the next page; with 20 loaded members, binding
            // position 19 calls onLoadMore.
            if (position == dataList.size() - 1)
                onLoadMore();
            return followersEditCell;
        }
    }

    /**************************************监听事件*********************************************/
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == mSelectBtn) {
                // Sizes are compared rather than contents: with 5 loaded and 3 chosen, the
                // selection is replaced by all 5; with 5 of 5 chosen it is emptied.
                if(tempList.size() == dataList.size()) {
                    tempList.clear();
                    mSelectBtn.setText(R.string.select_all);
                }else {
                    tempList.clear();
                    tempList.addAll(dataList);
                    mSelectBtn.setText(R.string.clear_all);
                }
                // Redrawing the list refreshes every row's tick to match the new selection.
                mFollowersAdapter.notifyDataSetChanged();
                mHandleBtn.setText(getString(R.string.send,tempList.size()));
            } else if (view == mHandleBtn) {
                // An empty selection shows a prompt instead of sending.
                if (tempList.size() == 0) {
                    AlertDialog alertDialog = ItemUtils.createDialog(getActivity(),getString(R.string.please_select_follower));
                    alertDialog.show();
                } else {
                    AlertDialog alertDialog = ItemUtils.createDialog(getActivity(), getString(R.string.send_to_followers), getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            // Sharing starts only on Yes; the No button has no listener and just
                            // closes the dialog.
                            shareToFollower();
                        }
                    }, getString(R.string.no), null);
                    alertDialog.show();
                }
            }
        }
    };

}
