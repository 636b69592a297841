/*
 * Checked exception for a failed download that carries a numeric error code alongside its message.
 */
package com.pelmezo.player.download;

public class DownLoadErrorException extends Exception {
    private int code;


    public DownLoadErrorException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
