/*
 * Shows a list of songs passed in through the fragment arguments and lets the user act on several
 * of them at once, in one of three modes: select songs to add to a playlist, select songs to
 * delete, or drag songs into a new order. The mode and the song list are read from the arguments,
 * and then initView builds the adapter, the buttons and the listeners. Row taps and the select-all
 * button edit the shared mSelectSongList, which the adapter reads to draw each row's tick. A
 * receiver registered in onCreateContentView and removed in onDestroyView redraws the rows when a
 * song-change broadcast arrives.
 */
package com.zensavia.music.fragment.playList;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nhaarman.listviewanimations.ArrayAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.OnItemMovedListener;
import com.zensavia.music.component.CompEditChartCell;
import com.zensavia.music.fragment.ActionBarFragment;
import com.zensavia.music.manager.download.DownloadManager;
import com.zensavia.music.pojo.Album;
import com.zensavia.music.pojo.Song;
import com.zensavia.music.utils.DeviceUtils;
import com.zensavia.music.utils.ItemUtils;
import com.zensavia.music.utils.ZensaviaUtils;
import com.zensavia.music.utils.StringUtils;
import com.zensavia.music.view.ZensaviaTextView;
import com.zensavia.musice.R;

import java.util.ArrayList;
import java.util.List;

public class SongListSelectItemsFragment extends ActionBarFragment {

    /**
     * Modes are stored in the arguments as plain ints and compared through getValue, so the
     * numbers must stay distinct; a missing KEY_MODE reads as 0 and so selects SELECT_TRACKS.
     */
    public enum HandleMode {
        SELECT_TRACKS(0), REORDER_TRACKS(1), DELETE_TRACKS(2);

        private final int value;

        public int getValue() {
            return value;
        }

        HandleMode(int value) {
            this.value = value;
        }
    }

    /**
     * Argument key for the number of songs; each song is stored under KEY_SONG followed by its
     * index.
     */
    protected final static String KEY_SONGLIST_COUNT = "KEY_SONGLIST_COUNT";
    protected final static String KEY_SONG = "KEY_SONG";
    protected final static String KEY_PLAYLIST_ID = "KEY_PLAYLIST_ID";
    protected final static String KEY_MODE = "KEY_MODE";
    protected ZensaviaTextView tracksTitle;
    protected SongsAdapter mAdapter;
    protected ViewHolder viewHolder;
    protected String mTitle;
    protected String mPlaylistId;
    /**
     * When true, the song that is playing can be selected like any other; when false, it is kept
     * out of the selection by row taps, select-all and the change broadcast in delete mode.
     */
    protected boolean isPlayList = false;
    /**
     * Holds a HandleMode value, not the enum itself; every mode check in this class compares it
     * with getValue().
     */
    protected int multipleSongsHandleMode;
    protected int dp;
    /**
     * Songs the user has ticked. Membership is tested with contains/remove, so it depends on Song
     * equality.
     */
    protected ArrayList<Song> mSelectSongList = new ArrayList<>();
    /**
     * Backs the adapter directly, so positions in the list view are indexes into this list.
     */
    protected List<Song> mSongList = new ArrayList<>();

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Views are injected into viewHolder before init and initView run, because initView sets
        // text on the injected buttons.
        View v = inflater.inflate(R.layout.page_multiple_song, null);
        viewHolder = new ViewHolder();
        ViewUtils.inject(viewHolder, v);
        init();
        initView();

        IntentFilter broadcastFilter = new IntentFilter();
        broadcastFilter.addAction("com.zensavia.musice.changesong");
        // Registered on the main activity, so onDestroyView must unregister it from that same
        // activity.
        getMainActivity().registerReceiver(broadcastReceiver, broadcastFilter);

        return v;
    }

    /**
     * Looks up the playing song in mSongList by id and drops it from the selection. Nothing
     * happens when no song is playing or the playing song is not in this list; if playing id is
     * "A" and row 2 has id "A", row 2's song leaves the selection.
     */
    protected void removePlayingSongFromSelectSong() {
        String playingSongId = getZensaviaApplication().getPlayerController().getPlayingId();
        Song removeSong = null;
        if (StringUtils.isNotEmpty(playingSongId)) {
            for (Song song : mSongList) {
                if (playingSongId.equals(song.getSongId())) {
                    removeSong = song;
                    break;
                }
            }
            if (removeSong != null)
                mSelectSongList.remove(removeSong);
        }
    }

    @Override
    protected void onGetBundle(Bundle bundle) {
        super.onGetBundle(bundle);
        // Songs are rebuilt one by one from indexed keys: with a count of 3, KEY_SONG0, KEY_SONG1
        // and KEY_SONG2 are read in that order and appended to mSongList. A count of 0 or a
        // missing count adds nothing.
        Bundle b = getArguments();
        if (b != null) {
            int songCount = b.getInt(KEY_SONGLIST_COUNT);
            for (int i = 0; i < songCount; i++) {
                Song song = (Song) b.getSerializable(KEY_SONG + i);
                mSongList.add(song);
            }
            mPlaylistId = b.getString(KEY_PLAYLIST_ID);
        }
    }

    protected void init() {

        // With no arguments the field keeps its default of 0, which is SELECT_TRACKS.
        if (getArguments() != null)
            multipleSongsHandleMode = getArguments().getInt(KEY_MODE);

        // Only select mode gets the add-to-playlist title; delete and reorder share the edit
        // title.
        if (multipleSongsHandleMode == HandleMode.SELECT_TRACKS.getValue())
            mTitle = getString(R.string.add_to_playlist);
        else
            mTitle = getString(R.string.edit_tracks);
    }

    protected void initView() {
        setTitle(mTitle);

        // Pixel size of one density-independent pixel on this device.
        dp = DeviceUtils.dip2px(getActivity(), 1);

        // set button names
        if (multipleSongsHandleMode == HandleMode.SELECT_TRACKS.getValue()) {
            // The selection starts empty here, so the add and delete labels are formatted with 0;
            // reorder mode has no action button and hides its layout.
            viewHolder.mHandleBtn.setText(getString(R.string.add, mSelectSongList.size()));
        } else if (multipleSongsHandleMode == HandleMode.DELETE_TRACKS.getValue()) {
            viewHolder.mHandleBtn.setText(getString(R.string.delete, mSelectSongList.size()));
        } else if (multipleSongsHandleMode == HandleMode.REORDER_TRACKS.getValue()) {
            viewHolder.mHandleBtnLayout.setVisibility(View.GONE);
        }

        mAdapter = new SongsAdapter();
        viewHolder.mDynamicListView.setAdapter(mAdapter);

        // enable the drag&drop if needed
        if (multipleSongsHandleMode == HandleMode.REORDER_TRACKS.getValue()) {
            // Drag and drop is enabled only in reorder mode, where rows also start a drag from
            // their sort button.
            viewHolder.mDynamicListView.enableDragAndDrop();
        }

        initListener();
    }

    @Override
    public void onDestroyView() {
        viewHolder.mDynamicListView.setAdapter(mAdapter);
        tracksTitle = null;
        viewHolder.mDynamicListView = null;
        mAdapter = null;
        getMainActivity().unregisterReceiver(broadcastReceiver);
        super.onDestroyView();
    }

    private void initListener() {
        viewHolder.mDynamicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The tap position is used as an index into mSongList, which is the adapter's own
                // list.
                Song song = mSongList.get(position);
                // Taps on the playing song are ignored unless isPlayList is true, so with playing
                // id "A" and isPlayList false, tapping song "A" changes nothing.
                if (!song.getSongId().equals(
                        getZensaviaApplication().getPlayerController().getPlayingId())
                        || isPlayList) {
                    if (mSelectSongList.contains(song))
                        mSelectSongList.remove(song);
                    else
                        mSelectSongList.add(song);

                    // set select title display
                    if (mSelectSongList.containsAll(mSongList)) {
                        viewHolder.mSelectAllBtn.setText(
                                getString(R.string.clear_all, mSelectSongList.size()));
                    } else {
                        viewHolder.mSelectAllBtn.setText(
                                getString(R.string.select_all, mSelectSongList.size()));
                    }

                    // set button names
                    if (multipleSongsHandleMode == HandleMode.SELECT_TRACKS.getValue()) {
                        viewHolder.mHandleBtn
                                .setText(getString(R.string.add, mSelectSongList.size()));
                    } else if (multipleSongsHandleMode == HandleMode.DELETE_TRACKS.getValue()) {
                        viewHolder.mHandleBtn
                                .setText(getString(R.string.delete, mSelectSongList.size()));
                    }

                    ((CompEditChartCell) view).setIsTick(mSelectSongList.contains(song));
                }
            }

        });

        viewHolder.mDynamicListView.setOnItemMovedListener(new OnItemMovedListener() {
            @Override
            public void onItemMoved(int originalPosition, int newPosition) {
                // reOrderSongs is called with the drag's start and end positions before the
                // adapter redraws.
                reOrderSongs(originalPosition, newPosition);
                mAdapter.notifyDataSetChanged();
            }
        });

        viewHolder.mSelectAllBtn.setOnClickListener(mOnClickListener);
        viewHolder.mHandleBtn.setOnClickListener(mOnClickListener);
    }

    private CompEditChartCell.OnSortnBtnTouchListener mOnSortnBtnTouchListener = new CompEditChartCell.OnSortnBtnTouchListener() {

        // Starts dragging the row at pos when its sort button is pressed; rows in reorder mode
        // register this listener in getView.
        @Override
        public void OnSorBtnTouchDown(int pos) {
            viewHolder.mDynamicListView.startDragging(pos);
        }
    };

    protected class ViewHolder {
        /**
         * Each field is filled by ViewUtils.inject from the view id given in its annotation.
         */
        @ViewInject(R.id.pageMultipleSongs_selectBtn)
        protected ZensaviaTextView mSelectAllBtn;

        @ViewInject(R.id.pageMultipleSongs_songsLv)
        protected DynamicListView mDynamicListView;

        @ViewInject(R.id.pageMultipleSongs_handleBtnLayout)
        protected LinearLayout mHandleBtnLayout;

        @ViewInject(R.id.pageMultipleSongs_handleBtn)
        protected ZensaviaTextView mHandleBtn;
    }

    /**
     * Sends a plain action-string broadcast with no extras.
     */
    public void updatePageDisplay() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("UPDATE_PAGE_DISPLAY_BROADCAST");
        getActivity().sendBroadcast(broadcastIntent);
    }

    protected View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == viewHolder.mSelectAllBtn) {
                // The branch is chosen by comparing the button's current text with the clear_all
                // string fetched with no format arguments.
                if (viewHolder.mSelectAllBtn.getText().toString()
                        .equals(getString(R.string.clear_all))) {
                    // Clearing empties the selection and resets the label to plain select-all text
                    // without a count.
                    mSelectSongList.clear();
                    viewHolder.mSelectAllBtn.setText(R.string.select_all);
                } else {
                    mSelectSongList.clear();
                    // Select-all copies every song, then drops the playing one unless isPlayList
                    // is set, so it mirrors the rule used for row taps.
                    mSelectSongList.addAll(mSongList);
                    if (!isPlayList)
                        removePlayingSongFromSelectSong();
                    viewHolder.mSelectAllBtn.setText(R.string.clear_all);
                }
                // Redraws all rows so every tick matches the new selection, then refreshes the add
                // or delete label count.
                mAdapter.notifyDataSetChanged();
                if (multipleSongsHandleMode == HandleMode.SELECT_TRACKS.getValue()) {
                    viewHolder.mHandleBtn
                            .setText(getString(R.string.add, mSelectSongList.size()));
                } else if (multipleSongsHandleMode == HandleMode.DELETE_TRACKS.getValue()) {
                    viewHolder.mHandleBtn
                            .setText(getString(R.string.delete, mSelectSongList.size()));
                }
            } else if (v == viewHolder.mHandleBtn) {
                // The action button does nothing while the selection is empty.
                if (mSelectSongList.size() > 0) {
                    if (multipleSongsHandleMode == HandleMode.SELECT_TRACKS.getValue()) {
                        // add songs to playlist
                        ArrayList<Song> addSongList = new ArrayList<Song>();
                        for (Song song : mSelectSongList) {
                            addSongList.add(song);
                        }

                        // Passes the shared selection list to the add-to-playlist screen.
                        addSongsToPlaylist();
                    } else if (multipleSongsHandleMode == HandleMode.DELETE_TRACKS.getValue()) {
                        // delete song from playlist
                        ItemUtils.createDialog(getActivity(),
                                getString(R.string.confirm_to_remove_the_tracks),
                                getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The mode is checked again inside the dialog callback; in
                                        // delete mode it runs deleteSongsFromPlaylist, otherwise
                                        // it pops back to the root fragment.
                                        if (multipleSongsHandleMode == HandleMode.DELETE_TRACKS
                                                .getValue())
                                            deleteSongsFromPlaylist();
                                        else
                                            getNavigationFragment().popRootFragment();
                                    }
                                }, getString(R.string.cancel), null).show();

                    }
                }
            }
        }

    };

    /**
     * Empty in this class; it is the step run once the user confirms removal in delete mode.
     */
    protected void deleteSongsFromPlaylist() {
    }

    protected void addSongsToPlaylist() {
        // Pushes AddToPlaylistFragment with the current selection and true as its second argument.
        AddToPlaylistFragment fragment = AddToPlaylistFragment.newInstance(mSelectSongList, true);
        getNavigationFragment().pushFragment(fragment);
    }

    /**
     * Wraps mSongList itself, so changes to that list show up after notifyDataSetChanged.
     */
    protected class SongsAdapter extends ArrayAdapter<Song> {

        public SongsAdapter() {
            super(mSongList);
        }

        @Override
        public boolean hasStableIds() {
            // Stable ids are declared so the dynamic list view can track rows while they move.
            return true;
        }

        @Override
        public int getCount() {
            return mSongList.size();
        }

        @Override
        public long getItemId(int position) {
            // Each row's id is its Song's hashCode, so two songs with equal hash codes share an
            // id.
            return getItem(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CompEditChartCell editChartCell;
            // A recycled view is reused only if it is already a CompEditChartCell; otherwise a new
            // cell is made.
            if (convertView == null) {
                editChartCell = new CompEditChartCell(getActivity());
            } else if (convertView instanceof CompEditChartCell) {
                editChartCell = (CompEditChartCell) convertView;
            } else {
                editChartCell = new CompEditChartCell(getActivity());
            }

            final Song song = mSongList.get(position);

            editChartCell.setMainTitle(song.getSongName());

            Album album = null;

            List<Album> albumsList = song.getAlbums();
            // Only the first album, if any, goes into the subtitle; with no albums null is passed
            // in its place.
            if (albumsList != null && albumsList.size() > 0) {
                album = albumsList.get(0);
            }

            editChartCell.setSubTitle(ZensaviaUtils.getArtistNAlbumDisplayStr(song.getArtists(),
                    album));

            // set image path
            editChartCell.setThumbil(ZensaviaUtils.getSongImageUrl(song));

            // Set downloading status
            boolean isFree = song.getIsFree();
            boolean isHQ = song.getHQAvailable();
            boolean isVideo = song.getHasVideo();
            boolean isDownloading = false;
            boolean isDownloaded = false;

            // Compared by song id against the player's current id; this is used for dimming in
            // delete mode and for the now-playing icon in reorder mode.
            boolean isPlaying = song.getSongId().equals(
                    getZensaviaApplication().getPlayerController().getPlayingId());
            Integer downstatus = getZensaviaApplication().getDownloadManager().getDownItemStatus(
                    song.getSongId());
            // A null status means the download manager has no record, so both flags stay false.
            // Finish sets downloaded, failure leaves both false, and any other status counts as
            // downloading.
            if (downstatus != null) {
                if (downstatus.intValue() == DownloadManager.downloadStatus.DOWNLOAD_FAILURE.getValue()) {
                    // download failed, nothing todo
                } else if (downstatus.intValue() == DownloadManager.downloadStatus.DOWNLOAD_FINISH.getValue()) {
                    isDownloaded = true;
                } else {
                    // others, treat as downloading.
                    isDownloading = true;
                }
            }

            if (multipleSongsHandleMode == HandleMode.DELETE_TRACKS.getValue()) {
                if (!isPlayList) {
                    // In delete mode the playing song's text is dimmed only when isPlayList is
                    // false, matching the rows that cannot be selected.
                    editChartCell.setTextDim(isPlaying);
                }
            } else if (multipleSongsHandleMode == HandleMode.REORDER_TRACKS.getValue()) {
                editChartCell.setNowPlayingIcon(isPlaying);
            }
            editChartCell.setIconShow(isFree, isHQ, isVideo, isDownloading, isDownloaded);
            editChartCell.setIsTick(mSelectSongList.contains(song));

            if (multipleSongsHandleMode == HandleMode.SELECT_TRACKS.getValue()) {
                // Select and delete modes both use the tick-box cell mode.
                editChartCell.setMode(CompEditChartCell.CompEditChartCellModle.SELECT);
            } else if (multipleSongsHandleMode == HandleMode.DELETE_TRACKS.getValue()) {
                editChartCell.setMode(CompEditChartCell.CompEditChartCellModle.SELECT);
            } else if (multipleSongsHandleMode == HandleMode.REORDER_TRACKS.getValue()) {
                editChartCell.setMode(CompEditChartCell.CompEditChartCellModle.REORDER);
                // The row position is given with the listener so a touch on the sort button starts
                // dragging this row.
                editChartCell.setOnSortnBtnTouchListener(mOnSortnBtnTouchListener, position);
            }

            return editChartCell;
        }
    }

    /**
     * Empty in this class; it is called with both positions each time a dragged row is dropped.
     */
    protected void reOrderSongs(int originalPosition, int newPosition) {
    }

    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // In delete mode a song change may make a selected song the playing one, so it is
            // removed from the selection before the rows are redrawn.
            if (multipleSongsHandleMode == HandleMode.DELETE_TRACKS.getValue())
                removePlayingSongFromSelectSong();
            mAdapter.notifyDataSetChanged();
        }

    };
}
