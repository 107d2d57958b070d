/*
 * Holds one page of notifications, adding only the list to the counters and envelope of
 * PagerResponse and ApiResponse. With no setter, the list instance never changes, though its
 * contents can.
 */
package com.zensavia.music.pojo.api;

import com.zensavia.music.pojo.notification.Notification;
import com.zensavia.music.utils.json.parser.JsonMapping;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of Notification items, read from the "data" array.
 */
public class NotificationPagerResponse extends PagerResponse {

    /**
     * Starts empty; each "data" element becomes the Notification class named in genericType.
     */
    @JsonMapping(tagPath = "data",
            type = 2,
            genericType = "com.zensavia.music.pojo.notification.Notification")
    private List<Notification> notificationList = new ArrayList<>();

    public List<Notification> getNotificationList() {
        return notificationList;
    }

    /**
     * Returns the same list instance as getNotificationList.
     */
    @Override
    public List getData() {
        return notificationList;
    }

    @Override
    public String toString() {
        return "NotificationPagerResponse{" +
                "notificationList=" + notificationList +
                "} " + super.toString();
    }
}
