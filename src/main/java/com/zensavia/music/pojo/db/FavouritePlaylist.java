/*
 * Maps one row of tbl_favourite_playlist: a playlist id plus the whole playlist kept as a JSON
 * string, with an empty constructor the ORM can use to build instances.
 */
package com.zensavia.music.pojo.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "tbl_favourite_playlist")
public class FavouritePlaylist {

    @Column(column = "id")
    private Integer id;

    @Column(column = "playlistId")
    private String playlistId;

    /**
     * The playlist is stored as serialized text; parsing it back into an object is left to
     * callers.
     */
    @Column(column = "playlistJsonObject")
    private String playlistJsonObject;


    public FavouritePlaylist() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
    }

    public String getPlaylistJsonObject() {
        return playlistJsonObject;
    }

    public void setPlaylistJsonObject(String playlistJsonObject) {
        this.playlistJsonObject = playlistJsonObject;
    }

    @Override
    public String toString() {
        return "FavouritePlaylist{" +
                "id=" + id +
                ", playlistId='" + playlistId + '\'' +
                ", playlistJsonObject='" + playlistJsonObject + '\'' +
                '}';
    }
}
