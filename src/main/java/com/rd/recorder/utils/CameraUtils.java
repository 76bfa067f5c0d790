package com.rd.recorder.utils;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

import java.util.List;

/**
 * 摄像头参数工具
 */
public class CameraUtils {

    public static boolean isSupported(String value, List<String> supported) {
        // A null list counts as unsupported.
        return supported != null && supported.contains(value);
    }

    /**
     * Picks the supported fps range that contains the wanted rate (fps x 1000, e.g. 30000),
     * preferring the highest minimum; nothing changes when no range contains it.
     */
    public static void setPreviewFrameRate(Camera.Parameters params, int fps) {
        List<int[]> ranges = params.getSupportedPreviewFpsRange();
        if (ranges == null) {
            return;
        }
        int[] best = null;
        for (int[] r : ranges) {
            // Among ranges holding fps, the highest minimum wins, and ties keep the first found.
            // E.g. for 30000, [30000,30000] beats [15000,30000].
            if (r[Camera.Parameters.PREVIEW_FPS_MIN_INDEX] <= fps && fps <= r[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]
                    && (best == null || r[Camera.Parameters.PREVIEW_FPS_MIN_INDEX] > best[Camera.Parameters.PREVIEW_FPS_MIN_INDEX])) {
                best = r;
            }
        }
        if (best != null) {
            // Only the Parameters object changes; the caller must pass it to Camera.setParameters.
            params.setPreviewFpsRange(best[Camera.Parameters.PREVIEW_FPS_MIN_INDEX], best[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
        }
    }

    /**
     * Changes size in place to the supported size nearest in area among those of the same aspect
     * ratio (within 0.05), or among all sizes when none has that ratio.
     */
    public static void matchPreviewSize(Camera.Size size, List<Camera.Size> supported) {
        if (supported == null || supported.isEmpty()) {
            return;
        }
        // A zero height gives an infinite ratio, so pass 0 matches nothing and pass 1 picks by
        // area alone.
        float ratio = size.width / (float) size.height;
        Camera.Size best = null;
        for (int pass = 0; pass < 2 && best == null; pass++) {
            for (Camera.Size s : supported) {
                if (pass == 0 && Math.abs(s.width / (float) s.height - ratio) > 0.05f) {
                    continue;
                }
                // Closest area wins, and ties keep the earlier size. E.g. for 1280x720 (921600),
                // 960x540 (diff 403200) beats 1920x1080 (diff 1152000).
                if (best == null || Math.abs(s.width * s.height - size.width * size.height)
                        < Math.abs(best.width * best.height - size.width * size.height)) {
                    best = s;
                }
            }
        }
        // best cannot be null here: the list is not empty and pass 1 accepts every size.
        size.width = best.width;
        size.height = best.height;
    }

    /**
     * Sets the exposure index on the camera, clamped to its supported range.
     */
    public static void applyExposureCompensation(Camera camera, int index) {
        Camera.Parameters params = camera.getParameters();
        // Clamped, e.g. 10 with a range of -6..6 becomes 6.
        index = Math.max(params.getMinExposureCompensation(), Math.min(params.getMaxExposureCompensation(), index));
        params.setExposureCompensation(index);
        // getParameters returns a copy, so the change takes effect only through setParameters.
        camera.setParameters(params);
    }

    /**
     * Screen rotation in degrees: 0, 90, 180 or 270.
     */
    public static int getScreenRotation(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * The value for Camera.setDisplayOrientation so the preview of cameraId appears upright.
     */
    public static int getDisplayOrientation(Context context, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = getScreenRotation(context);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera, mirrored: orientation 270 with screen 0 gives (360 - 270) % 360 = 90.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Back camera: orientation 90 with screen 90 gives 0.
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * Rounds a sensor orientation to 0, 90, 180 or 270, keeping the previous value until the
     * angle is more than 50 degrees away from it; previous -1 means none yet.
     */
    public static int smoothAngle(int orientation, int previous) {
        if (previous != -1) {
            int dist = Math.abs(orientation - previous);
            // The distance wraps around the circle, e.g. 350 against 0 is 10, not 350.
            dist = Math.min(dist, 360 - dist);
            // With previous 0, 40 keeps 0 while 60 moves to 90.
            if (dist < 50) {
                return previous;
            }
        }
        // Adding 45 rounds to the nearest multiple of 90, e.g. 130 gives 90. 315..359 give 360,
        // which % 360 turns into 0.
        return ((orientation + 45) / 90 * 90) % 360;
    }
}
