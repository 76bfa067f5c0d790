/*
 * Holds colour keyframes and builds a new KeyframeAnimation on each createAnimation call, so
 * several animations can run at different progress over the same list.
 */
package com.rd.engine.model.animatable;

import com.rd.engine.animation.keyframe.Keyframe;
import com.rd.engine.animation.keyframe.KeyframeAnimation;

import java.util.List;

/**
 * A colour as r, g, b components in 0..1, interpolated component by component.
 */
public class AnimatableColorValue {
    private final List<Keyframe<float[]>> keyframes;

    public AnimatableColorValue(List<Keyframe<float[]>> keyframes) {
        this.keyframes = keyframes;
    }

    public KeyframeAnimation<float[], float[]> createAnimation() {
        return new KeyframeAnimation<float[], float[]>(keyframes) {
            @Override
            protected float[] getValue(float[] start, float[] end, float fraction) {
                // Sized from start, and end must be at least as long; a new array is made on each
                // call. For example, {0,0,1} to {1,0,0} at 0.25 gives {0.25,0,0.75}.
                float[] value = new float[start.length];
                for (int i = 0; i < value.length; i++) {
                    value[i] = start[i] + (end[i] - start[i]) * fraction;
                }
                return value;
            }
        };
    }
}
