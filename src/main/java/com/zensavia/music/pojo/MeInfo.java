package com.zensavia.music.pojo;

import com.zensavia.music.pojo.api.MusicCardPagerResponse;
import com.zensavia.music.utils.json.parser.JsonMapping;

import lombok.Getter;
import lombok.Setter;

/**
 * The signed-in user's own profile. MeApiManager copies it onto the cached ZensaviaUser.
 */
@Getter
@Setter
public class MeInfo {

    @JsonMapping(tagPath = "name")
    private String name;

    @JsonMapping(tagPath = "myStatus")
    private String myStatus;

    @JsonMapping(tagPath = "imageUrl")
    private String imageUrl;

    /**
     * One of the codes ZensaviaUser.getPaymentStatusBy understands (P/V/E/T).
     */
    @JsonMapping(tagPath = "paymentStatus")
    private String paymentStatus;

    @JsonMapping(tagPath = "followerCount")
    private int followerCount;

    @JsonMapping(tagPath = "followingCount")
    private int followingCount;

    /**
     * A whole pager object nested in the profile. Null when the key is absent; MeApiManager reads
     * its card list without a null check.
     */
    @JsonMapping(tagPath = "musicCardPager")
    private MusicCardPagerResponse musicCardPager;
}
