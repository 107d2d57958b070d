/*
 * Shows the credits for one song: a track cell listing albums, artists, composers, producers,
 * lyricists and arrangers, followed by a music-video section when the song has related videos.
 * newInstance stores the SongDetail in the arguments. initView reads it back, sets the title and
 * builds a list of Module objects for the inner adapter. The adapter draws a CompTrackInfoCell for
 * the track module and chart cells for video items. It stores each credit list on the cell as a
 * view tag. The cell listener reads those tags back to open an album, a single artist's page, or a
 * list of related artists.
 */
package com.zensavia.music.fragment.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.hb.views.PinnedSectionListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zensavia.music.Constants;
import com.zensavia.music.adapter.CompTrackInfoCell;
import com.zensavia.music.adapter.ZensaviaModuleAdapter;
import com.zensavia.music.component.CompChartCell;
import com.zensavia.music.component.CompModuleHeader;
import com.zensavia.music.fragment.ActionBarFragment;
import com.zensavia.music.fragment.ZensaviaFragment;
import com.zensavia.music.fragment.album.AlbumDetailFragment;
import com.zensavia.music.fragment.artist.ArtistMainFragment;
import com.zensavia.music.fragment.artist.ReleatedArtistsFragment;
import com.zensavia.music.pojo.Album;
import com.zensavia.music.pojo.Artist;
import com.zensavia.music.pojo.Module;
import com.zensavia.music.pojo.Song;
import com.zensavia.music.pojo.SongDetail;
import com.zensavia.music.pojo.Video;
import com.zensavia.music.utils.ZensaviaUtils;
import com.zensavia.musice.R;

import java.util.ArrayList;
import java.util.List;

public class TrackInfoFragment extends ActionBarFragment {

    protected static final String KEY_TITLE = "KEY_TITLE";
    /**
     * The stored key string is spelled differently from the field name, so any reader must use
     * this constant, not a typed literal.
     */
    protected static final String KEY_SONGDETAIL = "KEY_SONGEDETAIL";

    /**
     * Filled by ViewUtils.inject in onCreateContentView. It is null before then.
     */
    @ViewInject(R.id.pageTrackInfo_maiLv)
    private PinnedSectionListView mMainLv;

    private List<Module> mModuleList;
    private TrackInfoAdapter mTrackInfoAdapter;
    private SongDetail mSongDetail;

    /**
     * Stays empty when there are no arguments or no SongDetail.
     */
    private String mTitle = "";

    /**
     * The detail travels as a Serializable in the argument Bundle, which Android keeps when it
     * recreates the fragment.
     */
    public static TrackInfoFragment newInstance(SongDetail songDetail) {
        TrackInfoFragment trackInfoFragment = new TrackInfoFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_SONGDETAIL, songDetail);
        trackInfoFragment.setArguments(args);
        return trackInfoFragment;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // Injection must come before initView, because initView uses mMainLv.
        View view = inflater.inflate(R.layout.page_track_info, null);
        ViewUtils.inject(this, view);
        initView();
        return view;
    }

    private void initView() {
        if (getArguments() != null) {
            mSongDetail = (SongDetail) getArguments().getSerializable(KEY_SONGDETAIL);
            if (mSongDetail != null) {
                mTitle = mSongDetail.getSongName();
            }
        }
        setTitle(mTitle);

        // No module header listener is given, so header taps have no callback here.
        mTrackInfoAdapter = new TrackInfoAdapter(this, mMainLv, null);
        mMainLv.setAdapter(mTrackInfoAdapter);
        // The adapter is attached first, so setData can hand it the module list directly.
        setData();
    }

    private void setData() {
        // A new list is built on each call, so modules are never added twice.
        mModuleList = new ArrayList<Module>();
        // track
        Module<Song> tracks = new Module<Song>();
        tracks.setModuleType(Constants.ModuleTypes.Track);
        String trackTitle = getString(R.string.player_info_credit);
        tracks.setTitleEn(trackTitle);
        tracks.setTitleSc(trackTitle);
        tracks.setTitleTc(trackTitle);
        // The track module's single item is the SongDetail itself. The track cell reads its
        // credits from mSongDetail rather than from this item.
        tracks.getList().add(mSongDetail);
        mModuleList.add(tracks);

        // related mvs
        if (mSongDetail != null) {
            // The video section appears only when there is at least one related MV.
            if (mSongDetail.getRelatedMVs() != null && mSongDetail.getRelatedMVs().size() > 0) {
                Module<Video> musicVideos = new Module<Video>();
                musicVideos.setModuleType(Constants.ModuleTypes.Video);
                String musicVideoTitle = getString(R.string.music_video);
                musicVideos.setTitleEn(musicVideoTitle);
                musicVideos.setTitleSc(musicVideoTitle);
                musicVideos.setTitleTc(musicVideoTitle);
                for (Song relatedMV : mSongDetail.getRelatedMVs()) {
                    // Each related MV Song is converted into a Video for the video module.
                    musicVideos.getList().add(ZensaviaUtils.chagneSongToVideo(relatedMV));
                }
                mModuleList.add(musicVideos);
            }

            // The adapter gets the modules only when a SongDetail exists. Otherwise it keeps the
            // null list it was built with.
            mTrackInfoAdapter.setModuleList(mModuleList);
        }
    }

    private class TrackInfoAdapter extends ZensaviaModuleAdapter {
        public TrackInfoAdapter(ZensaviaFragment fragment,
                ListView listview,
                CompModuleHeader.CompModuleHeaderListener moduleHeaderListener) {
            super(fragment, listview, moduleHeaderListener);
        }

        @Override
        protected View getCellView(int position, View convertView, ViewGroup parent, Module module) {
            View cellView = null;
            if (Constants.ModuleTypes.Track.equals(module.getModuleType())) {

                CompTrackInfoCell cell = null;

                // A recycled view is reused only when it is already a track cell. Otherwise a new
                // cell is created.
                if (convertView != null && convertView instanceof CompTrackInfoCell) {
                    cell = (CompTrackInfoCell) convertView;
                } else {
                    cell = new CompTrackInfoCell(mContext);
                }

                // Album
                List<Album> albums = mSongDetail.getAlbums();
                cell.setAlbum(ZensaviaUtils.stringFromItems(albums));
                cell.setTag(R.id.tag_album, albums);
                // Only the first album's image is shown. An empty list leaves the image unset.
                if (albums.size() > 0) {
                    Album album = albums.get(0);
                    cell.setAlbumImg(album.getAlbumImageUrl());
                }

                // Artist
                List<Artist> artists = mSongDetail.getArtists();
                cell.setArtist(ZensaviaUtils.stringFromItems(artists));
                cell.setTag(R.id.tag_aritist, artists);
                if (artists.size() > 0) {
                    Artist artist = artists.get(0);
                    cell.setArtistImg(artist.getArtistImageUrl());
                }
                // Composer
                List<Artist> composers = mSongDetail.getComposers();
                cell.setComposer(ZensaviaUtils.stringFromItems(composers));
                cell.setTag(R.id.tag_composer, composers);

                // Producer
                List<Artist> producers = mSongDetail.getProducers();
                cell.setProducer(ZensaviaUtils.stringFromItems(producers));
                cell.setTag(R.id.tag_producer, producers);
                // Lyricist
                List<Artist> lyricists = mSongDetail.getLyricists();
                cell.setLyricist(ZensaviaUtils.stringFromItems(lyricists));
                cell.setTag(R.id.tag_lyricist, lyricists);
                // Arranger
                List<Artist> arrangers = mSongDetail.getArrangers();
                cell.setArranger(ZensaviaUtils.stringFromItems(arrangers));
                cell.setTag(R.id.tag_arranger, arrangers);
                cell.setmCompTrackInfoCellListenerListener(mCompTrackInfoCellListener);
                cellView = cell;

            } else if (Constants.ModuleTypes.Video.equals(module.getModuleType())) {
                // The factory builds or reuses a chart cell for the item at this position. The
                // position is stored as the cell's tag.
                CompChartCell cell = mModuleCellFactory.createCompChartCell(mContext,
                        convertView,
                        module,
                        dataList.get(position));
                cell.setTag(position);
                cell.setCompChartCellListener(mCompChartCellListener);
                cellView = cell;
            }
            if (cellView != null) {
                // The module tag lets later handlers tell which module a view belongs to.
                cellView.setTag(R.id.tag_module, module);
            }
            return cellView;
        }

        /**
         * Zero artists does nothing. One opens that artist's page through the main activity, which
         * also dismisses any popup. Two or more push a related-artists list. For example, a song
         * with three composers opens the list.
         */
        private void showArtists(List<Artist> artists) {

            if (artists.size() > 0) {
                if (artists.size() > 1) {
                    ReleatedArtistsFragment releatedArtistsFragment = ReleatedArtistsFragment
                            .newInstance(artists,
                                    true);
                    getNavigationFragment().pushFragment(releatedArtistsFragment);
                } else {
                    Artist artist = artists.get(0);
                    ArtistMainFragment artistMainFragment = ArtistMainFragment
                            .newInstance(artist.getArtistId());
                    getMainActivity().dismisPopupNPushFragment(artistMainFragment);
                }
            }
        }

        /**
         * Each callback reads its credit list back from the tapped cell's tag and does nothing
         * when the tag is null.
         */
        private CompTrackInfoCell.CompTrackInfoCellListener mCompTrackInfoCellListener = new CompTrackInfoCell.CompTrackInfoCellListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onProducerItemClick(CompTrackInfoCell cell) {
                Object artistsObj = cell.getTag(R.id.tag_producer);
                if (artistsObj != null) {
                    List<Artist> artists = (List<Artist>) artistsObj;
                    showArtists(artists);
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onLyricistItemClick(CompTrackInfoCell cell) {
                Object artistsObj = cell.getTag(R.id.tag_lyricist);
                if (artistsObj != null) {
                    List<Artist> artists = (List<Artist>) artistsObj;
                    showArtists(artists);
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onComposerItemClick(CompTrackInfoCell cell) {
                Object artistsObj = cell.getTag(R.id.tag_composer);
                if (artistsObj != null) {
                    List<Artist> artists = (List<Artist>) artistsObj;
                    showArtists(artists);
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onArtistItemClick(CompTrackInfoCell cell) {
                Object artistsObj = cell.getTag(R.id.tag_aritist);
                if (artistsObj != null) {
                    List<Artist> artists = (List<Artist>) artistsObj;
                    showArtists(artists);
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onAlbumItemClick(CompTrackInfoCell cell) {
                Object albumsObj = cell.getTag(R.id.tag_album);
                if (albumsObj != null) {
                    List<Album> albums = (List<Album>) albumsObj;
                    // Only the first album is opened, even when several are listed.
                    if (albums.size() > 0) {
                        Album album = albums.get(0);
                        AlbumDetailFragment albumDetailFragment = AlbumDetailFragment
                                .newInstance(album);
                        getMainActivity().dismisPopupNPushFragment(albumDetailFragment);
                    }
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onArrangerItemClick(CompTrackInfoCell cell) {
                Object artistsObj = cell.getTag(R.id.tag_arranger);
                if (artistsObj != null) {
                    List<Artist> artists = (List<Artist>) artistsObj;
                    showArtists(artists);
                }
            }
        };
    }

}
