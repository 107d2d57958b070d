/*
 * Holds the one redirect_url value taken from the JSON key of the same name; with a getter and no
 * setter, other code can only read it.
 */
package com.zensavia.music.pojo;

import com.zensavia.music.utils.json.parser.JsonMapping;

/**
 * Where the switch-app link leads.
 */
public class SwitchAppInfo {

    @JsonMapping(tagPath = "redirect_url")
    private String redirect_url;

    public String getRedirect_url() {
        return redirect_url;
    }

    @Override
    public String toString() {
        return "SwitchAppInfo{" +
                "redirect_url='" + redirect_url + '\'' +
                '}';
    }
}
