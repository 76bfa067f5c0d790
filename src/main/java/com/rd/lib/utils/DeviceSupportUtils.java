package com.rd.lib.utils;

import android.graphics.PixelFormat;
import android.os.Build;

/**
 * What the device's media hardware supports.
 */
public class DeviceSupportUtils {
    /**
     * Whether the hardware encoder can make every frame a key frame (key frame interval 0), which
     * MediaCodec encoders accept from Android 4.3 (API 18) on.
     */
    public static boolean checkSupportAllKeyFrame() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * Pixel format of the ImageReader that frames are rendered into with GL.
     */
    public static int getImageReaderFormat() {
        return PixelFormat.RGBA_8888;
    }
}
