package com.zensavia.music.pojo.api;

import com.zensavia.music.utils.json.parser.JsonMapping;

/**
 * Whether the SMC customer has a paid subscription, read from "data.pay".
 */
public class SMCCubscriptionStatusResponse extends ApiResponse {

    @JsonMapping(tagPath = "data.pay")
    private boolean paid;

    public boolean isPaid() {
        return paid;
    }

    @Override
    public String toString() {
        return "SMCCubscriptionStatusResponse{" +
                "paid=" + paid +
                "} " + super.toString();
    }
}
