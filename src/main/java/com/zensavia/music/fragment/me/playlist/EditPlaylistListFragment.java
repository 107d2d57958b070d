/*
 * Lets the user tick playlists in a list, select or clear all of them at once, and delete the
 * ticked ones after confirming. newInstance flattens the given playlists into numbered bundle
 * entries, and onGetBundle rebuilds mPlaylists from them. The adapter draws each row with a tick
 * when that playlist is in mSelectPlaylists. Every selection change calls initButtonTitle and
 * notifyDataSetChanged, so button labels and ticks follow the selection. Deletion sends all
 * selected playlist ids in one API call on a background task and, on success, pops the navigation
 * back to its root.
 */
package com.zensavia.music.fragment.me.playlist;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zensavia.music.component.CompResetShortcutListCell;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.ActionBarFragment;
import com.zensavia.music.pojo.Playlist;
import com.zensavia.music.pojo.PlaylistInfo;
import com.zensavia.music.utils.ItemUtils;
import com.zensavia.music.utils.ZensaviaAsyncTask;
import com.zensavia.music.utils.ZensaviaAsyncTaskManager;
import com.zensavia.musice.R;

import java.util.ArrayList;
import java.util.List;

public class EditPlaylistListFragment extends ActionBarFragment {

    /**
     * KEY_PLAYLIST is a prefix with the index appended, giving KEY_PLAYLIST0, KEY_PLAYLIST1 and so
     * on. KEY_PLAYLIST_COUNT says how many entries to read back.
     */
    private static final String KEY_PLAYLIST_COUNT = "KEY_PLAYLIST_COUNT";
    private static final String KEY_PLAYLIST = "KEY_PLAYLIST";

    @ViewInject(R.id.PageEditPlaylists_allHandlerBtn)
    private TextView mAllHandlerBtn;

    @ViewInject(R.id.PageEditPlaylists_deleteBtn)
    private TextView mDeleteBtn;

    @ViewInject(R.id.PageEditPlaylists_mainLv)
    private ListView mMainLv;

    private EditListAdapter mEditListAdapter;

    /**
     * mPlaylists keeps the argument order and matches list row positions. mSelectPlaylists is
     * tested with contains and remove, so it relies on Playlist equality.
     */
    private List<Playlist> mPlaylists;
    private List<Playlist> mSelectPlaylists;

    /**
     * Both lists are created here so onGetBundle can append to them and the adapter never reads
     * null.
     */
    public EditPlaylistListFragment(){
        mSelectPlaylists = new ArrayList<>();
        mPlaylists = new ArrayList<>();
    }

    /**
     * The caller's list must be non-null, since its size is read at once. An empty list stores a
     * count of 0 and no entries.
     */
    public static EditPlaylistListFragment newInstance(List<PlaylistInfo> playlistList) {
        EditPlaylistListFragment editPlaylistListFragment = new EditPlaylistListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_PLAYLIST_COUNT, playlistList.size());

        for(int i=0;i<playlistList.size();i++) {
            bundle.putSerializable(KEY_PLAYLIST + i, playlistList.get(i));
        }

        editPlaylistListFragment.setArguments(bundle);
        return editPlaylistListFragment;
    }

    @Override
    protected void onGetBundle(Bundle savedInstanceState) {
        super.onGetBundle(savedInstanceState);
        Bundle bundle = this.getArguments();

        // Without arguments mPlaylists stays empty.
        if(bundle!=null){
            int playlistCount = bundle.getInt(KEY_PLAYLIST_COUNT);

            for(int i=0;i<playlistCount;i++){
                mPlaylists.add((Playlist) bundle.getSerializable(KEY_PLAYLIST + i));
            }
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_edit_playlist_list, null);
        // inject fills the @ViewInject fields from the inflated view. It must run before initView,
        // which uses the list view and both buttons.
        ViewUtils.inject(this, view);
        initView();

        initListener();
        return view;
    }

    private void initView(){
        setTitle(R.string.edit_playlists);

        mEditListAdapter = new EditListAdapter();
        mMainLv.setAdapter(mEditListAdapter);

        initButtonTitle();
    }

    private void initButtonTitle() {
        // The delete label shows the selection size, for example 2 when two playlists are ticked.
        mDeleteBtn.setText(getString(R.string.delete_playlists,mSelectPlaylists.size()));

        // containsAll is true for an empty mPlaylists, so with no playlists the label reads
        // clear-all.
        if(mSelectPlaylists.containsAll(mPlaylists)){
            mAllHandlerBtn.setText(getString(R.string.clear_all));
        }else{
            mAllHandlerBtn.setText(getString(R.string.select_all));
        }
    }

    private void initListener() {
        mMainLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions index straight into mPlaylists because the adapter serves that
                // list in order.
                Playlist playlist = mPlaylists.get(position);

                // A tap toggles the playlist in or out of the selection.
                if(mSelectPlaylists.contains(playlist)){
                    mSelectPlaylists.remove(playlist);
                }else{
                    mSelectPlaylists.add(playlist);
                }

                initButtonTitle();
                mEditListAdapter.notifyDataSetChanged();
            }
        });

        mAllHandlerBtn.setOnClickListener(mOnClickListener);
        mDeleteBtn.setOnClickListener(mOnClickListener);
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v==mAllHandlerBtn){
                // When everything is already selected, this clears the selection. Otherwise it
                // replaces the selection with the full list, and clearing first keeps entries from
                // being added twice.
                if(mSelectPlaylists.containsAll(mPlaylists)){
                    mSelectPlaylists.clear();
                }else{
                    mSelectPlaylists.clear();
                    mSelectPlaylists.addAll(mPlaylists);
                }

                initButtonTitle();
                mEditListAdapter.notifyDataSetChanged();
            }else if(v == mDeleteBtn){
                deletePlaylists(mSelectPlaylists);
            }
        }
    };

    /**
     * The parameter shadows the field of the same name and refers to the same list object, which
     * the task reads when it runs.
     */
    private void deletePlaylists(final List<Playlist> mSelectPlaylists) {
        // The background task starts only from the confirm button; cancel just closes the dialog.
        ItemUtils.createDialog(getActivity(), getString(R.string.confirm_to_delete_playlists), getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ZensaviaAsyncTask<Void, Void, Void> task = new ZensaviaAsyncTask<Void, Void, Void>(getActivity()) {
                    @Override
                    protected Void doInBackground(Void aVoid) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
                        // Ids are collected in selection order and sent together in one
                        // deletePlaylist call.
                        List<String> playlistIds = new ArrayList<>();

                        for (Playlist playlist : mSelectPlaylists) {
                            playlistIds.add(playlist.getPlaylistId());
                        }

                        getZensaviaApplication().getMainApiManager().getPlaylistApiManager().deletePlaylist(playlistIds);
                        return null;
                    }

                    @Override
                    protected void doOnSuccess(Void aVoid) {
                        // On success the navigation returns to its root fragment rather than
                        // refreshing this list.
                        getNavigationFragment().popRootFragment();
                    }
                };
                ZensaviaAsyncTaskManager.executeAsyncTask(fragmentKey, task);
            }
        }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }



    /**
     * Serves mPlaylists directly, with row position equal to list index and used as the item id.
     */
    private class EditListAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mPlaylists.size();
        }

        @Override
        public Object getItem(int position) {
            return mPlaylists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CompResetShortcutListCell compListCell;

            // A recycled view is cast back to CompResetShortcutListCell, which holds because this
            // adapter creates no other row type.
            if(convertView == null){
                compListCell = new CompResetShortcutListCell(getActivity());
            }else{
                compListCell = (CompResetShortcutListCell)convertView;
            }

            Playlist playlist = mPlaylists.get(position);
            // Mode, title and tick are set on every call, because a recycled cell still carries
            // the previous row's state.
            compListCell.setMode(CompResetShortcutListCell.CellModle.EDIT_PLAYLIST_LIST.getValue());
            compListCell.setTitle(playlist.getPlaylistName());
            compListCell.setIsTick(mSelectPlaylists.contains(playlist));

            return compListCell;
        }
    }

}
