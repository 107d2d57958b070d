/*
 * Shows one artist's page: a header cell with the artist image, a favourite toggle and a shuffle
 * button, above a pinned-section list of modules, over a blurred copy of the artist image as
 * background. The artist id comes from the arguments. After the entry animation ends, one
 * background task fetches the detail and the info, and then displayArtistInfo fills the title,
 * header, background and adapter. The fetched results outlive the view, so a re-created view is
 * filled again without a new request. Header buttons, the overflow popover and module header taps
 * toggle the favourite, shuffle-play top hits, share, suggest, or push list fragments for the same
 * artist id.
 */
package com.zensavia.music.fragment.artist;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.hb.views.PinnedSectionListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zensavia.music.Constants;
import com.zensavia.music.ZensaviaPlayerController;
import com.zensavia.music.adapter.ZensaviaModuleAdapter;
import com.zensavia.music.component.CompArtistHeaderCell;
import com.zensavia.music.component.CompModuleHeader;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.ActionBarFragment;
import com.zensavia.music.fragment.album.AlbumListFragment;
import com.zensavia.music.fragment.playList.SuggestToFollowersFragment;
import com.zensavia.music.fragment.song.SongListFragment;
import com.zensavia.music.fragment.video.VideoListFragment;
import com.zensavia.music.manager.favourite.FavouriteManager;
import com.zensavia.music.pojo.Artist;
import com.zensavia.music.pojo.ArtistDetail;
import com.zensavia.music.pojo.ArtistInfo;
import com.zensavia.music.pojo.Song;
import com.zensavia.music.pojo.api.ArtistInfoResponse;
import com.zensavia.music.pojo.api.SongPagerResponse;
import com.zensavia.music.utils.DeviceUtils;
import com.zensavia.music.utils.ImageLoader;
import com.zensavia.music.utils.ItemUtils;
import com.zensavia.music.utils.ZensaviaAsyncTask;
import com.zensavia.music.utils.ZensaviaAsyncTaskManager;
import com.zensavia.music.utils.ZensaviaUtils;
import com.zensavia.music.utils.StringUtils;
import com.zensavia.music.view.PopoverView;
import com.zensavia.musice.R;

import java.util.ArrayList;
import java.util.List;

public class ArtistMainFragment extends ActionBarFragment {

	/**
	 * Argument key that newInstance writes and onGetBundle reads back.
	 */
	private static final String KEY_ARTIST_ID = "KEY_ARTIST_ID";

	/**
	 * Id of the artist shown; every API call, favourite lookup and pushed list fragment uses it,
	 * and it stays null if the arguments lack the key.
	 */
	private String mArtistId;

	@ViewInject(R.id.PageArtistMain_mListView)
	private PinnedSectionListView mListView;

	/**
	 * Header view added to the list in onCreateContentView and removed in onDestroyView, so each
	 * new view gets a fresh cell.
	 */
	private CompArtistHeaderCell mCompArtistHeaderCell;

	private ZensaviaModuleAdapter mModuleAdapter;

	/**
	 * Set on the background thread from getArtistDetail and null until then; its artist supplies
	 * name, image and the favourite target, and its module list fills the adapter.
	 */
	private ArtistDetail mArtistDetail;

	/**
	 * Second fetch result; while it is null the overflow button does nothing, and its sharing link
	 * decides whether a share entry is offered.
	 */
	private ArtistInfo mArtistInfo;

	/**
	 * Last popover opened by the overflow button, kept so the sub-menu listener can dismiss it
	 * after a choice.
	 */
	private PopoverView mPopoverView;

	/**
	 * Entry titles of the open popover, rebuilt on each overflow click; the sub-menu listener maps
	 * a clicked position back to a title through this list.
	 */
	protected List<String> mSubMenus;

	protected FavouriteManager mFavouriteManager;

	public static ArtistMainFragment newInstance(String artistId) {
		ArtistMainFragment fragment = new ArtistMainFragment();

		Bundle bundle = new Bundle();
		bundle.putString(KEY_ARTIST_ID, artistId);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	protected void onGetBundle(Bundle bundle) {
		super.onGetBundle(bundle);

		if (getArguments() != null) {
			mArtistId = getArguments().getString(KEY_ARTIST_ID);
		}
	}

	@Override
	protected View onCreateRightButton() {
		ImageView btn = new ImageView(getActivity());
		btn.setImageResource(R.mipmap.icon_more);
		btn.setPadding(0, 0, DeviceUtils.dip2px(getActivity(), 10), 0);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {

				// The menu depends on the artist info, so clicks made before the fetch finishes
				// are ignored.
				if (mArtistInfo != null) {
					mSubMenus = new ArrayList<String>();
					// Share is added only when the sharing link is non-empty, so the menu has one
					// or two entries and the positions shift with it.
					if (StringUtils.isNotEmpty(mArtistInfo.getSharingLink())) {
						mSubMenus.add(getString(R.string.share));
					}
					mSubMenus.add(getString(R.string.suggest_to_followers));
					final View contentView = ItemUtils.createSubMenu(
							getActivity(),

							mSubMenus, mSubMenuListener);

					final PopoverView popoverView = new PopoverView(
							getActivity(),
							contentView);

					// The popover is 180dp wide and 50dp tall per entry: two entries give 100dp,
					// one gives 50dp.
					popoverView.setContentSizeForViewInPopover(new Point(
							DeviceUtils.dip2px(getActivity(), 180),
							DeviceUtils.dip2px(getActivity(),
									mSubMenus.size() * 50)));

					// 在窗体某个坐标显示popoverview

					popoverView.showPopoverFromRectInViewGroup(
							getRootView(),
							PopoverView.getFrameForView(v), 1,
							true);

					mPopoverView = popoverView;
				}
			}
		});

		return btn;
	}

	@Override
	public void onAnimationEnd() {
		super.onAnimationEnd();

		// Loading starts only after the entry animation; each call either fetches or redraws from
		// the cached results.
		getArtistData();
	}

	@Override
	public View onCreateContentView(final LayoutInflater inflater,
			final ViewGroup container,
			final Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.page_artist_main, null);
		// Binds the @ViewInject list field, so mListView stays null until this line runs.
		ViewUtils.inject(this, rootView);

		mFavouriteManager = this.getZensaviaApplication().getFavouriteManager();
		mCompArtistHeaderCell = new CompArtistHeaderCell(getActivity());
		mCompArtistHeaderCell
				.setOnFavouriteClickListener(new CompArtistHeaderCell.OnFavouriteClickListener() {

					@Override
					public void onFavouriteClick(View v) {
						addOrRemoveFavourite();
					}

					@Override
					public void onShuffleTopHisButtonClick(View v) {
						shuffleTopHits();
					}
				});

		// Added here, before displayArtistInfo sets an adapter, so the header sits above the
		// module rows.
		mListView.addHeaderView(mCompArtistHeaderCell);

		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Detaches header and adapter and drops the list reference; mArtistDetail and mArtistInfo
		// are kept, which lets the next view redraw without a request.
		mListView.removeHeaderView(mCompArtistHeaderCell);
		mListView.setAdapter(null);
		mModuleAdapter = null;
		mListView = null;
		super.onDestroyView();
	}

	/**
	 * 添加或者删除艺人收藏
	 */
	public void addOrRemoveFavourite() {

		// The toggle runs in the background through the favourite manager and needs mArtistDetail
		// loaded, since its artist is what gets toggled; on success the icon is redrawn from the
		// manager's status rather than flipped locally, and any exception shows the offline
		// banner.
		ZensaviaAsyncTask<Void, Void, Void> task;
		task = new ZensaviaAsyncTask<Void, Void, Void>(getActivity(), false) {
			@Override
			protected Void doInBackground(Void params)
					throws ConnectionException, InvalidNetworkException,
					ResponseErrorException {
				// 调用后台操作收藏的API
				mFavouriteManager.addOrRemoveFavouriteArtist(mArtistDetail
						.getArtist());
				return null;
			}

			@Override
			protected void doOnSuccess(Void result) {
				// 改变收藏状态图标
				mCompArtistHeaderCell.setIsFavourite(mFavouriteManager
						.getArtistFavouriteStatus(mArtistId));
				showResposeBanner();
			}

			@Override
			protected boolean doOnException(final Exception exception) {
				getMainActivity().showResponseBanner(
						getString(R.string.internet_connection_appears_to_be_offline));
				return true;
			}
		};
		ZensaviaAsyncTaskManager.executeAsyncTask(fragmentKey, task);
	}

	// 显示收藏或取消收藏后的提示
	public void showResposeBanner() {
		// Runs after the toggle, so the status read here is the new one: an artist that was just
		// added reads true and gets the added banner.
		if (mFavouriteManager.getArtistFavouriteStatus(mArtistId)) {
			getMainActivity().showResponseBanner(
					getString(R.string.added_to_my_favourite));
		} else {
			getMainActivity().showResponseBanner(
					getString(R.string.remove_from_my_favourite));
		}
	}

	private void displayArtistInfo() {

		// A viewed event with the info's id and name and a screen hit with the detail's name are
		// sent on every display, including redraws from cache.
		getZensaviaApplication().getAnalyticsTracker()
				.sendArtistViewedEvent(mArtistInfo.getArtistId(),
						mArtistInfo.getArtistName());

		// 跟踪统计
		Artist artistInfo = mArtistDetail.getArtist();
		getZensaviaApplication().getAnalyticsTracker()
				.sendArtistWithIdAndNameScreen(mArtistId,
						artistInfo.getArtistName());

		// 更新歌手和英文名字
		if (Constants.Language.getCurrentLanguage().equals(Constants.Language.en)) {
			setTitle(artistInfo.getArtistName());
		} else {
			setTitle(artistInfo.getArtistName());
			setSubTitle(artistInfo.getArtistNameEn());
		}

		// 显示封面图片
		mCompArtistHeaderCell.setmProfileImg(artistInfo.getArtistImageUrl());

		// The icon state comes from the favourite manager by id, not from the fetched detail.
		mCompArtistHeaderCell.setIsFavourite(mFavouriteManager
				.getArtistFavouriteStatus(mArtistId));

		// 设置图片
		// 延缓显示，不耽误列表加载
		Handler handler = new Handler();
		Runnable showImgRunnable = new Runnable() {

			@Override
			public void run() {
				// Re-checked when the delayed run fires; with no image URL the background is left
				// unset.
				if (mArtistDetail != null && mArtistDetail.getArtist() != null
						&& mArtistDetail.getArtist().getArtistImageUrl() != null) {
					// 背景显示图片
					ImageLoader.getInstance().loadImage(
							mArtistDetail.getArtist().getArtistImageUrl(),
							new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									// The image can arrive after the fragment is detached; a null
									// activity skips the blur, which needs a context and
									// resources.
									if (getActivity() != null) {
										Bitmap blurBitmap = ZensaviaUtils
												.blur(getActivity(),
														BitmapFactory
																.decodeResource(
																		getResources(),
																		R.mipmap.general_placeholder_img_thumbnail_small));
										// A failed load falls back to the blurred small
										// placeholder, the same as a cancelled one.
										setBackgroundImageToRootView(blurBitmap);
									}
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap bitmap) {
									if (getActivity() != null) {
										Bitmap blurBitmap = ZensaviaUtils.blur(
												getActivity(), bitmap);
										setBackgroundImageToRootView(blurBitmap);
									}
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
									if (getActivity() != null) {
										Bitmap blurBitmap = ZensaviaUtils
												.blur(getActivity(),
														BitmapFactory
																.decodeResource(
																		getResources(),
																		R.mipmap.general_placeholder_img_thumbnail_small));
										setBackgroundImageToRootView(blurBitmap);
									}
								}
							});
				}
			}
		};
		// Fires 500 ms later; the adapter set-up below runs first, within this same call.
		handler.postDelayed(showImgRunnable, 500);

		// 填充列表
		mModuleAdapter = new ZensaviaModuleAdapter(this, mListView,
				mCompModuleHeaderListener);
		mListView.setAdapter(mModuleAdapter);
		mModuleAdapter.setModuleList(mArtistDetail.getModuleList(),
				false);
	}

	/**
	 * 获取歌手数据
	 */
	private void getArtistData() {
		// The detail survives view recreation, so only calls made before both results are cached
		// go to the network. Both requests run in one task, and the detail is assigned before the
		// info request is sent.
		if (mArtistDetail == null || mArtistInfo == null) {
			ZensaviaAsyncTask<Void, Void, Void> task = new ZensaviaAsyncTask<Void, Void, Void>(
					getActivity()) {

				@Override
				protected Void doInBackground(Void params)
						throws ConnectionException,
						InvalidNetworkException,
						ResponseErrorException {
					// If getArtistInfo then throws, the detail stays set while the info is still
					// null, so the next call fetches both again.
					mArtistDetail = getZensaviaApplication()
							.getMainApiManager()
							.getArtistApiManager()
							.getArtistDetail(mArtistId);

					ArtistInfoResponse response = getZensaviaApplication()
							.getMainApiManager()
							.getArtistApiManager()
							.getArtistInfo(mArtistId);
					mArtistInfo = response.getArtistInfo();

					return null;
				}

				@Override
				protected void doOnSuccess(final Void result) {

					displayArtistInfo();
				}
			};

			ZensaviaAsyncTaskManager.executeAsyncTask(
					this.hashCode(), task);

		} else {
			displayArtistInfo();
		}
	}

	private void shuffleTopHits() {
		// 获取topHit音乐列表
		ZensaviaAsyncTask<Void, Void, List<Song>> task = new ZensaviaAsyncTask<Void, Void, List<Song>>(
				getActivity()) {

			@Override
			protected List<Song> doInBackground(Void params)
					throws ConnectionException,
					InvalidNetworkException,
					ResponseErrorException {
				// Only the first page of top hits is fetched, with Constants.PLAY_TOP_HIT_COUNT as
				// its size.
				SongPagerResponse songResponse = getZensaviaApplication()
						.getMainApiManager()
						.getArtistApiManager()
						.getArtistTopHit(mArtistId, 1,
								Integer.valueOf(Constants.PLAY_TOP_HIT_COUNT));

				return songResponse.getSongList();
			}

			@Override
			protected void doOnSuccess(List<Song> songList) {

				getZensaviaApplication().getPlayerController();
				ZensaviaPlayerController controller = getZensaviaApplication()
						.getPlayerController();
				// A null or empty list leaves the current queue and playback as they were.
				if (songList == null || songList.isEmpty()) {
					return;
				}
				// The queue is replaced, shuffle is switched on, and then the first entry of the
				// queue as the controller now holds it is played.
				controller.setPlayQueueList(songList, false);
				controller.setIsShuffle(true);
				controller.playSongNow(controller.getPlayQueueList().get(0));
			}
		};

		ZensaviaAsyncTaskManager.executeAsyncTask(this.hashCode(), task);
	}

	/**
	 * Entries are matched by title string, since the share entry may be missing and positions
	 * change with it; the popover is dismissed before either action.
	 */
	private AdapterView.OnItemClickListener mSubMenuListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(final AdapterView<?> parent,
				final View view, final int position, final long id) {
			String subMenuTitle = mSubMenus.get(position);
			mPopoverView.dissmissPopover(true);
			if (subMenuTitle.equals(getString(R.string.share))) {
				// share
				getMainActivity().share(
						mArtistDetail.getArtist().getArtistName()
								+ " "
								+ mArtistDetail.getArtist()
										.getArtistImageUrl());
				getZensaviaApplication().getAnalyticsTracker()
						.sendArtistSharedEvent(mArtistInfo.getArtistId(),
								mArtistInfo.getArtistName());
			} else if (subMenuTitle.equals(getString(R.string.suggest_to_followers))) {
				// suggest to my followers
				SuggestToFollowersFragment fragment = SuggestToFollowersFragment.newInstance(mArtistDetail.getArtist());
				getMainActivity().popupFragment(fragment);
				return;

			}
		}
	};

	/**
	 * Routes module header taps to list fragments for mArtistId; each Module is read from the
	 * header's R.id.tag_module tag.
	 */
	private CompModuleHeader.CompModuleHeaderListener mCompModuleHeaderListener = new CompModuleHeader.CompModuleHeaderListener() {

		@Override
		public void onMoreButtonClick(
				final CompModuleHeader moduleHeader) {

			com.zensavia.music.pojo.Module module = (com.zensavia.music.pojo.Module) moduleHeader
					.getTag(R.id.tag_module);

			// The more button maps module types to list fragments; types that match no branch do
			// nothing.
			if (Constants.ModuleTypes.Track.equals(module
					.getModuleType())) {

				SongListFragment fragment;
				String title = module.getTitle();
				// Among track modules only the NewSong id opens the artist's full song list; any
				// other id opens top hits, and both receive the module title.
				if (Constants.ModuleId.NewSong.getValue().equals(
						module.getModuleId())) {
					// New Song
					fragment = ArtistMusicListFragment
							.newInstance(title, mArtistId);
				} else {
					// Top Hits
					fragment = ArtistTopHitMusicListFragment
							.newInstance(title, mArtistId);
				}

				getNavigationFragment().pushFragment(fragment);
			} else if (Constants.ModuleTypes.AlbumCover
					.equals(module.getModuleType())) {

				AlbumListFragment fragment = null;
				String title = module.getTitle();
				if (Constants.ModuleId.Album.getValue().equals(
						module.getModuleId())) {
					// Album
					fragment = ArtistAlbumListFragment
							.newInstance(title, mArtistId);
				}
				getNavigationFragment().pushFragment(fragment);
			} else if (Constants.ModuleTypes.VideoAlbum
					.equals(module.getModuleType())) { // Video
														// Album
				String title = module.getTitle();
				AlbumListFragment fragment = ArtistVideoAlbumListFragment
						.newInstance(title, mArtistId);
				getNavigationFragment().pushFragment(fragment);
			} else if (Constants.ModuleTypes.Video.equals(module
					.getModuleType())) {
				// Video
				String title = module.getTitle();
				VideoListFragment fragment = ArtistMVListFragment
						.newInstance(title, mArtistId);
				getNavigationFragment().pushFragment(fragment);
			} else if (Constants.ModuleTypes.RelatedArtists
					.equals(module.getModuleType())) {
				// Releated Artists
				ReleatedArtistsFragment fragment = ReleatedArtistsFragment
						.newInstance(mArtistId);
				getNavigationFragment().pushFragment(fragment);
			} else if (Constants.ModuleTypes.Concert.equals(module
					.getModuleType())) {
				// Concert
				String title = module.getTitle();
				AlbumListFragment fragment = ArtistConcertAlbumListFragment
						.newInstance(title, mArtistId);
				getNavigationFragment().pushFragment(fragment);
			}
		}

		@Override
		public void onItemClick(final CompModuleHeader moduleHeader) {
			com.zensavia.music.pojo.Module module = (com.zensavia.music.pojo.Module) moduleHeader
					.getTag(R.id.tag_module);

			if (Constants.ModuleTypes.Compose.equals(module
					.getModuleType())) {
				SongListFragment fragment = ArtistComposeMusicListFragment
						.newInstance(mArtistId);
				getNavigationFragment().pushFragment(fragment);
			} else if (Constants.ModuleTypes.LYRICS.equals(module
					.getModuleType())) {
				SongListFragment fragment = ArtistLyricsMusicListFragment
						.newInstance(mArtistId);
				getNavigationFragment().pushFragment(fragment);
			} else if (Constants.ModuleTypes.ARRANGE.equals(module
					.getModuleType())) {
				SongListFragment fragment = ArtistArrangeMusicListFragment
						.newInstance(mArtistId);
				getNavigationFragment().pushFragment(fragment);
			} else if (Constants.ModuleTypes.PRODUCE.equals(module
					.getModuleType())) {
				SongListFragment fragment = ArtistProduceMusicListFragment
						.newInstance(mArtistId);
				getNavigationFragment().pushFragment(fragment);
			}
		}
	};
}
