package com.zensavia.music.pojo;

import com.zensavia.music.utils.json.parser.JsonMapping;

import lombok.Getter;
import lombok.Setter;

/**
 * A user-defined radio station just created. Its id is the radio id used to upload the station
 * image.
 */
@Getter
@Setter
public class StationPojo {

    @JsonMapping(tagPath = "id")
    private int id;

    @Override
    public String toString() {
        return "StationPojo{" +
                "id=" + id +
                '}';
    }
}
