/*
 * Builds animations that interpolate a float linearly between keyframes; each createAnimation call
 * returns an independent animation over the shared list.
 */
package com.rd.engine.model.animatable;

import com.rd.engine.animation.keyframe.Keyframe;
import com.rd.engine.animation.keyframe.KeyframeAnimation;

import java.util.List;

public class AnimatableFloatValue {
    private final List<Keyframe<Float>> keyframes;

    public AnimatableFloatValue(List<Keyframe<Float>> keyframes) {
        this.keyframes = keyframes;
    }

    public KeyframeAnimation<Float, Float> createAnimation() {
        return new KeyframeAnimation<Float, Float>(keyframes) {
            @Override
            protected Float getValue(Float start, Float end, float fraction) {
                // Unboxing throws NullPointerException for a null keyframe value; for example, 10
                // to 20 at 0.3 gives 13.
                return start + (end - start) * fraction;
            }
        };
    }
}
