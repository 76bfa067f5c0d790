package com.rd.xpk.editor.utils;

import android.os.Build;

/**
 * Platform checks of the editor.
 */
public class EditorUtils {
    /**
     * Android 4.3 (API 18) or later.
     */
    public static boolean hasJellyBeanMR2() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }
}
