/*
 * Holds one news item mapped from JSON: an id, a title and a short description in traditional
 * Chinese, simplified Chinese and English, a thumbnail URL, a publish date and a sharing link.
 * Several fields differ from their JSON keys: descriptionTc feeds shortContentTc and imageUrl
 * feeds thumbnailUrl. So the tagPath, not the field name, ties a field to its source. The
 * accessors are hand-written. getNewsTitle and getShortContent hand the object and a field prefix
 * to ZensaviaUtils.getDisplayString.
 */
package com.zensavia.music.pojo;

import com.zensavia.music.utils.ZensaviaUtils;
import com.zensavia.music.utils.json.parser.JsonMapping;

import java.util.Date;

public class News {

    @JsonMapping(tagPath = "id")
    private String newsId;

    @JsonMapping(tagPath = "titleTc")
    private String newsTitleTc;

    @JsonMapping(tagPath = "titleSc")
    private String newsTitleSc;

    @JsonMapping(tagPath = "titleEn")
    private String newsTitleEn;

    /**
     * The JSON key says "description", while this field and its getters say "shortContent". The
     * three description fields follow this same renaming.
     */
    @JsonMapping(tagPath = "descriptionTc")
    private String shortContentTc;

    @JsonMapping(tagPath = "descriptionSc")
    private String shortContentSc;

    @JsonMapping(tagPath = "descriptionEn")
    private String shortContentEn;

    @JsonMapping(tagPath = "imageUrl")
    private String thumbnailUrl;

    /**
     * Uses the same year-month-day pattern as Album, so no time of day is carried.
     */
    @JsonMapping(tagPath = "publishDate", dateFormat = "yyyy-MM-dd")
    private Date publishDate;

    @JsonMapping(tagPath = "sharingLink")
    private String sharingLink;

    public String getSharingLink() {
        return sharingLink;
    }

    public void setSharingLink(String sharingLink) {
        this.sharingLink = sharingLink;
    }

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public String getNewsTitleTc() {
        return newsTitleTc;
    }

    public void setNewsTitleTc(String newsTitleTc) {
        this.newsTitleTc = newsTitleTc;
    }

    public String getNewsTitleEn() {
        return newsTitleEn;
    }

    public void setNewsTitleEn(String newsTitleEn) {
        this.newsTitleEn = newsTitleEn;
    }

    public String getNewsTitleSc() {
        return newsTitleSc;
    }

    public void setNewsTitleSc(String newsTitleSc) {
        this.newsTitleSc = newsTitleSc;
    }

    public String getShortContentTc() {
        return shortContentTc;
    }

    public void setShortContentTc(String shortContentTc) {
        this.shortContentTc = shortContentTc;
    }

    public String getShortContentSc() {
        return shortContentSc;
    }

    public void setShortContentSc(String shortContentSc) {
        this.shortContentSc = shortContentSc;
    }

    public String getShortContentEn() {
        return shortContentEn;
    }

    public void setShortContentEn(String shortContentEn) {
        this.shortContentEn = shortContentEn;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public Date getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(Date publishDate) {
        this.publishDate = publishDate;
    }

    public String getNewsTitle() {
        return ZensaviaUtils.getDisplayString(this, "newsTitle");
    }

    /**
     * The prefix "shortContent" matches shortContentTc, shortContentSc and shortContentEn, not the
     * description keys used in the JSON.
     */
    public String getShortContent() {
        return ZensaviaUtils.getDisplayString(this, "shortContent");
    }

}
