package com.zensavia.music.pojo.api;

import com.zensavia.music.pojo.CreditCardInfo;
import com.zensavia.music.utils.json.parser.JsonMapping;

/**
 * 1. API name: setCreditCard
2. Description: Set credit card to database
3. Parameters:
Name Description Type Required
This is a JSON POST body for other data preparing
Content-Type: application/json {"consumer_id": "...",
                                "credit_card_num": 1234567898765432,
                                "credit_card_name": "test credit card",
                                "credit_card_exp": "10/20"}" body true
Content-Type as application/json
4. Response:
Success info or failed reason
For example:
{
 "data": {
              "consumer_id": "...",
              "credit_card_num": 1234567898765432,
              "credit_card_name": "test credit card",
              "credit_card_exp": "10/20"
           },
 "err_code": 0,
 "err_msg": ""
}
 */
public class CreditCardResponse extends ApiResponse {

    /**
     * Maps the echoed card record from "data". In the example "credit_card_num" is a 16-digit
     * number, 1234567898765432, which is too large for an int.
     */
    @JsonMapping(tagPath = "data",
            genericType = "com.zensavia.music.pojo.CreditCardInfo")
    private CreditCardInfo data;

    public CreditCardInfo getData() {
        return data;
    }

    public void setData(CreditCardInfo data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "CreditCardResponse{" +
                "data=" + data +
                '}';
    }
}
