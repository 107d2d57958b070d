/*
 * Shows the user's notifications in a paged ListView, fetching one page at a time with
 * ZensaviaAsyncTask and appending each page to a list that outlives the fragment's view. The first
 * page is requested when the enter animation ends. Later pages are requested by the adapter when
 * it draws the last row, and a loading cell sits in the footer while more pages remain.
 * loadedPage, totalPage and mLoadingMore are shared by the pager, the task callbacks and onPause,
 * and are rolled back whenever a request does not complete. Tapping a row marks it read and opens
 * its deep link, first returning to the explore tab's root unless it is a follow notification.
 */
package com.zensavia.music.fragment.me.notification;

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
import com.zensavia.music.component.CompNotificationItem;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.ActionBarFragment;
import com.zensavia.music.fragment.NavigationFragment;
import com.zensavia.music.fragment.main.MainTabFragment;
import com.zensavia.music.pojo.api.NotificationPagerResponse;
import com.zensavia.music.pojo.notification.Notification;
import com.zensavia.music.pojo.notification.NotificationContentObj;
import com.zensavia.music.utils.ZensaviaAsyncTask;
import com.zensavia.music.utils.ZensaviaAsyncTaskManager;
import com.zensavia.music.utils.StringUtils;
import com.zensavia.musice.R;

import java.util.ArrayList;
import java.util.List;

public class NotificationFragment extends ActionBarFragment {

    /**
     * Filled by ViewUtils.inject in onCreateContentView and set to null in onDestroyView, so it
     * can only be used while the view exists.
     */
    @ViewInject(R.id.PageNotification_mListView)
    private ListView mListView;

    /**
     * Footer row shown while more pages remain; onViewCreated creates it, so each new view gets
     * its own.
     */
    private CompLoadingCell mLoadingCell;

    /**
     * Every notification loaded so far, in page order; it is kept across view recreation, so
     * returning to the page redraws without fetching again.
     */
    private List<Notification> mNotificationList = new ArrayList<>();

    /**
     * Highest page requested or loaded, where 0 means nothing is loaded yet; it is advanced before
     * a request is sent and set back if the request does not complete.
     */
    private int loadedPage = 0;

    /**
     * Page count reported by the server; it starts at 1 so that a check against loadedPage 0
     * passes before any response arrives.
     */
    private int totalPage = 1;

    /**
     * True while a next-page request is in flight, so repeated draws of the last row send only one
     * request.
     */
    private boolean mLoadingMore = false;

    private AdapterView.OnItemClickListener mOnNotificationItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Positions past the list belong to the loading footer, which has no notification
            // behind it.
            if (position >= mNotificationList.size()) {
                return;
            }

            Notification notification = mNotificationList.get(position);

            // The adapter shows a row as unread only when this value is "0".
            notification.setRead("1");                                      //设置已读

            final String deepLink = notification.getDeepLink();

            if (StringUtils.isNotEmpty(deepLink)) {

                getMainActivity().showLoading();

                String notificationType = notification.getType();

                // Follow links open where the user is; any other type first pops the explore tab
                // to its root and opens the link only once that pop completes.
                if(NotificationType.Follow.getValue().equals(notificationType)){
                    getMainActivity().handleDeepLink(deepLink);
                }else {
                    getMainActivity().getMainTabFragment().showTagToRootFragment("TAG_EXPLORE", new MainTabFragment.MainTagFragmentListener() {
                        @Override
                        public void popToRootFragmentComplete(NavigationFragment rootFragment) {

                            getMainActivity().handleDeepLink(deepLink);
                        }
                    });
                }
            }
        }
    };

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getZensaviaApplication().getAnalyticsTracker().sendMeNotificationScreen();

        View view = inflater.inflate(R.layout.page_notification, null);
        ViewUtils.inject(this, view);

        setTitle(R.string.me_notifications);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mLoadingCell = new CompLoadingCell(getActivity());

        mListView.setOnItemClickListener(mOnNotificationItemClickListener);
    }

    @Override
    public void onDestroyView() {

        // Detaches the footer from this view before the cell and list are released; onViewCreated
        // makes fresh ones for the next view.
        mListView.removeFooterView(mLoadingCell);
        mListView.setAdapter(mNotificationAdapter);

        mLoadingCell = null;
        mListView = null;

        super.onDestroyView();
    }

    /**
     * onPause cancels this page's tasks, so a next-page request in flight never returns. Its page
     * is given back and the flag cleared, so drawing the last row asks for that page again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mLoadingMore) {
            mLoadingMore = false;
            loadedPage--;
        }
    }

    @Override
    public void onAnimationEnd() {
        super.onAnimationEnd();

        // With nothing loaded, page 1 is fetched with the loading indicator shown; otherwise the
        // view is being rebuilt over kept data, so only the footer and adapter are restored.
        if (loadedPage == 0) {
            getDataByPage(loadedPage + 1, true);
        } else {

            if (loadedPage < totalPage) {
                if(mListView.getFooterViewsCount() == 0){
                    mListView.addFooterView(mLoadingCell);
                }
            } else {
                if (mListView.getFooterViewsCount() > 0) {
                    mListView.removeFooterView(mLoadingCell);
                }
            }

            // ListView wraps the adapter together with its current footers when setAdapter is
            // called, so the adapter is set again after each footer change.
            mListView.setAdapter(mNotificationAdapter);
        }
    }

    private void onLoadMore() {
        // Example: with loadedPage 2, totalPage 3 and no request running, page 3 is requested;
        // once loadedPage reaches 3, further calls do nothing.
        if (!mLoadingMore && loadedPage < totalPage) {
            mLoadingMore = true;
            loadedPage++;
            getDataByPage(loadedPage, false);
        }
    }

    private void getDataByPage(final int page, boolean show) {


        ZensaviaAsyncTask<Integer, Void, NotificationPagerResponse> task = new ZensaviaAsyncTask<Integer, Void, NotificationPagerResponse>(getActivity(), show) {

            // Page this task fetches, copied in doInBackground for use by the exception handler.
            private int mPage;

            @Override
            protected NotificationPagerResponse doInBackground(Integer page) throws ConnectionException, InvalidNetworkException, ResponseErrorException {

                mPage = page;

                NotificationPagerResponse response = getZensaviaApplication().getMainApiManager()
                        .getNotificationApiManager().getNotifications(page);

                return response;
            }

            @Override
            protected boolean doOnException(Exception ex) {

                mLoadingMore = false;

                if (ex instanceof ResponseErrorException) {
                    ResponseErrorException rex = (ResponseErrorException) ex;
                    // A 404 is taken as the end of the data: the requested page becomes both the
                    // last and the loaded page, the footer goes, and returning true marks the
                    // error as handled. For example, a 404 on page 4 sets both counters to 4, so
                    // onLoadMore stops.
                    if (rex.getResult() == 404) {
                        totalPage = mPage;
                        loadedPage = mPage;

                        if(mListView.getFooterViewsCount() > 0){
                            mListView.removeFooterView(mLoadingCell);
                        }
                        return true;
                    }
                }

                // Any other failure gives the page back, so drawing the last row again retries it.
                loadedPage = page - 1;

                return super.doOnException(ex);
            }

            @Override
            protected void doOnSuccess(NotificationPagerResponse response) {

                // For example, page 2 of 3 keeps the footer, and page 3 of 3 removes it.
                if (response.getPage() < response.getTotalPages()) {
                    if(mListView.getFooterViewsCount() == 0){
                        mListView.addFooterView(mLoadingCell);
                    }
                } else {
                    if(mListView.getFooterViewsCount() > 0){
                        mListView.removeFooterView(mLoadingCell);
                    }
                }

                mNotificationList.addAll(response.getNotificationList());

                mListView.setAdapter(mNotificationAdapter);
                mNotificationAdapter.notifyDataSetChanged();

                // The counters follow the response rather than the requested page.
                totalPage = response.getTotalPages();
                loadedPage = response.getPage();
                mLoadingMore = false;
            }
        };

        // The task is registered with the manager under this fragment's hash code.
        ZensaviaAsyncTaskManager.executeAsyncTask(this.hashCode(), task, page);
    }

    private BaseAdapter mNotificationAdapter = new BaseAdapter() {
        
        @Override
        public int getCount() {
            return mNotificationList.size();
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
            
            // Recycled rows are reused as CompNotificationItem, and a new one is made when none is
            // given.
            CompNotificationItem cell = (CompNotificationItem)convertView;
            
            if(cell == null){
                cell = new CompNotificationItem(getActivity());
            }

            Notification notification = mNotificationList.get(position);

            cell.setThumbnail(notification.getContent().getFrom().getImageUrl());

            String content = notification.getContent().getFrom().getUsername() + " "
                              + notification.getContent().getMessage();
            cell.setContent(content);

            cell.setDate(notification.getCreatedAt());
            cell.setTag(R.id.tag_notification, notification);
            cell.setUnread("0".equals(notification.getRead()));

            // Only song, album, playlist and artist notifications carry an object to preview;
            // other types clear it, because a reused cell may still show a previous object.
            if(NotificationType.Song.getValue().equals(notification.getType())
                    || NotificationType.Album.getValue().equals(notification.getType())
                    || NotificationType.Playlist.getValue().equals(notification.getType())
                    || NotificationType.Artist.getValue().equals(notification.getType()))
            {
                NotificationContentObj contentObj = notification.getContent().getObject();

                cell.setObjectInfo(contentObj.getImageUrl(), contentObj.getName());
            }
            else {

                cell.setObjectInfo(null, null);
            }


            // Drawing the last notification is what triggers loading the next page.
            if(position == mNotificationList.size() - 1){
                onLoadMore();
            }


            return cell;
        }
    };

    /**
     * Notification kinds keyed by the string code found in a notification's type, which is
     * compared with getValue().
     */
    public enum NotificationType {

        Song("1"), Album("2"), Follow("3"),
        Playlist("4"), PlaylistComment("5"),
        AlbumComment("6"), SongComment("7"), Artist("8");

        private final String value;

        public String getValue() {
            return value;
        }

        private NotificationType(String v) {
            value = v;
        }
    }
}
