/*
 * Holds one artist record mapped from JSON: an id, the name in traditional Chinese, simplified
 * Chinese and English, an image URL and a sharing link. The accessors are hand-written.
 * getArtistName hands the object and the prefix "artistName" to ZensaviaUtils.getDisplayString
 * rather than returning one variant itself. ArtistInfo extends this class, and Album and
 * AllFavourite hold lists of it.
 */
package com.zensavia.music.pojo;

import com.zensavia.music.utils.ZensaviaUtils;
import com.zensavia.music.utils.json.parser.JsonMapping;

import java.io.Serializable;

/**
 * Album is Serializable and holds a list of artists, so serializing an album relies on this class
 * being Serializable too.
 */
public class Artist implements Serializable {

    @JsonMapping(tagPath = "id")
    private String artistId;
    @JsonMapping(tagPath = "nameTc")
    private String artistNameTc;
    @JsonMapping(tagPath = "nameSc")
    private String artistNameSc;
    @JsonMapping(tagPath = "nameEn")
    private String artistNameEn;
    @JsonMapping(tagPath = "imageUrl")
    private String artistImageUrl;

    @JsonMapping(tagPath = "sharingLink")
    private String sharingLink;

    public String getArtistId() {
        return artistId;
    }

    public void setArtistId(String artistId) {
        this.artistId = artistId;
    }

    public String getArtistNameTc() {
        return artistNameTc;
    }

    public void setArtistNameTc(String artistNameTc) {
        this.artistNameTc = artistNameTc;
    }

    public String getArtistNameSc() {
        return artistNameSc;
    }

    public void setArtistNameSc(String artistNameSc) {
        this.artistNameSc = artistNameSc;
    }

    public String getArtistNameEn() {
        return artistNameEn;
    }

    public void setArtistNameEn(String artistNameEn) {
        this.artistNameEn = artistNameEn;
    }

    public String getArtistImageUrl() {
        return artistImageUrl;
    }

    public void setArtistImageUrl(String artistImageUrl) {
        this.artistImageUrl = artistImageUrl;
    }

    /**
     * The prefix matches artistNameTc, artistNameSc and artistNameEn, and the string must be kept
     * in step if those fields are renamed.
     */
    public String getArtistName() {
        return ZensaviaUtils.getDisplayString(this, "artistName");
    }

    public String getSharingLink() {
        return sharingLink;
    }

    public void setSharingLink(String sharingLink) {
        this.sharingLink = sharingLink;
    }

    @Override
    public String toString() {
        return "Artist{" + "artistId='" + artistId + '\'' + ", artistNameTc='" + artistNameTc + '\'' + ", artistNameSc='" + artistNameSc + '\'' + ", artistNameEn='" + artistNameEn + '\'' + ", artistImageUrl='" + artistImageUrl + '\'' + '}';
    }
}
