package com.zensavia.music.pojo.api;

import com.zensavia.music.pojo.PlaylistInfo;
import com.zensavia.music.utils.json.parser.JsonMapping;

import java.util.ArrayList;
import java.util.List;

/**
 * {
 "total": 20,
 "data": [
 {
 "Name": "...",
 "Id": "de099d09ee845c396b166077d16ffc93",
 "Owner": null,
 "Cover": "http://.../handler.ashx?Type=4&OID=ad631db8181af1dc48b6d8814d100aeb&C=0",
 "SongNo": 0,
 "CrtDate": "27 Apr 2112"
 },
 {
 "Name": "黑名单",
 "Id": "7662d0d38d63d8be0f1d2222dd47fa4b",
 "Owner": null,
 "Cover": "http://.../handler.ashx?Type=4&OID=0c1850527ddb11ce159a57485b8396f1&C=0",
 "SongNo": 0,
 "CrtDate": "23 Mar 2030"
 }
 ...
 ]
 }
 */
public class PlaylistPagerResponse extends PagerResponse {

    /**
     * Reuses PlaylistInfo for each list entry. These entries carry "SongNo" but no "Music" array.
     */
    @JsonMapping(tagPath = "data",
            type = 2,
            genericType = "com.zensavia.music.pojo.PlaylistInfo")
    private List<PlaylistInfo> playlistList = new ArrayList<>();

    public List<PlaylistInfo> getPlaylistList() {
        return playlistList;
    }

    public void setPlaylistList(List<PlaylistInfo> playlistList) {
        this.playlistList = playlistList;
    }

    /**
     * Returns the same instance as getPlaylistList.
     */
    @Override
    public List getData() {
        return playlistList;
    }
}
