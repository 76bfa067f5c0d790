package com.rd.recorder;

/**
 * Per-frame state passed from the renderer to the encoder and the screenshot thread.
 */
class RenderParams {
    public GL2Renderer renderer;
    public int frameIndex;
    public int flags;
    public int[] textures;
    public int[] textureUnits;
    public double timestamp;
    public float[] matrix;
}
