/*
 * Holds a record's name and description in traditional Chinese, simplified Chinese and English,
 * plus an image URL and a sharing link, each mapped from the JSON key of the same name. Lombok
 * generates the accessors. getName and getAbout pass the prefixes "name" and "about" to
 * ZensaviaUtils.getDisplayString.
 */
package com.zensavia.music.pojo;

import com.zensavia.music.utils.ZensaviaUtils;
import com.zensavia.music.utils.json.parser.JsonMapping;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ChartDetail implements Serializable {
    @JsonMapping(tagPath = "nameTc")
    private String nameTc;

    @JsonMapping(tagPath = "nameSc")
    private String nameSc;

    @JsonMapping(tagPath = "nameEn")
    private String nameEn;

    @JsonMapping(tagPath = "aboutTc")
    private String aboutTc;

    @JsonMapping(tagPath = "aboutSc")
    private String aboutSc;

    @JsonMapping(tagPath = "aboutEn")
    private String aboutEn;

    @JsonMapping(tagPath = "imageUrl")
    private String imageUrl;

    @JsonMapping(tagPath = "sharingLink")
    private String sharingLink;

    public String getName() {
        return ZensaviaUtils.getDisplayString(this, "name");
    }

    public String getAbout() {
        return ZensaviaUtils.getDisplayString(this, "about");
    }

}
