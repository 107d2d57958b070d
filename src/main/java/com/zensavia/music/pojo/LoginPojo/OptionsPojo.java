/*
 * Holds one expired-account option as a title and a URL, each field tagged with the JSON key it is
 * linked to.
 */
package com.zensavia.music.pojo.LoginPojo;

import com.zensavia.music.utils.json.parser.JsonMapping;

import java.io.Serializable;

/**
 * Held in ZensaviaUser.expiredOptions, so it must stay Serializable for a serialized user to carry
 * its expired options.
 */
public class OptionsPojo implements Serializable {

    /**
     * The tagPath strings name the JSON keys these fields are linked to, and the Java field names
     * can differ from them.
     */
    @JsonMapping(tagPath = "option_title")
    private String optionTitle;
    @JsonMapping(tagPath = "option_url")
    private String optionUrl;

    public String getOptionTitle() {
        return optionTitle;
    }

    public void setOptionTitle(String optionTitle) {
        this.optionTitle = optionTitle;
    }

    public String getOptionUrl() {
        return optionUrl;
    }

    public void setOptionUrl(String optionUrl) {
        this.optionUrl = optionUrl;
    }

    @Override
    public String toString() {
        // Wraps both values in single quotes, and a null field prints as the word null.
        return "OptionsPojo{" +
                "optionTitle='" + optionTitle + '\'' +
                ", optionUrl='" + optionUrl + '\'' +
                '}';
    }
}
