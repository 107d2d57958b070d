/*
 * Holds the Version object read from "data" beside the result and msg of ApiResponse.
 */
package com.zensavia.music.pojo.api;

import com.zensavia.music.pojo.Version;
import com.zensavia.music.utils.json.parser.JsonMapping;

/**
 * The version information of the running app, under "data".
 */
public class VersionCheckResponse extends ApiResponse {

    /**
     * There is no setter; the field stays null unless it is assigned from "data".
     */
    @JsonMapping(tagPath = "data")
    private Version version;

    public Version getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return "VersionCheckResponse{" +
                "version=" + version +
                "} " + super.toString();
    }
}
