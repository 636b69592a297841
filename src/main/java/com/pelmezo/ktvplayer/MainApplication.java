package com.pelmezo.ktvplayer;

import android.app.Application;
import android.util.Log;

import com.pelmezo.ktvplayer.objectbox.MyObjectBox;

import io.objectbox.BoxStore;

/**
 * 应用入口（AndroidManifest 中的 android:name）
 */
public class MainApplication extends Application {
    private BoxStore boxStore;

    /** The favourites, history and local-song store, opened when first asked; null when its native library does not load. */
    public synchronized BoxStore getBoxStore() {
        if (boxStore == null) {
            try {
                boxStore = MyObjectBox.builder().androidContext(this).build();
            } catch (LinkageError e) {
                Log.e("MainApplication", "ObjectBox store cannot open", e);
            }
        }
        return boxStore;
    }
}
