/*
 * Extends Playlist with a type, a member image URL, comment, subscriber and music counts, a
 * subscription flag and an updated date, each mapped from the JSON key of the same name. Lombok
 * generates their accessors, and the updated date uses the year-month-day pattern with no time
 * part.
 */
package com.zensavia.music.pojo;

import com.zensavia.music.utils.json.parser.JsonMapping;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PlaylistInfo extends Playlist {

    @JsonMapping(tagPath = "type")
    private int type;

    @JsonMapping(tagPath = "memberImageUrl")
    private String memberImageUrl;

    @JsonMapping(tagPath = "commentCount")
    private int commentCount;

    @JsonMapping(tagPath = "isSubscribed")
    private int isSubscribed;

    @JsonMapping(tagPath = "subscriberCount")
    private int subscriberCount;

    @JsonMapping(tagPath = "musicCount")
    private int musicCount;

    @JsonMapping(tagPath = "updatedDate", dateFormat = "yyyy-MM-dd")
    private Date updatedDate;

}
