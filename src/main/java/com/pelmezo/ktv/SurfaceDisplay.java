/*
 * Presentation for a second display that arranges SurfaceView regions inside one RelativeLayout
 * container. Each region is a SurfaceWindow: its x and y become the view's left and top margins,
 * and its width and height become the view's size. initRegions creates a full-size main region and
 * a small overlay above it. addRegion and addSurfacesOnTop add more regions, and applyLayout,
 * hideSurfaces and removeSurface change them later. Several view changes run through
 * ThreadUtil.runOnUIThreadSync, and the instance-synchronized methods share one lock.
 */
package com.pelmezo.ktv;

import android.app.Presentation;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceView;
import android.view.View;
import android.widget.RelativeLayout;

import com.pelmezo.android.stb.util.api.ThreadUtil;
import com.pelmezo.android.stb.util.log.Logger;

import java.util.List;

public class SurfaceDisplay extends Presentation {

    private Context context;
    private PlatformDisplay platform;



    private SurfaceView surfaceView;
    RelativeLayout container;
    /**
     * Both stay null until initRegions runs, and setMainRegion and setOverlayRegion depend on that
     * call having happened.
     */
    private SurfaceWindow mainRegion = null;
    private SurfaceWindow overlayRegion = null;

    public SurfaceDisplay(Context context, Display display) {
        super(context, display);
        this.context = context;
        
        // 使用 PlatformDisplayFactory 创建平台特定的实例
        this.platform = PlatformDisplayFactory.create();

        surfaceView = new SurfaceView(this.context);
        surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        surfaceView.setLayoutParams(params);

        // 使用 PlatformDisplay 配置窗口
        platform.configureWindow(getWindow());

        getWindow().getWindowManager();
    }

    /**
     * Creates the container at most once. initRegions and removeSurface use container without this
     * call, so onCreate or another caller must have run it first.
     */
    private void ensureContainer() {
        if (container != null) {
            return;
        }
        container = new RelativeLayout(context);
    }

    /**
     * Maps region coordinates onto margins measured from the container's top-left. Example: a
     * region at (100, 50) sized 640×360 gives leftMargin 100, topMargin 50, width 640 and height
     * 360.
     */
    private void applyRegion(RelativeLayout.LayoutParams params, SurfaceWindow window) {
        params.leftMargin = window.x;
        params.topMargin = window.y;
        params.width = window.width;
        params.height = window.height;
    }

    private void addRegionView(SurfaceWindow window) {
        ensureContainer();
        SurfaceView view = new SurfaceView(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(window.width, window.height);
        applyRegion(params, window);
        container.addView(view, params);
        // Stores the view in the region so applyLayout and removeSurface can find it later.
        window.surfaceView = window.view = view;
        Log.d("TVDisplay", "child count:" + container.getChildCount());
    }

    static synchronized SurfaceWindow createRegion(int x, int y, int width, int height) {
        return new SurfaceWindow(x, y, width, height);
    }

    public SurfaceWindow setMainRegion(int x, int y, int width, int height) {
        synchronized (this) {
            mainRegion.x = x;
            mainRegion.y = y;
            mainRegion.width = width;
            mainRegion.height = height;
            applyLayout(mainRegion);

        }
        return mainRegion;
    }

    /**
     * On the first call the main region fills width × height at 0,0 and the overlay is 4×4. Later
     * calls remove the old views but keep both regions' current coordinates, so width and height
     * are then ignored. The new views get size-only params with no margins, so they sit at the
     * top-left until setMainRegion or setOverlayRegion applies x and y.
     */
    public void initRegions(int width, int height) {
        synchronized (this) {

            synchronized (this) {

                if (mainRegion == null) {
                    mainRegion = new SurfaceWindow(0, 0, width, height);
                    overlayRegion = new SurfaceWindow(0, 0, 4, 4);
                } else {
                    removeSurface(mainRegion);
                    removeSurface(overlayRegion);
                }
                SurfaceView mainView = new SurfaceView(context);
                SurfaceView overlayView = new SurfaceView(context);

                platform.configureSurface(mainView);
                mainRegion.surfaceView = mainRegion.view = mainView;
                overlayRegion.surfaceView = overlayRegion.view = overlayView;

                // Places the overlay surface above the main surface; the main surface only
                // receives the platform configuration.
                overlayView.setZOrderOnTop(true);


                RelativeLayout.LayoutParams mainViewParams = new RelativeLayout.LayoutParams(mainRegion.width,
                        mainRegion.height);
                container.addView(mainView, mainViewParams);

                RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(overlayRegion.width,
                        overlayRegion.height);
                container.addView(overlayView, overlayParams);
            }
        }
    }




    @Override
    public void dismiss() {
        Logger.d("TVDisplay----" + "dismiss: 弹框消失-----");
    }

    /**
     * Reuses a region's view or makes a new one, then puts it on top, makes it visible and gives
     * it the region's margins and size. Only new views are added to the container; existing views
     * just get new params. A null or empty list does nothing.
     */
    synchronized void addSurfacesOnTop(final List<SurfaceWindow> windows) {
        if (windows != null && windows.size() > 0) {
            ThreadUtil.runOnUIThreadSync(new Runnable() {
                @Override
                public void run() {
                    ensureContainer();
                    for (SurfaceWindow window : windows) {
                        Log.d("TVDisplay", "addSurfaceViewCacheOnTop : " + window.view);
                        SurfaceView view = window.view;
                        boolean isNew = view == null;
                        if (isNew) {
                            view = new SurfaceView(context);
                        }

                        view.setZOrderOnTop(true);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(window.width,
                                window.height);
                        applyRegion(params, window);
                        view.setVisibility(View.VISIBLE);
                        if (isNew) {
                            container.addView(view, params);
                            window.surfaceView = window.view = view;
                        } else {
                            view.setLayoutParams(params);
                        }
                    }
                }
            });
        }
    }

    public SurfaceWindow setOverlayRegion(int x, int y, int width, int height) {
        synchronized (this) {
            overlayRegion.x = x;
            overlayRegion.y = y;
            overlayRegion.width = width;
            overlayRegion.height = height;
            applyLayout(overlayRegion);

        }
        return overlayRegion;
    }

    /**
     * The view is set to GONE after removal, and window.view still points to it, so a later
     * applyLayout on that region updates the detached view.
     */
    synchronized void removeSurface(final SurfaceWindow window) {
        final SurfaceView view = window.view;
        if (view == null) {
            return;
        }
        Logger.debug("TVDisplay", "removeSurfaceView----");
        ThreadUtil.runOnUIThreadSync(new Runnable() {
            @Override
            public void run() {
                container.removeView(view);
                view.setVisibility(View.GONE);


            }
        });
    }

    /**
     * INVISIBLE keeps each view's layout space, unlike the GONE used by removeSurface. Every
     * window in the list must already have a view.
     */
    synchronized void hideSurfaces(final List<SurfaceWindow> windows) {
        if (windows == null || windows.size() == 0) {
            return;
        }
        Log.d("TVDisplay", "run: resetSurfaceView- before--" + windows.size());
        ThreadUtil.runOnUIThreadSync(new Runnable() {
            @Override
            public void run() {
                ensureContainer();
                for (SurfaceWindow window : windows) {
                    window.view.setVisibility(View.INVISIBLE);
                }
            }
        });
    }




    synchronized SurfaceWindow addRegion(int x, int y, int width, int height) {
        final SurfaceWindow region = new SurfaceWindow(x, y, width, height);
        ThreadUtil.runOnUIThreadSync(new Runnable() {
            @Override
            public void run() {
                addRegionView(region);
            }
        });
        return region;
    }

    /**
     * Edits the view's current params in place, so the view must already carry RelativeLayout
     * params, as views added to container do. Setting them again makes the view lay out anew. A
     * region without a view is skipped.
     */
    synchronized void applyLayout(final SurfaceWindow window) {
        final SurfaceView view = window.view;
        if (view == null) {
            return;
        }
        ThreadUtil.runOnUIThreadSync(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                applyRegion(params, window);
                view.setLayoutParams(params);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ensureContainer();
        setContentView(container);
    }
}
