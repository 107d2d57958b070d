/*
 * Groups four favourite lists of songs, artists, albums and playlists. Each list is filled from
 * its own JSON key, with genericType naming the element class. The class offers only plain getters
 * and setters over the four lists, and toString joins the string form of each list.
 */
package com.zensavia.music.pojo;

import com.zensavia.music.utils.json.parser.JsonMapping;

import java.util.ArrayList;
import java.util.List;

public class AllFavourite {

    /**
     * Each list starts empty, so a getter returns an empty list rather than null until a setter
     * stores another value, which may itself be null.
     */
    @JsonMapping(tagPath = "favMusic", type = 2, genericType = "com.zensavia.music.pojo.Song")
    private List<Song> favMusicList = new ArrayList<>();
    @JsonMapping(tagPath = "favArtists", type = 2, genericType = "com.zensavia.music.pojo.Artist")
    private List<Artist> favArtistsList = new ArrayList<>();
    @JsonMapping(tagPath = "favAlbums", type = 2, genericType = "com.zensavia.music.pojo.Album")
    private List<Album> favAlbumsList = new ArrayList<>();
    @JsonMapping(tagPath = "favPlaylist", type = 2, genericType = "com.zensavia.music.pojo.Playlist")
    private List<Playlist> favPlaylistList = new ArrayList<>();

    public List<Song> getFavMusicList() {
        return favMusicList;
    }

    public void setFavMusicList(List<Song> favMusicList) {
        this.favMusicList = favMusicList;
    }

    public List<Artist> getFavArtistsList() {
        return favArtistsList;
    }

    public void setFavArtistsList(List<Artist> favArtistsList) {
        this.favArtistsList = favArtistsList;
    }

    public List<Album> getFavAlbumsList() {
        return favAlbumsList;
    }

    public void setFavAlbumsList(List<Album> favAlbumsList) {
        this.favAlbumsList = favAlbumsList;
    }

    public List<Playlist> getFavPlaylistList() {
        return favPlaylistList;
    }

    public void setFavPlaylistList(List<Playlist> favPlaylistList) {
        this.favPlaylistList = favPlaylistList;
    }

    /**
     * Concatenating a list calls each element's toString. Album and Artist override it, but
     * Playlist keeps Object's class-name-and-hash form.
     */
    @Override
    public String toString() {
        return "AllFavourite{" +
                "favMusicList=" + favMusicList +
                ", favArtistsList=" + favArtistsList +
                ", favAlbumsList=" + favAlbumsList +
                ", favPlaylistList=" + favPlaylistList +
                '}';
    }
}
