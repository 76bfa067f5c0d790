/*
 * Setters store each value as given, so keeping alpha within 0..255 is up to the caller.
 */
package com.rd.vecore.graphics;

/**
 * How the renderer draws a node: alpha (0..255), blur and colour filter.
 */
public class Paint {
    /**
     * Starts fully opaque.
     */
    private int alpha = 255;
    /**
     * Both filters stay null until set, and setting null removes one again.
     */
    private BlurMaskFilter maskFilter;
    private ColorMatrixColorFilter colorFilter;

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public BlurMaskFilter getMaskFilter() {
        return maskFilter;
    }

    public void setMaskFilter(BlurMaskFilter maskFilter) {
        this.maskFilter = maskFilter;
    }

    public ColorMatrixColorFilter getColorFilter() {
        return colorFilter;
    }

    public void setColorFilter(ColorMatrixColorFilter colorFilter) {
        this.colorFilter = colorFilter;
    }
}
