/*
 * Holds a switch-app reply, mapping its JSON data object to a SwitchAppInfo on top of what
 * ApiResponse holds.
 */
package com.zensavia.music.pojo;

import com.zensavia.music.pojo.api.ApiResponse;
import com.zensavia.music.utils.json.parser.JsonMapping;

/**
 * POJO class for switch app response.
 */
public class SwitchAppResponse extends ApiResponse {
    @JsonMapping(tagPath = "data")
    private SwitchAppInfo switchAppInfo;

    public SwitchAppInfo getSwitchAppInfo() {
        return switchAppInfo;
    }

    public void setSwitchAppInfo(SwitchAppInfo switchAppInfo) {
        this.switchAppInfo = switchAppInfo;
    }

    @Override
    public String toString() {
        // Prints only switchAppInfo, none of the fields inherited from ApiResponse.
        return "SwitchAppResponse{" +
                "switchAppInfo=" + switchAppInfo +
                '}';
    }
}
