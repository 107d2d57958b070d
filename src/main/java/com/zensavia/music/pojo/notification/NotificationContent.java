/*
 * Holds a notification's content as built by the app's JsonMapping parser: each annotation ties a
 * field to the tag path given, with from and to typed as NotificationUser and object as
 * NotificationContentObj. Getters and setters pass values through unchanged.
 */
package com.zensavia.music.pojo.notification;

import com.zensavia.music.utils.json.parser.JsonMapping;

public class NotificationContent {
    @JsonMapping(tagPath = "from")
    private NotificationUser from;

    @JsonMapping(tagPath = "to")
    private NotificationUser to;

    @JsonMapping(tagPath = "object")
    private NotificationContentObj object;

    @JsonMapping(tagPath = "message")
    private String message;

    public NotificationUser getFrom() {
        return from;
    }

    public void setFrom(NotificationUser from) {
        this.from = from;
    }

    public NotificationUser getTo() {
        return to;
    }

    public void setTo(NotificationUser to) {
        this.to = to;
    }

    public NotificationContentObj getObject() {
        return object;
    }

    public void setObject(NotificationContentObj object) {
        this.object = object;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
