/*
 * Receives playback audio events: format changes and new sample bytes with their size.
 */
package com.pelmezo.ktv.thunderijkplayer.mediaplayer.callback;

import androidx.annotation.Keep;

import com.pelmezo.ktv.thunderijkplayer.jni.AudioInfo;

@Keep
public interface PlayAudioCallback {
    void onAudioInfoChanged(AudioInfo audioInfo);

    void onAudioDataUpdate(byte[] buffer, int size);
}
