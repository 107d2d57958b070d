/*
 * Holds one genre record mapped from JSON: an id, a name in traditional Chinese, simplified
 * Chinese and English, and an image URL. The accessors are hand-written. getGenreName passes the
 * object and the prefix "genreName" to ZensaviaUtils.getDisplayString. Unlike Album and Artist,
 * this class is not Serializable and does not override toString.
 */
package com.zensavia.music.pojo;

import com.zensavia.music.utils.ZensaviaUtils;
import com.zensavia.music.utils.json.parser.JsonMapping;

public class Genre {

    @JsonMapping(tagPath = "id")
    private String genreId;
    /**
     * 繁體中文名稱
     */
    @JsonMapping(tagPath = "nameTc")
    private String genreNameTc;
    /**
     * 簡體中文名稱
     */
    @JsonMapping(tagPath = "nameSc")
    private String genreNameSc;
    /**
     * 英文名稱
     */
    @JsonMapping(tagPath = "nameEn")
    private String genreNameEn;
    /**
     * 封面照片
     */
    @JsonMapping(tagPath = "imageUrl")
    private String imageUrl;

    public String getGenreId() {
        return genreId;
    }

    public void setGenreId(String genreId) {
        this.genreId = genreId;
    }

    public String getGenreNameTc() {
        return genreNameTc;
    }

    public void setGenreNameTc(String genreNameTc) {
        this.genreNameTc = genreNameTc;
    }

    public String getGenreNameSc() {
        return genreNameSc;
    }

    public void setGenreNameSc(String genreNameSc) {
        this.genreNameSc = genreNameSc;
    }

    public String getGenreNameEn() {
        return genreNameEn;
    }

    public void setGenreNameEn(String genreNameEn) {
        this.genreNameEn = genreNameEn;
    }

    /**
     * The string is the shared prefix of genreNameTc, genreNameSc and genreNameEn, so it must
     * change whenever those fields are renamed.
     */
    public String getGenreName() {
        return ZensaviaUtils.getDisplayString(this, "genreName");
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
