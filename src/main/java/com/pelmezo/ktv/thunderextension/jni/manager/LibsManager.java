/*
 * Loads the app's native libraries from a list picked by Android API level, keeping the chosen
 * list and the loaded flag in static, process-wide fields. Each entry loads either by short name
 * through System.loadLibrary or by path through System.load, the path lying under the cache
 * directory that copyAssetsToCache fills from the assets folder libs. loadNativeLibrarys turns a
 * failed pass into a ThunderException.
 */
package com.pelmezo.ktv.thunderextension.jni.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.pelmezo.android.stb.util.file.AssetsUtil;
import com.pelmezo.android.stb.util.log.Logger;
import com.pelmezo.ktv.thunderextension.jni.thunderapi.ThunderException;

public class LibsManager {
    public static final String TAG = "LibsManager";
    // 加载本地库
    public static final String LIBRARY_INFOTYPE_LIBNAME = "libname";
    public static final String LIBRARY_INFOTYPE_FILENAME = "filename";
    /**
     * Both lists hold the same single entry, loaded by short name, so that entry does not depend
     * on copyAssetsToCache.
     */
    public static final LibraryInfo[] LIBS_INFO_V4 =
            new LibraryInfo[]
                    {
                            new LibraryInfo("drawjni", LIBRARY_INFOTYPE_LIBNAME)
                    };
    public static final LibraryInfo[] LIBS_INFO_V7 =
            new LibraryInfo[]
                    {

                                new LibraryInfo("drawjni", LIBRARY_INFOTYPE_LIBNAME)

                    };

    private static final String strDirV4 = "7000";
    private static final String strDirV7 = "8000";
    private static boolean isLoaded = false;
    private static LibraryInfo[] curLibsInfo = null;

    private static String libDir = null;

    /**
     * 在调用时拷贝动态库，此函数必须第一个调用，且在任何引用库函数代码之前
     */
    public static void copyAssetsToCache(Context context) {
        if (context == null) {
            Logger.error(TAG, "copyAssetsToCache Error! context is null!");
            return;
        }

        String desDir = context.getCacheDir().getPath() + "/libs";
        AssetsUtil.copyAssetContent(context, "libs", desDir);
        // Until this runs libDir is null, and a FILENAME entry's path then begins with the text
        // null.
        libDir = desDir;
    }

    /**
     * 返回当前版本的动态库信息
     */
    public static LibraryInfo[] getCurrentLibrarysInfo() {
        if (curLibsInfo == null) {
            // API 19 selects the V4 list and any other level the V7 list; the result is cached, so
            // later calls skip the check.
            if (Build.VERSION.SDK_INT == 19) {
                curLibsInfo = LIBS_INFO_V4;
            } else {
                curLibsInfo = LIBS_INFO_V7;
            }
        }
        return curLibsInfo;
    }

    /**
     * 加载native库，失败时返回true
     */
    @SuppressLint("LongLogTag")
    private static boolean loadLibrary(LibraryInfo libInfo) {
        if (libInfo == null)
            return false;
        boolean loadFailed = false;
        String libName = libInfo.name;
        try {
            switch (libInfo.type) {
                case LIBRARY_INFOTYPE_FILENAME:
                    // Example: libDir /cache/libs, dir arm and name a.so give
                    // /cache/libs/arm/a.so; without a dir the path is /cache/libs/a.so.
                    if (libInfo.dir != null)
                        libName = libDir + "/" + libInfo.dir + "/" + libName;
                    else
                        libName = libDir + "/" + libName;
                    System.load(libName);
                    break;
                case LIBRARY_INFOTYPE_LIBNAME:
                    System.loadLibrary(libName);
                    break;
                default:
                    // An unknown type raises the same error a failed load would, so the catch
                    // below reports it as a failure.
                    throw new UnsatisfiedLinkError("load lib: " + libInfo.name + " error - libtype:" + libInfo.type);
            }

            Log.i(TAG, "load " + libName + " success!");
        } catch (UnsatisfiedLinkError error) {
            loadFailed = true;
            Log.e("LibsManager", "Couldn't load lib: " + libInfo.name + " - " + error
                    .getMessage());
        }

        return loadFailed;
    }

    /**
     * 必须支持v4和v7加载库的逻辑，对应处理
     */
    private static boolean loadLibs() {
        // Once a load pass succeeds every later call returns at once; after a failure the next
        // call retries the whole list.
        if (isLoaded)
            return true;

        boolean loadFailed = false;
        LibraryInfo[] libsInfo = getCurrentLibrarysInfo();
        for (int i = 0; i < libsInfo.length; i++) {
            loadFailed = loadLibrary(libsInfo[i]);
        }
        if (!loadFailed)
            isLoaded = true;
        return isLoaded;
    }

    public static void loadNativeLibrarys() throws ThunderException {
        // The -1 error code is raised whenever loadLibs reports the libraries as not loaded.
        if (!loadLibs())
            throw new ThunderException(-1, "Couldn't load native libs");
    }

    /**
     * Describes one library: its name, whether that is a short library name or a file name, and
     * for file names an optional subdirectory under libDir.
     */
    public static class LibraryInfo {
        private String dir;
        private String name;
        private String type;

        public LibraryInfo(String name, String type) {
            this(null, name, type);
        }

        public LibraryInfo(String dir, String name, String type) {
            this.dir = dir;
            this.name = name;
            this.type = type;
        }

        public String getDir() {
            return dir;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }
    }
}
