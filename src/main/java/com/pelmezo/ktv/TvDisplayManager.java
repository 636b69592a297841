package com.pelmezo.ktv;

import android.content.Context;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.view.Display;

import com.pelmezo.android.stb.util.api.ThreadUtil;

import java.util.ArrayList;

/**
 * 电视输出(第一个副屏)上的视频窗口: 在其上打开 SurfaceDisplay, 建立、更新、移除其中的 SurfaceWindow.
 * 没有副屏时建立的窗口没有视图. showing 与 tvDisplayEnabled 同义(两处调用者各用一名), showWindow 即 refreshWindow
 */
public class TvDisplayManager {
    private static final TvDisplayManager instance = new TvDisplayManager();

    /* 电视显示打开时为 1 */
    public int mode;
    public volatile boolean showing;
    public volatile boolean tvDisplayEnabled;

    private Context context;
    private SurfaceDisplay display;
    private ArrayList<SurfaceWindow> windowsOnTop = new ArrayList<>();

    public static TvDisplayManager getInstance() {
        return instance;
    }

    public static SurfaceWindow createSurfaceWindow(int x, int y, int width, int height) {
        return SurfaceDisplay.createRegion(x, y, width, height);
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        init();
    }

    /**
     * 有副屏时(在主线程)在其上打开电视显示
     */
    public void init() {
        if (display != null || context == null) {
            return;
        }
        final Display[] tv = ((DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE))
                .getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        if (tv.length == 0) {
            return;
        }
        ThreadUtil.runOnUIThreadSync(new Runnable() {
            @Override
            public void run() {
                display = new SurfaceDisplay(context, tv[0]);
                mode = 1;
                show();
            }
        });
    }

    public Point getScreenSize() {
        Point size = new Point();
        if (display != null) {
            display.getDisplay().getRealSize(size);
        }
        return size;
    }

    public SurfaceWindow createWindow(int x, int y, int width, int height) {
        return display == null ? new SurfaceWindow(x, y, width, height) : display.addRegion(x, y, width, height);
    }

    public SurfaceWindow createScreenWindow(int x, int y, int width, int height) {
        if (display == null) {
            return new SurfaceWindow(x, y, width, height);
        }
        display.initRegions(width, height);
        return display.setMainRegion(x, y, width, height);
    }

    public void updateWindows(ArrayList<SurfaceWindow> windows) {
        windowsOnTop = new ArrayList<>(windows);
        if (display != null) {
            display.addSurfacesOnTop(windows);
        }
    }

    public void removeWindows(ArrayList<SurfaceWindow> windows) {
        if (display != null) {
            for (SurfaceWindow window : windows) {
                display.removeSurface(window);
            }
        }
    }

    public void refreshWindow(SurfaceWindow window) {
        if (display != null) {
            display.applyLayout(window);
        }
    }

    public void showWindow(SurfaceWindow window) {
        refreshWindow(window);
    }

    /**
     * 换了播放的媒体: 先隐藏上一个媒体叠加在上面的窗口, 新媒体的窗口由 updateWindows 重新显示
     */
    public void onDataSourceChanged() {
        if (display != null) {
            display.hideSurfaces(windowsOnTop);
        }
    }

    public void show() {
        if (display != null) {
            display.show();
            showing = tvDisplayEnabled = true;
        }
    }

    public void hide() {
        if (display != null) {
            display.hide();
            showing = tvDisplayEnabled = false;
        }
    }
}
