package com.zensavia.music.pojo.api;

import com.zensavia.music.pojo.StationPojo;
import com.zensavia.music.utils.json.parser.JsonMapping;

/*
1. API name: craeteUserRadio
2. Description: Craete user define radio
3. Parameters:
Name Description Type Required
This is a JSON POST body for other data preparing
Content-Type: application/json {"consumer_id": "...",
                                "criteria_id": 5,
                                "criteria_value": ["Deep Forest"],
                                "is_like_dislike": false,
                                "stationName": "MUSIC_LOVE_SONG"} body true
Content-Type as application/json
4. Response:
StationId, name, etc, if there is error return the error
For example:
{
 "data": {
              "consumer_id": "...",
              "criteria_id": 1,
              "criteria_value": 19,
              "is_like_dislike": false,
              "name": "负能量",
              "is_user_defined": true
           },
 "err_code": 0,
 "err_msg": ""
}
 */

public class CreateUserDefinedRadioResponse extends ApiResponse{
    /**
     * the "data" json object is a station pojo
     */
    @JsonMapping(tagPath = "data",
            genericType = "com.zensavia.music.pojo.StationPojo")
    private StationPojo data;

    /**
     * Null until mapped or set. In the example the request sends "criteria_value" as an array of
     * strings, ["Deep Forest"], but the reply returns it as a number, 19, so the two shapes
     * differ.
     */
    public StationPojo getData() {
        return data;
    }

    public void setData(StationPojo data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "CreateUserDefinedRadioResponse{" +
                "data=" + data +
                '}';
    }
}
