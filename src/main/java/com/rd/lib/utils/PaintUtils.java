package com.rd.lib.utils;

import android.graphics.Paint;

public class PaintUtils {
    /**
     * [0] is the height of a line of text: descent minus ascent, rounded up.
     */
    public static int[] getHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return new int[]{(int) Math.ceil(fm.descent - fm.ascent)};
    }

    /**
     * Width of the text, rounded up.
     */
    public static int getWidth(Paint paint, String text) {
        return (int) Math.ceil(paint.measureText(text));
    }
}
