/*
 * Carries app version info read from JSON: whether an update is forced, whether the version is
 * launched, a message and a version string.
 */
package com.zensavia.music.pojo;

import com.zensavia.music.utils.json.parser.JsonMapping;

import java.io.Serializable;

/**
 * The current version info POJO.
 */
public class Version implements Serializable {

    /**
     * Its key is written in snake case, force_update, unlike the camel-case keys elsewhere, so the
     * tagPath must match that spelling exactly.
     */
    @JsonMapping(tagPath = "force_update")
    private boolean forceUpdate;

    @JsonMapping(tagPath = "launched")
    private boolean launched;

    @JsonMapping(tagPath = "message")
    private String message;

    /**
     * The field is spelled versionNnumber while its tagPath is versionNumber; the accessors follow
     * the field's spelling.
     */
    @JsonMapping(tagPath = "versionNumber")
    private String versionNnumber;

    public void setVersionNnumber(String versionNnumber) {
        this.versionNnumber = versionNnumber;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setLaunched(boolean launched) {
        this.launched = launched;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public String getVersionNnumber() {
        return versionNnumber;
    }

    public String getMessage() {
        return message;
    }

    public boolean isLaunched() {
        return launched;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }


}
