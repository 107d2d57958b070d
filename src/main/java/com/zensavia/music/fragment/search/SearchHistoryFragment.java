/*
 * Shows the saved search history as a list of keywords under a header whose button clears it, and
 * hands a tapped keyword back to the parent SearchFragment to search. The keywords are read from
 * the search database in initView into mHistoryList, which the adapter reads directly. Clearing
 * empties both the database and that list, then refreshes the adapter.
 */
package com.zensavia.music.fragment.search;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zensavia.music.component.CompModuleHeader;
import com.zensavia.music.fragment.ZensaviaFragment;
import com.zensavia.music.utils.DeviceUtils;
import com.zensavia.music.utils.ItemUtils;
import com.zensavia.music.view.ZensaviaTextView;
import com.zensavia.musice.R;

import java.util.List;

public class SearchHistoryFragment extends ZensaviaFragment {
    /**
     * Set in initView; relies on this fragment being a child of SearchFragment, which adds it in
     * toView.
     */
    private SearchFragment mParentFragment;

    @ViewInject(R.id.viewSearch_history_layout) private LinearLayout mMainLayout;
    @ViewInject(R.id.viewSearch_mainListView) private ListView mMainListView;
    private CompModuleHeader mSearchHistoryHeader;
    private MainListViewAdapter mMainListViewAdapter;
    private ViewGroup.LayoutParams mHistoryLisCellLayoutParams;
    private List<String> mHistoryList;
    private int dp;
    private int count = 2;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reports the screen view to the analytics tracker each time the view is created.
        this.getZensaviaApplication().getAnalyticsTracker().sendSearchTextScreen();
        View view = inflater.inflate(R.layout.view_search_history, null);
        ViewUtils.inject(this, view);
        // Injection must come first, since initView and initListener use the injected layout and
        // list.
        this.initView();
        this.initListener();
        return view;
    }

    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();
        DeviceUtils.showInputKeyboard(getActivity());
    }

    private void initView() {
        mParentFragment = (SearchFragment) this.getParentFragment();
        mSearchHistoryHeader = new CompModuleHeader(this.getActivity());
        mSearchHistoryHeader.setMoreBtnTitle(getString(R.string.clear_all));
        mSearchHistoryHeader.setHeaderTitle(getString(R.string.search_history));

        // Index 0 places the header above the list inside the layout.
        mMainLayout.addView(mSearchHistoryHeader, 0);

        // Pixel size of one dip, used to scale row padding; if it is 3, each row gets 30 by 45
        // pixel padding.
        dp = DeviceUtils.dip2px(this.getActivity(), 1);
        mHistoryLisCellLayoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mHistoryList = this.getZensaviaApplication().getMainDbManager().getSearchDbManager().getSearchHistorys();

        mMainListViewAdapter = new MainListViewAdapter();
        mMainListView.setAdapter(mMainListViewAdapter);
    }

    private void initListener() {
        mSearchHistoryHeader.setCompModuleHeaderListener(new CompModuleHeader.CompModuleHeaderListener() {
            @Override
            public void onItemClick(CompModuleHeader moduleHeader) {
            }

            @Override
            public void onMoreButtonClick(CompModuleHeader moduleHeader) {
                // The confirm dialog only appears when there is something to clear.
                if (mHistoryList.size() > 0) {
                    ItemUtils.createDialog(getActivity(), getString(R.string.search_err_msg_confirm_clear_history), getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getZensaviaApplication().getMainDbManager().getSearchDbManager().clearAllSearchHistory();
                            // The local list is cleared too, because the adapter counts and reads
                            // rows from it, not from the database.
                            mHistoryList.clear();
                            mMainListViewAdapter.notifyDataSetChanged();
                        }
                    }, getString(R.string.cancel), null).show();
                }
            }
        });

        mMainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same steps as pressing Enter in the parent: hide the keyboard, search, show the
                // keyword and save it to history again.
                DeviceUtils.hideInputKeyboard(getActivity());
                String keyword = mHistoryList.get(position);
                mParentFragment.searchByKeyword(keyword);
                mParentFragment.setKeyword(keyword);
                getZensaviaApplication().getMainDbManager().getSearchDbManager().saveSearchHistory(keyword);
            }
        });
    }

    public void onResume() {
        super.onResume();
        // Pan instead of resize while the history list shows; the parent sets resize back in its
        // onPause.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    private class MainListViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mHistoryList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the keyword; row text comes from mHistoryList in getView.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ZensaviaTextView history;
            // Rows are recycled; every row is created as a ZensaviaTextView, so the cast on a
            // reused view holds.
            if (convertView == null) {
                history = new ZensaviaTextView(getActivity());
            } else {
                history = (ZensaviaTextView)convertView;
            }
            // Styling is reapplied on every call so reused and new rows look the same.
            history.setLayoutParams(mHistoryLisCellLayoutParams);
            history.setBackgroundColor(Color.parseColor("#272D35"));
            history.setPadding(10*dp, 15*dp, 10*dp, 15*dp);
            history.setTextColor(Color.WHITE);
            history.setTextSize(15f);
            history.setText(mHistoryList.get(position));
            return history;
        }

    }
}
