package com.rd.lib.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片缩放、旋转与保存
 */
public class BitmapUtils {

    /**
     * Scales to exactly width x height; when the aspect ratio differs the centre is cropped, so
     * nothing is stretched. Returns null when either size is 0 or below.
     */
    public static Bitmap getScaleBitmap(Bitmap src, int width, int height) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        float scale = Math.max(width / (float) src.getWidth(), height / (float) src.getHeight());
        int cropW = Math.min(src.getWidth(), Math.round(width / scale));
        int cropH = Math.min(src.getHeight(), Math.round(height / scale));
        Bitmap cropped = Bitmap.createBitmap(src, (src.getWidth() - cropW) / 2, (src.getHeight() - cropH) / 2, cropW, cropH);
        Bitmap out = Bitmap.createScaledBitmap(cropped, width, height, true);
        if (cropped != src && cropped != out) {
            cropped.recycle();
        }
        return out;
    }

    /**
     * Resizes to width x height. A bitmap already of that size comes back as is.
     */
    public static Bitmap getZoomBitmap(Bitmap src, int width, int height) {
        return Bitmap.createScaledBitmap(src, width, height, true);
    }

    /**
     * 旋转图片
     *
     * @param degrees 顺时针角度
     */
    public static Bitmap rorateBmp(Bitmap src, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * Saves as PNG when the path ends with ".png", otherwise as JPEG at the given quality.
     *
     * @return true when written
     */
    public static boolean saveBitmapToFile(Bitmap bitmap, int quality, String path) {
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
