package com.zensavia.music.pojo.api;

import com.zensavia.music.pojo.RadioPojo.RadioInfo;
import com.zensavia.music.utils.json.parser.JsonMapping;

import java.util.ArrayList;
import java.util.List;

/**
 * What a live radio station is playing, read from the "data" array; the first entry is the
 * current track.
 */
public class RadioLiveStreamInfoResponse extends ApiResponse {

    @JsonMapping(tagPath = "data",
            type = 2,
            genericType = "com.zensavia.music.pojo.RadioPojo.RadioInfo")
    private List<RadioInfo> data = new ArrayList<>();

    public List<RadioInfo> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "RadioLiveStreamInfoResponse{" +
                "data=" + data +
                "} " + super.toString();
    }
}
