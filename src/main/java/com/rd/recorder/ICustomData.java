/*
 * Supplies a single bitmap through getBmp to be drawn over the preview.
 */
package com.rd.recorder;

import android.graphics.Bitmap;

/**
 * 叠加到预览画面上的自定义图片
 */
public interface ICustomData {
    Bitmap getBmp();
}
