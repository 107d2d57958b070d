package com.zensavia.music.pojo.api;

import com.zensavia.music.utils.json.parser.JsonMapping;

/**
 * The envelope of every reply: "result" is 200 on success, anything else is an error described
 * by "msg". Used as is for replies that carry nothing else, and as the base of every other
 * response.
 */
public class ApiResponse {

    @JsonMapping(tagPath = "result")
    private int result;

    @JsonMapping(tagPath = "msg")
    private String msg;

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "ApiResponse{" +
                "result=" + result +
                ", msg='" + msg + '\'' +
                '}';
    }
}
