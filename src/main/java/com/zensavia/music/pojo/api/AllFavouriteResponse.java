package com.zensavia.music.pojo.api;

import com.zensavia.music.pojo.AllFavourite;
import com.zensavia.music.utils.json.parser.JsonMapping;

/***
 *  {
 *     "data": {
 *         "Music": [
 *         {
 *             "Id": "458295",
 *             "SongId": "29",
 *             "Album": "Motown 60: Sounds Of A Generation - Disc 3",
 *             "SongName": "Just My Imagination",
 *             "Duration": 166,
 *             "ReleaseDate": "2008-12-31",
 *             "CrtTime": "2017-07-25 02:10:33"
 *         },
 *         ....
 *       ],
 *     "Playlist": [
 *         {
 *             "Name": "888",
 *             "Id": "e33268bde7cdd3f3ab7ae5e5277fb066",
 *             "Owner": null,
 *             "Cover": null,
 *             "SongNo": "1",
 *             "CrtDate": "01 Jan 0001"
 *         },
 *         ....
 *       ],
 *     "Video": [
 *         {
 *             "Id": "260810",
 *             "VideoName": "送 给 她  (Kiss and Cry) (娱乐谈天说小龙女刘亦菲版本)",
 *             "Duration": 190,
 *             "ReleaseDate": "2002-12-31",
 *             "CrtDate": "13 Apr 2009 13:50:34"
 *         },
 *         ....
 *       ]
 *   }
 * }
 */
public class AllFavouriteResponse extends ApiResponse{

    /**
     * "data" holds three arrays, Music, Playlist and Video. All three go into one AllFavourite
     * object rather than into separate fields here.
     */
    @JsonMapping(tagPath = "data")
    private AllFavourite allFavourite;

    public AllFavourite getAllFavourite() {
        return allFavourite;
    }

    public void setAllFavourite(AllFavourite allFavourite) {
        this.allFavourite = allFavourite;
    }

    /**
     * Appends super.toString(), so the base response fields appear after allFavourite when logged.
     */
    @Override
    public String toString() {
        return "AllFavouriteResponse{" +
                "allFavourite=" + allFavourite +
                "} " + super.toString();
    }
}
