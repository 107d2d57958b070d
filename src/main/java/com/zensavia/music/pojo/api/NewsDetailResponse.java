/*
 * Holds a single News object read from the "data" object, plus the result and msg of ApiResponse;
 * the field stays null until assigned.
 */
package com.zensavia.music.pojo.api;

import com.zensavia.music.pojo.News;
import com.zensavia.music.utils.json.parser.JsonMapping;

/**
 * One news item, under "data".
 */
public class NewsDetailResponse extends ApiResponse {

    @JsonMapping(tagPath = "data")
    private News news;

    public News getNews() {
        return news;
    }

    @Override
    public String toString() {
        return "NewsDetailResponse{" +
                "news=" + news +
                "} " + super.toString();
    }
}
