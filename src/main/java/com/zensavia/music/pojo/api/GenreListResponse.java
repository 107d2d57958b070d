/*
 * Holds every genre in one reply, with no page counters because it extends ApiResponse directly
 * rather than PagerResponse.
 */
package com.zensavia.music.pojo.api;

import com.zensavia.music.pojo.Genre;
import com.zensavia.music.utils.json.parser.JsonMapping;

import java.util.ArrayList;
import java.util.List;

/**
 * All genres, read from the "data" array.
 */
public class GenreListResponse extends ApiResponse {

    /**
     * Starts empty, so getGenreList returns an empty list rather than null when nothing was
     * assigned.
     */
    @JsonMapping(tagPath = "data",
            type = 2,
            genericType = "com.zensavia.music.pojo.Genre")
    private List<Genre> genreList = new ArrayList<>();

    public List<Genre> getGenreList() {
        return genreList;
    }

    @Override
    public String toString() {
        return "GenreListResponse{" +
                "genreList=" + genreList +
                "} " + super.toString();
    }
}
