package com.zensavia.music.pojo.api;

import com.zensavia.music.pojo.AlbumDetail;
import com.zensavia.music.utils.json.parser.JsonMapping;

/**
 * {
 *     "data": {
 *         "id": "592884977b3e5c4b990efef8",
 *         "name": "String_listener Collection, Vol. 3",
 *         "cover_art": "http://.../handler.ashx?Type=1&OID=a04684ae1c23933ee7d36a4e9eb1f272&C=0",
 *         "description": null,
 *         "release_time": "2017-05-02 00:00:00",
 *         "artist": "String_listener",
 *         "tracks": 17,
 *         "time": 56205,
 *         "color": "#1b1b1b",
 *         "Tracks": [
 *             {
 *                 "Id": "445197",
 *                 "SongName": "You Are Never Alone",
 *                 "CoverArt": "http://.../handler.ashx?Type=1&OID=31aecb8cdd9efffcceb3e07e6c606ea8&C=0",
 *                 "Duration": "3450",
 *                 "CopyrightCode": "INLK00727817",
 *                 "ArtistId": "443619",
 *                 "ArtistName": "String_listener",
 *                 "IsBest": "0",
 *                 "C_CPR": "",
 *                 "isCollected": true
 *             },
 *             ....
 *         ]
 *     }
 * }
 */
public class AlbumDetailResponse extends ApiResponse {

    /**
     * The whole "data" object, including its nested "Tracks" array, maps onto one AlbumDetail. The
     * field stays null until the parser fills it or setAlbum is called.
     */
    @JsonMapping(tagPath = "data")
    private AlbumDetail album;

    public AlbumDetail getAlbum() {
        return album;
    }

    public void setAlbum(AlbumDetail album) {
        this.album = album;
    }
}
