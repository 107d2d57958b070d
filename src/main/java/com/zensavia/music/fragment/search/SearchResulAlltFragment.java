/*
 * Shows the combined search result page, with one titled section per content kind that has hits,
 * built from a SearchAllResponse passed in the fragment arguments. The factory stores the response
 * in the arguments and onGetBundle reads it back. After the views are injected, initView takes the
 * parent SearchResultFragment, attaches a ZensaviaModuleAdapter to the pinned-section list, builds
 * the sections in setData and hands them to the adapter. A section's more button maps its module
 * type to a SearchResultTypes value and asks the parent to switch to that tab. The fragment must
 * be hosted as a child of SearchResultFragment, because the parent is cast to that type.
 */
package com.zensavia.music.fragment.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hb.views.PinnedSectionListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zensavia.music.Constants.ModuleTypes;
import com.zensavia.music.adapter.ZensaviaModuleAdapter;
import com.zensavia.music.component.CompModuleHeader;
import com.zensavia.music.component.CompModuleHeader.CompModuleHeaderListener;
import com.zensavia.music.fragment.ZensaviaFragment;
import com.zensavia.music.fragment.search.SearchResultFragment.SearchResultTypes;
import com.zensavia.music.pojo.Album;
import com.zensavia.music.pojo.Artist;
import com.zensavia.music.pojo.Module;
import com.zensavia.music.pojo.Song;
import com.zensavia.music.pojo.Video;
import com.zensavia.music.pojo.api.SearchAllResponse;
import com.zensavia.music.utils.ZensaviaUtils;
import com.zensavia.musice.R;

import java.util.ArrayList;
import java.util.List;

public class SearchResulAlltFragment  extends ZensaviaFragment {

	/**
	 * Bundle key written by newInstanceForSearch and read back in onGetBundle.
	 */
	private static final String KEY_SEARCH_RESULT = "KEY_SEARCH_RESULT";

	private SearchAllResponse mSearchAllResponse;

	@ViewInject(R.id.viewSearResult_mMoudelListView)
	private PinnedSectionListView mListView;
	@ViewInject(R.id.viewSearResult_mNoResultTxt)
	private TextView mNoResultTxt;

	private List<Module> mModuleList;

	private ZensaviaModuleAdapter mModuleAdapter;

	private SearchResultFragment mParentFragment;

	/**
	 * Puts the response in the arguments rather than a field, so the framework can restore it when
	 * it recreates the fragment.
	 */
	public static SearchResulAlltFragment newInstanceForSearch(SearchAllResponse searchAllResponse) {
		SearchResulAlltFragment searchResultFragment = new SearchResulAlltFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(KEY_SEARCH_RESULT, searchAllResponse);
		searchResultFragment.setArguments(bundle);
		return searchResultFragment;
	}

	@Override
	protected void onGetBundle(Bundle savedInstanceState) {
		// Depends on the arguments that newInstanceForSearch set.
		mSearchAllResponse = (SearchAllResponse) getArguments().getSerializable(KEY_SEARCH_RESULT);
		super.onGetBundle(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getZensaviaApplication().getAnalyticsTracker().sendSearchResultAllScreen();
		// ViewUtils.inject fills the @ViewInject fields, and initView needs them, so injection
		// must finish before onViewCreated runs.
		View view = inflater.inflate(R.layout.view_search_result, null);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
	}

	private void initView() {
		// The parent is shared by the adapter and the more-button handler, which later calls
		// setCompMutilViewPagerCurrentItem on it.
		mParentFragment  = (SearchResultFragment) getParentFragment();
		mModuleAdapter = new ZensaviaModuleAdapter(mParentFragment, mListView, mCompModuleHeaderListener);
		mListView.setAdapter(mModuleAdapter);
		// setData has to fill mModuleList before the adapter gets it, and it also switches between
		// the list and the no-result text.
		setData();
		mModuleAdapter.setModuleList(mModuleList);
	}

	/**
	 * Adds a module only for kinds whose total is above zero, always in the order tracks, artists,
	 * albums, lyrics, videos. Titles show the server total, not the list size, so a total of 57
	 * with 10 songs returned shows 57 but lists 10 items. A positive total with a null or empty
	 * list still adds a module, with no items. A null response leaves mModuleList empty.
	 */
	private void setData() {
		mModuleList = new ArrayList<Module>();
		if (mSearchAllResponse != null && mSearchAllResponse.getSongList() != null) {
			System.out.println("songlist size" + mSearchAllResponse.getSongList().size());
		}
		if (mSearchAllResponse != null) {
			if (mSearchAllResponse.getSongTotal() > 0) {
				List<Song> songList = mSearchAllResponse.getSongList();
				Module<Song> tracksModule = new Module<>();
				tracksModule.setTitle(getString(R.string.tracks_with_number, mSearchAllResponse.getSongTotal()));
				tracksModule.setModuleType(ModuleTypes.Track);
				tracksModule.setShowMoreBtn(true);
				tracksModule.setMoreBtnTitle(getString(R.string.more));
				if (songList != null && songList.size() > 0) {
					for (Song song : songList) {
						tracksModule.getList().add(song);
					}
				}
				mModuleList.add(tracksModule);
			}
			if (mSearchAllResponse.getArtistTotal() > 0) {
				Module<Artist> artistsModule = new Module<>();
				artistsModule.setTitle(getString(R.string.artist_with_number, mSearchAllResponse.getArtistTotal()));
				artistsModule.setModuleType(ModuleTypes.RelatedArtists);
				artistsModule.setShowMoreBtn(true);
				artistsModule.setMoreBtnTitle(getString(R.string.more));
				List<Artist> artists = mSearchAllResponse.getArtistList();
				if (artists != null && artists.size() > 0) {
					for (Artist artist : artists) {
						artistsModule.getList().add(artist);
					}
				}
				mModuleList.add(artistsModule);
			}

			if (mSearchAllResponse.getAlbumTotal() > 0) {
				Module<Album> albumsModule = new Module<>();
				albumsModule.setTitle(getString(R.string.albums_with_number, mSearchAllResponse.getAlbumTotal()));
				albumsModule.setModuleType(ModuleTypes.AlbumCover);
				albumsModule.setShowMoreBtn(true);
				albumsModule.setMoreBtnTitle(getString(R.string.more));
				List<Album> albums = mSearchAllResponse.getAlbumList();

				if (albums != null && albums.size() > 0) {
					for (Album album : albums) {
						albumsModule.getList().add(album);
					}
				}
				mModuleList.add(albumsModule);
			}
			if (mSearchAllResponse.getLyricsTotal() > 0) {
				Module<Song> lyricsModule = new Module<>();
				lyricsModule.setTitle(getString(R.string.lyrics_with_number, mSearchAllResponse.getLyricsTotal()));
				lyricsModule.setModuleType(ModuleTypes.LYRICS);
				lyricsModule.setShowMoreBtn(true);
				lyricsModule.setMoreBtnTitle(getString(R.string.more));
				List<Song> lyricSongDetails = mSearchAllResponse.getLyricsList();
				if (lyricSongDetails != null && lyricSongDetails.size() > 0) {
					for (Song songDetail : lyricSongDetails) {
						lyricsModule.getList().add(songDetail);
					}
				}
				mModuleList.add(lyricsModule);
			}
			if (mSearchAllResponse.getVideoTotal() > 0) {
				// The response gives videos as Song objects, so each one is converted to a Video
				// before it goes into the Module<Video>.
				List<Song> videos = mSearchAllResponse.getVideoList();
				Module<Video> videosModule = new Module<>();
				videosModule.setTitle(getString(R.string.video_with_number, mSearchAllResponse.getVideoTotal()));
				videosModule.setModuleType(ModuleTypes.Video);
				videosModule.setShowMoreBtn(true);
				videosModule.setMoreBtnTitle(getString(R.string.more));
				if (videos != null && videos.size() > 0) {
					for (Song song : videos) {
						Video video = ZensaviaUtils.chagneSongToVideo(song);
						videosModule.getList().add(video);
					}
				}
				mModuleList.add(videosModule);
			}
		}
		// Empty when the response is null or every total is zero; the no-result text then replaces
		// the list.
		if (mModuleList.size() > 0) {
			mListView.setVisibility(View.VISIBLE);
			mNoResultTxt.setVisibility(View.GONE);
		} else {
			mListView.setVisibility(View.GONE);
			mNoResultTxt.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Header callbacks for each section; a tap on the header itself does nothing.
	 */
	private CompModuleHeaderListener mCompModuleHeaderListener = new CompModuleHeaderListener() {

		@Override
		public void onItemClick(CompModuleHeader moduleHeader) {
		}

		@Override
		public void onMoreButtonClick(CompModuleHeader moduleHeader) {
			// Reads the Module stored on the header view under R.id.tag_module to learn which
			// section was tapped.
			Module moduleDetail = (Module) moduleHeader.getTag(R.id.tag_module);
			// Stays ALL_RESULT when the module type matches none of the five branches.
			SearchResultTypes searchResultTypes = SearchResultTypes.ALL_RESULT;

			if (ModuleTypes.Track.equals(moduleDetail.getModuleType())) {
				searchResultTypes = SearchResultTypes.TRACKS_RESULT;
			} else if (ModuleTypes.RelatedArtists.equals(moduleDetail.getModuleType())) {
				searchResultTypes = SearchResultTypes.ARTIST_RESULT;
			} else if (ModuleTypes.AlbumCover.equals(moduleDetail.getModuleType())) {
				searchResultTypes = SearchResultTypes.ALBUM_RESULT;
			} else if (ModuleTypes.LYRICS.equals(moduleDetail.getModuleType())) {
				searchResultTypes = SearchResultTypes.LYRICS_RESULT;
			} else if (ModuleTypes.Video.equals(moduleDetail.getModuleType())) {
				searchResultTypes = SearchResultTypes.VIDEO_RESULT;
			}
			// The parent turns the type into a tab position through its resultTypeList.
			mParentFragment.setCompMutilViewPagerCurrentItem(searchResultTypes, true);
		}
	};
}
