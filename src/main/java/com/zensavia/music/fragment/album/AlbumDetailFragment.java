/*
 * Shows one album as a playlist page. The arguments carry either a whole album or only its id, and
 * onGetBundle resolves the id from them. getSongList fetches the album detail from the album API
 * and caches it, and later callbacks read that cached detail for the title, subtitle, cover, about
 * text, song count, favourites and menu. Until the fetch completes, the menu button does nothing
 * and the song count is zero. Toggling the favourite runs in an async task that then refreshes the
 * cover's favourite flag.
 */
package com.zensavia.music.fragment.album;

import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.artist.ArtistMainFragment;
import com.zensavia.music.fragment.playList.CommentFragment;
import com.zensavia.music.fragment.playList.PlayListFragment;
import com.zensavia.music.fragment.playList.SuggestToFollowersFragment;
import com.zensavia.music.pojo.Album;
import com.zensavia.music.pojo.AlbumDetail;
import com.zensavia.music.pojo.Artist;
import com.zensavia.music.pojo.Song;
import com.zensavia.music.pojo.api.AlbumDetailResponse;
import com.zensavia.music.utils.DeviceUtils;
import com.zensavia.music.utils.ItemUtils;
import com.zensavia.music.utils.ZensaviaAsyncTask;
import com.zensavia.music.utils.ZensaviaAsyncTaskManager;
import com.zensavia.music.utils.ZensaviaUtils;
import com.zensavia.music.utils.StringUtils;
import com.zensavia.music.view.PopoverView;
import com.zensavia.musice.R;

import java.util.ArrayList;
import java.util.List;

public class AlbumDetailFragment extends PlayListFragment {

	private static final String KEY_ALBUM_ID = "KEY_ALBUM_ID";
	private static final String KEY_ALBUM = "KEY_ALBUM";

	private String mAlbumId;
	/**
	 * mAlbum first holds the album passed in the arguments, if any, and getSongList replaces it
	 * with the fetched detail; mAlbumDetail stays null until that fetch.
	 */
	private Album mAlbum;
	private AlbumDetail mAlbumDetail;
	/**
	 * Kept so the sub-menu click handler can dismiss the popover it was opened from.
	 */
	private PopoverView mPopoverView;

	public static AlbumDetailFragment newInstance(String albumId) {
		AlbumDetailFragment fragment = new AlbumDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putString(KEY_ALBUM_ID, albumId);
		bundle.putInt("KEY_MODE", PlaylistMode.ALBUM.getValue());
		fragment.setArguments(bundle);
		return fragment;
	}

	public static AlbumDetailFragment newInstance(Album album) {
		AlbumDetailFragment fragment = new AlbumDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(KEY_ALBUM, album);
		bundle.putInt("KEY_MODE", PlaylistMode.ALBUM.getValue());
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected View onCreateRightButton() {

		ImageView rightButton = new ImageView(getActivity());
		rightButton.setImageResource(R.mipmap.icon_more);
		rightButton.setPadding(0, 0, DeviceUtils.dip2px(getActivity(), 10), 0);

		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The menu depends on the fetched detail, for example for the sharing link, so
				// clicks made before loading finishes are ignored.
				if (mAlbumDetail != null) {

					mSubMenus = new ArrayList<String>();
					mSubMenus.add(getString(R.string.search_in_album));
					// Share is added only when the album has a non-empty sharing link, so menu
					// positions shift, and the item listener matches entries by their text instead
					// of by index.
					if (StringUtils.isNotEmpty(mAlbumDetail.getSharingLink())) {
						mSubMenus.add(getString(R.string.share));
					}
					mSubMenus.add(getString(R.string.suggest_to_followers));
					mSubMenus.add(getString(R.string.comments));

					View popupView = ItemUtils.createSubMenu(getActivity(),
							mSubMenus, mSubMenuListener);

					PopoverView popoverView = new PopoverView(getActivity(),
							popupView);
					// The height grows by 50 dp per item: four items give 200 dp and three items
					// (no share) give 150 dp, always 180 dp wide.
					popoverView.setContentSizeForViewInPopover(new Point(DeviceUtils.dip2px(getActivity(), 180),
							DeviceUtils.dip2px(getActivity(), mSubMenus.size() * 50)));
					popoverView.showPopoverFromRectInViewGroup(getRootView(),
							PopoverView.getFrameForView(v),
							1, true);

					mPopoverView = popoverView;
				}
			}
		});
		return rightButton;
	}

	@Override
	protected void onGetBundle(Bundle savedInstanceState) {
		super.onGetBundle(savedInstanceState);

		Bundle bundle = getArguments();
		if (bundle != null) {

			// A serialized album takes priority over a plain id; when neither key is set, mAlbumId
			// stays null.
			mAlbum = (Album) bundle.getSerializable(KEY_ALBUM);
			if (mAlbum != null) {
				mAlbumId = mAlbum.getAlbumId();
			} else {
				mAlbumId = bundle.getString(KEY_ALBUM_ID);
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Analytics and the title fire here only when a full album was passed in; on the id-only
		// path the title is set later in onAsyncTaskFinish.
		if (mAlbum != null) {
			getZensaviaApplication()
					.getAnalyticsTracker()
					.sendAlbumWithIdAndNameScreen(mAlbumId, mAlbum.getAlbumName());

			getZensaviaApplication().getAnalyticsTracker().sendAlbumViewedEvent(
					mAlbum.getAlbumId(), mAlbum.getAlbumName(),
					mAlbum.getArtists());

			setTitle(mAlbum.getAlbumName());
		}
	}

	@Override
	protected List<Song> getSongList(int page) throws ConnectionException, InvalidNetworkException, ResponseErrorException {

		AlbumDetailResponse response = getZensaviaApplication().getMainApiManager().getAlbumApiManager()
				.getAlbumDetails(mAlbumId);
		// Because the detail is also assigned to mAlbum, the cover, about text and play event read
		// the fetched data from this point on.
		mAlbumDetail = response.getAlbum();
		mAlbum = mAlbumDetail;

		List<Song> songList = null;
		// The page argument is ignored because the whole album arrives in one request; an empty
		// song list is replaced by a new empty list.
		if (mAlbumDetail.getSongList().size() > 0) {
			songList = mAlbumDetail.getSongList();
		}

		if (songList == null) {
			songList = new ArrayList<Song>();
		}
		return songList;
	}

	@Override
	protected void onAsyncTaskFinish() {
		super.onAsyncTaskFinish();

		if (mAlbumDetail != null) {
			setTitle(mAlbumDetail.getAlbumName());
			// The subtitle and its click handler use only the first artist; when the album has no
			// artists, neither is set.
			if (mAlbumDetail.getArtists().size() > 0) {
				setSubTitle(mAlbumDetail.getArtists().get(0).getArtistName());
				setTitleOnClickListener(mSubTitleOnClickListener);
			}
		}
	}

	@Override
	protected void initFavouriteStatus() {
		super.initFavouriteStatus();
		// The album's status, looked up by id, replaces whatever the base call set.
		isFavourite = mFavouriteManager.getAlbumFavouriteStatus(mAlbumId);
	}

	private View.OnClickListener mSubTitleOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Artist artist = null;
			// The listener is attached only when an artist exists, but it checks the list again
			// before reading the first entry.
			if (mAlbumDetail.getArtists().size() > 0) {
				artist = mAlbumDetail.getArtists().get(0);
			}

			if (artist != null) {
				ArtistMainFragment artistMainFragment = ArtistMainFragment.newInstance(artist.getArtistId());
				getNavigationFragment().pushFragment(artistMainFragment);
			}
		}
	};

	private AdapterView.OnItemClickListener mSubMenuListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			String menu = mSubMenus.get(position);

			// The popover is dismissed for every tapped item, including any item that matches none
			// of the branches below.
			mPopoverView.dissmissPopover(true);

			if (menu.equals(getString(R.string.share))) {
				// The shared text is the artist and album display string, then a space, then the
				// sharing link.
				getMainActivity().share(
						ZensaviaUtils.getArtistNAlbumDisplayStr(
								mAlbumDetail.getArtists(), mAlbumDetail)
								+ " " + mAlbumDetail.getSharingLink());

				getZensaviaApplication().getAnalyticsTracker().sendAlbumSharedEvent(mAlbumDetail.getAlbumId(),
						mAlbumDetail.getAlbumName(), mAlbumDetail.getArtists());
			} else if (menu.equals(getString(R.string.suggest_to_followers))) {
				// Go to shareToFollower page
				SuggestToFollowersFragment suggestToFollowersFragment = SuggestToFollowersFragment
						.newInstance(mAlbumDetail);
				getMainActivity().popupFragment(suggestToFollowersFragment);
			} else if (menu.equals(getString(R.string.comments))) {
				CommentFragment commentFragment = CommentFragment.newInstance(mAlbumDetail);
				getNavigationFragment().pushFragment(commentFragment);
			} else if (menu.equals(getString(R.string.search_in_album))) {
				toSearchPlistFragment();
			}
		}
	};

	@Override
	protected String getPlaylistCoverUrl() {
		String imageUrl = null;
		if (mAlbum != null) {
			imageUrl = mAlbum.getAlbumImageUrl();
		}
		return imageUrl;
	}

	@Override
	protected String getPlaylistAbout() {
		String about = null;
		if (mAlbum != null) {
			about = mAlbum.getAbout();
		}
		return about;
	}

	@Override
	protected int getTotalSongNumber() {
		int songNumber = 0;
		// The count is zero until the detail has been fetched, and after that it is the size of
		// the detail's song list.
		if (mAlbumDetail != null) {
			songNumber = mAlbumDetail.getSongList().size();
		}
		return songNumber;
	}

	@Override
	protected void onAboutCellClcik() {

	}

	@Override
	public void addOrRemoveFavourite() {
		// The base call runs first and synchronously, and the server change then runs in the
		// background task.
		super.addOrRemoveFavourite();
		ZensaviaAsyncTask<Void, Void, Void> task = new ZensaviaAsyncTask<Void, Void, Void>(
				getActivity(), false) {

			@Override
			protected Void doInBackground(Void aVoid)
					throws ConnectionException, InvalidNetworkException,
					ResponseErrorException {
				mFavouriteManager.addOrRemoveFavouriteAlbum(mAlbumDetail);
				return null;
			}

			@Override
			protected void doOnSuccess(Void result) {
				// The status is read back from the favourite manager after the change instead of
				// flipping a local flag.
				mCompPlayListCover.setIsFavourite(mFavouriteManager.getAlbumFavouriteStatus(mAlbumId));
				showResposeBanner();
			}

			@Override
			protected boolean doOnException(Exception exception) {
				// Every exception shows the same offline message.
				getMainActivity().showResponseBanner(
						getString(R.string.internet_connection_appears_to_be_offline));
				return true;
			}
		};
		ZensaviaAsyncTaskManager.executeAsyncTask(AlbumDetailFragment.this.fragmentKey, task);
	}

	@Override
	public void sendPlayEvent() {
		// This uses mAlbum, which after loading is the fetched detail.
		getZensaviaApplication().getAnalyticsTracker().sendPlayAlbumEvent(mAlbum.getAlbumId(),mAlbum.getAlbumName(), mAlbum.getArtists());
	}

}
