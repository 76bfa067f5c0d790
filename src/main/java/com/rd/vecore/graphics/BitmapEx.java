package com.rd.vecore.graphics;

import android.graphics.Bitmap;

/**
 * A bitmap handed to the renderer: a copy of the pixels, so the source may be recycled.
 */
public class BitmapEx {
    private final Bitmap bitmap;

    private BitmapEx(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static BitmapEx createBitmap(Bitmap bitmap) {
        // The copy is always ARGB_8888 and immutable, whatever the source's config.
        return new BitmapEx(bitmap.copy(Bitmap.Config.ARGB_8888, false));
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
