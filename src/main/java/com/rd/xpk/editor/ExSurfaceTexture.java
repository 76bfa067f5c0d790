package com.rd.xpk.editor;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

/**
 * A SurfaceTexture over a new GL texture, made on the GL thread when the native renderer asks for
 * one.
 */
public class ExSurfaceTexture implements TextureSource {
    private final int textureId;
    private final SurfaceTexture surfaceTexture;

    /**
     * @param type GL texture target to bind the texture to
     */
    public ExSurfaceTexture(int type) {
        // Must run with a current GL context, as the GL calls here need one.
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        // Bound to the given target before the SurfaceTexture takes the texture.
        GLES20.glBindTexture(type, textureId);
        surfaceTexture = new SurfaceTexture(textureId);
    }

    static native void native_init();

    @Override
    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    @Override
    public void setOnFrameAvailableListener(SurfaceTexture.OnFrameAvailableListener listener) {
        surfaceTexture.setOnFrameAvailableListener(listener);
    }

    public void release() {
        // The SurfaceTexture is released before its texture is deleted. Both need the GL thread.
        surfaceTexture.release();
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
    }
}
