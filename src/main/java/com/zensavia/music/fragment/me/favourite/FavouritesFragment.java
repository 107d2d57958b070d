/*
 * Builds the favourites summary page for one member, with up to four sections for songs, albums,
 * artists and playlists. Each section shows a few items, a total count and a More button.
 * getFavourData runs an async task that fetches each section on its own and turns every response
 * that came back into a Module. It then hands the list to the adapter, or shows the no-content
 * text when nothing came back. Loading starts in onAnimationEnd and restarts on each
 * favourite-change broadcast received between onCreateView and onDestroyView. The More button
 * pushes the matching full-list fragment, with the same member id, onto the parent fragment's
 * navigation.
 */
package com.zensavia.music.fragment.me.favourite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hb.views.PinnedSectionListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zensavia.music.Constants;
import com.zensavia.music.adapter.ZensaviaModuleAdapter;
import com.zensavia.music.component.CompLoadingLy;
import com.zensavia.music.component.CompModuleHeader;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.ZensaviaFragment;
import com.zensavia.music.manager.favourite.FavouriteApiManager;
import com.zensavia.music.pojo.Album;
import com.zensavia.music.pojo.Artist;
import com.zensavia.music.pojo.Playlist;
import com.zensavia.music.pojo.PlaylistInfo;
import com.zensavia.music.pojo.Song;
import com.zensavia.music.pojo.api.AlbumPagerRespose;
import com.zensavia.music.pojo.api.ArtistPagerResponse;
import com.zensavia.music.pojo.api.PlaylistPagerResponse;
import com.zensavia.music.pojo.api.SongPagerResponse;
import com.zensavia.music.utils.ZensaviaAsyncTask;
import com.zensavia.music.utils.ZensaviaAsyncTaskManager;
import com.zensavia.musice.R;

import java.util.ArrayList;
import java.util.List;

public class FavouritesFragment extends ZensaviaFragment implements ZensaviaAsyncTask.LoadingHolder {
    //--------------------------------------------------------------------------------
    // Constant Value
    //--------------------------------------------------------------------------------
    private static final String KEY_MEMBER_ID = "KEY_MEMBER_ID";

    //--------------------------------------------------------------------------------
    // Members
    //--------------------------------------------------------------------------------
    @ViewInject(R.id.PageMeFavourites_mNoContentTxt)
    private TextView mNoContentTxt;
    @ViewInject(R.id.PageMeContent_mListView)
    private PinnedSectionListView mListView;
    @ViewInject(R.id.PageMeFavourites_mLoadingLy)
    private CompLoadingLy mLoadingLy;
    private ZensaviaModuleAdapter mZensaviaModuleAdapter;
    /**
     * Replaced by a new list at the start of every load rather than cleared, so the list object
     * passed to the adapter earlier is not modified by a new fetch.
     */
    private List<com.zensavia.music.pojo.Module> mModuleList = new ArrayList<com.zensavia.music.pojo.Module>();

    //--------------------------------------------------------------------------------
    // Fragment Instance
    //--------------------------------------------------------------------------------
    public static FavouritesFragment newInstance(String memberId) {
        FavouritesFragment favouritesFragment = new FavouritesFragment();
        Bundle bundle = new Bundle();
        // A null id is left out, so onGetBundle ends with mMemberId null.
        if (memberId != null) {
            bundle.putString(KEY_MEMBER_ID, memberId);
        }
        favouritesFragment.setArguments(bundle);
        return favouritesFragment;
    }

    private String mMemberId;

    @Override
    protected void onGetBundle(Bundle savedInstanceState) {
        super.onGetBundle(savedInstanceState);
        // Without arguments mMemberId stays null instead of the read failing.
        if (getArguments() != null) {
            mMemberId = getArguments().getString(KEY_MEMBER_ID);
        }
    }

    //--------------------------------------------------------------------------------
    // Fragment Life Cycle
    //--------------------------------------------------------------------------------
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_me_favourites, null);
        // ViewUtils.inject fills the @ViewInject fields from this view. They are null until this
        // runs, so it must come before any use of mListView, mNoContentTxt or mLoadingLy.
        ViewUtils.inject(this, view);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("UPDATE_FAVOURITE_DISPLAY_STATUS");
        intentFilter.addAction("ADD_OR_REMOVE_FAVOURITE");
        // Registered here and unregistered in onDestroyView, so reloads are triggered only while
        // the view exists.
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
        return view;
    }

  
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is given the header listener so that More clicks on section headers reach
        // mCompModuleHeaderListener. It is built here, after injection, because it needs
        // mListView.
        mZensaviaModuleAdapter = new ZensaviaModuleAdapter(this, mListView, mCompModuleHeaderListener);
        mListView.setAdapter(mZensaviaModuleAdapter);
    }
    @Override
    public void onAnimationEnd() {
        // The first load of the summary is started from this callback, not from onViewCreated.
        getFavourData();
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(broadcastReceiver);
        super.onDestroyView();
    }

    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any matching broadcast rebuilds all four sections, and the intent contents are
            // ignored.
            getFavourData();
        }
    };

    //--------------------------------------------------------------------------------
    // Adapter Component Header Clicked Listener
    //--------------------------------------------------------------------------------
    private CompModuleHeader.CompModuleHeaderListener mCompModuleHeaderListener = new CompModuleHeader.CompModuleHeaderListener() {
        @Override
        public void onItemClick(final CompModuleHeader compModuleHeader) {

        }

        @Override
        public void onMoreButtonClick(CompModuleHeader compModuleHeader) {
            // An offline user gets the alert and no fragment is pushed.
            if (getZensaviaApplication().getZensaviaUser().isOffline()) {
                getMainActivity().popOfflineAlert();
            } else {
                // The Module stored on the header under tag_module decides which list opens. Its
                // type is the one doInBackground set when building that section.
                com.zensavia.music.pojo.Module module = (com.zensavia.music.pojo.Module) compModuleHeader.getTag(R.id.tag_module);
                ZensaviaFragment fragment = null;
                // Each branch mirrors a type set in doInBackground: Track opens songs, AlbumCover
                // opens albums, RelatedArtists opens artists and Playlist opens playlists.
                if (Constants.ModuleTypes.Track.equals(module.getModuleType())) {
                    fragment = FavouritesSongListFragment.newInstance(mMemberId);
                } else if (Constants.ModuleTypes.AlbumCover.equals(module.getModuleType())) {
                    fragment = FavouritesAlbumListFragment.newInstance(mMemberId);
                } else if (Constants.ModuleTypes.RelatedArtists.equals(module.getModuleType())) {
                    fragment = FavouritesArtistListFragment.newInstance(mMemberId);
                } else if (Constants.ModuleTypes.Playlist.equals(module.getModuleType())) {
                    fragment = FavouritesPlaylistListFragment.newInstance(mMemberId);
                }
                // The cast requires the parent to be a ZensaviaFragment. The list is pushed onto
                // the parent's navigation stack, not this fragment's.
                ZensaviaFragment parent = (ZensaviaFragment) getParentFragment();
                parent.getNavigationFragment().pushFragment(fragment);
            }
        }
    };

    //--------------------------------------------------------------------------------
    // Get Favour Data
    //--------------------------------------------------------------------------------
    private void getFavourData() {
        // Keyed by this fragment's hashCode in ZensaviaAsyncTaskManager.
        ZensaviaAsyncTask<Void, Void, Void> getDataTask = new ZensaviaAsyncTask<Void, Void, Void>(getActivity(), true, this) {

            // The four fetches run in sequence, each in its own try, so one failing section does
            // not stop the others and only the last exception caught is kept. An exception is
            // rethrown only when no section produced a module and at least one fetch threw, so a
            // partial result still reaches doOnSuccess.
            @Override
            protected Void doInBackground(Void param) throws ConnectionException, InvalidNetworkException, ResponseErrorException {
                mModuleList = new ArrayList<com.zensavia.music.pojo.Module>();
                FavouriteApiManager favouriteApiManager = getZensaviaApplication().getMainApiManager().getFavouriteApiManager();
                com.zensavia.music.pojo.Module<Song> trackModule;
                Exception fetchError = null;

                // Favourite Songs
                SongPagerResponse songPagerResponse = null;
                try {
                    // Page 1 with size 3 shows at most three songs, while the title carries the
                    // full total. For example, 40 favourites give three rows under
                    // tracks_with_number formatted with 40.
                    songPagerResponse = favouriteApiManager.getFavouriteSongs(mMemberId, 1, 3);
                } catch (Exception e) {
                    fetchError = e;
                }
                if (songPagerResponse != null) {
                    trackModule = new com.zensavia.music.pojo.Module<Song>();
                    // The string is already localized by getString, so the same text goes into all
                    // three language titles.
                    String str = getString(R.string.tracks_with_number,songPagerResponse.getTotal());
                    trackModule.setTitleEn(str);
                    trackModule.setTitleSc(str);
                    trackModule.setTitleTc(str);
                    trackModule.setShowMoreBtn(true);
                    // Only the track section gets an explicit More label; the other three sections
                    // leave it unset.
                    trackModule.setMoreBtnTitle(getString(R.string.more));
                    trackModule.setModuleType(Constants.ModuleTypes.Track);
                    List<Song> trackList = songPagerResponse.getSongList();
                    trackModule.getList().addAll(trackList);
                    mModuleList.add(trackModule);
                }

                // Favourite Albums
                com.zensavia.music.pojo.Module<Album> albumModule;
                AlbumPagerRespose albumPagerRespose = null;
                try {
                    // Albums, artists and playlists each fetch the first ten items, and their
                    // titles also use the full total.
                    albumPagerRespose = favouriteApiManager.getFavouriteAlbums(mMemberId, 1, 10);
                } catch (Exception e) {
                    fetchError = e;
                }
                if (albumPagerRespose != null) {
                    albumModule = new com.zensavia.music.pojo.Module<Album>();
                    String str = getString(R.string.albums_with_number,albumPagerRespose.getTotal());
                    albumModule.setTitleEn(str);
                    albumModule.setTitleSc(str);
                    albumModule.setTitleTc(str);
                    albumModule.setShowMoreBtn(true);
                    albumModule.setModuleType(Constants.ModuleTypes.AlbumCover);
                    List<Album> albumList = albumPagerRespose.getAlbumList();
                    albumModule.getList().addAll(albumList);
                    mModuleList.add(albumModule);
                }

                // Favourite Artist
                com.zensavia.music.pojo.Module<Artist> artistModule;
                ArtistPagerResponse artistPagerResponse = null;
                try {
                    artistPagerResponse = favouriteApiManager.getFavouriteArtists(mMemberId, 1, 10);
                } catch (Exception e) {
                    fetchError = e;
                }
                if (artistPagerResponse != null) {
                    artistModule = new com.zensavia.music.pojo.Module<Artist>();
                    String str = getString(R.string.artist_with_number,artistPagerResponse.getTotal());
                    artistModule.setTitleEn(str);
                    artistModule.setTitleSc(str);
                    artistModule.setTitleTc(str);

                    artistModule.setShowMoreBtn(true);
                    artistModule.setModuleType(Constants.ModuleTypes.RelatedArtists);
                    List<Artist> artistList = artistPagerResponse.getArtistList();
                    artistModule.getList().addAll(artistList);
                    mModuleList.add(artistModule);
                }

                // Favourite Playlist
                com.zensavia.music.pojo.Module<Playlist> playlistModule;
                PlaylistPagerResponse playlistPagerResponse = null;
                try {
                    playlistPagerResponse = favouriteApiManager.getFavouritePlaylist(mMemberId, 1, 10);
                } catch (Exception e) {
                    fetchError = e;
                }
                if (playlistPagerResponse != null) {
                    playlistModule = new com.zensavia.music.pojo.Module<Playlist>();
                    String str = getString(R.string.playlists_with_number,playlistPagerResponse.getTotal());
                    playlistModule.setTitleEn(str);
                    playlistModule.setTitleSc(str);
                    playlistModule.setTitleTc(str);
                    playlistModule.setShowMoreBtn(true);
                    playlistModule.setModuleType(Constants.ModuleTypes.Playlist);
                    List<PlaylistInfo> playlistList = playlistPagerResponse.getPlaylistList();
                    playlistModule.getList().addAll(playlistList);
                    mModuleList.add(playlistModule);
                }
                // The casts are needed because doInBackground declares only the three checked
                // exceptions; RuntimeException can be thrown unchecked. Each check lets one caught
                // type through with its original class.
                if (mModuleList.isEmpty() && fetchError != null) {
                    if (fetchError instanceof ConnectionException) {
                        throw (ConnectionException) fetchError;
                    }
                    if (fetchError instanceof InvalidNetworkException) {
                        throw (InvalidNetworkException) fetchError;
                    }
                    if (fetchError instanceof ResponseErrorException) {
                        throw (ResponseErrorException) fetchError;
                    }
                    if (fetchError instanceof RuntimeException) {
                        throw (RuntimeException) fetchError;
                    }
                }
                // The task has no result value; the data reaches doOnSuccess through mModuleList.
                return null;
            }

            @Override
            protected void doOnSuccess(Void resVoid) {
                // Empty only when no fetch returned a response. A section with zero items is still
                // added as a module, so the list shows rather than the no-content text.
                if (mModuleList.size() > 0) {
                    mZensaviaModuleAdapter.setModuleList(mModuleList, false);
                    mNoContentTxt.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                } else {
                    mNoContentTxt.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }
            }

        };
        ZensaviaAsyncTaskManager.executeAsyncTask(hashCode(), getDataTask);
    }

    //--------------------------------------------------------------------------------
    // Loading Holder
    //--------------------------------------------------------------------------------
    @Override
    public void showLoading() {
        // This fragment is passed to each ZensaviaAsyncTask as its LoadingHolder. This method and
        // hidLoading forward to the injected loading layout.
        mLoadingLy.showLoading();
    }

    @Override
    public void hidLoading() {
        mLoadingLy.hidLoading();
    }
}
