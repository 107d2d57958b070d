/*
 * Extends Artist with follower, track and album counts, each read from its own JSON key, and
 * Lombok generates accessors for these fields.
 */
package com.zensavia.music.pojo;

import com.zensavia.music.utils.json.parser.JsonMapping;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ArtistInfo extends Artist {
    @JsonMapping(tagPath = "followerCount")
    private int followerCount;
    @JsonMapping(tagPath = "numOfTracks")
    private int numOfTracks;
    @JsonMapping(tagPath = "numOfAlbums")
    private int numOfAlbums;
    @JsonMapping(tagPath = "sharingLink")
    private String sharingLink;
}
