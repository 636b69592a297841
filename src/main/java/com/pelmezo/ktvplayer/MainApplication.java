package com.pelmezo.ktvplayer;

import android.app.Application;

/**
 * 应用入口（AndroidManifest 中的 android:name）
 */
public class MainApplication extends Application {
}
