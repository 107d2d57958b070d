/*
 * Maps one row of tbl_favourite_song: a song id plus the full song kept as a JSON string, with an
 * empty constructor for the ORM.
 */
package com.zensavia.music.pojo.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "tbl_favourite_song")
public class FavouriteSong {

    @Column(column = "id")
    private Integer id;

    @Column(column = "songId")
    private String songId;

    /**
     * Holds the song as serialized text; callers parse it.
     */
    @Column(column = "songJsonObject")
    private String songJsonObject;


    public FavouriteSong() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getSongId() {
        return songId;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public String getSongJsonObject() {
        return songJsonObject;
    }

    public void setSongJsonObject(String songJsonObject) {
        this.songJsonObject = songJsonObject;
    }

    @Override
    public String toString() {
        return "FavouriteSong{" +
                "id=" + id +
                ", songId='" + songId + '\'' +
                ", songJsonObject='" + songJsonObject + '\'' +
                '}';
    }
}
