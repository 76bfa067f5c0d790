/*
 * Per-frame render state; ScreenShotter redraws a frame through its renderer field.
 */
package com.rd.recorder;

class RenderParams {
    public GL2Renderer renderer;
    public int frameIndex;
    public int mode;
    public int[] filterParams;
    public int[] beautifyParams;
    public double timestamp;
    public float[] textureMatrix;
}
