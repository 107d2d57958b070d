package com.zensavia.music.pojo;

import com.zensavia.music.utils.json.parser.JsonMapping;

import lombok.Getter;
import lombok.Setter;

/**
 * A related website of a news item; targetUrl opens in the browser.
 */
@Getter
@Setter
public class WebSite {

    @JsonMapping(tagPath = "title")
    private String title;

    @JsonMapping(tagPath = "description")
    private String description;

    @JsonMapping(tagPath = "imageUrl")
    private String imageUrl;

    @JsonMapping(tagPath = "targetUrl")
    private String targetUrl;
}
