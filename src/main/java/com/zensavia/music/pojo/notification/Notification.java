package com.zensavia.music.pojo.notification;

import com.zensavia.music.utils.json.parser.JsonMapping;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * One entry of the notification list. Not the local table row pojo.db.Notification.
 */
@Getter
@Setter
public class Notification {

    /**
     * A NotificationFragment.NotificationType code, "1" to "8".
     */
    @JsonMapping(tagPath = "type")
    private String type;

    /**
     * "0" unread, "1" read.
     */
    @JsonMapping(tagPath = "read")
    private String read;

    /**
     * Uses the default yyyy/MM/dd HH:mm:ss pattern, since the list shows the time of day too.
     */
    @JsonMapping(tagPath = "createdAt")
    private Date createdAt;

    @JsonMapping(tagPath = "deepLink")
    private String deepLink;

    @JsonMapping(tagPath = "content")
    private NotificationContent content;
}
