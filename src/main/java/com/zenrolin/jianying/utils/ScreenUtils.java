/*
 * Reads the current display width in pixels from the given context's resources.
 */
package com.zenrolin.jianying.utils;

import android.content.Context;

public class ScreenUtils {

    /**
     * The screen width in pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
