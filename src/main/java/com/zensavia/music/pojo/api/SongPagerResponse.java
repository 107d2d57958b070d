/*
 * Holds one page of songs, adding only the list to the counters and envelope of PagerResponse and
 * ApiResponse.
 */
package com.zensavia.music.pojo.api;

import com.zensavia.music.pojo.Song;
import com.zensavia.music.utils.json.parser.JsonMapping;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of Song items, read from the "data" array.
 */
public class SongPagerResponse extends PagerResponse {

    @JsonMapping(tagPath = "data",
            type = 2,
            genericType = "com.zensavia.music.pojo.Song")
    private List<Song> songList = new ArrayList<>();

    public List<Song> getSongList() {
        return songList;
    }

    /**
     * Replaces the field, so getData returns the new list as well and the old one is no longer
     * reachable from this object; null is stored as is.
     */
    public void setSongList(List<Song> songList) {
        this.songList = songList;
    }

    /**
     * Returns the same list instance as getSongList.
     */
    @Override
    public List getData() {
        return songList;
    }

    @Override
    public String toString() {
        return "SongPagerResponse{" +
                "songList=" + songList +
                "} " + super.toString();
    }
}
