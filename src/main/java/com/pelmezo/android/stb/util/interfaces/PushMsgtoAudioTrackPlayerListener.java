package com.pelmezo.android.stb.util.interfaces;

import android.os.Message;

/**
 * 把播放器消息(PCM数据 / 播放完成)转给 AudioTrack 播放
 */
public interface PushMsgtoAudioTrackPlayerListener {
    void pushMsgtoAudioTrackPlayer(Message msg);
}
