package com.rd.engine.animation.keyframe;

import java.util.List;

/**
 * Value of an effect property at the progress last set: interpolated between the two keyframes
 * around it, held at the first keyframe before it and at the last one after it.
 */
public abstract class KeyframeAnimation<K, A> {
    private final List<Keyframe<K>> keyframes;
    private float progress;

    protected KeyframeAnimation(List<Keyframe<K>> keyframes) {
        this.keyframes = keyframes;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public A getValue() {
        Keyframe<K> previous = keyframes.get(0);
        if (progress <= previous.progress) {
            return getValue(previous.value, previous.value, 0);
        }
        for (int i = 1; i < keyframes.size(); i++) {
            Keyframe<K> next = keyframes.get(i);
            if (progress < next.progress) {
                float fraction = (progress - previous.progress) / (next.progress - previous.progress);
                return getValue(previous.value, next.value, fraction);
            }
            previous = next;
        }
        return getValue(previous.value, previous.value, 0);
    }

    /**
     * The value at fraction (0..1) of the way from start to end.
     */
    protected abstract A getValue(K start, K end, float fraction);
}
