package com.zensavia.music.pojo.api;

import com.zensavia.music.pojo.Banner;
import com.zensavia.music.utils.json.parser.JsonMapping;

import java.util.ArrayList;
import java.util.List;

/**
 * "data":[
 * {
 * "type":"advertisement",
 * "video_url":"",
 * "image": "http://hp_base_url${posterId}&C=0",
 "action": "gotolink_activity",
 "content": "${inAPP_url}"
 },{
 "type":"advertisement",
 "video_url":"",
 "image": "http://hp_base_url${posterId}&C=0",
 "action": "gotoweb",
 "content": "${web_url}"
 },{
 "type":"static_poster",
 "video_url":"",
 "image": "http://omc_base_url${posterId}&C=0",
 "action": "gotolink_activity",
 "content": "${inAPP_url}"
 },{
 "type":"static_poster",
 "video_url":"",
 "image": "http://omc_base_url${posterId}&C=0",
 "action": "gotoweb",
 "content": "${web_url}"
 },{
 "type":"vido",
 "video_url":"",
 "image": "http://omc_base_url${posterId}&C=0",
 "action": "playvideo",
 "content": "${video_url}"
 },...
 ]
 */
public class BannerListResponse extends ApiResponse {

    /**
     * Holds one Banner per "data" entry, whatever its "type" or "action"; this class does no
     * filtering. The field is package-private, so classes in this package can reach it without the
     * getter.
     */
    @JsonMapping(tagPath = "data",
            type= 2,
            genericType = "com.zensavia.music.pojo.Banner")
    List<Banner> genreList = new ArrayList<>();

    public List<Banner> getGenreList() {
        return genreList;
    }

    public void setGenreList(List<Banner> genreList) {
        this.genreList = genreList;
    }

    @Override
    public String toString() {
        return "BannerListResponse{" +
                "getGenreList=" + genreList +
                '}';
    }
}
