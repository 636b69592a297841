package com.pelmezo.ktv;

import com.pelmezo.ktv.thunderjni.thunderapi.TDStructException;

public class NativeInitializer {

    public static void initialize() throws TDStructException {
        try {
            NativeLibraryLoader.load();
        } catch (UnsatisfiedLinkError error) {
            throw new TDStructException(-1, "Couldn't load native libs: " + error.getMessage());
        }
    }
}
