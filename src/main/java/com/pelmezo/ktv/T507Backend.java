/*
 * A MediaPlayerAudioControl backend that hands its main surface to the wrapped MediaPlayer. It
 * accepts neither an auxiliary surface nor frame surfaces and only logs those calls with its id.
 */
package com.pelmezo.ktv;

import android.media.MediaPlayer;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.pelmezo.android.stb.util.log.Logger;
import com.pelmezo.android.stb.util.model.SurfaceFrameInfo;

import java.util.List;

public class T507Backend extends MediaPlayerAudioControl {
    private String tag = "T507AndroidMediaPlayerHelper";


    public T507Backend(MediaPlayer player, int mId) {
        super(player, mId);
    }

    @Override
    public void setSurface(Surface surface) {
        mediaPlayer.setSurface(surface);
    }

    @Override
    public void setAuxiliarySurface(SurfaceHolder surfaceHolder) {
        Logger.debug(tag, "Not support setSecondSurface  mId=" + id);
    }

    @Override
    public void setFramesSurfaces(List<SurfaceFrameInfo> frameList) {
        Logger.debug(tag, "Not support setFramesSurfaces  mId=" + id);
    }

}
