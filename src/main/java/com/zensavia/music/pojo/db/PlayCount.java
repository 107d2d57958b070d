package com.zensavia.music.pojo.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A play that could not be reported to the server yet. Rows are sent in bulk after the next
 * login and deleted once the server accepts them.
 */
@Table(name = "tbl_play_count")
public class PlayCount {

    @Id(column = "id")
    private Integer id;

    @Column(column = "song_id")
    private String songId;

    /**
     * Seconds played.
     */
    @Column(column = "end_time")
    private int endTime;

    /**
     * The getter is isOnline() and the setter is setIsOnline().
     */
    @Column(column = "is_online")
    private boolean isOnline;

    /**
     * Unix time in seconds, as text.
     */
    @Column(column = "created_at")
    private String createdAt;

    public String getSongId() {
        return songId;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setIsOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
}
