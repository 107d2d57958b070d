package com.zensavia.music.exception;

/**
 * The abnormal current network environment is unavailable.
 */
public class InvalidNetworkException extends Exception {
}
