package com.zensavia.music.pojo.api;

import com.zensavia.music.pojo.LoginPojo.UserInfo;
import com.zensavia.music.utils.json.parser.JsonMapping;

/**
 * Reply to a login: the user's session and settings, under "data".
 */
public class LoginResponse extends ApiResponse {

    @JsonMapping(tagPath = "data")
    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    @Override
    public String toString() {
        return "LoginResponse{" +
                "userInfo=" + userInfo +
                "} " + super.toString();
    }
}
