/*
 * Checks that a float keyframe animation interpolates linearly between neighbouring keyframes and
 * holds the first or last value outside their range. For example, 0.8 lies halfway between 0.6
 * (30) and 1 (20), giving 25.
 */
package com.rd.engine.animation.keyframe;

import static org.junit.Assert.assertEquals;

import com.rd.engine.model.animatable.AnimatableFloatValue;

import org.junit.Test;

import java.util.Arrays;

public class KeyframeAnimationTest {

    @Test
    public void interpolatesBetweenKeyframesAndHoldsOutside() {
        KeyframeAnimation<Float, Float> a = new AnimatableFloatValue(Arrays.asList(
                new Keyframe<>(0.2f, 10f), new Keyframe<>(0.6f, 30f), new Keyframe<>(1f, 20f))).createAnimation();
        float[][] cases = {{0f, 10f}, {0.2f, 10f}, {0.4f, 20f}, {0.6f, 30f}, {0.8f, 25f}, {1.5f, 20f}};
        for (float[] c : cases) {
            a.setProgress(c[0]);
            assertEquals("at " + c[0], c[1], a.getValue(), 1e-4f);
        }
    }
}
