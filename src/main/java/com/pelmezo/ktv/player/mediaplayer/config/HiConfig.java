/*
 * Holds the selected player type and forwards display and network settings to static KtvPlayer
 * calls. Display range calls always go through, while audio passthrough and IP changes are passed
 * on only when the type is 1, as set through Config.setPlayerType.
 */
package com.pelmezo.ktv.player.mediaplayer.config;

import android.graphics.Rect;

import com.pelmezo.ktv.thunderjni.media.KtvPlayer;

public class HiConfig {

    /**
     * Defaults to 0, so the type-1 guarded setters do nothing until Config.setPlayerType(1) is
     * called.
     */
    private int currentPlayerType;

    int getCurrentPlayerType() {
        return currentPlayerType;
    }

    /**
     * @see KtvPlayer#getDisplayRange(int)
     */
    public Rect getDisplayRange(int index) {
        return KtvPlayer.getDisplayRange(index);
    }

    void setCurrentPlayerType(int currentPlayerType) {
        this.currentPlayerType = currentPlayerType;
    }

    /**
     * @see KtvPlayer#setDisplayRange(int, Rect)
     */
    public int setDisplayRange(int index, int left, int top, int right, int bottom) {
        Rect range = new Rect();
        range.left = left;
        range.top = top;
        range.right = right;
        range.bottom = bottom;
        return KtvPlayer.setDisplayRange(index, range);
    }

    /**
     * 输出透传
     *
     */
    public void setHiSiAudioPassThrough(boolean passThrough) {
        if (getCurrentPlayerType() == 1) {
            KtvPlayer.setAudioPassThrough(passThrough);
        }
    }


    /**
     * 手动设置IP地址
     *
     * @param IP 手动设置的IP
     */
    public void setMyIP(String IP) {

        if (getCurrentPlayerType() == 1) {
            KtvPlayer.setMyIP(IP);
        }
    }



}
