/*
 * The JsonMapping parser copies the JSON keys imageUrl and username into the two fields, and
 * Lombok generates their getters and setters.
 */
package com.zensavia.music.pojo.notification;

import com.zensavia.music.utils.json.parser.JsonMapping;

import lombok.Getter;
import lombok.Setter;

/**
 * The sender or receiver of a notification.
 */
@Getter
@Setter
public class NotificationUser {

    @JsonMapping(tagPath = "imageUrl")
    private String imageUrl;

    @JsonMapping(tagPath = "username")
    private String username;
}
