package com.zensavia.music.pojo.api;

import com.zensavia.music.pojo.MeInfo;
import com.zensavia.music.utils.json.parser.JsonMapping;

/**
 * {
 *     "data": {
 *         "FirstName": "...",
 *         "LastName": "...",
 *         "Address": "...",
 *         "City": "...",
 *         "ZipCode": "...",
 *         "State": "...",
 *         "GroupId": "グループNo. 1",
 *         "AreaCode": null,
 *         "Country": "...",
 *         "PhoneNumber": "",
 *         "AccountId": "6",
 *         "Mobile": "...",
 *         "CountryCode": null,
 *         "User": "...",
 *         "Card": [{
 *                 "id": "...",
 *                 "consumer_id": "...",
 *                 "card_no": "...",
 *                 "valid_date": "..."
 *          }
 *          ]
 *     }
 * }
 */
public class MeInfoResponse extends ApiResponse {

    /**
     * All profile fields and the nested "Card" array map into one MeInfo. "AreaCode" and
     * "CountryCode" may be null in the payload.
     */
    @JsonMapping(tagPath = "data")
    private MeInfo meInfo;

    public MeInfo getMeInfo() {
        return meInfo;
    }

    public void setMeInfo(MeInfo meInfo) {
        this.meInfo = meInfo;
    }
}
