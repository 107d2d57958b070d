package com.zensavia.music.pojo.api;

import com.zensavia.music.pojo.News;
import com.zensavia.music.utils.json.parser.JsonMapping;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of News items, read from the "data" array.
 */
public class NewsPagerResponse extends PagerResponse {

    @JsonMapping(tagPath = "data",
            type = 2,
            genericType = "com.zensavia.music.pojo.News")
    private List<News> newsList = new ArrayList<>();

    public List<News> getNewsList() {
        return newsList;
    }

    /**
     * Returns the same list instance as getNewsList.
     */
    @Override
    public List getData() {
        return newsList;
    }

    @Override
    public String toString() {
        return "NewsPagerResponse{" +
                "newsList=" + newsList +
                "} " + super.toString();
    }
}
