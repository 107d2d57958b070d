/*
 * Shows one server-paged list as a single module in a pinned-section list, and subclasses supply
 * the module type, the title and the call that fetches a page. The adapter asks for the next page
 * when its last row is drawn, and each page's items are appended to the one shared module. The
 * loadedPage, totalPage and isCallingData fields are read and written both by the list callbacks
 * and by the task callbacks, and they keep one request in flight at a time. A loading footer is
 * shown while more pages remain. When the view is rebuilt, onAnimationEnd restores the list from
 * the kept data instead of fetching it again.
 */
package com.zensavia.music.fragment.module;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.hb.views.PinnedSectionListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zensavia.music.Constants;
import com.zensavia.music.adapter.ZensaviaModuleAdapter;
import com.zensavia.music.component.CompLoadingLy;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.ActionBarFragment;
import com.zensavia.music.fragment.ZensaviaFragment;
import com.zensavia.music.fragment.search.SearchResultFragment;
import com.zensavia.music.pojo.LoginPojo.ZensaviaUser;
import com.zensavia.music.pojo.api.PagerResponse;
import com.zensavia.music.utils.ZensaviaAsyncTask;
import com.zensavia.music.utils.ZensaviaAsyncTaskManager;
import com.zensavia.musice.R;

import java.util.ArrayList;
import java.util.List;

public abstract class ModuleListFragment extends ActionBarFragment implements ZensaviaAsyncTask.LoadingHolder {
    protected static final String KEY_TITLE = "KEY_TITLE";
    protected ViewHolder mViewHolder = new ViewHolder();
    protected ZensaviaModuleAdapter mModuleAdapter;
    private CompLoadingLy mLoadingCell;

    /**
     * loadedPage is the last page asked for, and 0 means nothing is loaded yet. totalPage starts
     * at 1 so that the first page can be requested before the server has reported a count.
     */
    protected int loadedPage = 0;
    protected int totalPage = 1;

    /**
     * All fetched items go into this one module, and mModuleList wraps it as the one-element list
     * the adapter takes. A null mModule tells the next successful response to build both of them
     * fresh.
     */
    protected com.zensavia.music.pojo.Module mModule = null;
    protected List<com.zensavia.music.pojo.Module> mModuleList = null;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_module_list, null);
        ViewUtils.inject(mViewHolder, view);

        mLoadingCell = new CompLoadingLy(getActivity());
        mLoadingCell.setBackgroundColor(0xFF282D35);
        mLoadingCell.showLoading();
        ZensaviaFragment adapterFragment = this;
        // When this list sits inside a search result page, the parent fragment is handed to the
        // adapter instead of this one.
        if (this.getParentFragment() != null && this.getParentFragment() instanceof SearchResultFragment) {
            adapterFragment = (ZensaviaFragment) this.getParentFragment();
        }
        mModuleAdapter = new ZensaviaModuleAdapter(adapterFragment, mViewHolder.mListView, null) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Drawing the last row is the trigger for paging. onLoadMore ignores the call
                // while a request is running or when no pages remain.
                if (position == getCount() - 1) {
                    onLoadMore();
                }
                return super.getView(position, convertView, parent);
            }
        };

        View.OnClickListener onClickListener = getOnClickListener();
        if (onClickListener != null) {
            mModuleAdapter.setOnClickListener(onClickListener);
        }
        mViewHolder.mListView.setAdapter(mModuleAdapter);
        setTitle(getTitle());
        return view;
    }

    @Override
    public void onDestroyView() {
        // The adapter is detached before the footer is removed and set again afterwards, so the
        // list rebuilds around its current footer set before the views are dropped.
        mViewHolder.mListView.setAdapter(null);
        mViewHolder.mListView.removeFooterView(mLoadingCell);
        mViewHolder.mListView.setAdapter(mModuleAdapter);
        mModuleAdapter = null;
        mLoadingCell = null;
        mViewHolder.mRootLayout = null;
        mViewHolder.mListView = null;
        super.onDestroyView();
    }

    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();

        // A view rebuilt before any data arrived starts over from page one.
        if (mModuleList == null) {
            loadedPage = 0;
        }
        // On the first load, page 1 is fetched with the loading view shown. Otherwise the kept
        // list and footer state are put back into the new view without a request.
        if (loadedPage == 0) {
            loadedPage++;
            getDataAsync(loadedPage, true);
        }
        else {
            if (loadedPage < totalPage) {
                if (mViewHolder.mListView.getFooterViewsCount() == 0) {
                    mViewHolder.mListView.addFooterView(mLoadingCell);
                }
            } else if (mViewHolder.mListView.getFooterViewsCount() > 0) {
                mViewHolder.mListView.removeFooterView(mLoadingCell);
            }
            mModuleAdapter.setModuleList(mModuleList);
        }
    }

    /**
     * Example: with loadedPage 2 and totalPage 5 and no call running, page 3 is requested without
     * the loading view, because the footer cell already shows progress.
     */
    private void onLoadMore() {
        if (loadedPage < totalPage && !isCallingData) {
            loadedPage++;
            getDataAsync(loadedPage, false);
        }
    }

    protected void getDataFromBeginAsync() {
        getDataFromBeginAsync(true);
    }

    /**
     * Restarts paging at page 1. Clearing mModule makes the next success replace the old items
     * instead of adding to them.
     */
    protected void getDataFromBeginAsync(boolean showLoading) {
        loadedPage = 1;
        mModule = null;
        // Tasks are keyed by this fragment's hashCode, so this cancels any page request still
        // running for this fragment.
        ZensaviaAsyncTaskManager.cancelAsyncTaskWithLoadingHandle(hashCode());
        // The flag is cleared by hand so that the guard in getDataAsync does not refuse the new
        // request.
        isCallingData = false;
        getDataAsync(loadedPage, showLoading);
    }

    private boolean isCallingData = false;

    /**
     * Only one request runs at a time; a call made while one is in flight returns without doing
     * anything.
     */
    protected void getDataAsync(int page, boolean showLoading) {
        if (!isCallingData) {
            isCallingData = true;
        } else {
            return;
        }
        ZensaviaAsyncTask<Integer, Void, PagerResponse> task = new ZensaviaAsyncTask<Integer, Void, PagerResponse>(getActivity(), showLoading, getLoadingHolder()) {
            @Override
            protected PagerResponse doInBackground(Integer _page) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
                return getPagerData(_page);
            }

            @Override
            protected boolean doOnException(Exception ex) {
                // A 404 is taken as the end of the data, not as a failure. Example: if page 4
                // returns 404, totalPage becomes 4, so onLoadMore stops, and the footer is removed
                // without calling the base error handling.
                if (ex instanceof ResponseErrorException) {
                    ResponseErrorException rex = (ResponseErrorException) ex;
                    if (rex.getResult() == 404) {
                        totalPage = loadedPage;
                        if (mViewHolder.mListView.getFooterViewsCount() > 0) {
                            mViewHolder.mListView.removeFooterView(mLoadingCell);
                        }
                        return true;
                    }
                }
                // The failed page is given back, so the next load asks for it again.
                loadedPage = page - 1;

                return super.doOnException(ex);
            }

            @Override
            protected void doOnSuccess(PagerResponse result) {
                // The footer stays only while the reported page is below the reported total, for
                // example page 2 of 3 keeps it and page 3 of 3 removes it.
                if (result.getPage() < result.getTotalPages()) {
                    if (mViewHolder.mListView.getFooterViewsCount() == 0) {
                        mViewHolder.mListView.addFooterView(mLoadingCell);
                    }
                } else if (mViewHolder.mListView.getFooterViewsCount() > 0) {
                    mViewHolder.mListView.removeFooterView(mLoadingCell);
                }
                // The first page after a reset builds the one module, typed by the subclass and
                // with its more button hidden.
                if (mModule == null) {
                    mModuleList = new ArrayList<com.zensavia.music.pojo.Module>();
                    mModule = new com.zensavia.music.pojo.Module();
                    mModule.setModuleType(getModuleType());
                    mModule.setShowMoreBtn(false);
                    mModuleList.add(mModule);
                }
                // Pages are appended in the order they arrive, so the list grows without clearing
                // what is already shown.
                mModule.getList().addAll(result.getData());

                // The server's total replaces the starting value of 1 and limits later onLoadMore
                // calls.
                totalPage = result.getTotalPages();

                mModuleAdapter.setModuleList(mModuleList);
            }

            @Override
            protected void doOnFinally() {
                // doOnFinally releases the guard so that the next last-row draw can load again,
                // and onAsyncTaskFinish is the hook that lets subclasses react.
                isCallingData = false;
                onAsyncTaskFinish();
            }
        };
        // The page number is passed as the task parameter and reaches doInBackground as _page.
        ZensaviaAsyncTaskManager.executeAsyncTask(hashCode(), task, page);
    }

    protected void onAsyncTaskFinish() {

    }

    protected View.OnClickListener getOnClickListener() {
        return null;
    }

    protected abstract Constants.ModuleTypes getModuleType();

    protected abstract PagerResponse getPagerData(int page) throws ConnectionException, InvalidNetworkException, ResponseErrorException;

    protected abstract String getTitle();

    /**
     * The default null is passed to each task; a subclass can return this fragment so that the
     * task drives the in-layout loading view through showLoading and hidLoading.
     */
    protected ZensaviaAsyncTask.LoadingHolder getLoadingHolder() {
        return null;
    }

    @Override
    public void showLoading() {
        mViewHolder.mLoadingLy.showLoading();
    }

    @Override
    public void hidLoading() {
        mViewHolder.mLoadingLy.hidLoading();
    }

    public class ViewHolder {
        @ViewInject(R.id.PageModuleList_mListView)
        public PinnedSectionListView mListView;
        @ViewInject(R.id.PageModuleList_mLoadingLy)
        private CompLoadingLy mLoadingLy;
        @ViewInject(R.id.PageModuleList_mRootLayout)
        public LinearLayout mRootLayout;
        @ViewInject(R.id.PageModuleList_mOfflineLy)
        public ViewGroup mOfflineLy;

        @OnClick(R.id.PageModuleList_onlineTxtV)
        private void onClickOnlineTxtClick(View view) {
            // Tapping the online text logs in again with the stored user's email and password
            // hash.
            ZensaviaUser user = getZensaviaApplication().getZensaviaUser();
            login(user.getEmail(), user.getPasswordHash());
        }

        protected ViewHolder() {
        }
    }
}
