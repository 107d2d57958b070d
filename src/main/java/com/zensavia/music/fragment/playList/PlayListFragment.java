/*
 * Shows a song list as a paged ListView: a fixed set of header cells (search bar, cover, action
 * bar, optional about cell, track header) followed by one module of songs, all rendered through a
 * module adapter. Pages are fetched one at a time on a background task, starting at page 1, and
 * appended to mSongList; reaching the last list row asks for the next page until loadedPage equals
 * totalPage. The data-source methods near the end return empty defaults here and are the points
 * where real playlist, album or chart content is plugged in. Song data and paging counters outlive
 * the view, so onResume rebuilds the screen from them instead of reloading.
 */
package com.zensavia.music.fragment.playList;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zensavia.music.Constants;
import com.zensavia.music.ZensaviaPlayerController;
import com.zensavia.music.adapter.ZensaviaModuleAdapter;
import com.zensavia.music.component.CompLoadingLy;
import com.zensavia.music.component.CompModuleHeader;
import com.zensavia.music.component.CompOprationBar;
import com.zensavia.music.component.CompPlayListAboutCell;
import com.zensavia.music.component.CompPlayListCover;
import com.zensavia.music.component.CompSearchBar;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.ActionBarFragment;
import com.zensavia.music.fragment.NavigationFragment;
import com.zensavia.music.fragment.ZensaviaFragment;
import com.zensavia.music.fragment.SongListManage.PlaylistManageFragment;
import com.zensavia.music.fragment.album.AlbumSearchFragment;
import com.zensavia.music.manager.download.DownloadManager;
import com.zensavia.music.manager.favourite.FavouriteManager;
import com.zensavia.music.pojo.Module;
import com.zensavia.music.pojo.Song;
import com.zensavia.music.utils.DeviceUtils;
import com.zensavia.music.utils.ImageLoader;
import com.zensavia.music.utils.ItemUtils;
import com.zensavia.music.utils.ZensaviaAsyncTask;
import com.zensavia.music.utils.ZensaviaAsyncTaskManager;
import com.zensavia.music.utils.ZensaviaUtils;
import com.zensavia.musice.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the loading holder for its own layout, toggling the in-page loading view through
 * showLoading and hidLoading.
 */
public class PlayListFragment extends ActionBarFragment implements ZensaviaAsyncTask.LoadingHolder
{
	/**
	 * Bundle keys written by newInstance and read back in onGetBundle.
	 */
	protected final static String KEY_TITLE = "KEY_TITLE";
	protected final static String KEY_SUB_TITLE = "KEY_SUB_TITLE";
	protected final static String KEY_MODE = "KEY_MODE";
	
	/**
	 * The mode travels through the Bundle as its int value and is always compared through
	 * getValue, never by enum identity.
	 */
	public enum PlaylistMode
	{
		PUBLIC(0), SELF(1), ALBUM(2), CHART(3);

		private final int value;

		public int getValue()
		{
			return value;
		}

		private PlaylistMode(int value)
		{
			this.value = value;
		}
	}

	/**
	 * Filled by ViewUtils.inject, which binds each annotated field to the view with that id in the
	 * inflated page layout.
	 */
	protected class ViewHolder
	{
		@ViewInject(R.id.PagePlayList_oparetionBar_outSideLayout)
		public LinearLayout mOparetionBarOutSideLayout;
		@ViewInject(R.id.pagePlayList_layoutListView)
		public ListView mLayoutListView;
		@ViewInject(R.id.PagePlayList_mRootLayout)
		public LinearLayout mRootLayout;
		@ViewInject(R.id.PagePlayList_mLoadingLy)
		private CompLoadingLy mLoadingLy;
	}

	protected ViewHolder viewHolder;
	
	protected CompModuleHeader mCompModuleHeader;
	protected CompPlayListCover mCompPlayListCover;
	
	/**
	 * Holds a PlaylistMode int value; it picks which header cells are built, the song module type,
	 * and which search screen opens.
	 */
	protected int playlistMode;
	protected String mTitle;
	protected String mSubTitle;

	protected List<Song> mSongList = new ArrayList<Song>();
	/**
	 * True when every song in mSongList is already downloaded; recomputed on broadcasts and in
	 * displayPlaylistInfo, and downloadSong does nothing while it is set.
	 */
	private boolean isAllDownload;
	private CompSearchBar mCompSearchBar;
	private CompOprationBar mCompOparetionBar;
	private LinearLayout mOparetionBarInSideLayout;
	private ViewGroup.LayoutParams mOparetionBarInSideLayoutLayoutParams;
	private ViewGroup.LayoutParams mOparetionBarLayoutParams;
	private CompPlayListAboutCell mCompPlayListAboutCell;
	/**
	 * Header cell modules only; the song module is added on top of these by createModuleList each
	 * time the adapter data is rebuilt.
	 */
	private List<Module> mLayoutList = new ArrayList<Module>();
	private CompLoadingLy mLoadingCell;
	/**
	 * Empty footer that pads short lists so hidSearchBar can scroll the header away; null when no
	 * padding is needed.
	 */
	private View mPlaceholderFooderView;
	protected List<String> mSubMenus;
	// paging data
	private int loadedPage = 0;
	private int totalPage = 1;
	/**
	 * Guards getData so only one page request runs at a time; cleared in the task's finally step.
	 */
	private boolean isLoadingData = false;
	protected boolean isFavourite = false;
	protected DownloadManager mDownloadManager;
	protected FavouriteManager mFavouriteManager;

	private PlayListLayoutAdapter mPlayListLayoutAdapter;

	/**
	 * Registered in onResume and unregistered in onPause, so it only fires while the page is in
	 * the foreground. Both actions refresh the download button; only the page action also drops
	 * all data and reloads from page 1.
	 */
	protected BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			isAllDownload = ZensaviaUtils.isAllSongDownloaded(mSongList, mDownloadManager);

			if (isAllDownload)
			{
				mCompOparetionBar.dimmedDownloadBtn(true);
			}
			else
			{
				mCompOparetionBar.dimmedDownloadBtn(false);
			}

			if (intent.getAction().equals("UPDATE_PAGE_DISPLAY_BROADCAST"))
			{
				loadedPage = 0;
				totalPage = 0;
				getData();
			}
		}
	};
	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// One listener serves two cells, told apart by identity.
			if (v == mCompSearchBar)
			{
				toSearchPlistFragment();
			}
			else if (v == mCompPlayListAboutCell)
			{
				onAboutCellClcik();
			}
		}
	};
	private CompOprationBar.OnOparetionBtnClickListener mOnOparetionBtnClickListener = new CompOprationBar.OnOparetionBtnClickListener()
	{
		@Override
		public void OnShuffleBtnClick()
		{
			sendPlayEvent();
			onShuffleClick();
		}

		@Override
		public void OnAddToPlaylistBtnClick()
		{
			// With no songs loaded the button does nothing; otherwise the whole current list is
			// handed over in track selection mode inside a new navigation stack.
			if (mSongList != null && mSongList.size() > 0)
			{
				PlaylistManageFragment playlistManageFrg = PlaylistManageFragment.newInstance(null,
						SongListSelectItemsFragment.HandleMode.SELECT_TRACKS, mSongList);
				NavigationFragment navFragment = new NavigationFragment();
				navFragment.setRootFragment(playlistManageFrg);
				getMainActivity().popupFragment(navFragment);
			}
		}

		@Override
		public void OnDownloadBtnClick()
		{
			// Expired users only get a warning. On Wi-Fi the download starts at once; on any other
			// network a confirm dialog asks first, and its cancel button just closes it.
			if (!getZensaviaApplication().getZensaviaUser().isExpired())
			{
				if (DeviceUtils.isWifiNetwork(getActivity()))
				{
					downloadSong();
				}
				else
				{
					ItemUtils.createDialog(getActivity(), null, getString(R.string.download_warning),
							getString(R.string.download_continue), new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									downloadSong();
								}
							}, getString(R.string.download_cancel), new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
								}
							}).show();
				}
			}
			else
			{
				getMainActivity().showUserExpiredWarnning();
			}
		}
	};

	public static PlayListFragment newInstance(String title, PlaylistMode mode)
	{
		return PlayListFragment.newInstance(title, null, mode);
	}
	
	/**
	 * A null subtitle is left out of the Bundle, so onGetBundle later reads it back as null.
	 */
	public static PlayListFragment newInstance(String title, String subTitle, PlaylistMode mode)
	{
		PlayListFragment frg = new PlayListFragment();
		Bundle bundle = new Bundle();
		bundle.putString(KEY_TITLE, title);
		if (subTitle != null)
		{
			bundle.putString(KEY_SUB_TITLE, subTitle);
		}
		bundle.putInt(KEY_MODE, mode.getValue());
		frg.setArguments(bundle);
		
		return frg;
	}

	@Override
	protected void onGetBundle(Bundle bundle)
	{
		super.onGetBundle(bundle);
		// Without arguments the page falls back to a generic title in SELF mode, with no subtitle.
		if (getArguments() != null)
		{
			mTitle = getArguments().getString(KEY_TITLE);
			mSubTitle = getArguments().getString(KEY_SUB_TITLE);
			playlistMode = getArguments().getInt(KEY_MODE);
		}
		else 
		{
			mTitle = getString(R.string.playlist);
			playlistMode = PlaylistMode.SELF.getValue();
		}
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.page_play_list, null);
		
		viewHolder = new ViewHolder();
		// Views must be injected before init and initView, since both use viewHolder fields.
		ViewUtils.inject(viewHolder, view);
		
		init();
		initView();

		return view;
	}

	private void init()
	{
		mDownloadManager = getZensaviaApplication().getDownloadManager();
		mFavouriteManager = getZensaviaApplication().getFavouriteManager();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		mLoadingCell = new CompLoadingLy(getActivity());
		mLoadingCell.setBackgroundColor(getActivity().getResources().getColor(R.color.loading_bg));
		mLoadingCell.showLoading();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("UPDATE_DOWNLOAD_DISPLAY_STATUS");
		intentFilter.addAction("UPDATE_PAGE_DISPLAY_BROADCAST");
		getActivity().registerReceiver(mBroadcastReceiver, intentFilter);

		// A fresh view with no data starts loading. After returning from another screen the view
		// was rebuilt by onCreateContentView but the songs and page counters survived, so the list
		// is restored from them: the loading footer is shown only while more pages remain, the
		// adapter is reattached and refilled, and the header is scrolled away again.
		if (loadedPage == 0)
		{
			getData();
		}
		else
		{
			if (loadedPage < totalPage)
			{
				if (viewHolder.mLayoutListView.getFooterViewsCount() == 0)
				{
					viewHolder.mLayoutListView.addFooterView(mLoadingCell);
				}
			}
			else
			{
				if (viewHolder.mLayoutListView.getFooterViewsCount() > 0)
				{
					viewHolder.mLayoutListView.removeFooterView(mLoadingCell);
				}
			}

			// The adapter is only set here if no earlier call attached it to this ListView.
			if (viewHolder.mLayoutListView.getAdapter() == null)
			{
				viewHolder.mLayoutListView.setAdapter(mPlayListLayoutAdapter);
			}

			mPlayListLayoutAdapter.setModuleList(createModuleList());
			displayPlaylistInfo();

			onAsyncTaskFinish();

			hidSearchBar();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Pairs with the registration in onResume; unregistering a receiver that is not registered
		// throws, so the two must stay balanced.
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public void onDestroyView()
	{
		// Footers are detached before the view references are dropped; songs and page counters are
		// kept on purpose so onResume can restore the list without a new request.
		if (mPlaceholderFooderView != null)
		{
			viewHolder.mLayoutListView.removeFooterView(mPlaceholderFooderView);
		}
		viewHolder.mLayoutListView.removeFooterView(mLoadingCell);
		viewHolder.mLayoutListView.setAdapter(mPlayListLayoutAdapter);

		mLayoutList.clear();

		viewHolder = null;
		mOparetionBarInSideLayout = null;
		mOparetionBarInSideLayoutLayoutParams = null;
		mOparetionBarLayoutParams = null;
		mCompSearchBar = null;
		mCompPlayListCover = null;
		mCompOparetionBar = null;
		mCompPlayListAboutCell = null;
		mCompModuleHeader = null;
		mLoadingCell = null;
		mPlayListLayoutAdapter = null;

		super.onDestroyView();
	}

	@Override
	public void onAnimationEnd()
	{
		super.onAnimationEnd();
	}

	private void initView()
	{
		setTitle(mTitle);
		setSubTitle(mSubTitle);
		if (playlistMode == PlaylistMode.ALBUM.getValue())
		{
			showSubTitleArrowIcon();
		}
		mCompSearchBar = new CompSearchBar(getActivity());
		mCompPlayListCover = new CompPlayListCover(getActivity());
		mCompOparetionBar = new CompOprationBar(getActivity());
		mCompOparetionBar.measure(0, 0);
		mCompPlayListAboutCell = new CompPlayListAboutCell(getActivity());
		mCompModuleHeader = new CompModuleHeader(getActivity());
		mCompModuleHeader.setMoreBtnTitle(getString(R.string.edit_tracks));

		mOparetionBarInSideLayoutLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				mCompOparetionBar.getMeasuredHeight());
		mOparetionBarLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mOparetionBarInSideLayout = new LinearLayout(getActivity());
		mOparetionBarInSideLayout.setLayoutParams(mOparetionBarInSideLayoutLayoutParams);
		mCompOparetionBar.setLayoutParams(mOparetionBarLayoutParams);

		mLayoutList = new ArrayList<Module>();

		// Every mode starts with the search bar and cover, so those two always sit at list
		// positions 0 and 1, which hidSearchBar relies on. ALBUM drops the about cell and hides
		// the creator and edit button; SELF and CHART hide the favourite button.
		if (playlistMode == PlaylistMode.PUBLIC.getValue())
		{
			mLayoutList.add(createModule(mCompSearchBar));
			mLayoutList.add(createModule(mCompPlayListCover));
			mLayoutList.add(createModule(mOparetionBarInSideLayout));
			mLayoutList.add(createModule(mCompPlayListAboutCell));
			mLayoutList.add(createModule(mCompModuleHeader));
		}
		else if (playlistMode == PlaylistMode.SELF.getValue())
		{
			mCompPlayListCover.hidmFavouriteBtn();
			mLayoutList.add(createModule(mCompSearchBar));
			mLayoutList.add(createModule(mCompPlayListCover));
			mLayoutList.add(createModule(mOparetionBarInSideLayout));
			mLayoutList.add(createModule(mCompPlayListAboutCell));
			mLayoutList.add(createModule(mCompModuleHeader));
		}
		else if (playlistMode == PlaylistMode.ALBUM.getValue())
		{
			mCompPlayListCover.hideCreator();
			mCompModuleHeader.setMoreBtnHidden(true);
			mLayoutList.add(createModule(mCompSearchBar));
			mLayoutList.add(createModule(mCompPlayListCover));
			mLayoutList.add(createModule(mOparetionBarInSideLayout));
			mLayoutList.add(createModule(mCompModuleHeader));
		}
		else if (playlistMode == PlaylistMode.CHART.getValue())
		{
			mCompPlayListCover.hidmFavouriteBtn();
			mLayoutList.add(createModule(mCompSearchBar));
			mLayoutList.add(createModule(mCompPlayListCover));
			mLayoutList.add(createModule(mOparetionBarInSideLayout));
			mLayoutList.add(createModule(mCompPlayListAboutCell));
			mLayoutList.add(createModule(mCompModuleHeader));
		}
		mCompModuleHeader.setHeaderTitle(getString(R.string.tracks_with_number, mSongList.size()));
		mPlayListLayoutAdapter = new PlayListLayoutAdapter(this, viewHolder.mLayoutListView, null);
		mPlayListLayoutAdapter.setModuleList(createModuleList());
		displayPlaylistInfo();
		initListener();
	}

	/**
	 * Wraps one header view in its own Module so it flows through the same module adapter as the
	 * songs.
	 */
	private Module createModule(View cell)
	{
		Module singlePic = new Module();
		singlePic.getList().add(cell);

		return singlePic;
	}

	protected void initFavouriteStatus()
	{

	}

	public void addOrRemoveFavourite()
	{

	}

	/**
	 * Reads the cover's favourite flag after it has changed, so the banner reports the new state.
	 */
	public void showResposeBanner()
	{
		if (mCompPlayListCover.getIsFavourite())
		{
			getMainActivity().showResponseBanner(getString(R.string.added_to_my_favourite));
		}
		else
		{
			getMainActivity().showResponseBanner(getString(R.string.remove_from_my_favourite));
		}
	}

	protected void initListener()
	{
		mCompSearchBar.setOnClickListener(mOnClickListener);
		mCompPlayListCover.setOnFavouriteBtnClickListener(new CompPlayListCover.OnFavouriteBtnClickListener()
		{
			@Override
			public void OnFavouriteBtnClick()
			{
				addOrRemoveFavourite();
			}

		});
		mCompOparetionBar.setOnOparetionBtnClickListener(mOnOparetionBtnClickListener);
		mCompPlayListAboutCell.setOnClickListener(mOnClickListener);
		viewHolder.mLayoutListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount)
			{
				if (mPlayListLayoutAdapter != null && mOparetionBarInSideLayout != null)
				{
					int oparetionBarPostion = mPlayListLayoutAdapter.getIndex(mOparetionBarInSideLayout);
					if (firstVisibleItem >= oparetionBarPostion)
					{
						// The parent checks keep the view from being moved on every scroll
						// callback, only when the threshold is actually crossed.
						if (mCompOparetionBar.getParent() != viewHolder.mOparetionBarOutSideLayout)
						{
							mOparetionBarInSideLayout.removeView(mCompOparetionBar);
							mCompOparetionBar.setBackgroundColor(Color.parseColor("#303944"));
							viewHolder.mOparetionBarOutSideLayout.addView(mCompOparetionBar);
						}
					}
					else
					{
						if (mCompOparetionBar.getParent() != mOparetionBarInSideLayout)
						{
							viewHolder.mOparetionBarOutSideLayout.removeView(mCompOparetionBar);
							mCompOparetionBar.setBackgroundColor(Color.parseColor("#00000000"));
							mOparetionBarInSideLayout.addView(mCompOparetionBar);
						}
					}
				}
			}
		});
	}

	/**
	 * Albums open their own search screen; both receive the songs loaded so far, not the full
	 * playlist.
	 */
	protected void toSearchPlistFragment()
	{
		PlaylistSearchFragment fragment;
		if (playlistMode == PlaylistMode.ALBUM.getValue())
		{
			 fragment = AlbumSearchFragment.newInstance(mSongList);
		}
		else
		{
			 fragment = PlaylistSearchFragment.newInstance(mSongList);
		}
		
		NavigationFragment navFragment = new NavigationFragment();
		navFragment.setRootFragment(fragment);
		getMainActivity().popupFragment(navFragment);
	}

	protected void onAboutCellClcik()
	{
		String about = getPlaylistAbout();
		String iconUrl = getPlaylistCoverUrl();
		AboutFragment fragment = AboutFragment.newInstance(iconUrl, about);
		// Pushed onto the current navigation stack, unlike search, which opens in a new popup
		// stack.
		getNavigationFragment().pushFragment(fragment);
	}

	protected void downloadSong()
	{
		if (!isAllDownload)
		{
			// The download limit is checked against the full song count, including songs already
			// downloaded.
			if (mDownloadManager.canDownload(mSongList.size()))
			{
				mDownloadManager.downloadMutipleSongs(mSongList);
			}
			else
			{
				getMainActivity().showDownloadLimitWarnning();
			}
		}
	}

	/**
	 * sendPlayEvent runs before this empty check, so it fires even when nothing is played. The
	 * queue is replaced without shuffle, shuffle is switched on, then whatever the controller
	 * holds at index 0 of its queue plays.
	 */
	protected void onShuffleClick()
	{
		ZensaviaPlayerController playerController = getZensaviaApplication().getPlayerController();
		if (mSongList == null || mSongList.size() <= 0)
		{
			return;
		}

		playerController.setPlayQueueList(mSongList, false);
		playerController.setIsShuffle(true);
		playerController.playSongNow(playerController.getPlayQueueList().get(0));
	}

	public void sendPlayEvent()
	{

	}

	/**
	 * Called by the adapter when the last row is drawn. Example: with totalPage 3 and loadedPage 1
	 * it asks for page 2 without the full-screen loading view; at loadedPage 3 it stops.
	 */
	private void onLoadMore()
	{
		if (loadedPage < totalPage)
		{
			getData(loadedPage + 1, false);
		}
	}

	/**
	 * Base version returns an empty page; with getTotalPage returning 1, a single load ends paging
	 * here.
	 */
	protected List<Song> getSongList(int page) throws ConnectionException, InvalidNetworkException,
			ResponseErrorException
	{
		return new ArrayList<Song>();
	}

	protected int getTotalPage()
	{
		return 1;
	}

	/**
	 * Full reload: pending tasks tied to this fragment's hash are cancelled, and the busy flag is
	 * cleared by hand because a cancelled task's finally step cannot be relied on to have run. A
	 * new song list object is created instead of clearing the old one, since that list may have
	 * been handed to other screens.
	 */
	protected void getData()
	{
		ZensaviaAsyncTaskManager.cancelAsyncTaskWithLoadingHandle(this.hashCode());
		isLoadingData = false;
		mPlayListLayoutAdapter.notifyDataSetInvalidated();
		mLayoutList.removeAll(mSongList);
		mSongList = new ArrayList<Song>();
		getData(1, true);
	}

	/**
	 * Calls made while a request is running are dropped, not queued, so a scroll to the bottom
	 * during a load does not request the same page twice.
	 */
	protected void getData(int page, boolean showLoading)
	{
		if (!isLoadingData)
		{
			isLoadingData = true;

			ZensaviaAsyncTask<Integer, Void, List<Song>> getSongListTask = new ZensaviaAsyncTask<Integer, Void, List<Song>>(
					getActivity(), showLoading, getLoadingHolder())
			{
				private int mPage;

				@Override
				protected List<Song> doInBackground(Integer param) throws ConnectionException,
						InvalidNetworkException, ResponseErrorException
				{
					// The page number is stored on the task so the exception and success handlers
					// know which page this was.
					mPage = param.intValue();
					List<Song> songList = getSongList(mPage);
					// totalPage is read after the page fetch, so it reflects whatever that request
					// reported.
					totalPage = getTotalPage();
					return songList;
				}

				@Override
				protected boolean doOnException(Exception ex)
				{
					if (ex instanceof ResponseErrorException)
					{
						ResponseErrorException rex = (ResponseErrorException) ex;
						// A 404 is taken as running past the last page: the requested page becomes
						// both the total and the loaded page, which stops onLoadMore, and the
						// loading footer is removed. Returning true here stops the base handling
						// of this error.
						if (rex.getResult() == 404)
						{
							totalPage = mPage;
							loadedPage = mPage;
							if (viewHolder.mLayoutListView.getFooterViewsCount() > 0)
							{
								viewHolder.mLayoutListView.removeFooterView(mLoadingCell);
							}

							return true;
						}
					}

					return super.doOnException(ex);
				}

				@Override
				protected void doOnSuccess(List<Song> result)
				{
					// An empty list before appending means this is page 1 of a load, the only time
					// the header is scrolled away.
					boolean isFristLoad = mSongList.size() == 0 ? true : false;
					mSongList.addAll(result);

					if (viewHolder.mLayoutListView.getAdapter() == null)
					{
						viewHolder.mLayoutListView.setAdapter(mPlayListLayoutAdapter);
					}

					// The adapter data is rebuilt from scratch on every page rather than appended
					// to. Example: with totalPage 3, after page 2 the loading footer stays; after
					// page 3 it is removed.
					mPlayListLayoutAdapter.setModuleList(createModuleList());
					loadedPage = mPage;

					if (loadedPage < totalPage)
					{
						if (viewHolder.mLayoutListView.getFooterViewsCount() == 0)
						{
							viewHolder.mLayoutListView.addFooterView(mLoadingCell);
						}
					}
					else
					{
						if (viewHolder.mLayoutListView.getFooterViewsCount() > 0)
						{
							viewHolder.mLayoutListView.removeFooterView(mLoadingCell);
						}
					}

					if (isFristLoad)
					{
						hidSearchBar();
					}

					displayPlaylistInfo();
				}

				@Override
				protected void doOnFinally()
				{
					super.doOnFinally();
					isLoadingData = false;
					onAsyncTaskFinish();
				}

			};
			
			ZensaviaAsyncTaskManager.executeAsyncTask(this.hashCode(), getSongListTask, page);
		}
	}

	/**
	 * Estimates content height from fixed dp sizes per header type plus 45 dp per song; for 10
	 * songs the rows alone add 450 dp, converted to pixels. If the estimate is shorter than the
	 * ListView, a blank footer fills the gap so there is room to scroll.
	 */
	private void hidSearchBar()
	{
		int totalHeight = 0;
		for (Module modle : mLayoutList)
		{
			if (modle.getList().get(0) instanceof CompSearchBar)
			{
				totalHeight += DeviceUtils.dip2px(getActivity(), 28);
			}
			else if (modle.getList().get(0) instanceof CompPlayListCover)
			{
				totalHeight += DeviceUtils.dip2px(getActivity(), 125);
			}
			else if (modle.getList().get(0) instanceof CompOprationBar)
			{
				totalHeight += DeviceUtils.dip2px(getActivity(), 80);
			}
			else if (modle.getList().get(0) instanceof CompModuleHeader)
			{
				totalHeight += DeviceUtils.dip2px(getActivity(), 45);
			}
			else if (modle.getList().get(0) instanceof CompPlayListAboutCell)
			{
				totalHeight += DeviceUtils.dip2px(getActivity(), 60);
			}
		}
		
		totalHeight += mSongList.size() * DeviceUtils.dip2px(getActivity(), 45);
		Log.i("", "totalHeight  >>>  " + totalHeight + "  viewHolder.mLayoutListView.getHeight()  >>>  "
				+ viewHolder.mLayoutListView.getHeight());
		
		// Any earlier padding footer is removed first so padding does not pile up across pages.
		if (mPlaceholderFooderView != null)
		{
			viewHolder.mLayoutListView.removeFooterView(mPlaceholderFooderView);
			mPlaceholderFooderView = null;
		}

		if (totalHeight < viewHolder.mLayoutListView.getHeight())
		{
			int viewHeight = viewHolder.mLayoutListView.getHeight() - totalHeight;
			Log.i("", "viewHeight  >>>  " + viewHeight);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, viewHeight); 
			mPlaceholderFooderView = new View(getActivity());
			mPlaceholderFooderView.setLayoutParams(lp);
			// The adapter is detached around addFooterView because older ListView versions only
			// accept footers before an adapter is set.
			viewHolder.mLayoutListView.setAdapter(null);
			viewHolder.mLayoutListView.addFooterView(mPlaceholderFooderView);
			viewHolder.mLayoutListView.setAdapter(mPlayListLayoutAdapter);
		}
		
		// Puts position 2 at the top, scrolling the search bar and cover, always positions 0 and
		// 1, out of view.
		viewHolder.mLayoutListView.setSelection(2);
	}

	/**
	 * Builds a new list each time from the header modules plus one song module typed by mode.
	 * Because the list is fresh, a removed about cell comes back on each rebuild, which is why
	 * displayPlaylistInfo follows every setModuleList.
	 */
	private List<Module> createModuleList()
	{
		List<Module> mModuleslist = new ArrayList<Module>();
		mModuleslist.addAll(mLayoutList);

		Module m2 = new Module();
		if (playlistMode == PlaylistMode.ALBUM.getValue())
		{
			m2.setModuleType(Constants.ModuleTypes.TrackInAlbum);
		}
		else if (playlistMode == PlaylistMode.CHART.getValue())
		{
			m2.setModuleType(Constants.ModuleTypes.Chart);
		}
		else
		{
			m2.setModuleType(Constants.ModuleTypes.Track);
		}
		m2.getList().addAll(mSongList);
		mModuleslist.add(m2);

		return mModuleslist;
	}

	protected void displayPlaylistInfo()
	{
		// With no cover URL the cover and the blurred background are left untouched.
		final String coverUrl = getPlaylistCoverUrl();
		if (coverUrl != null)
		{
			mCompPlayListCover.setCover(coverUrl);
			// load the cover again after a short delay to set the blurred page background
			new Handler().postDelayed(new Runnable()
			{
				
				@Override
				public void run()
				{
					ImageLoader.getInstance().loadImage(coverUrl, new ImageLoadingListener()
					{

						@Override
						public void onLoadingStarted(String arg0, View arg1)
						{
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1, FailReason arg2)
						{
							// The callback may arrive after the fragment has left its activity;
							// without this check getResources and the blur would fail.
							if (getActivity() == null)
							{
								return;
							}

							Bitmap placeholderBg = ZensaviaUtils.blur(PlayListFragment.this.getActivity(),
									BitmapFactory.decodeResource(getResources(),
											R.mipmap.general_placeholder_img_thumbnail_small));
							setBackgroundImageToRootView(placeholderBg);
						}

						@Override
						public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap)
						{
							if (getActivity() == null)
							{
								return;
							}

							Bitmap blurBitmap = ZensaviaUtils.blur(PlayListFragment.this.getActivity(), bitmap);
							setBackgroundImageToRootView(blurBitmap);
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1)
						{
							if (getActivity() == null)
							{
								return;
							}
							
							Bitmap placeholderBg = ZensaviaUtils.blur(PlayListFragment.this.getActivity(),
								BitmapFactory.decodeResource(getResources(),
										R.mipmap.general_placeholder_img_thumbnail_small));
							setBackgroundImageToRootView(placeholderBg);
						}
						
					});
				}
			}, 500);
		}

		// Dims the download button when every song is already on the device.
		isAllDownload = ZensaviaUtils.isAllSongDownloaded(mSongList, mDownloadManager);
		if (isAllDownload)
		{
			mCompOparetionBar.dimmedDownloadBtn(true);
		}
		else
		{
			mCompOparetionBar.dimmedDownloadBtn(false);
		}

		String playlistAbout = getPlaylistAbout();
		// A null or empty description removes the about cell from the adapter's current data only;
		// mLayoutList still holds it for the next rebuild.
		if (playlistAbout == null || "".equals(playlistAbout))
		{
			List mLayoutList = mPlayListLayoutAdapter.getDataList();
			mLayoutList.remove(mCompPlayListAboutCell);
			mPlayListLayoutAdapter.notifyDataSetChanged();
		}
		else 
		{
			mCompPlayListAboutCell.setPlaylistAbout(playlistAbout);
		}
		
		// The hook runs first so an override can set isFavourite before the cover shows it.
		initFavouriteStatus();
		mCompPlayListCover.setIsFavourite(isFavourite);
		int totalNumber = getTotalSongNumber();
		// Uses the reported total, not the number of loaded songs; 0 gives the plain title without
		// a count.
		if (totalNumber == 0)
		{
			mCompModuleHeader.setHeaderTitle(getString(R.string.tracks));
		}
		else
		{
			mCompModuleHeader.setHeaderTitle(getString(R.string.tracks_with_number, totalNumber));
		}
		mCompModuleHeader.setMoreBtnHidden(true);
		String creator = getCreator();
		// A null creator clears the field instead of leaving an older value.
		if (creator != null)
		{
			mCompPlayListCover.setCreator(getString(R.string.creator, creator));
		}
		else
		{
			mCompPlayListCover.setCreator("");
		}
	}

	protected String getPlaylistCoverUrl()
	{
		return null;
	}

	protected String getPlaylistAbout()
	{
		return null;
	}

	protected boolean isFavourite()
	{
		return isFavourite;
	}

	protected int getTotalSongNumber()
	{
		return 0;
	}

	protected void onAsyncTaskFinish()
	{

	}

	protected String getCreator()
	{
		return null;
	}

	/**
	 * Both calls use the in-layout loading view, so they need viewHolder, which is null between
	 * onDestroyView and the next onCreateContentView.
	 */
	@Override
	public void showLoading()
	{
		viewHolder.mLoadingLy.showLoading();
	}

	@Override
	public void hidLoading()
	{
		viewHolder.mLoadingLy.hidLoading();
	}

	protected ZensaviaAsyncTask.LoadingHolder getLoadingHolder()
	{
		return null;
	}

	/**
	 * Header entries are stored as ready-made views and returned as they are; anything else,
	 * meaning a song row, is built by the base adapter.
	 */
	private class PlayListLayoutAdapter extends ZensaviaModuleAdapter
	{
		public PlayListLayoutAdapter(ZensaviaFragment frg, ListView listView,
				CompModuleHeader.CompModuleHeaderListener compModuleHeaderListener)
		{
			super(frg, listView, compModuleHeaderListener);
		}

		public int getIndex(Object object)
		{
			return dataList.indexOf(object);
		}

		@Override
		protected View getCellView(int position, View convertView, ViewGroup parent, Module module)
		{
			View cell = null;

			// Drawing the last entry is the trigger for loading the next page.
			if (position == dataList.size() - 1)
			{
				onLoadMore();
			}

			Object object = dataList.get(position);

			if (object instanceof CompSearchBar)
			{
				cell = (CompSearchBar) object;
			}
			else if (object instanceof CompPlayListCover)
			{
				cell = (CompPlayListCover) object;
			}
			else if (object instanceof LinearLayout)
			{
				cell = (LinearLayout) object;
			}
			else if (object instanceof CompPlayListAboutCell)
			{
				cell = (CompPlayListAboutCell) object;
			}
			else if (object instanceof CompModuleHeader)
			{
				cell = (CompModuleHeader) object;
			}
			else
			{
				cell = super.getCellView(position, convertView, parent, module);
			}

			return cell;
		}
	}

}
