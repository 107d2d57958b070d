package com.zensavia.music.pojo;

import com.zensavia.music.utils.json.parser.JsonMapping;

/**
 * A member's profile as returned by the member detail call. Not a Member: callers copy the fields
 * they need into a new Member. The ban flag is read through getIsBan.
 */
public class MemberDetail {

    @JsonMapping(tagPath = "id")
    private String id;

    @JsonMapping(tagPath = "name")
    private String name;

    @JsonMapping(tagPath = "imageUrl")
    private String imageUrl;

    @JsonMapping(tagPath = "descriptionEn")
    private String descriptionEn;

    @JsonMapping(tagPath = "followerCount")
    private int followerCount;

    @JsonMapping(tagPath = "followingCount")
    private int followingCount;

    /**
     * True when the current user has blocked this member.
     */
    @JsonMapping(tagPath = "isBan")
    private boolean isBan;

    /**
     * One of the ZensaviaUser payment status codes (P/V/E/T).
     */
    @JsonMapping(tagPath = "paymentStatus")
    private String paymentStatus;

    @JsonMapping(tagPath = "isFollowing")
    private boolean isFollowing;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDescriptionEn() {
        return descriptionEn;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public int getFollowingCount() {
        return followingCount;
    }

    public boolean getIsBan() {
        return isBan;
    }

    public String getPaymentStatus() {
        return paymentStatus;
    }

    public boolean isFollowing() {
        return isFollowing;
    }

    public void setIsFollowing(boolean isFollowing) {
        this.isFollowing = isFollowing;
    }

    @Override
    public String toString() {
        return "MemberDetail{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", descriptionEn='" + descriptionEn + '\'' +
                ", followerCount=" + followerCount +
                ", followingCount=" + followingCount +
                ", isBan=" + isBan +
                ", paymentStatus='" + paymentStatus + '\'' +
                ", isFollowing=" + isFollowing +
                '}';
    }
}
