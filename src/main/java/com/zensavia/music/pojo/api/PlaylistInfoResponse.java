package com.zensavia.music.pojo.api;

import com.zensavia.music.pojo.PlaylistInfo;
import com.zensavia.music.utils.json.parser.JsonMapping;

/**
 * {
 *     "data": {
 *         "Name": "666",
 *         "Id": "51b34fafa0794643fa6804e5293dfdea",
 *         "Owner": null,
 *         "Cover": null,
 *         "CrtDate": "01 Jan 0001"
 *         "Music": [
 *                       {
 *                         "Id": "6847302",
 *                         "SongId": "539832",
 *                         "Album": "American Idol: High School Musical",
 *                         "SongName": "Breaking Free",
 *                         "Duration": "222",
 *                         "ReleaseDate": "2009-01-01 00:00:00.000"
 *                       },
 *                        ....
 *                    ]
 *     }
 * }
 */
public class PlaylistInfoResponse extends ApiResponse {

    /**
     * The playlist header fields and the nested "Music" array map into one PlaylistInfo. Here
     * "Duration" comes as a string, "222", whereas the favourites payload sends a number, 166.
     */
    @JsonMapping(tagPath = "data")
    private PlaylistInfo playlistInfo;

    public PlaylistInfo getPlaylistInfo() {
        return playlistInfo;
    }

    public void setPlaylistInfo(PlaylistInfo playlistInfo) {
        this.playlistInfo = playlistInfo;
    }
}
