/*
 * Sends a tap on a module item to the screen or action that fits its type. The tapped view must
 * carry a Module under tag_module, and the type picks both the tag key to read the item from and
 * the target. Most types push a detail fragment onto the host fragment's navigation stack. A
 * website opens through an external view intent, and lyrics items start playback directly. A type
 * that matches no branch does nothing.
 */
package com.zensavia.music.listener;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.zensavia.music.Constants;
import com.zensavia.music.ZensaviaPlayerController;
import com.zensavia.music.fragment.ZensaviaFragment;
import com.zensavia.music.fragment.album.AlbumDetailFragment;
import com.zensavia.music.fragment.artist.ArtistMainFragment;
import com.zensavia.music.fragment.artist.ArtistUpcomingFragment;
import com.zensavia.music.fragment.explore.NewReleaseVideoTabFragment;
import com.zensavia.music.fragment.news.NewsDetailFragment;
import com.zensavia.music.fragment.playList.PublishPlaylistFragment;
import com.zensavia.music.pojo.Album;
import com.zensavia.music.pojo.Artist;
import com.zensavia.music.pojo.Concert;
import com.zensavia.music.pojo.Module;
import com.zensavia.music.pojo.News;
import com.zensavia.music.pojo.Playlist;
import com.zensavia.music.pojo.Song;
import com.zensavia.music.pojo.UpcomingConcert;
import com.zensavia.music.pojo.WebSite;
import com.zensavia.musice.R;

import java.util.List;

public class ZensaviaModuleOnClickListener implements View.OnClickListener {
    private ZensaviaFragment mFragment;

    public ZensaviaModuleOnClickListener(ZensaviaFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // getModuleType is called on this tag without a null check, so every view this listener is
        // attached to needs a Module tag.
        Module module = (Module) view.getTag(R.id.tag_module);
        if (Constants.ModuleTypes.News.equals(module.getModuleType())) {
            News news = (News) view.getTag(R.id.tag_news);
            NewsDetailFragment newsDetailFragment = NewsDetailFragment.newInstance(news.getNewsId());
            mFragment.getNavigationFragment().pushFragment(newsDetailFragment);
        } else if (Constants.ModuleTypes.Album.equals(module.getModuleType())
                || Constants.ModuleTypes.AlbumCover.equals(module.getModuleType())) {
            // Album and AlbumCover both come here and open the same album detail screen from the
            // Album object.
            Album album = (Album) view.getTag(R.id.tag_album);
            AlbumDetailFragment albumDetailFragment = AlbumDetailFragment.newInstance(album);
            mFragment.getNavigationFragment().pushFragment(albumDetailFragment);
        } else if (Constants.ModuleTypes.VideoAlbum.equals(module.getModuleType())) {
            // Video-album taps ignore which item was tapped and always open the new-videos list,
            // titled from the new_videos string resource.
            NewReleaseVideoTabFragment videoListFragment = NewReleaseVideoTabFragment.newInstance(mFragment.getString(R.string.new_videos));
            mFragment.getNavigationFragment().pushFragment(videoListFragment);
        } else if (Constants.ModuleTypes.Playlist.equals(module.getModuleType())) {
            Playlist playlist = (Playlist) view.getTag(R.id.tag_playlist);
            PublishPlaylistFragment publishPlaylistFragment = PublishPlaylistFragment.newInstance(playlist);
            mFragment.getNavigationFragment().pushFragment(publishPlaylistFragment);
        } else if (Constants.ModuleTypes.RelatedArtists.equals(module.getModuleType())) {
            // RelatedArtists and ArtistsList both read an Artist under tag_aritist and open its
            // main page by artist id.
            Artist artist = (Artist) view.getTag(R.id.tag_aritist);
            ArtistMainFragment artistMainFragment = ArtistMainFragment.newInstance(artist.getArtistId());
            mFragment.getNavigationFragment().pushFragment(artistMainFragment);
        } else if (Constants.ModuleTypes.WebSite.equals(module.getModuleType())) {
            WebSite webSite = (WebSite) view.getTag(R.id.tag_website);
            // ACTION_VIEW with the site's target URL lets the system choose an app to show it; the
            // main activity starts it.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(webSite.getTargetUrl()));
            mFragment.getMainActivity().startActivity(i);
        } else if (Constants.ModuleTypes.ArtistsList.equals(module.getModuleType())){
            Artist artist = (Artist) view.getTag(R.id.tag_aritist);
            ArtistMainFragment artistMainFragment = ArtistMainFragment.newInstance(artist.getArtistId());
            mFragment.getNavigationFragment().pushFragment(artistMainFragment);
        } else if (Constants.ModuleTypes.LYRICS.equals(module.getModuleType())){
        	mFragment.getZensaviaApplication().getPlayerController();
        	ZensaviaPlayerController playerController = mFragment.getZensaviaApplication().getPlayerController();
            // The tapped song comes from the view's tag, while the queue comes from the whole
            // module's list.
            Song song = (Song) view.getTag(R.id.tag_song);
            List<Song> playQueueList = module.getList();
            // Replacing the queue first means the tapped song plays inside the module's full song
            // list, so the songs after it follow in queue order.
            playerController.setPlayQueueList(playQueueList, true);
            playerController.playSongNow(song);
        } else if (Constants.ModuleTypes.UpcomingConcert.equals(module.getModuleType())){
            UpcomingConcert upcomingConcert = (UpcomingConcert) view.getTag(R.id.tag_upcoming_concert);
            // The upcoming-concert screen is built from the concert's id alone.
            ArtistUpcomingFragment upcomingFragment = ArtistUpcomingFragment.newInstance(upcomingConcert.getId());
            mFragment.getNavigationFragment().pushFragment(upcomingFragment);
        } else if (Constants.ModuleTypes.Concert.equals(module.getModuleType())){
            Concert concert = (Concert) view.getTag(R.id.tag_concert);
            // A Concert opens AlbumDetailFragment through its id-based factory, unlike the album
            // branches, which pass the whole Album object.
            AlbumDetailFragment albumDetailFragment = AlbumDetailFragment.newInstance(concert.getId());
            mFragment.getNavigationFragment().pushFragment(albumDetailFragment);
        }
    }

}
