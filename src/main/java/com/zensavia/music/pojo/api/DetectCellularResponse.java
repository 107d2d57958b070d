/*
 * Pulls a single string out of the reply: the SMCCustomerID value nested under "data", with no
 * wrapper object in between.
 */
package com.zensavia.music.pojo.api;

import com.zensavia.music.utils.json.parser.JsonMapping;

/**
 * {
 *
 *    "data": {
 *        "SMCCustomerID": "..."
 *    },
 *    "err_code": 0,
 *    "err_msg": ""(If err_code = 0, err_msg is "())
 * }
 */
public class DetectCellularResponse extends ApiResponse {

    /**
     * The dotted path walks into the "data" object and binds its SMCCustomerID member straight to
     * this String.
     */
    @JsonMapping(tagPath = "data.SMCCustomerID")
    private String SMCCustomerID;

    public String getSMCCustomerID() {
        return SMCCustomerID;
    }

    public void setSMCCustomerID(String SMCCustomerID) {
        this.SMCCustomerID = SMCCustomerID;
    }

    @Override
    public String toString() {
        return "DetectCellularResponse{" +
                "SMCCustomerID='" + SMCCustomerID + '\'' +
                '}';
    }
}
