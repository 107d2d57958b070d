package com.zensavia.music.pojo;

import com.zensavia.music.utils.json.parser.JsonMapping;

import lombok.Getter;
import lombok.Setter;

/**
 * The account created or found by a register call. The app logs in with userName and
 * passwordHash.
 */
@Getter
@Setter
public class RegisterInfo {

    @JsonMapping(tagPath = "userName")
    private String userName;

    @JsonMapping(tagPath = "password")
    private String password;

    @JsonMapping(tagPath = "passwordHash")
    private String passwordHash;

    @Override
    public String toString() {
        return "RegisterInfo{" +
                "userName='" + userName + '\'' +
                ", password='" + password + '\'' +
                ", passwordHash='" + passwordHash + '\'' +
                '}';
    }
}
