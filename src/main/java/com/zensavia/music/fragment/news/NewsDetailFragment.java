/*
 * Shows one news item as a header above a list of related modules, loaded by id from the fragment
 * arguments. Each resume fetches the detail and then the related modules in one background task. A
 * failure to load the related part does not stop the detail from showing; it shows a banner
 * instead. The action bar share button exists only once the loaded news has a sharing link.
 */
package com.zensavia.music.fragment.news;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zensavia.music.adapter.ZensaviaModuleAdapter;
import com.zensavia.music.component.CompNewsDetailCell;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.ActionBarFragment;
import com.zensavia.music.pojo.News;
import com.zensavia.music.pojo.api.ModuleListResponse;
import com.zensavia.music.pojo.api.NewsDetailResponse;
import com.zensavia.music.utils.DeviceUtils;
import com.zensavia.music.utils.ZensaviaAsyncTask;
import com.zensavia.music.utils.ZensaviaAsyncTaskManager;
import com.zensavia.music.utils.StringUtils;
import com.zensavia.musice.R;

import java.util.ArrayList;
import java.util.List;

public class NewsDetailFragment extends ActionBarFragment {
    protected static final String KEY_NEWS_ID = "KEY_NEWS_ID";

    /**
     * The id travels in the arguments bundle, and onGetBundle reads it back into mNewsId.
     */
    public static NewsDetailFragment newInstance(String newsId) {
        NewsDetailFragment frag = new NewsDetailFragment();
        Bundle b = new Bundle();
        b.putString(KEY_NEWS_ID, newsId);
        frag.setArguments(b);
        return frag;
    }

    @Override
    protected View onCreateRightButton() {
        // Until the news is loaded, or when it has no sharing link, no right button is shown. The
        // successful load calls reflashRightButton so that this is checked again.
        if (null == mNews || !StringUtils.isNotEmpty(mNews.getSharingLink())) {
            return null;
        }
        ImageView btn = new ImageView(getActivity());
        btn.setImageResource(R.mipmap.general_btn_share);
        // The button is padded 10dp on its right side only.
        btn.setPadding(0, 0, DeviceUtils.dip2px(getActivity(), 10), 0);
        btn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMainActivity().share(mNews.getNewsTitle() + " " + mNews.getSharingLink());
            }
        });
        return btn;
    }

    private NewsDetailFragment.ViewHolder viewHolder;
    private String mNewsId;
    private News mNews;
    private CompNewsDetailCell mCompNewsDetailCell;
    private ZensaviaModuleAdapter mModuleAdapter;
    private List<com.zensavia.music.pojo.Module> mRelatedList = new ArrayList<com.zensavia.music.pojo.Module>();
    /**
     * A blank 80dp footer keeps space under the last related row.
     */
    private View mFooterView;

    @Override
    protected void onGetBundle(Bundle bundle) {
        super.onGetBundle(bundle);
        mNewsId = this.getArguments().getString(KEY_NEWS_ID);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewHolder = new ViewHolder();
        View view = inflater.inflate(R.layout.page_news_detail, null);
        ViewUtils.inject(viewHolder, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.setTitle(R.string.news);
        mFooterView = new View(getActivity());
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DeviceUtils.dip2px(getActivity(), 80));
        mFooterView.setLayoutParams(layoutParams);
        viewHolder.mListView.addFooterView(mFooterView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The detail is fetched again on every resume, not only the first time.
        getNewsDetail();
    }

    @Override
    public void onDestroyView() {
        // The header is removed and the adapter set again before the footer is removed, so the
        // list rebuilds around the remaining views.
        viewHolder.mListView.removeHeaderView(mCompNewsDetailCell);
        viewHolder.mListView.setAdapter(mModuleAdapter);
        viewHolder.mListView.removeFooterView(mFooterView);
        super.onDestroyView();
    }

    private void getNewsDetail() {
        ZensaviaAsyncTask<Void, Void, Boolean> task = new ZensaviaAsyncTask<Void, Void, Boolean>(getActivity()) {

            @Override
            protected Boolean doInBackground(Void params) throws ConnectionException, InvalidNetworkException, ResponseErrorException {

                // A failure loading the detail itself leaves the try block below unreached and
                // goes to the task's exception handling.
                NewsDetailResponse response = getZensaviaApplication().getMainApiManager().getNewsApiManager().getNewsDetail(mNewsId);
                mNews = response.getNews();
                boolean showingTips = false;
                // Any failure loading the related modules is caught here, so the detail still
                // shows. mRelatedList keeps its previous value, which starts as an empty list, and
                // the returned flag asks for a banner.
                try {
                    ModuleListResponse moduleListResponse = getZensaviaApplication().getMainApiManager().getNewsApiManager().getNewsRelatedDetail(mNewsId);
                    mRelatedList = moduleListResponse.getModuleList();
                } catch (ConnectionException e) {
                    e.printStackTrace();
                    showingTips = true;
                } catch (InvalidNetworkException e) {
                    e.printStackTrace();
                    showingTips = true;
                } catch (ResponseErrorException e) {
                    e.printStackTrace();
                    showingTips = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    showingTips = true;
                }
                return showingTips;
            }

            @Override
            protected void doOnSuccess(Boolean showingTips) {
                // A null news leaves the page as it was, with no header, adapter or share button.
                if (mNews != null) {
                    if (showingTips) {
                        getMainActivity().showResponseBanner(getString(R.string.some_info_cannot_be_show));
                    }
                    // A previous header is removed first, so repeated resumes do not stack detail
                    // cells.
                    if (mCompNewsDetailCell != null) {
                        viewHolder.mListView.removeHeaderView(mCompNewsDetailCell);
                    }
                    mCompNewsDetailCell = new CompNewsDetailCell(getActivity());
                    mCompNewsDetailCell.setThumbnailUrl(mNews.getThumbnailUrl());
                    mCompNewsDetailCell.setPublishDate(mNews.getPublishDate());
                    mCompNewsDetailCell.setNewsTitle(mNews.getNewsTitle());
                    mCompNewsDetailCell.setNewsContent(mNews.getShortContent());
                    viewHolder.mListView.addHeaderView(mCompNewsDetailCell);

                    // A new adapter is built on each load and set after the header is added, so
                    // the list wraps it with the current header and footer.
                    mModuleAdapter = new ZensaviaModuleAdapter(NewsDetailFragment.this, viewHolder.mListView, null);
                    viewHolder.mListView.setAdapter(mModuleAdapter);
                    mModuleAdapter.setModuleList(mRelatedList);
                    reflashRightButton();
                }
            }
        };

        ZensaviaAsyncTaskManager.executeAsyncTask(hashCode(), task);
    }

    private class ViewHolder {
        @ViewInject(R.id.PageNewsDetail_mListView)
        public ListView mListView;
    }
}
