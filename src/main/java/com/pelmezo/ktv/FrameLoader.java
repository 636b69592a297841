package com.pelmezo.ktv;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 在主线程播放 ApngDrawable: 启动解码, 然后逐帧前进并重绘, 每帧等到它的延时用完, 播完为止
 */
class FrameLoader implements Runnable {
    private final ApngDrawable drawable;
    private final Handler handler = new Handler(Looper.getMainLooper());

    FrameLoader(ApngDrawable drawable) {
        this.drawable = drawable;
        handler.post(this);
    }

    @Override
    public void run() {
        drawable.startDecoder();
        if (drawable.decoder.ready && drawable.advanceFrame()) {
            drawable.invalidateSelf();
            handler.postDelayed(this, Math.max(0, drawable.getFrameTimeLeft(SystemClock.uptimeMillis())));
        }
    }
}
