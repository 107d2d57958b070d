package com.zensavia.music.exception;

/**
 * The server answered, but its "result" code is not 200. result holds that code (e.g. 401, 403,
 * 404) and msg the server's message.
 */
public class ResponseErrorException extends Exception {

    private int result;

    private String msg;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
