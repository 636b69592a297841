/*
 * Checked exception for download failures described only by a message.
 */
package com.pelmezo.player.download;

public class DownLoadException extends Exception{

    public DownLoadException(String message) {
        super(message);
    }
}
