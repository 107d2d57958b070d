/*
 * Lets the user send a list of songs to a new playlist, to the current play queue, or to one of
 * their existing playlists. The songs and a popup flag come in through the arguments and are
 * rebuilt by onGetBundle. The list shows two fixed rows followed by the user's playlists.
 * Playlists load one page at a time through getData: the first page loads in onAnimationEnd, and
 * later pages load from the adapter as rows are drawn. Fetched pages build up in mTempList, which
 * is copied into mPlaylistList on each success. isLoadingData lets only one page request run at a
 * time.
 */
package com.zensavia.music.fragment.playList;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zensavia.music.Constants;
import com.zensavia.music.ZensaviaPlayerController;
import com.zensavia.music.component.CompLoadingLy;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.ActionBarFragment;
import com.zensavia.music.pojo.Playlist;
import com.zensavia.music.pojo.PlaylistInfo;
import com.zensavia.music.pojo.Song;
import com.zensavia.music.pojo.api.AddNewPlaylistResponse;
import com.zensavia.music.pojo.api.PlaylistPagerResponse;
import com.zensavia.music.utils.DeviceUtils;
import com.zensavia.music.utils.ItemUtils;
import com.zensavia.music.utils.ZensaviaAsyncTask;
import com.zensavia.music.utils.ZensaviaAsyncTaskManager;
import com.zensavia.music.view.ZensaviaTextView;
import com.zensavia.musice.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Page Add to Playlist
 */
public class AddToPlaylistFragment extends ActionBarFragment {

    private static final String KEY_SONGLIST_COUNT = "KEY_SONGLIST_COUNT";
    /**
     * Each song is stored under this prefix plus its index, for example "KEY_SONG0" and
     * "KEY_SONG1".
     */
    private static final String KEY_SONG = "KEY_SONG";

    @ViewInject(R.id.pageAddToPlaylist_playlistLv)
    private ListView mPlaylistLv;

    private List<Song> mSongList = new ArrayList<Song>();
    /**
     * Holds only the most recently fetched page of playlists.
     */
    private List<PlaylistInfo> mlastPager;
    /**
     * A value of 0 means no page has loaded yet; onAnimationEnd checks for this before the first
     * load.
     */
    private int loadedPage = 0;
    /**
     * Starts at 1 so the first page can be requested, then is overwritten with the server's page
     * count.
     */
    private int totalPage = 1;
    /**
     * Set in getData and cleared in doOnFinally, so a getData call made while a load is running is
     * dropped rather than queued.
     */
    private boolean isLoadingData = false;
    private boolean isPopup;

    private List<Playlist> mPlaylistList = new ArrayList<Playlist>();
    private CompLoadingLy mLoadingCell;
    private AbsListView.LayoutParams mPlaylistTitleLayoutParams;
    /**
     * Collects the playlists of every page fetched so far, filled on the background thread;
     * mPlaylistList, which the adapter reads, is replaced with its contents only in doOnSuccess.
     */
    private List<Playlist> mTempList = new ArrayList<Playlist>();

    /**
     * Create an instance of AddToPlaylistFragment
     *
     * @param songList  Song list
     * @param isPopup   show as popup
     * @return          AddToPlaylistFragment instance
     */
    public static AddToPlaylistFragment newInstance(List<Song> songList, boolean isPopup) {
        AddToPlaylistFragment fragment = new AddToPlaylistFragment();
        Bundle bundle = new Bundle();
        // The count lets onGetBundle know how many indexed song keys to read back; songList must
        // not be null, because size() is called on it.
        bundle.putInt(KEY_SONGLIST_COUNT, songList.size());
        for(int i = 0; i < songList.size(); i++) {
            Song song = songList.get(i);
            bundle.putSerializable(KEY_SONG + i, song);
        }
        // Only popup mode writes the mode key; otherwise the key is absent and isPopup reads as
        // false.
        if(isPopup) {
            bundle.putString("ACTION_BAR_KEY_MODE", Mode.Popup.getValue());
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    private PlaylistAdapter mPlaylistAdapter;

    @Override
    protected void onGetBundle(Bundle savedInstance) {
        super.onGetBundle(savedInstance);
        Bundle bundle = getArguments();
        if(bundle != null) {
            // If the count key is missing, getInt returns 0 and no songs are added.
            int artistCount = bundle.getInt(KEY_SONGLIST_COUNT);
            for(int i = 0; i < artistCount; i++){
                Song song = (Song) bundle.getSerializable(KEY_SONG + i);
                mSongList.add(song);
            }
            // Calling equals on the constant means a missing mode string gives false instead of
            // failing.
            isPopup = Mode.Popup.getValue().equals(bundle.getString("ACTION_BAR_KEY_MODE"));
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.page_add_to_play_list, null);
        setTitle(R.string.add_to_playlist);
        ViewUtils.inject(this, fragmentView);

        initView();
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This loading row is used as the list footer for as long as more pages remain.
        mLoadingCell = new CompLoadingLy(getActivity());
        mLoadingCell.setBackgroundColor(getActivity().getResources().getColor(R.color.loading_bg));
        mLoadingCell.showLoading();
    }

    @Override
    public void onDestroyView() {
        mLoadingCell = null;
        mPlaylistLv = null;
        super.onDestroyView();
    }

    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();
        // Starts the first page load, with a progress dialog, only if nothing has loaded yet, so a
        // later animation end does not reload.
        if (loadedPage == 0) {
            getData(1, true);
        }
    }

    private int dp;

    private void initView() {
        DeviceUtils.hideInputKeyboard(getActivity());
        // Holds the pixel size of 1dp; paddings multiply it, so dp * 10 is 10dp.
        dp = DeviceUtils.dip2px(getActivity(), 1);
        mPlaylistTitleLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);

        // The adapter is not attached here; it is attached on the first successful load or on a
        // 404.
        mPlaylistAdapter = new PlaylistAdapter();
        initListener();
    }

    private void initListener() {
        mPlaylistLv.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is New Playlist and row 1 is Current Queue. Rows from 2 up map to
                // mPlaylistList[position - 2]. The footer sits at position mPlaylistList.size() +
                // 2, fails every branch and is ignored.
                if(position == 0) {
                    //New Playlist
                    String title = getString(R.string.playlist_new_playlist_alert);
                    int padding = dp * 10;

                    LinearLayout layout = new LinearLayout(getActivity());
                    layout.setPadding(padding, padding, padding, padding);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layout.setLayoutParams(layoutParams);

                    final EditText editText = new EditText(getActivity());
                    editText.setPadding(padding, padding, padding, padding);
                    editText.setSingleLine(true);

                    LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    editText.setLayoutParams(editParams);
                    layout.addView(editText);

                    ItemUtils.DialogBuilder dialog = new ItemUtils.DialogBuilder(getActivity(), null)
                            .setTitle(title)
                            .setCustomView(layout)
                            .setPositiveBtn(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    String newPlaylistName = editText.getText().toString();
                                    // An empty name shows the alert again instead of creating a
                                    // playlist; a name made only of spaces is not empty and goes
                                    // through.
                                    if (newPlaylistName.isEmpty()) {
                                        ItemUtils.createDialog(getActivity(), getString(R.string.playlist_new_playlist_alert)).show();
                                    } else {
                                        addNewPlaylist(newPlaylistName);
                                    }
                                }
                            })
                            .setNegativeBtn(getString(R.string.cancel), null);
                    dialog.build().show();
                } else if(position == 1) {
                    //Current Queue
                    getZensaviaApplication().getPlayerController();
                    ZensaviaPlayerController playerController = getZensaviaApplication().getPlayerController();
                    //get default play list
                    List<Song> songList1 = playerController.getDefaultPlayQueueList();
                    //get play queue list
                    List<Song> songList2 = playerController.getPlayQueueList();


                    //add songs to default play list
                    boolean isAdd = false;
                    // Each selected song is appended to the default list only if it is not already
                    // there, and isAdd records whether anything changed. A null default list skips
                    // every song, so isAdd stays false.
                    for(Song song: mSongList) {
                        if (songList1 != null && !songList1.contains(song)) {
                            songList1.add(song);
                            isAdd = true;
                        }
                    }

                    //add song to play quene list
                    if(isAdd) {
                        // This walks the default list backwards, inserting each song at the old
                        // end of the queue and stopping at the first song already queued. Each
                        // insert lands at the same index, so the original order is kept. Example:
                        // default list [A,B,C,D] and queue [A,B] give insertAt 2; D is inserted,
                        // then C, giving [A,B,C,D]; then B is found and the loop stops.
                        int insertAt = songList2.size();
                        for (int i = songList1.size() - 1; i >= 0; i--) {
                            Song song = songList1.get(i);
                            if (songList2.contains(song)) {
                                break;
                            }
                            songList2.add(insertAt, song);
                        }
                    }

                    // Either way, the page closes once the queue has been updated.
                    if(isPopup) {
                        getMainActivity().dismisPopupFragment();
                    } else {
                        getNavigationFragment().popFragment();
                    }
                } else if (position < mPlaylistList.size() + 2) {
                    //Add to selected Playlist
                    Playlist playlist = mPlaylistList.get(position - 2);
                    addSongsToPlaylist(playlist.getPlaylistId());
                }
            }
        });
    }

    /**
     * Load more data
     */
    private void onLoadMore() {
        // Asks for the next page only while loadedPage is below totalPage.
        if(loadedPage < totalPage)
            getData(loadedPage + 1, false);
    }

    /**
     * Get user playlist data list
     *
     * @param page      page number
     * @param withDialog  show progress
     */
    protected void getData(int page, boolean withDialog) {

        if(isLoadingData) {
            return;
        }

        isLoadingData = true;
        ZensaviaAsyncTask<Integer, Void, List<Playlist>> songsTask = new ZensaviaAsyncTask<Integer, Void, List<Playlist>>(getActivity(), withDialog) {
            private int mPage;
            @Override
            protected List<Playlist> doInBackground(Integer integer) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
                // The page number is kept so the callbacks can record which page this task
                // fetched.
                mPage = integer;
                PlaylistPagerResponse pagerResponse = getZensaviaApplication().getMainApiManager().getPlaylistApiManager().getUserPlaylist(null, integer);
                mlastPager = pagerResponse.getPlaylistList();
                // Pages are appended in the order they arrive. The method returns null, and
                // doOnSuccess ignores its argument and reads mTempList instead.
                mTempList.addAll(mlastPager);
                totalPage = pagerResponse.getTotalPages();
                return null;
            }

            @Override
            protected boolean doOnException(Exception ex) {
                if(ex instanceof ResponseErrorException) {
                    ResponseErrorException rex = (ResponseErrorException) ex;
                    // A 404 is treated as the end of the list. Setting both counters to this page
                    // stops onLoadMore, the footer is removed, and the adapter is attached so the
                    // two fixed rows still show when there are no playlists. Returning true
                    // replaces the default exception handling.
                    if(rex.getResult() == 404) {
                        totalPage = mPage;
                        loadedPage = mPage;
                        if(mPlaylistLv.getFooterViewsCount() > 0)
                            mPlaylistLv.removeFooterView(mLoadingCell);
                        if(mPlaylistLv.getAdapter() == null)
                            mPlaylistLv.setAdapter(mPlaylistAdapter);
                        return true;
                    }
                }
                return super.doOnException(ex);
            }

            @Override
            protected void doOnSuccess(List<Playlist> songList) {
                // Replaces the adapter's data with every playlist loaded so far, not just the
                // newest page.
                mPlaylistList.clear();
                mPlaylistList.addAll(mTempList);

                // The first success attaches the adapter; later successes only notify it.
                if(mPlaylistLv.getAdapter() == null)
                    mPlaylistLv.setAdapter(mPlaylistAdapter);
                else
                    mPlaylistAdapter.notifyDataSetChanged();

                loadedPage = mPage;
                // The loading footer stays while more pages remain and is removed once the last
                // page has loaded.
                if(loadedPage < totalPage) {
                    if(mPlaylistLv.getFooterViewsCount() == 0) {
                        mPlaylistLv.addFooterView(mLoadingCell);
                    }
                } else {
                    if(mPlaylistLv.getFooterViewsCount() > 0)
                        mPlaylistLv.removeFooterView(mLoadingCell);
                }
            }

            @Override
            protected void doOnFinally() {
                super.doOnFinally();
                // This runs after success and after failure, so the guard is always released.
                isLoadingData = false;
            }
        };

        // The task is registered under this fragment's hash code, and the page number is passed to
        // doInBackground.
        ZensaviaAsyncTaskManager.executeAsyncTask(hashCode(), songsTask, page);
    }

    /**
     * Add new playlist
     *
     * @param name  playlist name
     */
    private void addNewPlaylist(final String name) {
        ZensaviaAsyncTask<Void, Void, AddNewPlaylistResponse> task = new ZensaviaAsyncTask<Void, Void, AddNewPlaylistResponse>(getActivity()) {
            @Override
            protected AddNewPlaylistResponse doInBackground(Void aVoid) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
                AddNewPlaylistResponse addNewPlaylistResponse
                        = getZensaviaApplication().getMainApiManager().getPlaylistApiManager().addPlaylist(name, Constants.PlaylistVisibility.Private, null);
                return addNewPlaylistResponse;
            }

            @Override
            protected void doOnSuccess(AddNewPlaylistResponse addNewPlaylistResponse) {
                // The paging state and collected pages are reset so that page 1 is reloaded and
                // the new playlist appears. The songs are then added using the id the server
                // returned.
                mTempList.clear();
                loadedPage = 0;
                totalPage = 1;
                getData(1, true);
                //after create success add songs to playlist
                addSongsToPlaylist(addNewPlaylistResponse.getPlaylistId());
            }
        };
        ZensaviaAsyncTaskManager.executeAsyncTask(fragmentKey, task);
    }

    /**
     * Add song to selected playlist
     *
     * @param playlistId    playlist id
     */
    private void addSongsToPlaylist(final String playlistId) {
        ZensaviaAsyncTask<Void, Void, Void> task = new ZensaviaAsyncTask<Void, Void, Void>(getActivity()) {
            @Override
            protected Void doInBackground(Void aVoid) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
                // Only the song ids are sent, in the same order as mSongList.
                List<String> songIdList = new ArrayList<String>();
                for(Song song : mSongList) {
                    songIdList.add(song.getSongId());
                }
                getZensaviaApplication().getMainApiManager().getPlaylistApiManager().addSongsToPlaylist(playlistId, songIdList);
                return null;
            }

            @Override
            protected void doOnSuccess(Void aVoid) {
                if (isPopup) {
                    getMainActivity().dismisPopupFragment();
                } else {
                    getNavigationFragment().popFragment();
                }

                ZensaviaPlayerController playerController = getZensaviaApplication().getPlayerController();
                // If the target playlist is the one currently playing, the songs are also appended
                // to the live queue.
                if(playerController.isSamePlayList(playlistId)) {
                    for(Song song: mSongList){
                        playerController.addSongToQueue(song);
                    }
                }

                Intent intent = new Intent();
                // Other components can listen for this broadcast action to learn that songs were
                // added.
                intent.setAction("ADD_SONGS_TO_PLAYLIST_SUCCESS");
                getActivity().sendBroadcast(intent);
            }

        };

        ZensaviaAsyncTaskManager.executeAsyncTask(fragmentKey, task);
    }

    /**
     * Playlist adapter
     */
    private class PlaylistAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The two extra rows are the fixed New Playlist and Current Queue rows.
            return mPlaylistList.size() + 2;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself; click handling maps positions to rows directly instead
            // of calling this.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Because playlist rows are offset by two, this check matches the row of playlist
            // index size - 3. For example, with 20 playlists it fires at position 19, three rows
            // before the end. With an empty list it never matches.
            if (position == mPlaylistList.size() - 1) {
                onLoadMore();
            }

            ZensaviaTextView itemView;

            if (convertView == null) {
                itemView = new ZensaviaTextView(getActivity());
            } else {
                itemView =  (ZensaviaTextView) convertView;
            }

            if(position == 0) {
                itemView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.general_add_to_playlist_icon_new), null, null, null);
                itemView.setText(getString(R.string.new_play_list));
            } else if(position == 1) {
                itemView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.general_add_to_playlist_icon_current_queue), null, null, null);
                itemView.setText(getString(R.string.current_queue));
            } else {

                // The icon is cleared because a recycled view may still carry the icon from row 0
                // or row 1.
                itemView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                itemView.setText(mPlaylistList.get(position - 2).getPlaylistName());
            }

            // All styling is set again on every call, since convertView may come from any row.
            itemView.setLayoutParams(mPlaylistTitleLayoutParams);
            itemView.setBackgroundColor(Color.parseColor("#272D35"));
            itemView.setPadding(dp * 10, dp * 15, dp * 10, dp * 15);
            itemView.setCompoundDrawablePadding(dp * 5);
            itemView.setTextSize(15);
            itemView.setTextColor(0xFFFFFFFF);
            return itemView;
        }
    }

}
