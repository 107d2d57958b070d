/*
 * Holds one page of members, adding only the list to the counters and envelope inherited from
 * PagerResponse and ApiResponse.
 */
package com.zensavia.music.pojo.api;

import com.zensavia.music.pojo.Member;
import com.zensavia.music.utils.json.parser.JsonMapping;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of Member items, read from the "data" array.
 */
public class MemberPagerResponse extends PagerResponse {

    @JsonMapping(tagPath = "data",
            type = 2,
            genericType = "com.zensavia.music.pojo.Member")
    private List<Member> memberList = new ArrayList<>();

    public List<Member> getMemberList() {
        return memberList;
    }

    /**
     * Swaps the stored list, so getData returns the new one too; the inherited total, page and
     * totalPages are left as they were.
     */
    public void setMemberList(List<Member> memberList) {
        this.memberList = memberList;
    }

    /**
     * Returns the same list instance as getMemberList.
     */
    @Override
    public List getData() {
        return memberList;
    }

    @Override
    public String toString() {
        return "MemberPagerResponse{" +
                "memberList=" + memberList +
                "} " + super.toString();
    }
}
