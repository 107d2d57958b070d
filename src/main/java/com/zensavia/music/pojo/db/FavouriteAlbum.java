/*
 * Maps tbl_favourite_album for the xUtils database layer, which reads and writes the fields
 * through their column annotations; code here only sets albumId and albumJsonObject, and id has no
 * setter.
 */
package com.zensavia.music.pojo.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * One favourite album per row, with the full album kept as a JSON string beside its album id.
 */
@Table(name = "tbl_favourite_album")
public class FavouriteAlbum {

    @Id(column = "id")
    private Integer id;

    @Column(column = "albumId")
    private String albumId;

    @Column(column = "albumJsonObject")
    private String albumJsonObject;


    /**
     * Public and empty so the database layer can create rows by reflection before filling the
     * columns.
     */
    public FavouriteAlbum() {
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public void setAlbumJsonObject(String albumJsonObject) {
        this.albumJsonObject = albumJsonObject;
    }

    @Override
    public String toString() {
        return "FavouriteAlbum{" +
                "id=" + id +
                ", albumId='" + albumId + '\'' +
                ", albumJsonObject='" + albumJsonObject + '\'' +
                '}';
    }
}
