/*
 * Maps a combined search reply with five sections, musics, artists, albums, lyrics and videos,
 * each a total plus data object as in the sample. Each section fills a list from its "data" array
 * and an int from its "total", giving ten fields with a getter and setter apiece. Lists start
 * empty and totals at zero until mapped.
 */
package com.zensavia.music.pojo.api;

import com.zensavia.music.pojo.Album;
import com.zensavia.music.pojo.Artist;
import com.zensavia.music.pojo.Song;
import com.zensavia.music.utils.json.parser.JsonMapping;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/***
 * {
 "musics": {
  "total": 3,
  "data": [{
   "id": "440723",
   "name": "Black Atlantis",
   "artist_name": "Macro-Cosm-Soul",
   "duration": 198,
   "cover_art": "http://.../handler.ashx?Type=1&OID=2b19e3c0a9ed3812b0e951aac063630f&C=0",
   "album_name": "BOMBERSDOM",
   "release_date": "2016",
   "is_favorite": false
  }]
 },
 "artists": {
  "total": 1,
  "data": [{
   "id": "425305",
   "name": "Macro-Cosm-Soul"
  }]
 },
 "albums": {
  "total": 1,
  "data": [{
   "id": "450625",
   "name": "A Portrait - Art Tatum",
   "cover_art": "http://.../handler.ashx?Type=1&OID=faea7a7fef17883af4f77fbe43727d13&C=0",
   "release_date": "2013"
  }]
 },
 "lyrics": {
  "total": 6,
  "data": [{
   "id": "21906",
   "name": "I'll Always Love You",
   "artist_name": "Taylor Swift",
   "cover_art": "http://.../handler.ashx?Type=1&OID=9986705595c1506ee13fb08f984fa097&C=0",
   "album_name": "Beautiful Eyes",
   "release_date": "2008"
  }]
 },
 "videos": {
     "total": 1,
     "data": [{
      "id": "21906",
      "name": "k w",
      "duration": 222,
      "release_year": "2008",
      "is_favorite": false
     }]
 }
 }
 */
public class SearchAllResponse extends ApiResponse implements Serializable{

    /**
     * The dotted tagPath steps into the musics object, then its data array; each element becomes a
     * Song.
     */
    @JsonMapping(tagPath = "musics.data",
            type = 2,
            genericType = "com.zensavia.music.pojo.Song")
    private List<Song> songList = new ArrayList<>();

    /**
     * Count reported by the server for the section, kept apart from songList.size(); it is never
     * derived from the list.
     */
    @JsonMapping(tagPath = "musics.total")
    private int songTotal;

    /**
     * Because the class implements Serializable, Java serialization writes these lists and their
     * elements, so the Song, Artist and Album instances must be serializable for it to succeed.
     */
    @JsonMapping(tagPath = "artists.data",
            type = 2,
            genericType = "com.zensavia.music.pojo.Artist")
    private List<Artist> artistList = new ArrayList<>();

    @JsonMapping(tagPath = "artists.total")
    private int artistTotal;

    @JsonMapping(tagPath = "albums.data",
            type = 2,
            genericType = "com.zensavia.music.pojo.Album")
    private List<Album> albumList = new ArrayList<>();

    @JsonMapping(tagPath = "albums.total")
    private int albumTotal;

    /**
     * Lyrics matches are read as Song objects too, so a lyrics hit carries song fields such as
     * artist_name and album_name; the total can exceed the list size, as in the sample where total
     * is 6 and data holds one entry.
     */
    @JsonMapping(tagPath = "lyrics.data",
            type = 2,
            genericType = "com.zensavia.music.pojo.Song")
    private List<Song> lyricsList = new ArrayList<>();

    @JsonMapping(tagPath = "lyrics.total")
    private int lyricsTotal;

    /**
     * Video results also map to Song, so videos, lyrics and songs share one element class.
     */
    @JsonMapping(tagPath = "videos.data",
            type = 2,
            genericType = "com.zensavia.music.pojo.Song")
    private List<Song> videoList = new ArrayList<>();

    @JsonMapping(tagPath = "videos.total")
    private int videoTotal;

    public List<Song> getSongList() {
        return songList;
    }

    /**
     * Setters replace the list reference itself; passing null makes the matching getter return
     * null, so the empty-list default no longer holds.
     */
    public void setSongList(List<Song> songList) {
        this.songList = songList;
    }

    public List<Artist> getArtistList() {
        return artistList;
    }

    public void setArtistList(List<Artist> artistList) {
        this.artistList = artistList;
    }

    public List<Album> getAlbumList() {
        return albumList;
    }

    public void setAlbumList(List<Album> albumList) {
        this.albumList = albumList;
    }

    public List<Song> getLyricsList() {
        return lyricsList;
    }

    public void setLyricsList(List<Song> lyricsList) {
        this.lyricsList = lyricsList;
    }

    public List<Song> getVideoList() {
        return videoList;
    }

    public void setVideoList(List<Song> videoList) {
        this.videoList = videoList;
    }

    public int getSongTotal() {
        return songTotal;
    }

    public void setSongTotal(int songTotal) {
        this.songTotal = songTotal;
    }

    public int getArtistTotal() {
        return artistTotal;
    }

    public void setArtistTotal(int artistTotal) {
        this.artistTotal = artistTotal;
    }

    public int getAlbumTotal() {
        return albumTotal;
    }

    public void setAlbumTotal(int albumTotal) {
        this.albumTotal = albumTotal;
    }

    public int getLyricsTotal() {
        return lyricsTotal;
    }

    public void setLyricsTotal(int lyricsTotal) {
        this.lyricsTotal = lyricsTotal;
    }

    public int getVideoTotal() {
        return videoTotal;
    }

    public void setVideoTotal(int videoTotal) {
        this.videoTotal = videoTotal;
    }

    @Override
    public String toString() {
        // Prints every list and total in declaration order, each list through its own toString,
        // which can be long for large result pages.
        return "SearchAllResponse{" +
                "songList=" + songList +
                ", songTotal=" + songTotal +
                ", artistList=" + artistList +
                ", artistTotal=" + artistTotal +
                ", albumList=" + albumList +
                ", albumTotal=" + albumTotal +
                ", lyricsList=" + lyricsList +
                ", lyricsTotal=" + lyricsTotal +
                ", videoList=" + videoList +
                ", videoTotal=" + videoTotal +
                '}';
    }
}
