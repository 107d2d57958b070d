package com.zensavia.music.pojo.api;

import com.zensavia.music.pojo.ArtistInfo;
import com.zensavia.music.utils.json.parser.JsonMapping;

/**
 * {
 *     "data": {
 *         "id": "424559",
 *         "name": "C.O.L.D.",
 *         "avatar": "http://.../handler.ashx?Type=2&OID=a8f48e78f5a9d90138b3b8aed473b3b0&C=0",
 *         "introduction": "c.o.l.d (hangul:씨오엘디) is a south korean pop, r&b, rap, and hip-hop blue dot music group formed in seoul in 1996 by mbc (now marssd) and smi (now marssd). show me the money is a south korean rap hip hop television show on mbc which aired on thursdays at 23:00 kst in 2012.",
 *         "area": "Gangwon",
 *         "status": "enable",
 *         "song_num": 17,
 *         "album_num": 3,
 *         "is_favorite": true,
 *         "Album": [{
 *                 "id": "449500",
 *                 "name": "Laughing With Tears",
 *                 "cover_art": null,
 *                 "description": null,
 *                 "release_date": "2009"
 *         },
 *         ...
 *         ]
 *     }
 * }
 */
public class ArtistInfoResponse extends ApiResponse {

    /**
     * The artist's details and its nested "Album" array both come from the single "data" object.
     * The field is null until it is mapped or set.
     */
    @JsonMapping(tagPath = "data")
    private ArtistInfo artistInfo;

    public ArtistInfo getArtistInfo() {
        return artistInfo;
    }

    public void setArtistInfo(ArtistInfo artistInfo) {
        this.artistInfo = artistInfo;
    }
}
