package com.pelmezo.ktvplayer;

import android.app.Application;

import com.pelmezo.ktvplayer.objectbox.MyObjectBox;

import io.objectbox.BoxStore;

/**
 * 应用入口（AndroidManifest 中的 android:name）
 */
public class MainApplication extends Application {
    private BoxStore boxStore;

    /** The favourites, history and local-song store, opened when first asked. */
    public synchronized BoxStore getBoxStore() {
        if (boxStore == null) {
            boxStore = MyObjectBox.builder().androidContext(this).build();
        }
        return boxStore;
    }
}
