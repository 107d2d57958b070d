package com.zensavia.music.pojo.api;

import com.zensavia.music.pojo.ChartDetail;
import com.zensavia.music.utils.json.parser.JsonMapping;

/**
 * {
 *     "data": {
 *         "id": "3",
 *         "name": "Billboard",
 *         "cover_art": "http://.../handler.ashx?Type=1&OID=019afa9819875c592bb95d72984231e5&C=0",
 *         "description": "The country's longest-standing chart covering genres including pop, R&B, hip-hop and more. \"The Billboard Hot 100\" is the main singles chart feed of the United States' music industry since August 4, 1958.",
 *         "update_time": "Friday Dec 11",
 *         "color": "#7f5b89",
 *         "top_track": [
 *             {
 *                 "music_id": "712405",
 *                 "add_at": "2018-02-07 00:00:00",
 *                 "song_name": "Drowning (feat. 	Kehlani) ",
 *                 "duration": "198",
 *                 "artist_id": "712405",
 *                 "artist_name": "Ella Mai",
 *                 "cover_art": "http://.../handler.ashx?Type=1&OID=025cc29f5005d010e94e9e6b5eb5e8f3&C=0",
 *                 "Album": "Ella Mai",
 *                 "release_date": "2017",
 *                 "is_favorite": false,
 *                 "platform": null,
 *                 "snum": 0,
 *                 "ps": 0,
 *                 "avnum": 0,
 *                 "avps": 0
 *             },
 *         ....
 *         ],
 *         "Tracks": [
 *             {
 *                 "music_id": "712404",
 *                 "song_name": "Don't Go (for 	Yella Beezy)",
 *                 "artist_name": "		Chris Brown"
 *             },
 *         ....
 *         ]
 *     }
 * }
 */
public class ChartDetailResponse extends ApiResponse {

    /**
     * "data" carries both "top_track", with full song fields, and "Tracks", with only an id, a
     * name and an artist. Both end up inside the one ChartDetail. Numeric-looking fields such as
     * "duration" arrive as strings, for example "198".
     */
    @JsonMapping(tagPath = "data")
    private ChartDetail chartDetail;

    public ChartDetail getChartDetail() {
        return chartDetail;
    }

    public void setChartDetail(ChartDetail chartDetail) {
        this.chartDetail = chartDetail;
    }
}
