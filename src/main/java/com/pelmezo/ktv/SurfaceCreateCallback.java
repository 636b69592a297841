package com.pelmezo.ktv;

import android.view.Surface;

public interface SurfaceCreateCallback {
    void onSurfaceCreate(Surface surface);
}
