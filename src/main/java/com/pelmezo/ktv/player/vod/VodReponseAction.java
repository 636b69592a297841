/*
 * Response form of a VodAction, adding a result code and a list of MediaSongInfo entries.
 */
package com.pelmezo.ktv.player.vod;

import java.util.ArrayList;

public class VodReponseAction extends VodAction {

    /**
     * Starts at 0, which matches none of the ResponseCodeMsg codes, until set.
     */
    int responseCode = 0;
    ArrayList<MediaSongInfo> mediaSongInfo;

    public ArrayList<MediaSongInfo> getMediaSongInfo() {
        return mediaSongInfo;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setMediaSongInfo(ArrayList<MediaSongInfo> mediaSongInfo) {
        this.mediaSongInfo = mediaSongInfo;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }
}
