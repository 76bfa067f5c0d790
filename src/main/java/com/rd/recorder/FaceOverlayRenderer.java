/*
 * Draws a sticker over the first detected face of a camera preview into a transparent bitmap,
 * which it normally returns at half size. All state is static and shared. init must run first: it
 * creates the RenderTicker and the matrix that maps camera face coordinates to preview pixels.
 * reset clears that state, and process returns null until the next init. process maps the face
 * rectangle, eyes and mouth through the matrix, works out the head's roll from the eyes, and hands
 * the positions to the ticker, which draws once its animation is ready.
 */
package com.rd.recorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Handler;

/**
 * 人脸渲染器
 */
class FaceOverlayRenderer {
    /**
     * While false, process returns null at once.
     */
    private static boolean enabled = true;

    /**
     * Created by the first init and kept across later inits; only reset discards it.
     */
    private static RenderTicker renderTicker;

    /**
     * Does nothing before init or after reset, because the ticker is null then. Otherwise the old
     * content is released before the new sticker is loaded.
     */
    static void setStickerPath(String path) {
        if (null != renderTicker) {
            renderTicker.stopPolling();
            renderTicker.load(path);
        }
    }

    /**
     * 初始化
     */
    static void init(Context context, int cameraFace, int displayOrientation, int previewWidth, int previewHeight) {
        setEnabled(true);
        if (renderTicker == null)
            renderTicker = new RenderTicker(context);
        // The preview size sets both the size of the bitmap that process creates and the scale
        // used in configureMatrix.
        width = previewWidth;
        height = previewHeight;
        initPaints();
        backgroundColor = context.getResources().getColor(
                android.R.color.transparent);
        cameraFacing = cameraFace;

        // 0 为后置摄像头，1 为前置摄像头（需要镜像）
        if (cameraFacing == 0) {
            // A facing value other than 0 or 1 keeps the mirror flag from the previous init, since
            // the field is static.
            mirror = false;
        } else if (cameraFacing == 1) {
            mirror = true;
        }
        // A fresh matrix on each init, so the mapping for a new orientation is not stacked on the
        // old one.
        faceMatrix = new Matrix();
        faceRect = new RectF();

        configureMatrix(faceMatrix, mirror, displayOrientation, width, height);
    }

    /**
     * 重置/回收
     */
    static void reset() {
        faceDetected = false;
        if (null != renderTicker) {
            // Stops the ticker before dropping the reference; the next init creates a new one.
            renderTicker.stopPolling();
            renderTicker = null;
        }
        if (null != facePaint) {
            facePaint.reset();
            facePaint = null;
        }
        if (null != faceMatrix) {
            // Clearing faceMatrix is what makes process return null until init runs again.
            faceMatrix = null;
        }
        if (null != faceRect) {
            faceRect = null;
        }
        if (null != lastFaces) {
            lastFaces = null;
        }
        if (null != bitmapPaint) {
            bitmapPaint = null;
        }
    }

    static void setEnabled(boolean c) {
        if (enabled != c) {
            enabled = c;
        }
    }

    private static int cameraFacing;

    /**
     * 处理
     *
     * @return 正确执行返回bitmap，错误返回null
     */
    static Bitmap process(Camera.Face[] faces) {
        // Returns null when disabled, before init, with no faces, or when the head is rolled past
        // 30 degrees. Otherwise it returns a new bitmap that the caller owns; the bitmap is
        // transparent if the ticker was not ready.
        if (!enabled)
            return null;
        if (null == faceMatrix)//还没初始化
            return null;
        // Null or empty input clears faceDetected and produces no overlay.
        boolean drawFaces = faces != null && faces.length >= 1;
        if (!drawFaces) {
            faceDetected = false;
            return null;
        }
        if (drawFaces) {
            // Cancels a queued clearFacesTask, so a pending clear cannot wipe the faces stored
            // next.
            handler.removeCallbacks(clearFacesTask);
            int faceCount = faces.length;
            if (lastFaces != null) {
                lastFaces = null;
            }
            // Copies the face references into a new array; only the first entry is used below.
            lastFaces = new Camera.Face[faceCount];
            for (int i = 0; i < faceCount; i++) {
                lastFaces[i] = faces[i];
            }
        }

        Camera.Face face = lastFaces[0];
        // 创建 transparent的 bitmap 以便在bitmap上绘制
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        // Background is transparent, so only what the ticker draws carries colour.
        Canvas canvas = new Canvas(bitmap);
        // 填充背景色
        canvas.drawColor(backgroundColor);

        // For a mirrored camera, every draw lands at width - x; on a 480-wide preview, x = 100 is
        // drawn at 380.
        if (mirror) {
            Matrix matrix = new Matrix();
            matrix.postScale(-1, 1);
            matrix.postTranslate(bitmap.getWidth(), 0);
            canvas.setMatrix(matrix);
        }
        int rotate = 0;
        faceMatrix.postRotate(rotate);
        canvas.rotate(rotate);
        if (null != face) {
            // face.rect is in camera driver coordinates; mapRect turns it into preview pixels
            // through the matrix built in configureMatrix.
            faceRect.set(face.rect);
            faceMatrix.mapRect(faceRect);
            // Until the ticker's animation is ready nothing is drawn, but the transparent bitmap
            // is still returned.
            if (renderTicker.isAnimationReady()) {
                boolean hasEyesAndMouth = null != face.leftEye && null != face.rightEye && null != face.mouth;
                if (hasEyesAndMouth) {
                    // The eye and mouth points go through the same matrix, so they line up with
                    // the mapped rectangle.
                    float[] leftEyeDetect = new float[2];
                    float[] rightEyeDetect = new float[2];
                    float[] mouthDetect = new float[2];
                    float[] left_eye = new float[]
                            {face.leftEye.x, face.leftEye.y};
                    float[] right_eye = new float[]
                            {face.rightEye.x, face.rightEye.y};
                    faceMatrix.mapPoints(leftEyeDetect, left_eye);
                    faceMatrix.mapPoints(rightEyeDetect, right_eye);
                    int angle = computeRollAngle(leftEyeDetect, rightEyeDetect);
                    // A roll past 30 degrees either way discards the frame: the bitmap is recycled
                    // and null returned, as when no face is found.
                    if (Math.abs(angle) > 30) {
                        canvas.save();
                        bitmap.recycle();
                        return null;
                    }

                    float[] mouth = new float[]
                            {face.mouth.x, face.mouth.y};
                    faceMatrix.mapPoints(mouthDetect, mouth);
                    // The measured sign is kept only for a mirrored camera; otherwise it is
                    // negated, so 12 becomes -12.
                    if (!mirror) {
                        angle = -angle;
                    }
                    // The ticker starts with the first face drawn and keeps running until
                    // setStickerPath or reset stops it.
                    if (!renderTicker.isRunning())
                        renderTicker.startPolling();
                    // Passes the rectangle centre, truncated to int; a mapped rect from (100, 200)
                    // to (300, 400) gives (200, 300). The three landmark points are passed as int
                    // pairs.
                    renderTicker.draw(canvas, angle, width, height, (int) (faceRect.left + faceRect.width() / 2),
                            (int) (faceRect.top + faceRect.height() / 2), new int[]
                                    {(int) leftEyeDetect[0],
                                            (int) leftEyeDetect[1]}, new int[]
                                    {(int) rightEyeDetect[0],
                                            (int) rightEyeDetect[1]}, new int[]
                                    {(int) mouthDetect[0], (int) mouthDetect[1]},
                            faceRect);
                } else {
                    if (!renderTicker.isRunning())
                        renderTicker.startPolling();
                    // Without eye and mouth data, the sticker is drawn upright at angle 0 with
                    // null landmark arrays.
                    renderTicker.draw(canvas, 0, width, height, (int) (faceRect.left + faceRect.width() / 2),
                            (int) (faceRect.top + faceRect.height() / 2), null, null, null, faceRect);
                }
            }

        }
        canvas.save();

        // On success the full-size bitmap is recycled and only the half-size copy is returned. If
        // downscaling gives null, the full-size bitmap is returned instead.
        if (null != bitmap && !bitmap.isRecycled()) {
            Bitmap temp = downscaleBitmap(bitmap);
            if (null != temp) {
                bitmap.recycle();
                return temp;
            }
        }
        return bitmap;
    }


    /**
     * 按原图尺寸缩放1/2
     *
     * @return 缩放后的图
     */
    private static Bitmap downscaleBitmap(Bitmap input) {
        // Halves with integer division, so 480x360 gives 240x180 and an odd size loses its last
        // half pixel. The shared anti-aliased paint is created on first use and dropped by reset.
        if (null == bitmapPaint) {
            bitmapPaint = new Paint();
            bitmapPaint.setAntiAlias(true);
        }
        int dstWidth = input.getWidth() / 2;
        int dstHeight = input.getHeight() / 2;
        Bitmap dstbmp = Bitmap.createBitmap(dstWidth, dstHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dstbmp);

        Matrix matrix = new Matrix();
        matrix.postScale(0.5f, 0.5f);
        canvas.drawBitmap(input, matrix, bitmapPaint);
        canvas.save();
        return dstbmp;
    }

    /**
     * compute Roll angle using two eyes position
     */
    private static int computeRollAngle(float[] eyeLeft, float[] eyeRight) {
        // Angle of the line between the eyes from horizontal, in whole degrees. Eyes 100 apart in
        // x and 100 apart in y give asin(100 / 141.4), which is 45. Both differences are truncated
        // to int first. Identical points make 0.0 / 0.0, which is NaN, and Math.round of NaN gives
        // 0.
        int x = (int) Math.abs(eyeLeft[0] - eyeRight[0]);
        int y = (int) Math.abs(eyeLeft[1] - eyeRight[1]);
        double dis = Math.sqrt(x * x + y * y);
        double u = Math.asin(y * 1.0 / dis);
        int angle = Math.round((float) (u / Math.PI * 180));
        // The angle is negative when the left eye has the smaller y, meaning it sits higher in the
        // image.
        if (eyeLeft[1] < eyeRight[1]) {
            angle = -angle;
        }
        return angle;
    }

    /**
     * test if face Detected or not.
     */
    // 是否检测到人脸
    private static boolean faceDetected;

    private static Camera.Face[] lastFaces;
    /**
     * The no-argument Handler binds to the Looper of the thread that first loads this class, so
     * that thread must have one.
     */
    private static Handler handler = new Handler();

    /**
     * When run, drops the stored faces; process cancels it each time new faces arrive.
     */
    private static Runnable clearFacesTask = new Runnable() {
        @Override
        public void run() {
            lastFaces = null;
        }
    };


    private static int height;
    private static int width;
    private static Paint facePaint;
    private static RectF faceRect;
    private static Matrix faceMatrix;
    private static int backgroundColor;
    private static boolean mirror;

    private static Paint bitmapPaint;

    /**
     * Builds a green stroke paint at alpha 180 of 255; each init replaces it.
     */
    private static void initPaints() {
        facePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int color = Color.rgb(0x62, 0xd4, 0x44);
        facePaint.setColor(color);
        facePaint.setStyle(Paint.Style.STROKE);
        facePaint.setStrokeWidth(5.0f);
        facePaint.setAlpha(180);
        facePaint.setTextSize(40.0f);
    }

    /**
     * The order matters: mirror, then rotate, then scale, then translate. For a 640x480 surface
     * with no mirror and rotation 0, driver point (500, -500) scales to (160, -120) and then moves
     * to (480, 120).
     */
    public static void configureMatrix(Matrix matrix, boolean mirror,
                                       int displayOrientation, int surfaceWidth, int surfaceHeight) {
        // Need mirror for front camera
        matrix.setScale(mirror ? -1 : 1, 1.0f);
        // This is the value for android.hardware.Camera.setDisplayOrientation.
        matrix.postRotate(displayOrientation);
        // Camera driver coordinates range from (-1000, -1000) to (1000, 1000).
        // Post scale maps the range from (-1000, -1000)-(1000, 1000) to
        // (-surfaceWidth/2, -surfaceHeight/2)-(surfaceWidth/2, surfaceHeight/2).
        float scale_x = (float) surfaceWidth / 2000.0f;
        float scale_y = (float) surfaceHeight / 2000.0f;
        matrix.postScale(scale_x, scale_y);
        // Post translate moves the range to (0, 0)-(surfaceWidth, surfaceHeight).
        matrix.postTranslate((float) surfaceWidth / 2.0f,
                (float) surfaceHeight / 2.0f);
    }


}
