package com.pelmezo.ktv;

import android.media.MediaPlayer;

public class DefaultBackend extends MediaPlayerAudioControl {

    public DefaultBackend(MediaPlayer player, int id) {
        super(player, id);
    }
}
