package com.rd.recorder.utils;

import android.util.Log;

import com.rd.lib.utils.LogUtil;

/**
 * 录制日志
 */
public class RecordLogger {
    private static final String TAG = "RecordLogger";

    /**
     * Shown only while debug output is on (LogUtil.enableDebug).
     */
    public static void writeLog(String message) {
        LogUtil.i(TAG, message);
    }

    /**
     * Always logged, with its stack trace.
     */
    public static void writeThrowable(Throwable t) {
        LogUtil.e(TAG, Log.getStackTraceString(t));
    }
}
