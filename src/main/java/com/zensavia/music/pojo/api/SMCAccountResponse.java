package com.zensavia.music.pojo.api;

import com.zensavia.music.pojo.SMCPojo.SMCAccountInfo;
import com.zensavia.music.utils.json.parser.JsonMapping;

/**
5. API name: e_youbao/smc_account_info
6. Description: Request SMC account operation
7. Parameters:
Name Description Type Required
This is a JSON POST body for other data preparing
Content-Type: application/json {"op":login, "customer_id":123456, "password":123456} body true
Content-Type as application/json
8. Response:

{
"data": {
             "id": "001",
             "op": "login",
             "token": "...",
             "pay": true
           }
}
 */
public class SMCAccountResponse extends ApiResponse {

    /**
     * One SMCAccountInfo holds the reply, which echoes the requested "op" alongside "token" and
     * "pay". The field is null until it is mapped or set.
     */
    @JsonMapping(tagPath = "data",
            genericType = "com.zensavia.music.pojo.SMCPojo.SMCAccountInfo")
    private SMCAccountInfo smcAccountInfo;

    public SMCAccountInfo getSmcAccountInfo() {
        return smcAccountInfo;
    }

    public void setSmcAccountInfo(SMCAccountInfo smcAccountInfo) {
        this.smcAccountInfo = smcAccountInfo;
    }

    @Override
    public String toString() {
        return "SMCAccountResponse{" +
                "smcAccountInfo=" + smcAccountInfo +
                '}';
    }
}
