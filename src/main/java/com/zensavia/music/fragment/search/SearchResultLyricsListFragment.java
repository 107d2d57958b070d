/*
 * Shows lyrics search results on the inherited lyrics list screen. Each page is fetched from the
 * search API using the keyword stored in the fragment arguments. getPagerData saves the total hit
 * count from every page response. onAsyncTaskFinish then writes that count into the module title
 * and refreshes the adapter, so the title follows the most recently fetched page. mKeyword must be
 * filled by onGetBundle before a page is requested, or the search is sent with null.
 */
package com.zensavia.music.fragment.search;

import android.os.Bundle;
import android.view.View;

import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.song.LyricsListFragment;
import com.zensavia.music.pojo.api.PagerResponse;
import com.zensavia.music.utils.ZensaviaAsyncTask;
import com.zensavia.musice.R;

public class SearchResultLyricsListFragment extends LyricsListFragment {

    /**
     * Hit count taken from the latest page response; it stays 0 until a page has loaded.
     */
    private int mTotal;

    private String mKeyword;

    public static SearchResultLyricsListFragment newInstanceForSearch(String keyword) {
        SearchResultLyricsListFragment songListFragment = new SearchResultLyricsListFragment();

        Bundle bundle = new Bundle();
        // The title starts empty because onAsyncTaskFinish replaces the module title with the
        // result count.
        bundle.putString("KEY_TITLE", "");
        bundle.putString("KEY_KEYWORD", keyword);
        songListFragment.setArguments(bundle);

        return songListFragment;
    }

    public String getKeyword() {
        // Reads the arguments directly, so it works even before onGetBundle has set mKeyword; it
        // returns null when no arguments exist.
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
        getZensaviaApplication().getAnalyticsTracker().sendSearchResultLyricsScreen();
        super.onViewCreated(view, savedInstanceState);

        setActionBarHidden(true);
    }

    @Override
    protected PagerResponse getPagerData(int page) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
        PagerResponse pagerResponse = getZensaviaApplication().getMainApiManager().getSearchApiManager()
                .searchLyrics(mKeyword, page);
        // Each fetched page overwrites the total, so the title shows the count from the last
        // response.
        mTotal = pagerResponse.getTotal();
        return pagerResponse;
    }

    @Override
    protected void onAsyncTaskFinish() {
        super.onAsyncTaskFinish();

        // With mTotal 37, the lyrics_with_number format string receives 37 as its argument.
        String str = getString(R.string.lyrics_with_number, mTotal);
        mModule.setTitle(str);
        mModuleAdapter.notifyDataSetChanged();
    }

    @Override
    protected ZensaviaAsyncTask.LoadingHolder getLoadingHolder() {
        return this;
    }
}
