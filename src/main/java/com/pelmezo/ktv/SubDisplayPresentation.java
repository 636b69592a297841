/*
 * Shows content on a secondary display as an Android Presentation. onCreate builds a full-screen
 * FrameLayout holding a translucent SurfaceView with an empty container FrameLayout above it.
 * replaceViews swaps the container's children, and setWindowBounds places and sizes the window.
 * replaceViews has an effect only after onCreate has built the container.
 */
package com.pelmezo.ktv;

import android.annotation.TargetApi;
import android.app.Presentation;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.pelmezo.android.stb.util.log.Logger;

import java.util.ArrayList;

@TargetApi(17)
public class SubDisplayPresentation extends Presentation {
    private Context context;
    private FrameLayout container;

    public SubDisplayPresentation(Context context, Display display) {
        super(context, display);
        this.context = context;
    }

    private void buildContentView() {
        // Children added later draw on top, so the container's views sit over the SurfaceView.
        ViewGroup contentView = new FrameLayout(context);
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        SurfaceView sv = new SurfaceView(context);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        sv.setLayoutParams(params2);
        contentView.addView(sv);
        // Added without layout params, so FrameLayout's default MATCH_PARENT params apply.
        container = new FrameLayout(context);

        SurfaceHolder holder = sv.getHolder();
        // The translucent pixel format lets the surface hold transparent pixels.
        holder.setFormat(PixelFormat.TRANSLUCENT);
        contentView.addView(container);
        addContentView(contentView, params1);
    }

    /**
     * Gives the window a system window type, makes it take neither focus nor touch, and anchors it
     * top-left so x and y are pixel offsets from that corner. For example, 100, 50, 640, 360 puts
     * a 640x360 window 100 pixels right of the corner and 50 below it.
     */
    public void setWindowBounds(int left, int top, int width, int height) {
        Window w = this.getWindow();
        w.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
        WindowManager.LayoutParams wl = w.getAttributes();
        wl.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        wl.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        w.setGravity(Gravity.LEFT | Gravity.TOP);
        wl.x = left;
        wl.y = top;
        wl.width = width;
        wl.height = height;
        wl.alpha = 1.0F;
        w.setAttributes(wl);
    }

    /**
     * Every current child is removed first, so the list fully replaces the container's content. A
     * view that already has a parent makes addView throw IllegalStateException.
     */
    public synchronized void replaceViews(ArrayList<View> views) {
        // Before onCreate there is no container, and the call is logged and ignored.
        if (container==null) {
            Logger.error("container is null");
            return;
        }
        container.removeAllViews();
        for (View view : views) {
            container.addView(view);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.debug("onAttachedToWindow");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug("onCreate");
        buildContentView();
    }
}
