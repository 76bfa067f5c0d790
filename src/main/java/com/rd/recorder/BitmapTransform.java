/*
 * Redraws a camera bitmap through a left-right mirror, a top-bottom flip or a 180-degree turn, and
 * scales, rotates and saves captured frames to a file. transform picks the matrix from the camera
 * mirror flag, the display orientation, the mirror request and the camera rotation, then draws
 * into a new ARGB_8888 bitmap of the same size. In some cases transform returns the input bitmap
 * itself, so callers must not assume they get a new object. saveScaled resizes to the record
 * settings, passes the result to rotateIfNeeded, writes it with BitmapUtils and recycles the
 * intermediate bitmaps and the source after the write.
 */
package com.rd.recorder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.rd.lib.utils.BitmapUtils;

/**
 * 转换bitmap
 */
class BitmapTransform {

    /**
     * Scaling x by -1 maps x to -x, and translating by the width moves it back into the bitmap.
     * For a 640-wide bitmap, x = 0 lands at 640 and x = 640 lands at 0. Both calls are
     * post-concatenated, so they apply after whatever the matrix already holds.
     */
    private static void mirrorHorizontal(Matrix matrix, Bitmap source) {
        matrix.postScale(-1, 1);
        matrix.postTranslate(source.getWidth(), 0);
    }

    /**
     * Vertical counterpart of mirrorHorizontal: y becomes height - y, so on a 50-high bitmap y =
     * 20 moves to 30.
     */
    private static void flipVertical(Matrix matrix, Bitmap source) {
        matrix.postScale(1, -1);
        matrix.postTranslate(0, source.getHeight());
    }

    /**
     * In the branches that return early, the input bitmap comes back unchanged. In every other
     * case it is drawn through the matrix into a new bitmap. An orientation outside 0, 90, 180 and
     * 270 leaves the matrix at identity, and so does a mirrored camera at 180 with a rotation
     * outside those four values. In those cases the result is a plain copy.
     */
    static Bitmap transform(Bitmap bitmap, boolean cameraMirror, int displayOrientation, boolean isMirror, int cameraRotation) {
        Matrix matrix = new Matrix();
        if (cameraMirror) {
            // Java's % keeps the sign, so 450 reduces to 90 but -90 stays -90 and matches none of
            // the positive rotation cases.
            cameraRotation %= 360;
            if (displayOrientation == 90) {
                if (isMirror)
                    return bitmap;
                // A mirrored camera at 90 degrees without a mirror request only needs the
                // left-right mirror.
                mirrorHorizontal(matrix, bitmap);
            } else if (displayOrientation == 0) {
                if (isMirror)
                    matrix.postRotate(180, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
                else if (cameraRotation == 0) {
                    mirrorHorizontal(matrix, bitmap);
                } else if (cameraRotation == 90) {
                    // A flip followed by a 180-degree turn about the centre nets out to a
                    // left-right mirror. In a 100x50 bitmap, (10, 20) goes to (10, 30) and then to
                    // (90, 20), the same result as mirrorHorizontal.
                    flipVertical(matrix, bitmap);
                    matrix.postRotate(180, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
                } else
                    flipVertical(matrix, bitmap);
            } else if (displayOrientation == 180) {
                if (isMirror)
                    matrix.postRotate(180, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
                else if (cameraRotation == 0) {
                    mirrorHorizontal(matrix, bitmap);
                } else if (cameraRotation == 270) {
                    // A mirror followed by a 180-degree turn nets out to a top-bottom flip. In a
                    // 100x50 bitmap, (10, 20) goes to (90, 20) and then to (10, 30).
                    mirrorHorizontal(matrix, bitmap);
                    matrix.postRotate(180, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
                } else if (cameraRotation == 180)
                    flipVertical(matrix, bitmap);
                else if (cameraRotation == 90) {
                    // Same net effect as the 90-degree case at orientation 0: a left-right mirror
                    // expressed as a flip plus a half turn.
                    flipVertical(matrix, bitmap);
                    matrix.postRotate(180, bitmap.getWidth() / 2.0f, bitmap
                            .getHeight() / 2.0f);
                }
            } else if (displayOrientation == 270) {
                if (isMirror)
                    return bitmap;
                mirrorHorizontal(matrix, bitmap);
            }
        } else {
            if (displayOrientation == 90) {
                mirrorHorizontal(matrix, bitmap);
            } else if (displayOrientation == 0) {
                if (isMirror)
                    flipVertical(matrix, bitmap);
                else {
                    // The half turn and then the mirror net out to a top-bottom flip. In a 100x50
                    // bitmap, (10, 20) goes to (90, 30) and then to (10, 30).
                    matrix.postRotate(180, bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f);
                    matrix.postScale(-1, 1);
                    matrix.postTranslate(bitmap.getWidth(), 0);
                }
            } else if (displayOrientation == 180) {
                flipVertical(matrix, bitmap);
            } else if (displayOrientation == 270) {
                // For a camera that is not mirrored, a mirror request at 270 adds the left-right
                // mirror; without the request the input is returned as is.
                if (!isMirror)
                    return bitmap;
                mirrorHorizontal(matrix, bitmap);
            }
        }
        // anti-aliased
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The output keeps the input's width and height, so each matrix must map the bitmap onto
        // itself. That is why the half turns are taken about the centre and no quarter turn is
        // used here.
        Bitmap dstbmp = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dstbmp);
        canvas.drawBitmap(bitmap, matrix, paint);
        canvas.save();
        return dstbmp;
    }

    /**
     * Resizes source to settings.width x settings.height, rotates it when settings.rotation is 90
     * or 270, and writes it to filePath. Exceptions from these steps are printed and swallowed, so
     * the caller gets no signal that a save failed.
     */
    static void saveScaled(Bitmap source, int cameraId, String filePath, CameraCoderBaseView.RecordSettings settings) {
        Bitmap temp = null;//暂存
        int width = source.getWidth();
        int height = source.getHeight();
        // Aspect ratios are compared as exact doubles. 1280x720 to 640x360 gives 16/9 on both
        // sides and takes getZoomBitmap; any mismatch takes getScaleBitmap.
        if (settings.width / (0.0 + settings.height) != width / (height + 0.0))
            temp = BitmapUtils.getScaleBitmap(source, settings.width, settings.height);
        else
            temp = BitmapUtils.getZoomBitmap(source, settings.width,
                    settings.height);
        try {

            // If the resize returns null, the source itself is rotated and saved instead.
            if (null != temp) {

                Bitmap out = rotateIfNeeded(temp, settings.rotation);
                // A different object means rotateIfNeeded made a rotated copy; that copy is
                // written and then freed after the write.
                if (temp != out) {
                    temp.recycle();
                    BitmapUtils.saveBitmapToFile(out, cameraId, filePath);
                    out.recycle();
                } else {
                    BitmapUtils.saveBitmapToFile(temp, cameraId, filePath);
                    temp.recycle();
                }
            } else {
                Bitmap out = rotateIfNeeded(source, settings.rotation);
                if (source != out) {
                    BitmapUtils.saveBitmapToFile(out, cameraId, filePath);
                    out.recycle();
                } else
                    BitmapUtils.saveBitmapToFile(source, cameraId, filePath);
            }
            source.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Requests a collection once the large bitmaps have been released.
        System.gc();
    }

    /**
     * Rotates only when the value reduced mod 360 is 90 or 270; 0, 180 and any other value return
     * source untouched. When BitmapUtils returns a new bitmap, source is recycled here, so a
     * caller must not use source after getting a different result.
     */
    private static Bitmap rotateIfNeeded(Bitmap source, int rotate) {
        rotate %= 360;
        if (rotate == 90 || rotate == 270) {
            Bitmap out = BitmapUtils.rorateBmp(source, rotate);
            if (out != source)
                source.recycle();
            return out;
        }
        return source;
    }
}
