/*
 * Stands in for com.hjq.toast.Toaster (the Toaster library is not served in this registry): a plain
 * android.widget.Toast with the text of the params. Like the library, it needs init(Application)
 * first and throws IllegalStateException before that.
 */
package com.hjq.toast;

import android.app.Application;
import android.widget.Toast;

public final class Toaster {
    private static Application application;

    private Toaster() {}

    public static void init(Application app) {
        application = app;
    }

    public static void show(ToastParams params) {
        if (application == null) {
            throw new IllegalStateException("Toaster has not been initialized");
        }
        Toast toast = Toast.makeText(application, params.text, Toast.LENGTH_SHORT);
        if (params.style != null) {
            toast.setGravity(params.style.getGravity(), params.style.getXOffset(), params.style.getYOffset());
        }
        toast.show();
    }
}
