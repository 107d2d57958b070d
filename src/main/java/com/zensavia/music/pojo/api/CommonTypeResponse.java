package com.zensavia.music.pojo.api;

import com.zensavia.music.pojo.CommonType;
import com.zensavia.music.utils.json.parser.JsonMapping;

import java.util.ArrayList;
import java.util.List;

/**
 * The type list of albums, songs, charts, videos or playlists, read from the "data" array.
 */
public class CommonTypeResponse extends ApiResponse {

    @JsonMapping(tagPath = "data",
            type = 2,
            genericType = "com.zensavia.music.pojo.CommonType")
    private List<CommonType> commonTypeList = new ArrayList<>();

    public List<CommonType> getCommonTypeList() {
        return commonTypeList;
    }

    @Override
    public String toString() {
        return "CommonTypeResponse{" +
                "commonTypeList=" + commonTypeList +
                "} " + super.toString();
    }
}
