package com.zensavia.music.pojo.api;

import com.zensavia.music.pojo.Album;
import com.zensavia.music.utils.json.parser.JsonMapping;

import java.util.ArrayList;
import java.util.List;

/**
 * {
 *     "total": 147,
 *     "data": [
 *         {
 *             "id": 774,
 *             "name": "The Greatest Songs  Romances",
 *             "cover_art": "http://.../handler.ashx?Type=7&OID=e3478f2a04623d614d1222a7c5f3ff7d482fbff04e42703a&C=0",
 *             "description": "These romantic hits will never grow old as example of powerful emotional love songs,with the certainty of something that will never disappear with time.",
 *             "release_time": "2013-01-01 00:00:00"
 *         },
 *         {
 *             "id": 984,
 *             "name": "Greatest Hits",
 *             "cover_art": "http://.../handler.ashx?Type=7&OID=7a25099b027f8baa7e45592c0f458f1e&C=0",
 *             "description": "Greatest love songs even the words make sense, check it out.",
 *             "release_time": "2013-01-01 00:00:00"
 *         },
 *         ....
 *     ]
 * }
 */
public class AlbumPagerRespose extends PagerResponse {

    /**
     * Each element of the "data" array becomes an Album. genericType is a plain string the
     * compiler does not check, so renaming or moving Album has to be mirrored here by hand.
     */
    @JsonMapping(tagPath = "data",
            type = 2,
            genericType = "com.zensavia.music.pojo.Album")
    private List<Album> albumList = new ArrayList<>();

    public List<Album> getAlbumList() {
        return albumList;
    }

    public void setAlbumList(List<Album> songList) {
        this.albumList = songList;
    }

    /**
     * Returns the same list instance as getAlbumList. Replacing the list through setAlbumList
     * changes what both methods return.
     */
    @Override
    public List getData() {
        return albumList;
    }

    @Override
    public String toString() {
        return "AlbumPagerRespose{" +
                "albumList=" + albumList +
                '}';
    }
}
