package com.zensavia.music.pojo.RadioPojo;

import com.zensavia.music.utils.json.parser.JsonMapping;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * A radio station of the radio lists and the explore "radio" module. A live station streams
 * rtmpUrl directly; the others play a track queue. Serializable because it is a bundle argument.
 */
@Getter
@Setter
public class Radio implements Serializable {

    @JsonMapping(tagPath = "id")
    private String id;

    @JsonMapping(tagPath = "name")
    private String name;

    @JsonMapping(tagPath = "avatarUrl")
    private String avatarUrl;

    @JsonMapping(tagPath = "backgroundImageUrl")
    private String backgroundImageUrl;

    @JsonMapping(tagPath = "rtmpUrl")
    private String rtmpUrl;

    /**
     * Compared with Constants.RadioType values, "Public" or "Private".
     */
    @JsonMapping(tagPath = "type")
    private String type;

    /**
     * Lombok names the accessors isLiveStream() and setLiveStream().
     */
    @JsonMapping(tagPath = "isLiveStream")
    private boolean isLiveStream;

    @Override
    public String toString() {
        return "Radio{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", avatarUrl='" + avatarUrl + '\'' +
                ", backgroundImageUrl='" + backgroundImageUrl + '\'' +
                ", rtmpUrl='" + rtmpUrl + '\'' +
                ", type='" + type + '\'' +
                ", isLiveStream=" + isLiveStream +
                '}';
    }
}
