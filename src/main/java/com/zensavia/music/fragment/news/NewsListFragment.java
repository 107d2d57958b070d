/*
 * Shows a paged list of news items and opens a news item's detail page when its row is tapped.
 * Pages are fetched in the background one at a time. Drawing the last row starts the next page,
 * and a loading footer stays while the server reports more pages. loadedPage and totalPage come
 * from each response, so a view that is rebuilt reuses the items already fetched.
 */
package com.zensavia.music.fragment.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zensavia.music.component.CompLoadingCell;
import com.zensavia.music.component.CompNewsCell;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.ActionBarFragment;
import com.zensavia.music.pojo.News;
import com.zensavia.music.pojo.api.NewsPagerResponse;
import com.zensavia.music.utils.ZensaviaAsyncTask;
import com.zensavia.music.utils.ZensaviaAsyncTaskManager;
import com.zensavia.musice.R;

import java.util.ArrayList;
import java.util.List;

public class NewsListFragment extends ActionBarFragment {
    @ViewInject(R.id.PageNewsList_mNewsListV)
    private ListView mNewsListV;
    private CompLoadingCell mLoadingCell;

    /**
     * Items from all fetched pages are kept here in order, and they outlive the view.
     */
    private List<News> mNewsList = new ArrayList<News>();
    private int loadedPage = 0;
    private int totalPage = 1;
    private boolean mLoadingMore = false;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Opening this list sends a news list screen event to the analytics tracker.
        getZensaviaApplication().getAnalyticsTracker().sendNewsListScreen();

        View view = inflater.inflate(R.layout.page_news_list, null);
        ViewUtils.inject(this, view);
        this.setTitle(R.string.news);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLoadingCell = new CompLoadingCell(getActivity());
        mNewsListV.setOnItemClickListener(mOnNewsItemClickListener);
    }

    @Override
    public void onDestroyView() {
        // Removing the footer and setting the adapter again lets the list rebuild without the
        // footer before the view is dropped.
        mNewsListV.removeFooterView(mLoadingCell);
        mNewsListV.setAdapter(mNewsAdapter);
        super.onDestroyView();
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
    public void onAnimationEnd() {
        super.onAnimationEnd();
        // Only the first showing fetches page 1 with the loading animation. Later showings restore
        // the footer and the adapter from the kept items.
        if (loadedPage == 0) {
            getNewsDataByPage(loadedPage + 1, true);
        } else {
            if (loadedPage < totalPage) {
                if (mNewsListV.getFooterViewsCount() == 0) {
                    mNewsListV.addFooterView(mLoadingCell);
                }
            } else if (mNewsListV.getFooterViewsCount() > 0) {
                mNewsListV.removeFooterView(mLoadingCell);
            }
            // The adapter is set after the footer change so that the list wraps it with the
            // current footer set.
            mNewsListV.setAdapter(mNewsAdapter);
        }
    }

    private void onLoadMore() {
        if (!mLoadingMore && loadedPage < totalPage) {
            // One request at a time. A successful response sets loadedPage to the page the
            // server reports.
            mLoadingMore = true;
            getNewsDataByPage(loadedPage + 1, false);
        }
    }

    private void getNewsDataByPage(int page, boolean showAnimation) {
        ZensaviaAsyncTask<Integer, Void, NewsPagerResponse> task = new ZensaviaAsyncTask<Integer, Void, NewsPagerResponse>(getActivity(), showAnimation) {
            // Holds the page this task asked for, so that the exception handler knows which page
            // failed.
            private int mPage;

            @Override
            protected NewsPagerResponse doInBackground(Integer pageIndex) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
                mPage = pageIndex;
                return getZensaviaApplication().getMainApiManager().getNewsApiManager().getNewsList(pageIndex);
            }

            @Override
            protected boolean doOnException(Exception ex) {
                mLoadingMore = false;
                if (ex instanceof ResponseErrorException) {
                    ResponseErrorException rex = (ResponseErrorException) ex;
                    // A 404 marks the end of the data. Example: if page 4 fails this way,
                    // loadedPage and totalPage both become 4 and onLoadMore stops asking.
                    if (rex.getResult() == 404) {
                        totalPage = mPage;
                        loadedPage = mPage;
                        if (mNewsListV.getFooterViewsCount() > 0) {
                            mNewsListV.removeFooterView(mLoadingCell);
                        }

                        return true;
                    }
                }
                return super.doOnException(ex);
            }

            @Override
            protected void doOnSuccess(NewsPagerResponse result) {
                mLoadingMore = false;
                // The footer is kept while the reported page is below the reported total, for
                // example page 1 of 3, and removed on the last page.
                if (result.getPage() < result.getTotalPages()) {
                    if (mNewsListV.getFooterViewsCount() == 0) {
                        mNewsListV.addFooterView(mLoadingCell);
                    }
                } else if (mNewsListV.getFooterViewsCount() > 0) {
                    mNewsListV.removeFooterView(mLoadingCell);
                }
                mNewsList.addAll(result.getNewsList());
                // The adapter is set again because the footer may have just been added or removed,
                // then notified of the appended items.
                mNewsListV.setAdapter(mNewsAdapter);
                mNewsAdapter.notifyDataSetChanged();
                totalPage = result.getTotalPages();
                loadedPage = result.getPage();
            }
        };

        ZensaviaAsyncTaskManager.executeAsyncTask(hashCode(), task, page);
    }

    private AdapterView.OnItemClickListener mOnNewsItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions at or past the item count belong to the loading footer and are ignored.
            // The list has no header, so other positions map straight to mNewsList.
            if (position >= mNewsList.size()) {
                return;
            }
            News aNews = mNewsList.get(position);
            NewsDetailFragment newsDetailFragment = NewsDetailFragment.newInstance(aNews.getNewsId());
            getNavigationFragment().pushFragment(newsDetailFragment);
        }
    };

    private BaseAdapter mNewsAdapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return mNewsList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused. Only CompNewsCell rows come through here, because the
            // footer is handled by the list itself.
            CompNewsCell newsCell = (CompNewsCell) convertView;
            if (newsCell == null) {
                newsCell = new CompNewsCell(getActivity());
            }

            News aNews = mNewsList.get(position);
            newsCell.setThumbil(aNews.getThumbnailUrl());
            newsCell.setTitle(aNews.getNewsTitle());
            newsCell.setContent(aNews.getShortContent());
            // The news item is kept on the cell under tag_news.
            newsCell.setTag(R.id.tag_news, aNews);

            // Reaching the last row loads the next page
            if (position == mNewsList.size() - 1) {
                onLoadMore();
            }
            return newsCell;
        }
    };
}
