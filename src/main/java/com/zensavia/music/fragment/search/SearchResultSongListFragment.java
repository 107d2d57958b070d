/*
 * Shows track search results on the inherited song list screen. Each page is fetched with
 * searchTrack, using the keyword saved from the arguments. Every response overwrites mTotal with
 * the reported total. After each load, that total becomes the module title and the adapter is
 * refreshed so the new title is drawn. onGetBundle must copy the keyword into mKeyword before
 * getPagerData runs; otherwise the request carries null.
 */
package com.zensavia.music.fragment.search;

import android.os.Bundle;
import android.view.View;

import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.song.SongListFragment;
import com.zensavia.music.pojo.api.PagerResponse;
import com.zensavia.music.utils.ZensaviaAsyncTask;
import com.zensavia.musice.R;

public class SearchResultSongListFragment extends SongListFragment {

    /**
     * Total number of matching tracks from the most recent response; it is 0 before any page
     * arrives.
     */
    private int mTotal;

    private String mKeyword;

    public static SearchResultSongListFragment newInstanceForSearch(String keyword) {
        SearchResultSongListFragment songListFragment = new SearchResultSongListFragment();

        Bundle bundle = new Bundle();
        // The empty title is a placeholder; onAsyncTaskFinish replaces it with "tracks with
        // number" text.
        bundle.putString("KEY_TITLE", "");
        bundle.putString("KEY_KEYWORD", keyword);
        songListFragment.setArguments(bundle);

        return songListFragment;
    }

    public String getKeyword() {
        // Works independently of mKeyword by reading the arguments each time; it yields null if
        // none were set.
        String keyword = null;
        if (getArguments() != null) {
            keyword = getArguments().getString("KEY_KEYWORD");
        }

        return keyword;
    }

    @Override
    protected void onGetBundle(Bundle savedInstanceState) {
        super.onGetBundle(savedInstanceState);

        if (getArguments() != null) {
            mKeyword = getArguments().getString("KEY_KEYWORD");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        getZensaviaApplication().getAnalyticsTracker().sendSearchResultTracksScreen();
        super.onViewCreated(view, savedInstanceState);

        setActionBarHidden(true);
    }

    @Override
    protected PagerResponse getPagerData(int page) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
        PagerResponse pagerResponse = getZensaviaApplication().getMainApiManager().getSearchApiManager()
                .searchTrack(mKeyword, page);
        // The value is replaced on every page request, not summed across pages.
        mTotal = pagerResponse.getTotal();
        return pagerResponse;
    }

    @Override
    protected void onAsyncTaskFinish() {
        super.onAsyncTaskFinish();

        // For a total of 5, tracks_with_number is formatted with 5, and the adapter is notified so
        // the header shows it.
        String str = getString(R.string.tracks_with_number, mTotal);
        mModule.setTitle(str);
        mModuleAdapter.notifyDataSetChanged();
    }

    @Override
    protected ZensaviaAsyncTask.LoadingHolder getLoadingHolder() {
        return this;
    }
}
