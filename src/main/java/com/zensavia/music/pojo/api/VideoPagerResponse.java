/*
 * Holds one page of videos on top of PagerResponse's counters; unlike the other pager replies it
 * has no typed getter or setter.
 */
package com.zensavia.music.pojo.api;

import com.zensavia.music.pojo.Video;
import com.zensavia.music.utils.json.parser.JsonMapping;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of Video items, read from the "data" array.
 */
public class VideoPagerResponse extends PagerResponse {

    @JsonMapping(tagPath = "data",
            type = 2,
            genericType = "com.zensavia.music.pojo.Video")
    private List<Video> videoList = new ArrayList<>();

    /**
     * The only accessor for videoList, returned as a raw List of Video items.
     */
    @Override
    public List getData() {
        return videoList;
    }

    @Override
    public String toString() {
        return "VideoPagerResponse{" +
                "videoList=" + videoList +
                "} " + super.toString();
    }
}
