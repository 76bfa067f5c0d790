/*
 * Turns a tap on the preview view into a focus and metering area for an android.hardware.Camera,
 * then starts autofocus and reports the result through AutoFocusCallback. Any exception along the
 * way is logged through RecordLogger and reported to the callback as a failed focus.
 */
package com.rd.recorder.utils;

import android.graphics.Rect;
import android.hardware.Camera;

import com.rd.recorder.api.AutoFocusCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 点击对焦
 */
public class FocusHelper {

    /**
     * Focuses (and meters, where supported) on a square area around the view point (x, y). The
     * point maps proportionally onto the camera's -1000..1000 area grid; the video size keeps the
     * area square in pixels.
     */
    public static void focusAt(Camera camera, float x, float y, int viewWidth, int viewHeight,
                               int videoWidth, int videoHeight, final AutoFocusCallback callback) {
        try {
            int halfW = 100;
            // The vertical half-size scales by the video's width over its height. A 640x480 video
            // gives 100*640/480 = 133, and a zero height falls back to 100.
            int halfH = videoHeight > 0 ? 100 * videoWidth / videoHeight : 100;
            // Maps 0..viewWidth linearly onto -1000..1000, so x = 270 on a 1080-wide view gives
            // 270/1080*2000-1000 = -500.
            int cx = Math.round(x / viewWidth * 2000 - 1000);
            int cy = Math.round(y / viewHeight * 2000 - 1000);
            // Clamping the center keeps the whole rectangle inside -1000..1000, which Camera.Area
            // requires, so a tap at cx = 1000 becomes 900.
            cx = Math.max(-1000 + halfW, Math.min(1000 - halfW, cx));
            cy = Math.max(-1000 + halfH, Math.min(1000 - halfH, cy));
            List<Camera.Area> areas = new ArrayList<Camera.Area>();
            // 1000 is the highest weight Camera.Area allows.
            areas.add(new Camera.Area(new Rect(cx - halfW, cy - halfH, cx + halfW, cy + halfH), 1000));

            // Cancels any focus still running before the areas change.
            camera.cancelAutoFocus();
            Camera.Parameters params = camera.getParameters();
            // Areas and the auto focus mode are set only where the camera reports support for
            // them, so other devices keep their current settings.
            if (params.getMaxNumFocusAreas() > 0) {
                params.setFocusAreas(areas);
            }
            if (params.getMaxNumMeteringAreas() > 0) {
                params.setMeteringAreas(areas);
            }
            if (params.getSupportedFocusModes() != null
                    && params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            camera.setParameters(params);
            // The result arrives later through the camera's callback, while errors thrown by
            // setParameters or autoFocus go to the catch below.
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera c) {
                    if (callback != null) {
                        callback.onAutoFocus(success);
                    }
                }
            });
        } catch (Exception e) {
            RecordLogger.writeThrowable(e);
            if (callback != null) {
                callback.onAutoFocus(false);
            }
        }
    }
}
