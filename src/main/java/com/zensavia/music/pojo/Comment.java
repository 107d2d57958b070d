package com.zensavia.music.pojo;

import com.zensavia.music.utils.json.parser.JsonMapping;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * One comment on an album or playlist, with the member who wrote it.
 */
@Getter
@Setter
public class Comment {

    @JsonMapping(tagPath = "memberId")
    private String memberId;

    @JsonMapping(tagPath = "username")
    private String username;

    @JsonMapping(tagPath = "imageUrl")
    private String imageUrl;

    @JsonMapping(tagPath = "comment")
    private String comment;

    /**
     * Uses the default yyyy/MM/dd HH:mm:ss pattern, since the cell shows the time of day too.
     */
    @JsonMapping(tagPath = "date")
    private Date date;
}
