package com.pelmezo.android.stb.util.phone;

import android.content.Context;
import android.content.pm.PackageManager;

public class ApkInfoUtil {

    /**
     * 应用标识: 包名 (二维码请求参数 pkn)
     */
    public static String getAppName(Context context) {
        return context.getPackageName();
    }

    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
