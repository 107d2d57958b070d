/*
 * Filters a song list handed in at creation, in memory, and shows the matches as one module in a
 * ZensaviaModuleAdapter list. The songs travel through the fragment arguments and are read back
 * into mAllSongList in onGetBundle. Each change to the edit text then rebuilds the result module
 * or clears it. After the view appears, the search label slides away and the edit text takes focus
 * with the keyboard; a BROADCAST_DISMIS_POPUP_FRAGMENT broadcast repeats that last step.
 * Cancelling, or playing a song from the results, dismisses the popup fragment through the main
 * activity.
 */
package com.zensavia.music.fragment.playList;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.zensavia.music.Constants;
import com.zensavia.music.adapter.ZensaviaModuleAdapter;
import com.zensavia.music.fragment.ZensaviaFragment;
import com.zensavia.music.listener.ZensaviaCompChartCellListener;
import com.zensavia.music.pojo.Album;
import com.zensavia.music.pojo.Artist;
import com.zensavia.music.pojo.Module;
import com.zensavia.music.pojo.Song;
import com.zensavia.music.utils.DeviceUtils;
import com.zensavia.music.utils.StringUtils;
import com.zensavia.music.view.ZensaviaEditText;
import com.zensavia.music.view.ZensaviaTextView;
import com.zensavia.musice.R;

import java.util.ArrayList;
import java.util.List;

public class PlaylistSearchFragment extends ZensaviaFragment {

    /**
     * KEY_TOTAL_SONG holds the song count. KEY_SONG_ followed by an index is the key for each
     * song, so for two songs the keys are KEY_SONG_0 and KEY_SONG_1.
     */
    protected static final String KEY_TOTAL_SONG = "KEY_TOTAL_SONG";
    protected static final String KEY_SONG_ = "KEY_SONG_";

    /**
     * Last text seen by the watcher. An empty value makes onViewCreated play the slide-in
     * animation before showing the edit text.
     */
    protected String keyword = "";
    protected ViewHolder mViewHolder = new ViewHolder();
    protected ZensaviaModuleAdapter mModuleAdapter;

    private List<Song> mAllSongList = new ArrayList<>();
    /**
     * Keeps the receiver from being registered twice, since both onCreateView and onResume try to
     * register it, and lets onPause unregister it only when it is registered.
     */
    private boolean mReceiverRegistered = false;

    protected class ViewHolder {
        @ViewInject(R.id.pagePlaylistSearch_clearBtn)
        private ImageView mEditTextClearBtn;
        @ViewInject(R.id.pagePlaylistSearch_resultLv)
        public ListView mSearchResultLv;
        @ViewInject(R.id.pagePlaylistSearch_editText)
        public ZensaviaEditText mSearchEditText;
        @ViewInject(R.id.pagePlaylistSearch_cancelBtn)
        private ZensaviaTextView mCancelBtn;
        @ViewInject(R.id.pagePlaylistSearch_searchTxt)
        private ZensaviaTextView mSearchTxt;
        @ViewInject(R.id.pagePlaylistSearch_editTextLayout)
        private LinearLayout mSearchEditTextLayout;
    }

    /**
     * Each song is stored as its own Serializable entry, with the count alongside, so onGetBundle
     * can read them back in the same order.
     */
    public static PlaylistSearchFragment newInstance(List<Song> songList) {
        PlaylistSearchFragment playlistSearchFragment = new PlaylistSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TOTAL_SONG, songList.size());
        for (int i = 0; i < songList.size(); i++) {
            Song song = songList.get(i);
            bundle.putSerializable(KEY_SONG_ + i, song);
        }
        playlistSearchFragment.setArguments(bundle);
        return playlistSearchFragment;
    }

    @Override
    protected void onGetBundle(Bundle savedInstanceState) {
        super.onGetBundle(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            int totalSongs = bundle.getInt(KEY_TOTAL_SONG);
            for (int i = 0; i < totalSongs; i++) {
                // Missing entries are skipped, so mAllSongList can be shorter than the stored
                // count but never holds null.
                Song song = (Song) bundle.getSerializable(KEY_SONG_ + i);
                if (song != null) {
                    mAllSongList.add(song);
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_play_list_search, null);
        ViewUtils.inject(mViewHolder, view);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROADCAST_DISMIS_POPUP_FRAGMENT");
        // Registering here as well as in onResume means the receiver already listens while the
        // view is being set up; the flag turns the later onResume call into a no-op.
        if (!mReceiverRegistered) {
            getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
            mReceiverRegistered = true;
        }
        initView();
        initListener();
        // The root view is given match-parent size here because it was inflated without a parent.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(lp);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no keyword, the search label waits 700 ms, then slides left by its own left offset
        // over 250 ms, and only then is the edit text shown. With a keyword, the edit text is
        // shown on the next frame.
        if(StringUtils.isEmpty(keyword)) {
            mViewHolder.mSearchTxt.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewPropertyAnimator.animate(mViewHolder.mSearchTxt)
                            .translationX(-mViewHolder.mSearchTxt.getLeft())
                            .setDuration(250)
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    showEditTxt();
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
        }else {
            mViewHolder.mSearchEditText.post(new Runnable() {
                @Override
                public void run() {
                    showEditTxt();
                }
            });
        }
    }

    /**
     * Swaps the static label for the edit field and raises the keyboard. It can run more than
     * once: from the animation, from the post, and from each dismiss broadcast.
     */
    public void showEditTxt() {
        mViewHolder.mSearchTxt.setVisibility(View.GONE);
        mViewHolder.mSearchEditTextLayout.setVisibility(View.VISIBLE);
        mViewHolder.mSearchEditText.requestFocus();
        DeviceUtils.showInputKeyboard(getActivity());
    }

    protected void initView() {
        // A custom cell listener is used so that playing a song from the results also closes this
        // popup.
        ZensaviaCompChartCellListener zensaviaCompChartCellListener = new PlaylistSearchChartCellListener(this, mViewHolder.mSearchResultLv);
        mModuleAdapter = new ZensaviaModuleAdapter(this, mViewHolder.mSearchResultLv, null, zensaviaCompChartCellListener);
        mViewHolder.mSearchResultLv.setAdapter(mModuleAdapter);
    }


    protected void initListener() {
        mViewHolder.mSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Non-empty text shows the clear button and reruns the filter. Empty text hides it
                // and clears the results, so an empty query never lists every song.
                if (!editable.toString().isEmpty()) {
                    mViewHolder.mEditTextClearBtn.setVisibility(View.VISIBLE);
                    getData();
                } else {
                    mViewHolder.mEditTextClearBtn.setVisibility(View.GONE);
                    removeData();
                }
                keyword = editable.toString();
            }
        });
        mViewHolder.mSearchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Enter only hides the keyboard; returning false still lets the edit text handle
                // the key itself.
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
     * Builds a new module list on every call, holding one module of the type from getModuleTypes
     * that is filled with the matching songs, and hands it to the adapter.
     */
    protected void getData() {

        List<Module> moduleList = new ArrayList<>();
        Module<Song> module = new Module<>();
        module.setModuleType(getModuleTypes());
        moduleList.add(module);

        // case-insensitive match against song, artist and album names
        String keyword = mViewHolder.mSearchEditText.getText().toString().toLowerCase();
        // A song matches if its name contains the keyword, else any artist name, else any album
        // name; later fields are checked only while there is no match. Example: the keyword "Rock"
        // becomes "rock", which matches a song named "Bedrock".
        for (Song song : mAllSongList) {
            boolean match = false;
            String songName = song.getSongName();
            if (songName != null) {
                if (songName.toLowerCase().contains(keyword)) {
                    match = true;
                }
            }
            if (!match) {
                List<Artist> artistList = song.getArtists();
                if (artistList != null) {
                    for (Artist artist : artistList) {
                        String artistName = artist.getArtistName();
                        if (artistName != null) {
                            if (artistName.toLowerCase().contains(keyword)) {
                                match = true;
                            }
                        }
                    }
                }
            }
            if (!match) {
                List<Album> albumList = song.getAlbums();
                if (albumList != null) {
                    for (Album album : albumList) {
                        String albumName = album.getAlbumName();
                        if (albumName != null) {
                            if (albumName.toLowerCase().contains(keyword)) {
                                match = true;
                            }
                        }
                    }
                }
            }

            if (match) {
                module.getList().add(song);
            }
        }

        mModuleAdapter.setModuleList(moduleList);
    }

    /**
     * An empty module list makes the adapter show no results.
     */
    protected void removeData() {
        List<Module> moduleList = new ArrayList<>();
        mModuleAdapter.setModuleList(moduleList);
    }

    /**
     * Subclasses can override this to pick another module type for the result list.
     */
    protected Constants.ModuleTypes getModuleTypes() {
        return Constants.ModuleTypes.TrackInPlaylistSearch;
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each dismiss broadcast brings the edit text back into focus with the keyboard, as
            // when the fragment first appears.
            showEditTxt();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        if (!mReceiverRegistered) {
            getActivity().registerReceiver(mBroadcastReceiver, new IntentFilter("BROADCAST_DISMIS_POPUP_FRAGMENT"));
            mReceiverRegistered = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistered while paused and registered again in onResume, so broadcasts are not
        // handled while the fragment is in the background.
        if (mReceiverRegistered) {
            getActivity().unregisterReceiver(mBroadcastReceiver);
            mReceiverRegistered = false;
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clear empties the text, and the text watcher then hides the button and clears the
            // results. Cancel hides the keyboard and closes the popup.
            if (view == mViewHolder.mEditTextClearBtn) {
                mViewHolder.mSearchEditText.setText("");
            } else if (view == mViewHolder.mCancelBtn) {
                DeviceUtils.hideInputKeyboard(getActivity());
                getMainActivity().dismisPopupFragment();
            }
        }
    };

    private class PlaylistSearchChartCellListener extends ZensaviaCompChartCellListener {

        public PlaylistSearchChartCellListener(ZensaviaFragment fragment, ListView listView) {
            super(fragment, listView);
        }

        /**
         * Plays the song as the base listener does, then closes the search popup.
         */
        @Override
        protected void playSong(Song song, List<Song> playQueueList) {
            super.playSong(song, playQueueList);
            getMainActivity().dismisPopupFragment();
        }
    }
}
