/*
 * Maps the songs of one radio station: each entry of the "data" array becomes a Song. It extends
 * ApiResponse rather than PagerResponse, and the sample carries no total.
 */
package com.zensavia.music.pojo.api;

import com.zensavia.music.pojo.Song;
import com.zensavia.music.utils.json.parser.JsonMapping;

import java.util.ArrayList;
import java.util.List;

/**
 * "data":[
 * {"music_id": "",
 "song_name": "",
 "duration": "",
 "artist_id": "",
 "artist_name": "",
 "cover_art": "",
 "Album": "",
 "release_date": "",
 "is_favorite": true,,
 "snum": 10,
 "avnum": 2,
 "ps": 3,
 "avps": -1,
 "cpr_code": "USSM10230845"
 }, {...},
 ...
 }
 */
public class SpecificRadioStationResponse extends ApiResponse{

    /**
     * Starts as an empty list, so getData returns a non-null list unless setData is given null.
     */
    @JsonMapping(tagPath = "data",
            type = 2,
            genericType = "com.zensavia.music.pojo.Song")
    private List<Song> data = new ArrayList<>();

    public List<Song> getData() {
        return data;
    }

    public void setData(List<Song> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "SpecificRadioStationResponse{" +
                "data=" + data +
                '}';
    }
}
