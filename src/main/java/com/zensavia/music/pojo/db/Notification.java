/*
 * Maps one stored message in tbl_notification: a message id and type, the time it was delivered,
 * its content and an unread flag, beside a separate @Id key column. Getters and setters pass
 * values through unchanged.
 */
package com.zensavia.music.pojo.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.util.Date;

@Table(name = "tbl_notification")
public class Notification {

    @Id(column = "id")
    private Integer id;

    /**
     * Distinct from id: messageId is a plain column, while id is the table key.
     */
    @Column(column = "message_id")
    private String messageId;

    @Column(column = "message_type")
    private String messageType;

    @Column(column = "deliver_time")
    private Date deliverTime;

    @Column(column = "message_content")
    private String messageContent;

    /**
     * Boxed Boolean, so a row read back can hold null besides true and false; unboxing getUnread()
     * into a boolean throws on null.
     */
    @Column(column = "is_unread")
    private Boolean unread;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public Date getDeliverTime() {
        return deliverTime;
    }

    public void setDeliverTime(Date deliverTime) {
        this.deliverTime = deliverTime;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public Boolean getUnread() {
        return unread;
    }

    public void setUnread(Boolean unread) {
        this.unread = unread;
    }
}
