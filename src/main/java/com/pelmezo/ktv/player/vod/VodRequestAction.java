/*
 * Request form of a VodAction, carrying a single MediaSongInfo as its subject, null until set.
 */
package com.pelmezo.ktv.player.vod;

public class VodRequestAction extends VodAction {

    MediaSongInfo mediaSongInfo;

    public MediaSongInfo getMediaSongInfo() {
        return mediaSongInfo;
    }

    public void setMediaSongInfo(MediaSongInfo mediaSongInfo) {
        this.mediaSongInfo = mediaSongInfo;
    }

}
