package com.zensavia.music.pojo;

import com.zensavia.music.utils.json.parser.JsonMapping;

import lombok.Getter;
import lombok.Setter;

/**
 * A concert in an artist's "concert" module. Its id opens the concert album.
 */
@Getter
@Setter
public class Concert {

    @JsonMapping(tagPath = "id")
    private String id;

    @JsonMapping(tagPath = "name")
    private String name;

    @JsonMapping(tagPath = "imageUrl")
    private String imageUrl;

    @JsonMapping(tagPath = "about")
    private String about;
}
