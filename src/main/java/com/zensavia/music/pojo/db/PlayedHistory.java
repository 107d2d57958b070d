package com.zensavia.music.pojo.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.util.Date;

/**
 * One recently played song per row; logDatetime is when it was last played. The song itself is
 * kept in tbl_song_local.
 */
@Table(name = "tbl_played_history")
public class PlayedHistory {

    @Id(column = "id")
    private Integer id;

    @Column(column = "song_id")
    private String songId;

    @Column(column = "log_datetime")
    private Date logDatetime;

    public String getSongId() {
        return songId;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public void setLogDatetime(Date logDatetime) {
        this.logDatetime = logDatetime;
    }
}
