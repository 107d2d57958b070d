/*
 * Lists the songs that are still downloading, with a header showing their count and, when any
 * download has failed, an action-bar menu to resume failed downloads or clear pending ones.
 * getPagerData returns the download manager's whole list as a single page. onAsyncTaskFinish then
 * recounts it, sets isHasDownFailureSong and refreshes the right button from that flag. While the
 * fragment is resumed, a broadcast receiver reloads the list from the start on download-status or
 * page-display broadcasts; offline users get an empty response, no header or menu, and the offline
 * layout.
 */
package com.zensavia.music.fragment.me.offlineSong;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zensavia.music.Constants;
import com.zensavia.music.component.CompModuleHeader;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.song.SongListFragment;
import com.zensavia.music.manager.download.DownloadManager;
import com.zensavia.music.pojo.Song;
import com.zensavia.music.pojo.api.PagerResponse;
import com.zensavia.music.pojo.api.SongPagerResponse;
import com.zensavia.music.utils.DeviceUtils;
import com.zensavia.music.utils.ItemUtils;
import com.zensavia.music.view.PopoverView;
import com.zensavia.musice.R;

import java.util.ArrayList;
import java.util.List;

public class NowDownloadingFragment extends SongListFragment {
	
	/**
	 * Song count from the latest getPagerData call, shown in the header.
	 */
	private int totalSongs = 0;
	private CompModuleHeader mCompModuleHeader;

    /**
     * True when at least one listed song's download status is failure; it decides whether the
     * right button is returned.
     */
    private boolean isHasDownFailureSong;
    
    private PopoverView mPopoverView;
    private View mMenuView;
    /**
     * Labels of the menu currently shown; handleSubMenuClick looks up the tapped position in this
     * list.
     */
    protected List<String> mSubMenus;

    public static NowDownloadingFragment newInstance(){

    	NowDownloadingFragment nowDownloadingFragment = new NowDownloadingFragment();

        Bundle args = new Bundle();

        nowDownloadingFragment.setArguments(args);
        return  nowDownloadingFragment;
    }

    @Override
    protected View onCreateRightButton() {
    	
    	ImageView rightButton = null;
    	
    	// The button is built only for online users and is then dropped unless a failed download
    	// exists, so a null return means no right button.
    	if(!getZensaviaApplication().getZensaviaUser().isOffline()){
    		
    		rightButton = new ImageView(getActivity());
            rightButton.setImageResource(R.mipmap.icon_more);
            rightButton.setPadding(0, 0, DeviceUtils.dip2px(getActivity(), 10), 0);

            rightButton.setOnClickListener(new View.OnClickListener() {
    			
    			@Override
    			public void onClick(View v) {
    				mSubMenus = getSubMenus();

                    mMenuView = ItemUtils.createSubMenu(getActivity(), mSubMenus, mSubMenuListener);
                    
                    mPopoverView = new PopoverView(getActivity(), mMenuView);
                    // The popover is 180dp wide and 50dp tall per menu entry, which makes it 100dp
                    // tall for the two entries.
                    mPopoverView.setContentSizeForViewInPopover(new Point(DeviceUtils.dip2px(getActivity(), 180), 
                    		DeviceUtils.dip2px(getActivity(), 50 * mSubMenus.size())));
                    mPopoverView.showPopoverFromRectInViewGroup(getRootView(), PopoverView.getFrameForView(v), 1, true);
    			}
    		});


    		if(!isHasDownFailureSong){
    			rightButton = null;
    		}
    	}
    	

        return rightButton;
    }

    protected List<String> getSubMenus(){

        List<String> subMenus = new ArrayList<>();
        subMenus.add(getString(R.string.resume));
        subMenus.add(getString(R.string.clear_all_pending));

        return subMenus;
    }

    /**
     * Any of the registered broadcasts reloads the list from the beginning.
     */
    protected BroadcastReceiver mDownlodBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getDataFromBeginAsync(false);
        }
    };
    
    @Override
    public void onResume() {
        super.onResume();
        
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("UPDATE_DOWNLOAD_DISPLAY_STATUS");
        intentFilter.addAction("UPDATE_PAGE_DISPLAY_BROADCAST");
        getActivity().registerReceiver(mDownlodBroadcastReceiver, intentFilter);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // This matches the registration in onResume; unregistering a receiver that is not
        // registered throws.
        getActivity().unregisterReceiver(mDownlodBroadcastReceiver);
        // Clears the inherited page counter and module, so the next load does not reuse the
        // previous list.
        loadedPage = 0;
        mModule = null;
    }

    @Override
    protected Constants.ModuleTypes getModuleType() {
        return Constants.ModuleTypes.TrackInDownloading;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
       
        View view = super.onCreateContentView(inflater, container, savedInstanceState);
    	
        mCompModuleHeader = new CompModuleHeader(getActivity());
    	// totalSongs is still 0 when the view is first created; onAsyncTaskFinish later rewrites
    	// the title with tracks_with_number.
    	mCompModuleHeader.setHeaderTitle(getString(R.string.tracks, totalSongs));
        mCompModuleHeader.setMoreBtnHidden(true);

    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if(!getZensaviaApplication().getZensaviaUser().isOffline()){
        	// The header goes at index 0 of the root layout, above the list, and only for online
        	// users.
        	mViewHolder.mRootLayout.addView(mCompModuleHeader, 0, lp);
        }

        if(getZensaviaApplication().getZensaviaUser().isOffline()){
        	mViewHolder.mOfflineLy.setVisibility(View.VISIBLE);
    	}
        return view;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);

    	setTitle(getString(R.string.downloading));
    	setActionBarHidden(false);
    }

    @Override
    protected PagerResponse getPagerData(int page) throws ConnectionException, InvalidNetworkException, ResponseErrorException {

        SongPagerResponse pagerResponse = new SongPagerResponse();

    	// The whole download queue comes back as one page: for example, 7 downloading songs give
    	// page 1 of 1 with a total of 7. Offline, the response stays empty.
    	if (!getZensaviaApplication().getZensaviaUser().isOffline()) {

    		// pagerResponse 参数赋值
            List<Song> songList = getZensaviaApplication().getDownloadManager().getDownloadingSongs();

            pagerResponse.setSongList(songList);
            pagerResponse.setPage(1);
            pagerResponse.setTotal(songList.size());
            pagerResponse.setTotalPages(1);
            
            this.totalSongs = songList.size();
		}

        return pagerResponse;
    }
    
    protected AdapterView.OnItemClickListener mSubMenuListener = new AdapterView.OnItemClickListener() {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	
			handleSubMenuClick(position);
            mPopoverView.dissmissPopover(true);
        }
    };

    protected void handleSubMenuClick(int position) {
        String title = mSubMenus.get(position);
        
        // Entries are matched by label rather than by index, so reordering getSubMenus does not
        // change their actions.
        if(title.equals(getString(R.string.resume))){
        	getZensaviaApplication().getDownloadManager().ResumeDownloadFailureSongs();
        }else if(title.equals(getString(R.string.clear_all_pending))){
        	getZensaviaApplication().getDownloadManager().clearAllDownloadFailuresongs();
        }
    }

    @Override
    protected void onAsyncTaskFinish() {
        super.onAsyncTaskFinish();
    	
        mCompModuleHeader.setHeaderTitle(getString(R.string.tracks_with_number, totalSongs));

        List<Song> songList = mModule.getList();

        isHasDownFailureSong = false;
        // Stops at the first song whose status equals DOWNLOAD_FAILURE.
        for (Song song : songList) {
            if(getZensaviaApplication().getDownloadManager().getDownItemStatus(song.getSongId()).intValue() == DownloadManager.downloadStatus.DOWNLOAD_FAILURE.getValue()){
            	isHasDownFailureSong = true;
            	break;
            }

        }
        // The failure flag is computed before the right button is refreshed.
        reflashRightButton();
	}
    
}
