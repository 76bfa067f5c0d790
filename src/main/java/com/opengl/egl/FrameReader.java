package com.opengl.egl;

import android.graphics.Bitmap;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * An offscreen (pbuffer) surface of an EglCore, read back into a Bitmap after drawing.
 */
public class FrameReader {
    private EglCore eglCore;
    private EGLSurface surface;
    private final int width;
    private final int height;

    public FrameReader(EglCore eglCore, int width, int height) {
        this.eglCore = eglCore;
        this.width = width;
        this.height = height;
        surface = eglCore.createOffscreenSurface(width, height);
    }

    public void makeCurrent() {
        eglCore.makeCurrent(surface);
    }

    /**
     * Reads the surface into an ARGB_8888 bitmap, rows in glReadPixels order (bottom row first).
     * Call on the thread where it is current.
     */
    public Bitmap getBitmap() throws IOException {
        ByteBuffer buf = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.LITTLE_ENDIAN);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new IOException("glReadPixels failed: 0x" + Integer.toHexString(error));
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        buf.rewind();
        bitmap.copyPixelsFromBuffer(buf);
        return bitmap;
    }

    public void release() {
        if (surface != null) {
            eglCore.releaseSurface(surface);
            surface = null;
        }
    }
}
