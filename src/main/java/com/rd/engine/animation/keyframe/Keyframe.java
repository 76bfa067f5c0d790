package com.rd.engine.animation.keyframe;

/**
 * One value of an effect property at a progress (0..1 of the layer).
 */
public class Keyframe<T> {
    final float progress;
    final T value;

    public Keyframe(float progress, T value) {
        this.progress = progress;
        this.value = value;
    }
}
