/*
 * Pairs one lyric line with its start time, filled from the lyrics and startTime keys. SongDetail
 * holds these in its timestampLyrics list.
 */
package com.zensavia.music.pojo;

import com.zensavia.music.utils.json.parser.JsonMapping;

public class TimestampLyric {

    @JsonMapping(tagPath = "lyrics")
    private String lyrics;

    /**
     * A primitive float, so it reads 0.0 when the value was never set.
     */
    @JsonMapping(tagPath = "startTime")
    private float startTime;

    public String getLyrics() {
        return lyrics;
    }

    public void setLyrics(String lyrics) {
        this.lyrics = lyrics;
    }

    public float getStartTime() {
        return startTime;
    }

    public void setStartTime(float startTime) {
        this.startTime = startTime;
    }

    @Override
    public String toString() {
        return "TimestampLyric{" +
                "lyrics='" + lyrics + '\'' +
                ", startTime=" + startTime +
                '}';
    }
}
