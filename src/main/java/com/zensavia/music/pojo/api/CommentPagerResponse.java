package com.zensavia.music.pojo.api;

import com.zensavia.music.pojo.Comment;
import com.zensavia.music.utils.json.parser.JsonMapping;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of Comment items, read from the "data" array.
 */
public class CommentPagerResponse extends PagerResponse {

    @JsonMapping(tagPath = "data",
            type = 2,
            genericType = "com.zensavia.music.pojo.Comment")
    private List<Comment> commentList = new ArrayList<>();

    public List<Comment> getCommentList() {
        return commentList;
    }

    /**
     * Returns the same list instance as getCommentList.
     */
    @Override
    public List getData() {
        return commentList;
    }

    @Override
    public String toString() {
        return "CommentPagerResponse{" +
                "commentList=" + commentList +
                "} " + super.toString();
    }
}
