package com.pelmezo.ktv;

import android.view.Surface;
import android.view.SurfaceView;

/**
 * 电视显示上的一个视频窗口: 位置、大小和显示视频的 SurfaceView (view 与 surfaceView 是同一个视图, 两处调用者各用一名)
 */
public class SurfaceWindow {
    public int x;
    public int y;
    public int width;
    public int height;
    public SurfaceView view;
    public SurfaceView surfaceView;

    public SurfaceWindow(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public Surface getSurface() {
        return view == null ? null : view.getHolder().getSurface();
    }

    /**
     * @return 位置或大小是否改变
     */
    public boolean updateBounds(int x, int y, int width, int height) {
        if (this.x == x && this.y == y && this.width == width && this.height == height) {
            return false;
        }
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        return true;
    }

    public boolean setBounds(int x, int y, int width, int height) {
        return updateBounds(x, y, width, height);
    }
}
