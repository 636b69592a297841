package com.pelmezo.ktv;

public class NativeLibraryLoader {

    public static void load() {
        System.loadLibrary("playerjni");
    }
}
