package com.zensavia.music.pojo.api;

import com.zensavia.music.utils.json.parser.JsonMapping;

/**
 * Reply to creating a playlist: the new playlist's id, under "data".
 */
public class AddNewPlaylistResponse extends ApiResponse {

    @JsonMapping(tagPath = "data.id")
    private String playlistId;

    public String getPlaylistId() {
        return playlistId;
    }

    @Override
    public String toString() {
        return "AddNewPlaylistResponse{" +
                "playlistId='" + playlistId + '\'' +
                "} " + super.toString();
    }
}
