package com.zensavia.music.exception;

/**
 * The server could not be reached or answered with a failing HTTP status.
 */
public class ConnectionException extends Exception {

    public ConnectionException(int responseCode, String url) {
        super("HTTP " + responseCode + " >> " + url);
    }
}
