/*
 * Holds one playlist record mapped from JSON. It carries an id, a name and description in
 * traditional Chinese, simplified Chinese and English, a cover image URL read from the imageUrl
 * key into thumbnailUrl, a privacy type, an owner name and a sharing link. The accessors are
 * hand-written. getPlaylistName and getAbout pass the object and a field prefix to
 * ZensaviaUtils.getDisplayString. PlaylistInfo extends this class with counts and a date, and
 * AllFavourite holds a list of it.
 */
package com.zensavia.music.pojo;

import com.zensavia.music.utils.ZensaviaUtils;
import com.zensavia.music.utils.json.parser.JsonMapping;

import java.io.Serializable;

/**
 * Serializable, but toString is not overridden, so string concatenation such as in
 * AllFavourite.toString prints only the class name and hash code.
 */
public class Playlist implements Serializable {

    /**
     * id
     */
    @JsonMapping(tagPath = "id")
    private String playlistId;
    /**
     * 繁體中文名稱
     */
    @JsonMapping(tagPath = "nameTc")
    private String playlistNameTc;
    /**
     * 簡體中文名稱
     */
    @JsonMapping(tagPath = "nameSc")
    private String playlistNameSc;
    /**
     * 英文名稱
     */
    @JsonMapping(tagPath = "nameEn")
    private String playlistNameEn;
    /**
     * 封面照片
     */
    @JsonMapping(tagPath = "imageUrl")
    private String thumbnailUrl;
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
     * Kept as the raw int from the JSON. No code here checks or names its values.
     */
    @JsonMapping(tagPath = "privacyType")
    private int privacyType;

    @JsonMapping(tagPath = "ownerName")
    private String ownerName;

    @JsonMapping(tagPath = "sharingLink")
    private String sharingLink;


    public String getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
    }

    public String getPlaylistNameTc() {
        return playlistNameTc;
    }

    public void setPlaylistNameTc(String playlistNameTc) {
        this.playlistNameTc = playlistNameTc;
    }

    public String getPlaylistNameSc() {
        return playlistNameSc;
    }

    public void setPlaylistNameSc(String playlistNameSc) {
        this.playlistNameSc = playlistNameSc;
    }

    public String getPlaylistNameEn() {
        return playlistNameEn;
    }

    public void setPlaylistNameEn(String playlistNameEn) {
        this.playlistNameEn = playlistNameEn;
    }

    /**
     * The prefix "playlistName" matches playlistNameTc, playlistNameSc and playlistNameEn, and
     * must follow them if they are renamed.
     */
    public String getPlaylistName() {
        return ZensaviaUtils.getDisplayString(this, "playlistName");
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getAboutTc() {
        return aboutTc;
    }

    public void setAboutTc(String aboutTc) {
        this.aboutTc = aboutTc;
    }

    public String getAboutSc() {
        return aboutSc;
    }

    public void setAboutSc(String aboutSc) {
        this.aboutSc = aboutSc;
    }

    public String getAboutEn() {
        return aboutEn;
    }

    public void setAboutEn(String aboutEn) {
        this.aboutEn = aboutEn;
    }

    public String getSharingLink() {
        return sharingLink;
    }

    public void setSharingLink(String sharingLink) {
        this.sharingLink = sharingLink;
    }

    /**
     * "about" matches aboutTc, aboutSc and aboutEn. Album and ChartDetail pass the same prefix for
     * their descriptions.
     */
    public String getAbout() {
        return ZensaviaUtils.getDisplayString(this, "about");
    }

    public int getPrivacyType() {
        return privacyType;
    }

    public void setPrivacyType(int privacyType) {
        this.privacyType = privacyType;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }
}
