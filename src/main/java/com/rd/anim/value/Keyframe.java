package com.rd.anim.value;

/**
 * A value held from start to end progress (fractions of the composition).
 */
public class Keyframe<T> {
    public final T startValue;
    private final float startProgress;
    private final float endProgress;

    public Keyframe(T startValue, float startProgress, float endProgress) {
        this.startValue = startValue;
        this.startProgress = startProgress;
        this.endProgress = endProgress;
    }

    public float getStartProgress() {
        return startProgress;
    }

    public float getEndProgress() {
        return endProgress;
    }
}
