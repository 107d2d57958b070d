/*
 * Holds one page of artists, adding only the list to the counters and envelope inherited from
 * PagerResponse and ApiResponse.
 */
package com.zensavia.music.pojo.api;

import com.zensavia.music.pojo.Artist;
import com.zensavia.music.utils.json.parser.JsonMapping;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of Artist items, read from the "data" array.
 */
public class ArtistPagerResponse extends PagerResponse {

    @JsonMapping(tagPath = "data",
            type = 2,
            genericType = "com.zensavia.music.pojo.Artist")
    private List<Artist> artistList = new ArrayList<>();

    public List<Artist> getArtistList() {
        return artistList;
    }

    /**
     * Replaces the field itself, so getData returns the new list from then on; passing null makes
     * both getters return null.
     */
    public void setArtistList(List<Artist> artistList) {
        this.artistList = artistList;
    }

    /**
     * Returns the same list instance as getArtistList.
     */
    @Override
    public List getData() {
        return artistList;
    }

    @Override
    public String toString() {
        return "ArtistPagerResponse{" +
                "artistList=" + artistList +
                "} " + super.toString();
    }
}
