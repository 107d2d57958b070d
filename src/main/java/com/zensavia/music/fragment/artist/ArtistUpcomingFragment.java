/*
 * Loads and lists the modules related to one upcoming concert. newInstance stores the concert id
 * in the arguments, and onGetBundle reads it back. onCreateContentView builds the list, and the
 * fetch waits until onAnimationEnd. The request runs as a ZensaviaAsyncTask registered under
 * fragmentKey. On success the list is stored on the fragment and handed to the current adapter.
 */
package com.zensavia.music.fragment.artist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zensavia.music.adapter.ZensaviaModuleAdapter;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.ActionBarFragment;
import com.zensavia.music.pojo.api.ModuleListResponse;
import com.zensavia.music.utils.ZensaviaAsyncTask;
import com.zensavia.music.utils.ZensaviaAsyncTaskManager;
import com.zensavia.musice.R;

import java.util.List;

/**
 * Page of one upcoming concert, opened from an artist's upcoming-concert cell. It lists the
 * modules the server relates to the concert (songs, albums, videos, artists).
 */
public class ArtistUpcomingFragment extends ActionBarFragment {

    /**
     * Bundle key shared by newInstance, which writes the id, and onGetBundle, which reads it.
     */
    private static final String KEY_UPCOMING_CONCERT_ID = "KEY_UPCOMING_CONCERT_ID";

    private String mUpcomingConcertId;
    /**
     * Null until the first load succeeds. It outlives the view, so returning to this page shows
     * the same modules without fetching them again.
     */
    private List<com.zensavia.music.pojo.Module> mModuleList;
    private ZensaviaModuleAdapter mModuleAdapter;
    private ViewHolder mViewHolder;

    public static ArtistUpcomingFragment newInstance(String upcomingConcertId) {
        ArtistUpcomingFragment fragment = new ArtistUpcomingFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_UPCOMING_CONCERT_ID, upcomingConcertId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onGetBundle(Bundle savedInstanceState) {
        super.onGetBundle(savedInstanceState);
        // Without arguments the id stays null and is sent as null in the request.
        if (getArguments() != null) {
            mUpcomingConcertId = getArguments().getString(KEY_UPCOMING_CONCERT_ID);
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViewHolder = new ViewHolder();
        View view = inflater.inflate(R.layout.page_artist_upcoming, null);
        ViewUtils.inject(mViewHolder, view);

        // The adapter releases itself with the view, so each new view gets a new one.
        mModuleAdapter = new ZensaviaModuleAdapter(this, mViewHolder.mListView, null);
        mViewHolder.mListView.setAdapter(mModuleAdapter);
        // On a rebuilt view, an earlier result fills the new adapter at once, so no request is
        // made.
        if (mModuleList != null) {
            mModuleAdapter.setModuleList(mModuleList);
        }
        return view;
    }

    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();
        // A load that fails or has not finished leaves the list null, so the next onAnimationEnd
        // starts another request.
        if (mModuleList == null) {
            loadModules();
        }
    }

    private void loadModules() {
        ZensaviaAsyncTask<Void, Void, ModuleListResponse> task = new ZensaviaAsyncTask<Void, Void, ModuleListResponse>(getActivity()) {
            @Override
            protected ModuleListResponse doInBackground(Void param) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
                // Runs off the main thread; the three declared exceptions are thrown out to the
                // task rather than handled here.
                return getZensaviaApplication().getMainApiManager().getArtistApiManager().getUpcomingConcertRelatedData(mUpcomingConcertId);
            }

            @Override
            protected void doOnSuccess(ModuleListResponse result) {
                // The list is kept before it goes to the adapter, and the adapter is whichever one
                // the latest onCreateContentView created.
                mModuleList = result.getModuleList();
                mModuleAdapter.setModuleList(mModuleList);
            }
        };
        ZensaviaAsyncTaskManager.executeAsyncTask(fragmentKey, task);
    }

    private class ViewHolder {
        @ViewInject(R.id.PageArtistUpcoming_mListView)
        public ListView mListView;
    }
}
