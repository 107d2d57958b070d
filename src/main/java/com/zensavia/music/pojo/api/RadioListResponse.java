/*
 * Maps the "data" array of radio stations to a list of Radio and exposes it through
 * PagerResponse's getData.
 */
package com.zensavia.music.pojo.api;

import com.zensavia.music.pojo.RadioPojo.Radio;
import com.zensavia.music.utils.json.parser.JsonMapping;

import java.util.List;

/**
 * "data":[
 *                { "id": 1,
 "name": "Theme1",
 "station_cover": "http://",
 "station_type": "user defined",
 "is_listern": true
 },
 ...
 ]
 */


public class RadioListResponse extends PagerResponse {

    @JsonMapping(tagPath = "data",
            type = 2,
            genericType = "com.zensavia.music.pojo.RadioPojo.Radio")
    private List<Radio> data;

    /**
     * Narrows the return type to List<Radio>; returns null until the list is mapped or set, since
     * the field has no initializer.
     */
    @Override
    public List<Radio> getData() {
        return data;
    }

    public void setData(List<Radio> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "RadioListResponse{" +
                "data=" + data +
                '}';
    }
}
