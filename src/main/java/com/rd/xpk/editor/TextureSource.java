package com.rd.xpk.editor;

import android.graphics.SurfaceTexture;

/**
 * Interface for {@link SurfaceTexture} to pass to the native renderer
 */
public interface TextureSource {

    /**
     * Get the SurfaceTexture data
     */
    SurfaceTexture getSurfaceTexture();

    /**
     * Set the listener that may be called when the texture has a new frame ready.
     */
    void setOnFrameAvailableListener(final SurfaceTexture.OnFrameAvailableListener listener);
}
