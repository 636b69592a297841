/*
 * Shows a full-size FrameLayout on a chosen Display through an Android Presentation, which needs
 * API 17. The container's children can be replaced from any thread, and the window can be placed
 * as an overlay that takes no touches or focus, at a given type, position and size.
 */
package com.pelmezo.ktv;

import android.annotation.TargetApi;
import android.app.Presentation;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.pelmezo.android.stb.util.api.ThreadUtil;
import com.pelmezo.android.stb.util.log.Logger;

import java.util.ArrayList;

@TargetApi(17)
public class SecondaryDisplayPresentation extends Presentation {
    private Context context;
    private FrameLayout container;

    public SecondaryDisplayPresentation(Context context, Display display) {
        super(context, display);
        this.context = context;
        this.initContainer();
    }

    /**
     * Called from the constructor, so the container exists before replaceViews or onCreate can
     * run.
     */
    private void initContainer() {
        FrameLayout.LayoutParams lpFull = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        this.container = new FrameLayout(context);
        this.addContentView(this.container, lpFull);
    }

    /**
     * Gravity LEFT|TOP makes x and y offsets from the display's top-left corner. The flags are
     * ORed in, so flags already set stay set.
     */
    public void configureWindow(int type, int x, int y, int width, int height) {
        Window window = this.getWindow();
        window.setType(type);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Touches pass through this window and it never takes key focus, so the main display keeps
        // input.
        lp.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        lp.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        window.setGravity(Gravity.LEFT | Gravity.TOP);

        lp.x = x;
        lp.y = y;
        lp.width = width;
        lp.height = height;
        lp.alpha = 1.0F;
        window.setAttributes(lp);
    }

    public void replaceViews(final ArrayList<View> views) {
        if (this.container == null) {
            Logger.error("container is null");
            return;
        }

        // Android view changes must happen on the UI thread, so the swap goes through
        // ThreadUtil.runOnUIThreadSync.
        ThreadUtil.runOnUIThreadSync(new Runnable() {
            @Override
            public void run() {
                // Clearing first leaves the container holding exactly the given views, in list
                // order. A view that already has another parent makes addView throw
                // IllegalStateException.
                SecondaryDisplayPresentation.this.container.removeAllViews();

                for(View view : views) {
                    SecondaryDisplayPresentation.this.container.addView(view);
                }

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        if (window != null) {
            // With no background drawable, the window draws nothing behind the container's views.
            window.setBackgroundDrawable(null);
        }
    }
}
