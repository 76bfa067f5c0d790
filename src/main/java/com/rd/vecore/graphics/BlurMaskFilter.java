package com.rd.vecore.graphics;

/**
 * Blur the renderer applies to what a paint draws, in one of three forms: Gaussian (radius and
 * style), motion (strength and samples) or radial (amount, soft edge and a centre in 0..1 of the
 * size).
 */
public class BlurMaskFilter {
    public enum Blur {
        NORMAL, SOLID, OUTER, INNER
    }

    private final float radius;
    private final Blur style;
    private final int samples;
    private final boolean softEdge;
    private final float centerX;
    private final float centerY;

    private BlurMaskFilter(float radius, Blur style, int samples, boolean softEdge, float centerX, float centerY) {
        this.radius = radius;
        this.style = style;
        this.samples = samples;
        this.softEdge = softEdge;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    public BlurMaskFilter(float radius, Blur style) {
        // Gaussian form: no samples, no soft edge, centre 0, 0.
        this(radius, style, 0, false, 0, 0);
    }

    public BlurMaskFilter(float strength, int samples) {
        // Motion form: style stays null and samples carries the count.
        this(strength, null, samples, false, 0, 0);
    }

    public BlurMaskFilter(float amount, boolean softEdge, float centerX, float centerY) {
        // Radial form: style null and samples 0. The centre is a fraction of the size, so 0.5, 0.5
        // is the middle.
        this(amount, null, 0, softEdge, centerX, centerY);
    }

    /**
     * The radius, strength or amount, as given.
     */
    public float getRadius() {
        return radius;
    }

    public Blur getStyle() {
        return style;
    }

    public int getSamples() {
        return samples;
    }

    public boolean isSoftEdge() {
        return softEdge;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }
}
