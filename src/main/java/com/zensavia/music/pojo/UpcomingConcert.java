package com.zensavia.music.pojo;

import com.zensavia.music.utils.json.parser.JsonMapping;

import lombok.Getter;
import lombok.Setter;

/**
 * An announcement in an artist's "up_coming_concert" module. Kept apart from Concert, which the
 * cell factory lays out differently.
 */
@Getter
@Setter
public class UpcomingConcert {

    @JsonMapping(tagPath = "id")
    private String id;

    @JsonMapping(tagPath = "title")
    private String title;

    @JsonMapping(tagPath = "shortContent")
    private String shortContent;

    @JsonMapping(tagPath = "imageUrl")
    private String imageUrl;
}
