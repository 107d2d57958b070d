/*
 * Carries one member's id, name, image and the two relationship flags, each field filled from the
 * JSON key named in its tagPath. The accessors only read and write these fields, with no checks,
 * no derived values and no state shared with other objects.
 */
package com.zensavia.music.pojo;

import com.zensavia.music.utils.json.parser.JsonMapping;

import java.io.Serializable;

/**
 * A member in the following/follower and search lists. Passed in fragment bundles, so it stays
 * Serializable. The flag setters are named setIsFollowing and setIsBlocked.
 */
public class Member implements Serializable {

    @JsonMapping(tagPath = "id")
    private String id;

    @JsonMapping(tagPath = "name")
    private String name;

    @JsonMapping(tagPath = "imageUrl")
    private String imageUrl;

    /**
     * Like isBlocked, a primitive flag that reads false until the parser or setIsFollowing assigns
     * it.
     */
    @JsonMapping(tagPath = "isFollowing")
    private boolean isFollowing;

    @JsonMapping(tagPath = "isBlocked")
    private boolean isBlocked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isFollowing() {
        return isFollowing;
    }

    public void setIsFollowing(boolean isFollowing) {
        this.isFollowing = isFollowing;
    }

    public boolean isBlocked() {
        return isBlocked;
    }

    public void setIsBlocked(boolean isBlocked) {
        this.isBlocked = isBlocked;
    }

    /**
     * Prints all five fields and quotes the three strings, so a null string shows as 'null' inside
     * the quotes.
     */
    @Override
    public String toString() {
        return "Member{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", isFollowing=" + isFollowing +
                ", isBlocked=" + isBlocked +
                '}';
    }
}
