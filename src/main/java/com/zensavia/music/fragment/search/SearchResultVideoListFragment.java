/*
 * Shows video search results on the inherited video list screen. Each page is fetched with
 * searchVideos and the keyword from the fragment arguments. Every page response stores its total
 * count in mTotal. When loading finishes, that count is formatted into the module title and the
 * adapter is told to redraw. mKeyword is only set in onGetBundle; any request made before that
 * sends a null keyword.
 */
package com.zensavia.music.fragment.search;

import android.os.Bundle;
import android.view.View;

import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.video.VideoListFragment;
import com.zensavia.music.pojo.api.PagerResponse;
import com.zensavia.music.utils.ZensaviaAsyncTask;
import com.zensavia.musice.R;

public class SearchResultVideoListFragment extends VideoListFragment {

    /**
     * Video total reported by the last fetched page; it defaults to 0.
     */
    private int mTotal;

    private String mKeyword;

    public static SearchResultVideoListFragment newInstanceForSearch(String keyword) {
        SearchResultVideoListFragment artistMVListFragment = new SearchResultVideoListFragment();

        Bundle bundle = new Bundle();
        // The title stays blank until the first load finishes and the count title is written.
        bundle.putString("KEY_TITLE", "");
        bundle.putString("KEY_KEYWORD", keyword);
        artistMVListFragment.setArguments(bundle);

        return artistMVListFragment;
    }

    public String getKeyword() {
        // Returns the keyword straight from the arguments, or null when the fragment was created
        // without them.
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
        getZensaviaApplication().getAnalyticsTracker().sendSearchResultVideosScreen();
        super.onViewCreated(view, savedInstanceState);

        setActionBarHidden(true);
    }

    @Override
    protected PagerResponse getPagerData(int page) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
        PagerResponse pagerResponse = getZensaviaApplication().getMainApiManager().getSearchApiManager()
                .searchVideos(mKeyword, page);
        // Later pages overwrite this value, so it always reflects the newest response.
        mTotal = pagerResponse.getTotal();
        return pagerResponse;
    }

    @Override
    protected void onAsyncTaskFinish() {
        super.onAsyncTaskFinish();

        // A total of 12 is passed to video_with_number; the adapter refresh lets the list header
        // pick up the new title.
        String str = getString(R.string.video_with_number, mTotal);
        mModule.setTitle(str);
        mModuleAdapter.notifyDataSetChanged();
    }

    @Override
    protected ZensaviaAsyncTask.LoadingHolder getLoadingHolder() {
        return this;
    }
}
