/*
 * Holds one process-wide instance whose construction prepares native code.
 * NativeInitializer.initialize() runs first, followed by the native_init of KtvPlayer and
 * TDDatabase, or only TDDatabase's when minimalInit is true. getInstance needs a non-null Context
 * on its first call; later calls may pass null and reuse the stored one. Native environment
 * registration and graphic setup and release are separate calls on the instance.
 */
package com.pelmezo.ktv.thunderjni.thunderapi;

import android.content.Context;
import android.os.Build;

import com.pelmezo.android.stb.util.log.Logger;
import com.pelmezo.ktv.NativeInitializer;
import com.pelmezo.ktv.thunderjni.media.KtvPlayer;

public class TDMainConfig {
    public static final String TAG = "TDMainConfig";
    private static TDMainConfig instance;
    private static Context context;

    private static boolean minimalInit = false;

    private TDMainConfig() {
        // A TDStructException here is only logged, so the instance is still created and returned.
        try {
            NativeInitializer.initialize();
            initNatives();
        } catch (TDStructException e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    private void initNatives() {
        if (minimalInit) {
            initDatabaseNative();
        } else {
            initPlayerAndDatabase();
        }
    }

    private void initDatabaseNative() {
        TDDatabase.native_init();
    }

    private void initPlayerAndDatabase() {
        KtvPlayer.native_init();
        TDDatabase.native_init();
    }

    public void loadLibraries() {
        if(minimalInit) {
            //no need
        } else {
            RegisterNativeEnv();
        }
    }

    // Maps the requested resolution onto a supported graphic mode
    public void initBaseGraphic(int resolution) {
        // Example traces: 900 gives 720, 1500 gives 1080, 3000 gives 2160, 2160045 gives 2160030,
        // anything above 2160060 gives 1080, and anything below 720 gives 0.
        resolution = (resolution<720)?
                        0: (resolution>=1080)?
                        (resolution>=2160)? 
                        (resolution==4802)?4802:
                        (resolution>=2160030)?(resolution<2160060)?2160030:(resolution==2160060)?2160060:1080:2160:1080:720;
        // On API level 19, any value above 1080 is capped at 1080, e.g. 2160030 becomes 1080.
        resolution = (Build.VERSION.SDK_INT!=19)?resolution:((resolution > 1080)? 1080 : resolution);
        InitBaseGraphic(resolution);
    }

    public void releaseBaseGraphic() {
        ReleaseBaseGraphic();
    }

    public static TDMainConfig getInstance(Context ctx) {
        // A null argument keeps the Context stored by an earlier call, and the method throws only
        // if none was ever given.
        if (ctx != null) {
            context = ctx;
        }

        if (context == null) {
            Logger.error(TAG, "Error!!! mContext is null");
            throw new NullPointerException("Error!!! mContext is null");
        }

        if (instance == null) {
            synchronized (TDMainConfig.class) {
                if (instance == null) {
                    long time = System.currentTimeMillis();
                    instance = new TDMainConfig();
                    Logger.d("spend time " + (System.currentTimeMillis() - time));
                }
            }

        }

        return instance;
    }

    private native boolean RegisterNativeEnv() ;
    private native void InitBaseGraphic(int mode);

    private native void ReleaseBaseGraphic();
}
