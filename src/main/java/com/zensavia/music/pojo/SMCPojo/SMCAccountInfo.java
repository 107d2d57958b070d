package com.zensavia.music.pojo.SMCPojo;

import com.zensavia.music.utils.json.parser.JsonMapping;

import lombok.Getter;
import lombok.Setter;

/**
 * The account retrieved or registered through the SMC telco flow. The app logs in with userName
 * and passwordHash.
 */
@Getter
@Setter
public class SMCAccountInfo {

    @JsonMapping(tagPath = "userName")
    private String userName;

    @JsonMapping(tagPath = "passwordHash")
    private String passwordHash;

    @Override
    public String toString() {
        return "SMCAccountInfo{" +
                "userName='" + userName + '\'' +
                ", passwordHash='" + passwordHash + '\'' +
                '}';
    }
}
