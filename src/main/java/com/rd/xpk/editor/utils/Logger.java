/*
 * Forwards warning and error messages, with their tag, straight to Android's Log.
 */
package com.rd.xpk.editor.utils;

import android.util.Log;

/**
 * Log output of the editor.
 */
public class Logger {
    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
