package com.zensavia.music.pojo.api;

import com.zensavia.music.pojo.SongDetail;
import com.zensavia.music.utils.json.parser.JsonMapping;

/**
 * {
 * "data": {
 * "song": {"music_id": "480177",
 * "song_name": "City Of Angels",
 * "duration": "214",
 * "artist_id": "480177",
 * "artist_name": "Billy Joel",
 * "cover_art": "http://.../handler.ashx?Type=1&OID=017fd1218d35d078344ef6622f0f2ce8&C=0",
 * "Album": "The Very Best Of Billy Joel",
 * "release_date": "2009",
 * "is_favorite": false,
 * "snum": 0,
 * "avnum": 0,
 * "ps": 0,
 * "avps": 0,
 * "cpr_code": "USSM10230845"
 * ,"price": 200,
 * artistInfo: {
 * "id": "425799",
 * "name": "Macro-Cosm-Soul",
 * "avatar": "http://.../handler.ashx?Type=2&OID=2b6f7aa36507195caff2a27206bd6a54&C=0",
 * "introduction": "SynthMagnitude Soul",
 * "area": "GB",
 * "status": "inactive",
 * "song_num": null,
 * "album_num": null
 * },
 * albumInfo: {
 * "id": "450625",
 * "name": "A Portrait - Art Tatum",
 * "cover_art": "http://.../handler.ashx?Type=1&OID=faea7a7fef17883af4f77fbe43727d13&C=0",
 * "description": null,
 * "release_date": "2013"
 * }
 * "similar_artist": [{
 * "artist_id": "451237",
 * "name": "Art Tatum",
 * "avatar": "http://.../handler.ashx?Type=2&OID=330790aa75c85631e3b98c14ae3a4ce5&C=0"
 * }, {...}
 * ],
 * "similar_song": [{
 * "id": "715579",
 * "song_name": "City of Angels",
 * "artist_id": "718541",
 * "artist_name": "Piero Piccioni",
 * "cover_art": "http://.../handler.ashx?Type=1&OID=f96565b7d5d1f43b4bd86a3f9052df31&C=0",
 * "Album": "Blow Up",
 * "release_date": "2014-03-21",
 * "is_favorite": false,
 * "snum": 0,
 * "avnum": 0,
 * "ps": 0,
 * "avps": 0
 * "cpr_code": "USSM10230836"
 * "price": 200.0
 * },{...},
 * ]
 * },
 * "err_code": 0,
 * "err_msg": ""(If err_code = 0, err_msg is "())
 * }
 */

public class SongDetailResponse extends ApiResponse {

    /**
     * One SongDetail takes the "song" object together with the nested "artistInfo", "albumInfo",
     * "similar_artist" and "similar_song". The example shows "price" as 200 in one place and 200.0
     * in another, so it may arrive as an integer or a decimal.
     */
    @JsonMapping(tagPath = "data")
    private SongDetail songDetail;

    public SongDetail getSongDetail() {
        return songDetail;
    }

    public void setSongDetail(SongDetail songDetail) {
        this.songDetail = songDetail;
    }
}
