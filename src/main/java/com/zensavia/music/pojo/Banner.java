package com.zensavia.music.pojo;

import com.zensavia.music.utils.json.parser.JsonMapping;

import lombok.Getter;
import lombok.Setter;

/**
 * One slide of the explore banner.
 */
@Getter
@Setter
public class Banner {

    @JsonMapping(tagPath = "imageUrl")
    private String imageUrl;

    /**
     * A deep link handed to MainActivity.handleDeepLink when the slide is tapped.
     */
    @JsonMapping(tagPath = "destination")
    private String destination;

    @Override
    public String toString() {
        return "Banner{" +
                "imageUrl='" + imageUrl + '\'' +
                ", destination='" + destination + '\'' +
                '}';
    }
}
