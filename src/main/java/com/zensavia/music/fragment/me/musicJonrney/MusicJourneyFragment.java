/*
 * Shows the signed-in user's profile header above a paged feed of music cards in a pinned-section
 * list, which the user can switch between rows of three cards and one card per row. The first
 * onAnimationEnd fetches page 1 on a background task, together with the profile. Later calls
 * rebuild the header, reattach the adapter and refresh the profile. Each successful page is
 * appended to mMusicCardList, and createDataList then rebuilds the grid and list data that the
 * adapter reads. Drawing the last row calls onLoadMore for the next page, while a footer loading
 * cell stays attached as long as pages remain. Subclasses can override the fetch, profile and
 * header hooks.
 */
package com.zensavia.music.fragment.me.musicJonrney;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hb.views.PinnedSectionListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zensavia.music.component.CompLoadingCell;
import com.zensavia.music.component.CompLoadingLy;
import com.zensavia.music.component.CompMeModuleSection;
import com.zensavia.music.component.CompMusicCardGridCell;
import com.zensavia.music.component.CompMusicCardGridItem;
import com.zensavia.music.component.CompMusicCardListItem;
import com.zensavia.music.component.CompMusicJourneyHeaderCell;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.ActionBarFragment;
import com.zensavia.music.fragment.ZensaviaFragment;
import com.zensavia.music.fragment.me.member.FollowerListFragment;
import com.zensavia.music.fragment.me.member.FollowingListFragment;
import com.zensavia.music.pojo.LoginPojo.ZensaviaUser;
import com.zensavia.music.pojo.MeInfo;
import com.zensavia.music.pojo.MusicCard;
import com.zensavia.music.pojo.api.MeInfoResponse;
import com.zensavia.music.pojo.api.MusicCardPagerResponse;
import com.zensavia.music.utils.ImageLoader;
import com.zensavia.music.utils.ZensaviaAsyncTask;
import com.zensavia.music.utils.ZensaviaAsyncTaskManager;
import com.zensavia.music.utils.ZensaviaUtils;
import com.zensavia.musice.R;

import java.util.ArrayList;
import java.util.List;

public class MusicJourneyFragment extends ActionBarFragment implements ZensaviaAsyncTask.LoadingHolder {

    /**
     * Index 0 holds the marker string "section" and each later entry is a List of one to three
     * MusicCards for one grid row; for example, 7 cards give [section, [3 cards], [3 cards], [1
     * card]], size 4.
     */
    private List gridDataList = new ArrayList();    // Data list that used by grid view
    /**
     * Index 0 holds the marker "section" and each later entry is one MusicCard; for example, 7
     * cards give size 8.
     */
    private List listDateList = new ArrayList();    // Data list that used by list view
    /**
     * Holds every card received so far, in page order; the shown code only appends to it, once for
     * each successful page.
     */
    private List<MusicCard> mMusicCardList = new ArrayList<>();
    /**
     * Number of the last page received; 0 means nothing has loaded yet, which makes onAnimationEnd
     * fetch page 1 instead of rebuilding from cached data.
     */
    private int loadedPage = 0;
    // True while a next-page request started by onLoadMore has not returned yet.
    private boolean mLoadingMore = false;
    /**
     * Starts at 1 and is replaced by each response's total page count, or by the failing page
     * number on a 404, so that onLoadMore stops asking.
     */
    private int totalPage = 1;
    /**
     * Selects which of the two data lists the adapter counts and draws.
     */
    private int viewType = VIEW_TYPE_GRID;
    /**
     * Footer cell attached while more pages remain; a new one is created on every online
     * onAnimationEnd.
     */
    private CompLoadingCell mLoadingCell;

    /**
     * Profile loaded on a background thread by loadProfileInfo; while it is null,
     * createProfileView adds no header.
     */
    private MeInfo mMeInfo;

    /**
     * One adapter instance is kept for the fragment's life and set on the list again after each
     * load.
     */
    private MusicJourneyAdapter mMusicJourneyAdapter = new MusicJourneyAdapter();

    /*****
     * View type,
     */
    private static final int VIEW_TYPE_GRID = 0;
    /**
     * Layout modes chosen by the section buttons; GRID is the starting mode.
     */
    private static final int VIEW_TYPE_LIST = 1;


    /*****
     * Cells
     */
    protected CompMusicJourneyHeaderCell mCompMusicJourneyHeaderCell;
    /**
     * Followings, followers and membership taps do nothing unless canViewFollowings allows them;
     * otherwise they push a new page onto the parent's navigation, which requires the parent
     * fragment to be a ZensaviaFragment because of the cast.
     */
    protected CompMusicJourneyHeaderCell.CompMusicJourneyHeaderListener mCompMusicJourneyHeaderListener = new CompMusicJourneyHeaderCell.CompMusicJourneyHeaderListener() {
        @Override
        public void onFollowingsClick() {
            if(canViewFollowings()) {
                FollowingListFragment followsFragment = new FollowingListFragment();
                ZensaviaFragment parentFragment = (ZensaviaFragment) getParentFragment();
                parentFragment.getNavigationFragment().pushFragment(followsFragment);
            }
        }

        @Override
        public void onFollowersClick() {
            if(canViewFollowings()) {
                FollowerListFragment followerListFragment = new FollowerListFragment();
                ZensaviaFragment parentFragment = (ZensaviaFragment) getParentFragment();
                parentFragment.getNavigationFragment().pushFragment(followerListFragment);
            }
        }

        @Override
        public void onFollowButtonClick() {
            handleFollowButtonClick();
        }

        @Override
        public void onMembershipStatusClick() {
            if(canViewFollowings()) {
                MemberShipFragment memberShipFragment = new MemberShipFragment();
                ZensaviaFragment parentFragment = (ZensaviaFragment) getParentFragment();
                parentFragment.getNavigationFragment().pushFragment(memberShipFragment);
            }
        }
    };

    /**
     * Switches the layout mode and disables the button of the mode now shown; notifyDataSetChanged
     * makes getCount and getView read the other data list.
     */
    private CompMeModuleSection.CompMeModuleSectionListener mCompMeModuleSectionListener = new CompMeModuleSection.CompMeModuleSectionListener() {
        @Override
        public void onGridViewBtnClick(CompMeModuleSection meModuleSection) {
            viewType = VIEW_TYPE_GRID;
            meModuleSection.setGridViewBtnEnabled(false);
            mMusicJourneyAdapter.notifyDataSetChanged();
        }

        @Override
        public void onListViewBtnClick(CompMeModuleSection meModuleSection) {
            viewType = VIEW_TYPE_LIST;
            meModuleSection.setGridViewBtnEnabled(true);
            mMusicJourneyAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Grid cells carry their card under tag_music_card, set in getView; a tap opens that card's
     * detail page.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MusicCard musicCard = (MusicCard) v.getTag(R.id.tag_music_card);
            MusicCardFragment musicCardFragment = MusicCardFragment.newInstance(musicCard);
            ZensaviaFragment parentFragment = (ZensaviaFragment)getParentFragment();
            parentFragment.getNavigationFragment().pushFragment(musicCardFragment);
        }
    };

    /**
     * Play starts a song, album or playlist according to the card's content type; any other
     * content type is ignored.
     */
    private CompMusicCardListItem.CompMusicCardListItemListener mCompMusicCardListItemListener = new CompMusicCardListItem.CompMusicCardListItemListener() {
        @Override
        public void onPlayBtnClick(CompMusicCardListItem sender) {
            MusicCard musicCard = (MusicCard) sender.getTag(R.id.tag_music_card);
            String contentType = musicCard.getContentType();
            if (MusicCard.CONTENT_TYPE_MUSIC.equals(contentType)) {
                getMainActivity().playSong(musicCard.getContentId());
            } else if (MusicCard.CONTENT_TYPE_ALBUM.equals(contentType)) {
                getMainActivity().playAlbum(musicCard.getContentId(), true);
            } else if (MusicCard.CONTENT_TYPE_PLAYLIST.equals(contentType)) {
                getMainActivity().playSongInPlaylist(musicCard.getContentId(), true);
            }
        }

        @Override
        public void onShareBtnClick(CompMusicCardListItem sender) {
            MusicCard musicCard = (MusicCard) sender.getTag(R.id.tag_music_card);
            // Shares the caption and sharing link joined by one space.
            getMainActivity().share(musicCard.getCaption() + " " + musicCard.getSharingLink());
        }
    };

    /***********
     * Views
     */
    protected ViewHolder mViewHolder;

    /**
     * Fields are filled by ViewUtils.inject in onCreateContentView, so they are null before that
     * call.
     */
    protected class ViewHolder {
        @ViewInject(R.id.PageMeMusicJourney_mListView)
        public PinnedSectionListView mListView;
        @ViewInject(R.id.PageMeMusicJourney_mOfflineLy)
        public ViewGroup mOfflineLy;
        @ViewInject(R.id.PageMeMusicJourney_mLoadingLy)
        private CompLoadingLy mLoadingLy;

        /**
         * Shown on the offline layout; tapping it calls login with the stored email and password
         * hash of the current user.
         */
        @OnClick(R.id.PageMeMusicJourney_mOnlineTxt)
        private void onClickOnlineTxtClick(View v) {
            ZensaviaUser zensaviaUser = getZensaviaApplication().getZensaviaUser();
            login(zensaviaUser.getEmail(), zensaviaUser.getPasswordHash());
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getZensaviaApplication().getAnalyticsTracker().sendMeMusicJourneyScreen();

        mViewHolder = new ViewHolder();
        View view = inflater.inflate(R.layout.page_me_music_journey, null);
        ViewUtils.inject(mViewHolder, view);

        setActionBarHidden(true);

        return view;
    }

    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();

        ZensaviaUser user = getZensaviaApplication().getZensaviaUser();

        if (user.isOffline()) {
            mViewHolder.mOfflineLy.setVisibility(View.VISIBLE);
        } else {
            mViewHolder.mOfflineLy.setVisibility(View.GONE);

            // Created before either branch because both getDataByPage's callbacks and the rebuild
            // below attach or remove this cell as the footer.
            mLoadingCell = new CompLoadingCell(getActivity());
            if (loadedPage == 0) {
                // The first page is requested with the full loading layout shown, and the request
                // also loads the profile.
                getDataByPage(loadedPage + 1, true);
            } else {
                // Returning to the page: the footer matches the remaining pages, for example 2 of
                // 5 loaded keeps it and 5 of 5 drops it. The header is then rebuilt from the
                // cached profile, the adapter is reattached over the data lists kept in fields,
                // and the profile is refreshed.
                if (loadedPage < totalPage) {
                    if (mViewHolder.mListView.getFooterViewsCount() == 0) {
                        mViewHolder.mListView.addFooterView(mLoadingCell);
                    }
                } else {
                    if (mViewHolder.mListView.getFooterViewsCount() > 0) {
                        mViewHolder.mListView.removeFooterView(mLoadingCell);
                    }
                }

                createProfileView();

                mViewHolder.mListView.setAdapter(mMusicJourneyAdapter);

                ZensaviaAsyncTask<Void, Void, Void> task = new ZensaviaAsyncTask<Void, Void, Void>(getActivity(), true, this) {
                    @Override
                    protected Void doInBackground(Void aVoid) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
                        loadProfileInfo();
                        return null;
                    }

                    @Override
                    protected void doOnSuccess(Void aVoid) {
                        // Runs after loadProfileInfo has replaced mMeInfo, so the header is built
                        // a second time with fresh counts.
                        createProfileView();
                    }
                };

                // Registered under this fragment's hashCode, the same key used for page requests.
                ZensaviaAsyncTaskManager.executeAsyncTask(hashCode(), task);
            }
        }
    }



    /**
     * Hook for subclasses; it does nothing here.
     */
    protected void handleFollowButtonClick() {

    }

    /**
     * Hook for subclasses; it returns true here, so every header navigation is allowed.
     */
    protected boolean canViewFollowings() {
        return true;
    }


    // Load data
    private void onLoadMore() {
        // Ignores the call while a next-page request is pending, or when the last known page has
        // been reached; otherwise it requests the next page without the full loading layout.
        if (!mLoadingMore && loadedPage < totalPage) {
            mLoadingMore = true;
            getDataByPage(loadedPage + 1, false);
        }
    }

    /**
     * Overridable source of one page of cards; this version asks the Me API with a null first
     * argument and the page number.
     */
    protected MusicCardPagerResponse getMusicCardPagerResponse(int page) throws
            ConnectionException, InvalidNetworkException, ResponseErrorException {
        return getZensaviaApplication().getMainApiManager().getMeApiManager().getMusicCardList(null, page);
    }

    /**
     * Runs on the task's background thread and overwrites mMeInfo; the header picks the change up
     * only at the next createProfileView.
     */
    protected void loadProfileInfo() throws ConnectionException, InvalidNetworkException, ResponseErrorException {
        MeInfoResponse meInfoResponse = getZensaviaApplication().getMainApiManager().getMeApiManager().getMeInfo();
        mMeInfo = meInfoResponse.getMeInfo();
    }

    /**
     * showLoading is true only for the first page; load-more requests pass false and rely on the
     * footer cell as their indicator.
     */
    private void getDataByPage(final int page, boolean showLoading) {
        ZensaviaAsyncTask<Integer, Void, MusicCardPagerResponse> task = new ZensaviaAsyncTask<Integer, Void, MusicCardPagerResponse>(getActivity(), showLoading, this) {
            // Keeps the requested page so doOnException knows which page failed.
            private int mPage;

            @Override
            protected MusicCardPagerResponse doInBackground(Integer page) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
                mPage = page;

                // The profile is reloaded with every page, so each load-more also refreshes the
                // header counts.
                loadProfileInfo();

                return getMusicCardPagerResponse(page);
            }

            @Override
            protected boolean doOnException(Exception ex) {
                // Cleared first so that, after any failure, drawing the last row again can retry.
                mLoadingMore = false;
                if (ex instanceof ResponseErrorException) {
                    ResponseErrorException rex = (ResponseErrorException) ex;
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
            protected void doOnSuccess(MusicCardPagerResponse response) {
                mLoadingMore = false;
                if (response.getPage() < response.getTotalPages()) {
                    if (mViewHolder.mListView.getFooterViewsCount() == 0) {
                        mViewHolder.mListView.addFooterView(mLoadingCell);
                    }
                } else {
                    if (mViewHolder.mListView.getFooterViewsCount() > 0) {
                        mViewHolder.mListView.removeFooterView(mLoadingCell);
                    }
                }

                totalPage = response.getTotalPages();
                loadedPage = response.getPage();
                // Cards are appended, not replaced, so repeating a page would duplicate its cards
                // in both views.
                mMusicCardList.addAll(response.getMusicCardList());

                createProfileView();
                createDataList();
                mViewHolder.mListView.setAdapter(mMusicJourneyAdapter);
                mMusicJourneyAdapter.notifyDataSetChanged();
            }
        };

        ZensaviaAsyncTaskManager.executeAsyncTask(hashCode(), task, page);
    }


    /**
     * Replaces any previous header with a new one so repeated calls never stack headers. When
     * there is no profile yet, the old header is still removed and nothing is added.
     */
    protected void createProfileView() {
        if (mCompMusicJourneyHeaderCell != null) {
            mViewHolder.mListView.removeHeaderView(mCompMusicJourneyHeaderCell);
        }
        mCompMusicJourneyHeaderCell = new CompMusicJourneyHeaderCell(getActivity());

        if (mMeInfo != null) {
            mCompMusicJourneyHeaderCell.setProfileImg(mMeInfo.getImageUrl());
            mCompMusicJourneyHeaderCell.setFollowingImgHidden(true);
            mCompMusicJourneyHeaderCell.setProfileName(mMeInfo.getName());
            mCompMusicJourneyHeaderCell.setProfileStatus(mMeInfo.getMyStatus());
            mCompMusicJourneyHeaderCell.setMembershipStatus(mMeInfo.getPaymentStatus());
            // Counts are formatted through string resources that take the number as an argument.
            mCompMusicJourneyHeaderCell.setFollowingsTxt(getString(R.string.numeric_followings, mMeInfo.getFollowingCount()));
            mCompMusicJourneyHeaderCell.setFollowersTxt(getString(R.string.numeric_followers, mMeInfo.getFollowerCount()));

            mCompMusicJourneyHeaderCell.setCompMusicJourneyHeaderListener(mCompMusicJourneyHeaderListener);

            mViewHolder.mListView.addHeaderView(mCompMusicJourneyHeaderCell);

            // After 500 ms, the profile image is loaded and blurred into the root background; a
            // failed or cancelled load uses a blurred placeholder instead.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again because mMeInfo may have changed during the delay.
                    if (mMeInfo != null && mMeInfo.getImageUrl() != null) {
                        ImageLoader.getInstance().loadImage(mMeInfo.getImageUrl(), new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                // getActivity is null once the fragment is detached, and blurring
                                // needs a context, so the background is skipped then.
                                if (getActivity() != null) {
                                    Bitmap blurBitmap = ZensaviaUtils.blur(getActivity(), BitmapFactory.decodeResource(getResources(), R.mipmap.general_placeholder_img_thumbnail_small));
                                    setBackgroundImageToRootView(blurBitmap);
                                }
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                if (getActivity() != null) {
                                    Bitmap blurBitmap = ZensaviaUtils.blur(getActivity(), bitmap);
                                    setBackgroundImageToRootView(blurBitmap);
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                                if (getActivity() != null) {
                                    Bitmap blurBitmap = ZensaviaUtils.blur(getActivity(), BitmapFactory.decodeResource(getResources(), R.mipmap.general_placeholder_img_thumbnail_small));
                                    setBackgroundImageToRootView(blurBitmap);
                                }
                            }
                        });
                    }
                }
            }, 500);
        }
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
    public void onDestroyView() {
        mViewHolder.mListView.removeFooterView(mLoadingCell);
        mViewHolder.mListView.removeHeaderView(mCompMusicJourneyHeaderCell);
        mViewHolder.mListView.setAdapter(null);

        mLoadingCell = null;
        mCompMusicJourneyHeaderCell = null;
        mViewHolder.mListView = null;
        super.onDestroyView();
    }

    /**
     * Create data list for grid view and list view
     */
    private void createDataList() {
        gridDataList = new ArrayList();
        listDateList = new ArrayList();

        gridDataList.add("section");
        listDateList.add("section");

        List<MusicCard> list = null;
        for (MusicCard musicCard : mMusicCardList) {
            // A null list means this is the first card; a size of 3 means the current row is full.
            if (list == null || list.size() == 3) {
                list = new ArrayList<MusicCard>();
                gridDataList.add(list);
            }

            list.add(musicCard);

            listDateList.add(musicCard);
        }
    }

    /**
     * Adapter
     */
    private class MusicJourneyAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
        /**
         * Only position 0 uses SECTION, and that type is the one PinnedSectionListView keeps
         * pinned.
         */
        private int SECTION = 0;
        private int CELL = 1;

        @Override
        public int getItemViewType(int position) {
            // Positions here exclude the list's header and footer views, so 0 is the section row
            // directly below the profile header.
            return position == 0 ? SECTION : CELL;
        }

        @Override
        public boolean isItemViewTypePinned(int i) {
            return i == SECTION;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getCount() {
            // Includes the section row at index 0.
            int count = 0;

            if(viewType == VIEW_TYPE_GRID) {
                count = gridDataList.size();
            }else{
                count = listDateList.size();
            }

            return count;
        }

        @Override
        public Object getItem(int position) {
            // Returns null for every position; cards reach click handlers through view tags
            // instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View cell = null;

            // The section row marks the current mode by disabling that mode's button.
            if (position == 0) {
                CompMeModuleSection section;
                // The instanceof check guards against reusing a recycled view of the other row
                // kind.
                if (convertView != null && convertView instanceof CompMeModuleSection) {
                    section = (CompMeModuleSection) convertView;
                } else {
                    section = new CompMeModuleSection(getActivity());
                }

                if(viewType == VIEW_TYPE_GRID){
                    section.setGridViewBtnEnabled(false);
                }else{
                    section.setGridViewBtnEnabled(true);
                }

                section.setCompMeModuleSectionListener(mCompMeModuleSectionListener);

                cell = section;
            }else {
                /**
                 * Grid cell, a cell has 3 zones : left, center and right,  and each zone is used to display a music card
                 */
                if (viewType == VIEW_TYPE_GRID) {
                    CompMusicCardGridItem item;
                    if (convertView != null && convertView instanceof CompMusicCardGridItem) {
                        item = (CompMusicCardGridItem) convertView;
                    } else {
                        item = new CompMusicCardGridItem(getActivity());
                    }

                    // Each grid position holds a row of one to three cards, so list.get(0) always
                    // exists.
                    List<MusicCard> list = (List<MusicCard>) gridDataList.get(position);
                    MusicCard lMusicCard = list.get(0);

                    // Set music card to left zone
                    CompMusicCardGridCell gridCell = item.getLeftCell();
                    gridCell.setTitleTxt(lMusicCard.getCaption());
                    gridCell.setCardImg(lMusicCard.getImageUrl());
                    gridCell.setTag(R.id.tag_music_card, lMusicCard);
                    gridCell.setOnClickListener(mOnClickListener);

                    // Set music card to center zone
                    if (list.size() > 1) {
                        MusicCard cMusicCard = list.get(1);
                        gridCell = item.getCenterCell();
                        gridCell.setVisibility(View.VISIBLE);
                        gridCell.setTitleTxt(cMusicCard.getCaption());
                        gridCell.setCardImg(cMusicCard.getImageUrl());
                        gridCell.setTag(R.id.tag_music_card, cMusicCard);
                        gridCell.setOnClickListener(mOnClickListener);

                        if (list.size() > 2) {  // Set music card to right zone
                            MusicCard rMusicCard = list.get(2);
                            gridCell = item.getRightCell();
                            gridCell.setVisibility(View.VISIBLE);
                            gridCell.setTitleTxt(rMusicCard.getCaption());
                            gridCell.setCardImg(rMusicCard.getImageUrl());
                            gridCell.setTag(R.id.tag_music_card, rMusicCard);
                            gridCell.setOnClickListener(mOnClickListener);
                        } else {
                            CompMusicCardGridCell rightCell = item.getRightCell();
                            rightCell.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        // A one-card row hides both the center and right cells; INVISIBLE keeps
                        // their space so the left cell keeps its width.
                        CompMusicCardGridCell rightCell2 = item.getCenterCell();
                        rightCell2.setVisibility(View.INVISIBLE);
                        CompMusicCardGridCell rightCell3 = item.getRightCell();
                        rightCell3.setVisibility(View.INVISIBLE);
                    }

                    // Load the next page when the last grid cell is shown
                    if (position == gridDataList.size() - 1) {
                        onLoadMore();
                    }
                    cell = item;
                } else {
                    CompMusicCardListItem item;

                    if (convertView != null && convertView instanceof CompMusicCardListItem) {
                        item = (CompMusicCardListItem) convertView;
                    } else {
                        item = new CompMusicCardListItem(getActivity());
                    }

                    // In list mode each position after 0 holds exactly one card.
                    MusicCard musicCard = (MusicCard) listDateList.get(position);

                    item.setTitleTxt(musicCard.getCaption());

                    // Set thumbnail and song info from the card's content
                    if (musicCard.getPlaylist() != null) {
                        item.setSongThumnailImg(musicCard.getPlaylist().getThumbnailUrl());
                        item.setmSongTitleTxt(musicCard.getPlaylist().getPlaylistName());
                    } else if (musicCard.getAlbum() != null) {
                        item.setSongThumnailImg(musicCard.getAlbum().getAlbumImageUrl());
                        item.setmSongTitleTxt(musicCard.getAlbum().getAlbumName());
                        item.setmSongContentTxt(ZensaviaUtils.getArtistNAlbumDisplayStr(musicCard.getAlbum().getArtists(), null));
                    } else if (musicCard.getMusic() != null) {
                        item.setSongThumnailImg(musicCard.getMusic().getImageUrl());
                        item.setmSongTitleTxt(musicCard.getMusic().getSongName());
                        item.setmSongContentTxt(ZensaviaUtils.getArtistNAlbumDisplayStr(musicCard.getMusic().getArtists(), null));
                    }

                    item.setCellBackgroundImage(musicCard.getImageUrl());

                    item.setTag(R.id.tag_music_card, musicCard);

                    // onLoadMore drops this call while a request is pending or when loadedPage has
                    // reached totalPage.
                    if (position == listDateList.size() - 1) {
                        //要去加载下一页
                        onLoadMore();
                    }

                    // The listener reads the card back from the tag set just above.
                    item.setCompMusicCardListItemListener(mCompMusicCardListItemListener);

                    cell = item;
                }
            }

            return cell;
        }
    }

    @Override
    public void showLoading() {
        mViewHolder.mLoadingLy.showLoading();
    }

    @Override
    public void hidLoading() {
        mViewHolder.mLoadingLy.hidLoading();
    }
}
