package com.zensavia.music.pojo.notification;

import com.zensavia.music.utils.json.parser.JsonMapping;

import lombok.Getter;
import lombok.Setter;

/**
 * The song, album, playlist or artist a notification is about.
 */
@Getter
@Setter
public class NotificationContentObj {

    @JsonMapping(tagPath = "imageUrl")
    private String imageUrl;

    @JsonMapping(tagPath = "name")
    private String name;
}
