package com.zensavia.music.contracts;

/**
 * login successful callback interface
 */
public interface LoginSuccessInterface {
    /**
     * After a successful login to process the data
     */
    public boolean handle();
}
