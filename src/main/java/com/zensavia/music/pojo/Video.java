/*
 * Holds a video's three localized names, image, playback URL, album name and artists, all filled
 * from JSON through tagPath mappings. getVideoName picks one of the three names by handing this
 * object and a field prefix to ZensaviaUtils.getDisplayString.
 */
package com.zensavia.music.pojo;

import com.zensavia.music.utils.ZensaviaUtils;
import com.zensavia.music.utils.json.parser.JsonMapping;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * A music video. Not a Song; ZensaviaUtils.chagneSongToVideo converts a video song into one.
 */
@Getter
@Setter
public class Video {

    /**
     * Field names differ from their JSON keys, since tagPath does the linking; rename these three
     * only together with the prefix in getVideoName.
     */
    @JsonMapping(tagPath = "nameTc")
    private String videoNameTc;

    @JsonMapping(tagPath = "nameSc")
    private String videoNameSc;

    @JsonMapping(tagPath = "nameEn")
    private String videoNameEn;

    @JsonMapping(tagPath = "imageUrl")
    private String imageUrl;

    @JsonMapping(tagPath = "videoUrl")
    private String videoUrl;

    @JsonMapping(tagPath = "albumName")
    private String albumName;

    /**
     * Starts as an empty list rather than null, and each element of the "artists" array is read as
     * the Artist class named in genericType.
     */
    @JsonMapping(tagPath = "artists", type = 2, genericType = "com.zensavia.music.pojo.Artist")
    private List<Artist> artists = new ArrayList<Artist>();

    /**
     * The "videoName" prefix matches the videoNameTc/Sc/En fields.
     */
    public String getVideoName() {
        return ZensaviaUtils.getDisplayString(this, "videoName");
    }

    @Override
    public String toString() {
        return "Video{" +
                "videoNameTc='" + videoNameTc + '\'' +
                ", videoNameSc='" + videoNameSc + '\'' +
                ", videoNameEn='" + videoNameEn + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", albumName='" + albumName + '\'' +
                ", artists=" + artists +
                '}';
    }
}
