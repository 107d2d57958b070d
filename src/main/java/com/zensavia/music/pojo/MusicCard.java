package com.zensavia.music.pojo;

import com.zensavia.music.utils.json.parser.JsonMapping;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * A music journey card. contentType tells which of music, album or playlist it carries, and
 * contentId is the id played from it. Serializable because it is a bundle argument and
 * ZensaviaUser keeps a list of cards.
 */
@Getter
@Setter
public class MusicCard implements Serializable {

    public static final String CONTENT_TYPE_MUSIC = "music";
    public static final String CONTENT_TYPE_ALBUM = "album";
    public static final String CONTENT_TYPE_PLAYLIST = "playlist";

    @JsonMapping(tagPath = "caption")
    private String caption;

    @JsonMapping(tagPath = "imageUrl")
    private String imageUrl;

    @JsonMapping(tagPath = "sharingLink")
    private String sharingLink;

    /**
     * One of the CONTENT_TYPE_ constants.
     */
    @JsonMapping(tagPath = "contentType")
    private String contentType;

    @JsonMapping(tagPath = "contentId")
    private String contentId;

    /**
     * Only the object matching contentType is expected; the others stay null.
     */
    @JsonMapping(tagPath = "music")
    private Song music;

    @JsonMapping(tagPath = "album")
    private Album album;

    @JsonMapping(tagPath = "playlist")
    private Playlist playlist;
}
