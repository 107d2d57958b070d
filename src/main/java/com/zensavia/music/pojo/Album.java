/*
 * Holds one album record filled from JSON, each field tagged with a JsonMapping tagPath naming its
 * source key, with name and description in traditional Chinese, simplified Chinese and English
 * variants. Lombok generates the plain getters and setters. getAlbumName and getAbout instead hand
 * the object and a field-name prefix to ZensaviaUtils.getDisplayString. The class is Serializable,
 * and so are its Date, ArrayList and Artist members.
 */
package com.zensavia.music.pojo;

import com.zensavia.music.utils.ZensaviaUtils;
import com.zensavia.music.utils.json.parser.JsonMapping;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class Album implements Serializable {

    /**
     * id
     */
    @JsonMapping(tagPath = "id")
    private String albumId;
    /**
     * 繁體中文名稱
     */
    @JsonMapping(tagPath = "nameTc")
    private String albumNameTc;
    /**
     * 簡體中文名稱
     */
    @JsonMapping(tagPath = "nameSc")
    private String albumNameSc;
    /**
     * 英文名稱
     */
    @JsonMapping(tagPath = "nameEn")
    private String albumNameEn;
    /**
     * 封面照片
     */
    @JsonMapping(tagPath = "imageUrl")
    private String albumImageUrl;
    /**
     * 繁體簡介
     */
    @JsonMapping(tagPath = "aboutTc")
    private String aboutTc;
    /**
     * 簡體簡介
     */
    @JsonMapping(tagPath = "aboutSc")
    private String aboutSc;
    /**
     * 英文簡介
     */
    @JsonMapping(tagPath = "aboutEn")
    private String aboutEn;

    /**
     * The pattern holds year, month and day only, so the parsed Date carries no time of day.
     */
    @JsonMapping(tagPath = "publishDate", dateFormat = "yyyy-MM-dd")
    private Date publishDate;
    /**
     * Lombok names these accessors getIsNew and setIsNew, since its is-prefix rule applies only to
     * boolean fields.
     */
    @JsonMapping(tagPath = "isNew")
    private int isNew;

    @JsonMapping(tagPath = "commentCount")
    private int commentCount;

    @JsonMapping(tagPath = "sharingLink")
    private String sharingLink;

    /**
     * Starts as an empty list, not null. The genericType string must spell out the element class
     * in full, and a rename of Artist would not update it.
     */
    @JsonMapping(tagPath = "artists", type = 2, genericType = "com.zensavia.music.pojo.Artist")
    private List<Artist> artists = new ArrayList<Artist>();

    /**
     * "albumName" is the shared prefix of albumNameTc, albumNameSc and albumNameEn, and the string
     * has to keep matching them.
     */
    public String getAlbumName() {
        return ZensaviaUtils.getDisplayString(this, "albumName");
    }

    public String getAbout() {
        return ZensaviaUtils.getDisplayString(this, "about");
    }

    @Override
    public String toString() {
        return "Album{" +
                "albumId='" + albumId + '\'' +
                ", albumNameTc='" + albumNameTc + '\'' +
                ", albumNameSc='" + albumNameSc + '\'' +
                ", albumNameEn='" + albumNameEn + '\'' +
                ", albumImageUrl='" + albumImageUrl + '\'' +
                ", aboutTc='" + aboutTc + '\'' +
                ", aboutSc='" + aboutSc + '\'' +
                ", aboutEn='" + aboutEn + '\'' +
                ", publishDate=" + publishDate +
                ", isNew=" + isNew +
                ", commentCount=" + commentCount +
                ", sharingLink='" + sharingLink + '\'' +
                ", artists=" + artists +
                '}';
    }
}
