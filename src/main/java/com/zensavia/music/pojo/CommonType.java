package com.zensavia.music.pojo;

import com.zensavia.music.utils.ZensaviaUtils;
import com.zensavia.music.utils.json.parser.JsonMapping;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * A type or channel of the album, song, chart, video and playlist type lists; the id picks the
 * list shown in its tab. Passed in fragment bundles, so it stays Serializable.
 */
@Getter
@Setter
public class CommonType implements Serializable {

    @JsonMapping(tagPath = "id")
    private String id;

    @JsonMapping(tagPath = "nameTc")
    private String nameTc;

    @JsonMapping(tagPath = "nameSc")
    private String nameSc;

    @JsonMapping(tagPath = "nameEn")
    private String nameEn;

    public String getName() {
        return ZensaviaUtils.getDisplayString(this, "name");
    }

    @Override
    public String toString() {
        return "CommonType{" +
                "id='" + id + '\'' +
                ", nameTc='" + nameTc + '\'' +
                ", nameSc='" + nameSc + '\'' +
                ", nameEn='" + nameEn + '\'' +
                '}';
    }
}
