package com.pelmezo.android.stb.util.helper;

import java.lang.reflect.Method;

/**
 * 通过反射读取 android.os.SystemProperties
 */
public class SystemPropertiesHelper {

    private SystemPropertiesHelper() {
    }

    /**
     * @return 属性值, 不存在或读取失败时返回空串
     */
    public static String get(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
