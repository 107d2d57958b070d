/*
 * Turns taps on a cover component into navigation or playback, for album-cover, playlist and
 * video-album modules. Both callbacks read the module stored in the cover's tags and branch on its
 * type, then read the matching data object from another tag. A cover tap pushes a detail fragment
 * onto the host fragment's navigation stack. A play-button tap first records an analytics event,
 * then starts playback through the main activity. Any other module type is ignored.
 */
package com.zensavia.music.listener;

import com.zensavia.music.Constants;
import com.zensavia.music.component.CompCover;
import com.zensavia.music.fragment.ZensaviaFragment;
import com.zensavia.music.fragment.album.AlbumDetailFragment;
import com.zensavia.music.fragment.artist.ArtistVideoAlbumFragment;
import com.zensavia.music.fragment.playList.PublishPlaylistFragment;
import com.zensavia.music.pojo.Album;
import com.zensavia.music.pojo.Module;
import com.zensavia.music.pojo.Playlist;
import com.zensavia.musice.R;

public class ZensaviaCompCoverListener implements CompCover.CompCoverListener {
    /**
     * The host fragment is the way in to navigation, the application (player controller,
     * analytics) and the main activity, so it must stay attached while taps can arrive.
     */
    private ZensaviaFragment mFragment;

    public ZensaviaCompCoverListener(ZensaviaFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onCoverClick(CompCover compCover) {
        // The cover must carry a Module under tag_module; the type check below calls getModuleType
        // on it directly.
        Module module = (Module) compCover.getTag(R.id.tag_module);
        if (Constants.ModuleTypes.AlbumCover.equals(module.getModuleType())) {
            Album album = (Album) compCover.getTag(R.id.tag_album);
            AlbumDetailFragment albumDetailFragment = AlbumDetailFragment.newInstance(album);
            mFragment.getNavigationFragment().pushFragment(albumDetailFragment);
        } else if (Constants.ModuleTypes.Playlist.equals(module.getModuleType())) {
            Playlist playlist = (Playlist) compCover.getTag(R.id.tag_playlist);
            PublishPlaylistFragment publishPlaylistFragment = PublishPlaylistFragment.newInstance(playlist);
            mFragment.getNavigationFragment().pushFragment(publishPlaylistFragment);
        } else if (Constants.ModuleTypes.VideoAlbum.equals(module.getModuleType())) {
            Album album = (Album) compCover.getTag(R.id.tag_album);
            // Video albums open a video list keyed by the album's name and id, not the album
            // detail screen used for album covers.
            ArtistVideoAlbumFragment videoListFragment = ArtistVideoAlbumFragment.newInstance(album.getAlbumName(), album.getAlbumId());
            mFragment.getNavigationFragment().pushFragment(videoListFragment);
        }
    }

    @Override
    public void onPlayBtnClick(CompCover compCover) {
       Module module = (Module) compCover.getTag(R.id.tag_module);
       // The player's current shuffle setting is read once and passed on, so starting an album or
       // playlist keeps whatever shuffle mode the user already chose.
       boolean isShuffle = mFragment.getZensaviaApplication().getPlayerController().isShuffle();
        if (Constants.ModuleTypes.AlbumCover.equals(module.getModuleType())) {
            Album album = (Album) compCover.getTag(R.id.tag_album);
            mFragment.getZensaviaApplication().getAnalyticsTracker().sendPlayAlbumEvent(album.getAlbumId(), album.getAlbumName(), album.getArtists());
            mFragment.getMainActivity().playAlbum(album.getAlbumId(), isShuffle);
        } else if (Constants.ModuleTypes.Playlist.equals(module.getModuleType())) {
            Playlist playlist = (Playlist) compCover.getTag(R.id.tag_playlist);
            mFragment.getZensaviaApplication().getAnalyticsTracker().sendPlayPlaylistEvent(playlist.getPlaylistId(), playlist.getPlaylistName());
            mFragment.getMainActivity().playSongInPlaylist(playlist.getPlaylistId(), isShuffle);
        }
    }
}
