package com.zensavia.music.pojo;

import com.zensavia.music.utils.json.parser.JsonMapping;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * An album with its track list. Everything else is inherited from Album.
 */
@Getter
@Setter
public class AlbumDetail extends Album {

    /**
     * The "Tracks" array of the album object (capital T; "tracks" is the track count). Starts
     * empty, never null.
     */
    @JsonMapping(tagPath = "Tracks", type = 2, genericType = "com.zensavia.music.pojo.Song")
    private List<Song> songList = new ArrayList<Song>();

    @Override
    public String toString() {
        return "AlbumDetail{" +
                "album=" + super.toString() +
                ", songList=" + songList +
                '}';
    }
}
