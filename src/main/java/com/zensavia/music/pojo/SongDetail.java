/*
 * Extends Song with six lists read from JSON: four credit lists of Artist, related entries typed
 * as SongDetail itself, and timed lyric lines. Each list starts empty, its getter hands back the
 * stored list, and its setter replaces it, in the same pattern Song uses for artists and albums.
 */
package com.zensavia.music.pojo;

import com.zensavia.music.utils.json.parser.JsonMapping;

import java.util.ArrayList;
import java.util.List;

/**
 * Inherits Serializable and every Song field and accessor, so a SongDetail can be used anywhere a
 * Song is expected.
 */
public class SongDetail extends Song {
    @JsonMapping(genericType = "com.zensavia.music.pojo.Artist", tagPath = "producers", type = 2)
    private List<Artist> producers = new ArrayList<Artist>();
    @JsonMapping(genericType = "com.zensavia.music.pojo.Artist", tagPath = "lyricists", type = 2)
    private List<Artist> lyricists = new ArrayList<Artist>();
    @JsonMapping(genericType = "com.zensavia.music.pojo.Artist", tagPath = "composers", type = 2)
    private List<Artist> composers = new ArrayList<Artist>();
    @JsonMapping(genericType = "com.zensavia.music.pojo.Artist", tagPath = "arrangers", type = 2)
    private List<Artist> arrangers = new ArrayList<Artist>();
    /**
     * The element type is SongDetail itself, so each related entry can carry its own credits and
     * its own relatedMVs, nesting as deep as the JSON does.
     */
    @JsonMapping(genericType = "com.zensavia.music.pojo.SongDetail", tagPath = "relatedMV", type = 2)
    private List<SongDetail> relatedMVs = new ArrayList<SongDetail>();
    /**
     * Filled from the lyricWithTimestamp key with TimestampLyric elements, each pairing a lyric
     * line with its startTime.
     */
    @JsonMapping(genericType = "com.zensavia.music.pojo.TimestampLyric", tagPath = "lyricWithTimestamp", type = 2)
    private List<TimestampLyric> timestampLyrics = new ArrayList<TimestampLyric>();

    public List<Artist> getProducers() {
        return producers;
    }

    public void setProducers(List<Artist> producers) {
        this.producers = producers;
    }

    public List<Artist> getLyricists() {
        return lyricists;
    }

    public void setLyricists(List<Artist> lyricists) {
        this.lyricists = lyricists;
    }

    public List<Artist> getComposers() {
        return composers;
    }

    public void setComposers(List<Artist> composers) {
        this.composers = composers;
    }

    public List<Artist> getArrangers() {
        return arrangers;
    }

    public void setArrangers(List<Artist> arrangers) {
        this.arrangers = arrangers;
    }

    /**
     * Like the other getters here, this returns the live list, so changes made by a caller show up
     * in this object.
     */
    public List<SongDetail> getRelatedMVs() {
        return relatedMVs;
    }

    public void setRelatedMVs(List<SongDetail> relatedMVs) {
        this.relatedMVs = relatedMVs;
    }

    public List<TimestampLyric> getTimestampLyrics() {
        return timestampLyrics;
    }

    public void setTimestampLyrics(List<TimestampLyric> timestampLyrics) {
        this.timestampLyrics = timestampLyrics;
    }

    @Override
    public String toString() {
        // Prints only these six lists and none of the Song fields, because it does not call
        // super.toString().
        return "SongDetail{" +
                "producers=" + producers +
                ", lyricists=" + lyricists +
                ", composers=" + composers +
                ", arrangers=" + arrangers +
                ", relatedMVs=" + relatedMVs +
                ", timestampLyrics=" + timestampLyrics +
                '}';
    }
}
