package com.pelmezo.android.stb.util.log;

import android.util.Log;

/**
 * 日志工具, 输出到 android.util.Log
 * <p>
 * 日志级别: 0 关闭, 1 error, 2 warn, 3 info, 4 及以上 debug, 999 额外打印详细内容
 */
public class Logger {
    private static final String TAG = "ktvplayer";

    private static int logLevel = 4;

    public static int getLogLevel() {
        return logLevel;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void d(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        if (logLevel >= 4) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void info(String msg) {
        info(TAG, msg);
    }

    public static void info(String tag, String msg) {
        if (logLevel >= 3) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void warn(String msg) {
        warn(TAG, msg);
    }

    public static void warn(String tag, String msg) {
        if (logLevel >= 2) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void error(String msg) {
        error(TAG, msg);
    }

    public static void error(String tag, String msg) {
        if (logLevel >= 1) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void error(String tag, Throwable tr) {
        if (logLevel >= 1) {
            Log.e(tag, String.valueOf(tr), tr);
        }
    }
}
