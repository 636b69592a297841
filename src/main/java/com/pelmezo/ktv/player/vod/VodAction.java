/*
 * Base type carrying an integer operation code, 0 to 10 as listed below, shared by VOD request and
 * response messages.
 */
package com.pelmezo.ktv.player.vod;

public class VodAction {

    public static final int ACTION_ADD = 0;  //点歌
    public static final int ACTION_LIST = 1; //查询已点列表
    public static final int ACTION_CUT  = 2; //切歌
    public static final int ACTION_REPLAY = 3; //重唱
    public static final int ACTION_TRACK_CHANGE = 4; //变调
    public static final int ACTION_STATE_CHANGE = 5;//暂停，播放，静音等

    public static final int ACTION_VOL_UP = 6; //音量+
    public static final int ACTION_VOL_DOWN = 7; //音量-

    public static final int ACTION_MIC_VOL_UP = 8; //麦克音量+
    public static final int ACTION_MIC_VOL_DOWN = 9; //麦克音量-

    public static final int ACTION_STATE_TOPSONG = 10;  //置顶

    /**
     * Package-private so the subclasses in this package can read it directly; a new action
     * defaults to ACTION_ADD.
     */
    int action = ACTION_ADD;

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }
}
