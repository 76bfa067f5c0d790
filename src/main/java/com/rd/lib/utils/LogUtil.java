/*
 * Wraps android.util.Log behind a global switch and a default tag, both kept in static fields.
 * Verbose, info and warning messages print only after enableDebug(true), while error messages
 * always print. Each one-argument overload logs under the tag last given to setTag.
 */
package com.rd.lib.utils;

import android.util.Log;

/**
 * 日志输出工具类
 *
 */
public final class LogUtil {
    /**
     * False until enableDebug(true) is called, so by default only e() produces output.
     */
    private static boolean debugEnabled;

    /**
     * Null until setTag is called; it is read by each one-argument overload.
     */
    private static String defaultTag;

    private LogUtil() {
    }

    /**
     * 开启调试输出模式
     *
     * @param enable
     */
    public static void enableDebug(boolean enable) {
        debugEnabled = enable;
    }

    /**
     * 设置默认的Log tag
     *
     * @param tag
     */
    public static void setTag(String tag) {
        defaultTag = tag;
    }

    public static void v(String tag, String message) {
        if (debugEnabled) {
            Log.v(tag, message);
        }
    }

    public static void v(String message) {
        if (debugEnabled) {
            Log.v(defaultTag, message);
        }
    }

    public static void i(String tag, String message) {
        if (debugEnabled) {
            Log.i(tag, message);
        }
    }

    public static void i(String message) {
        if (debugEnabled) {
            Log.i(defaultTag, message);
        }
    }

    public static void w(String tag, String message) {
        if (debugEnabled) {
            Log.w(tag, message);
        }
    }

    public static void w(String message) {
        if (debugEnabled) {
            Log.w(defaultTag, message);
        }
    }

    /**
     * Errors bypass debugEnabled and are logged whether or not debugging is on.
     */
    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String message) {
        Log.e(defaultTag, message);
    }
}
