package com.zensavia.music.pojo.api;

import com.zensavia.music.pojo.Concert;
import com.zensavia.music.utils.json.parser.JsonMapping;

import java.util.ArrayList;
import java.util.List;

/**
 * [{
 "id": "2",
 "date": "2018-01-25 20:00:00",
 "name": "Wembley Arena",
 "url": "https://www.wemvley.com/"
 },
 {
 "id": "4",
 "date": "2018-01-28 17:00:00",
 "name": "Hammersmith Apollo",
 "url": "https://www.hammersmithapollo.com/"
 }
 ]
 */
public class ConcertPagerResponse extends PagerResponse {

    /**
     * Holds one Concert per "data" element. Unlike the other pager responses, this list has no
     * getter.
     */
    @JsonMapping(tagPath = "data",
            type = 2,
            genericType = "com.zensavia.music.pojo.Concert")
    private List<Concert> artistList = new ArrayList<>();

    @Override
    public List getData() {
        return null;
    }
}
