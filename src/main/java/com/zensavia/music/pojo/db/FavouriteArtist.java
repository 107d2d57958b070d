/*
 * Maps tbl_favourite_artist for the xUtils database layer, which fills and stores the fields by
 * their column annotations; code here sets only artistId and artistJsonObject, leaving id without
 * a setter.
 */
package com.zensavia.music.pojo.db;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * One favourite artist per row, with the full artist kept as a JSON string beside its artist id.
 */
@Table(name = "tbl_favourite_artist")
public class FavouriteArtist {

    @Id(column = "id")
    private Integer id;

    @Column(column = "artistId")
    private String artistId;

    @Column(column = "artistJsonObject")
    private String artistJsonObject;


    /**
     * Public with no arguments so the database layer can instantiate rows by reflection and then
     * fill each column.
     */
    public FavouriteArtist() {
    }

    public void setArtistId(String artistId) {
        this.artistId = artistId;
    }

    public void setArtistJsonObject(String artistJsonObject) {
        this.artistJsonObject = artistJsonObject;
    }

    @Override
    public String toString() {
        return "FavouriteArtist{" +
                "id=" + id +
                ", artistId='" + artistId + '\'' +
                ", artistJsonObject='" + artistJsonObject + '\'' +
                '}';
    }
}
