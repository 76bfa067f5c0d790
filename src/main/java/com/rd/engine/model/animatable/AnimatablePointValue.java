/*
 * Builds animations that move a point in a straight line between keyframe positions, interpolating
 * x and y separately.
 */
package com.rd.engine.model.animatable;

import android.graphics.PointF;

import com.rd.engine.animation.keyframe.Keyframe;
import com.rd.engine.animation.keyframe.KeyframeAnimation;

import java.util.List;

public class AnimatablePointValue {
    private final List<Keyframe<PointF>> keyframes;

    public AnimatablePointValue(List<Keyframe<PointF>> keyframes) {
        this.keyframes = keyframes;
    }

    public KeyframeAnimation<PointF, PointF> createAnimation() {
        return new KeyframeAnimation<PointF, PointF>(keyframes) {
            @Override
            protected PointF getValue(PointF start, PointF end, float fraction) {
                // Returns a new PointF, so keyframe points stay unchanged; for example, (0,0) to
                // (100,50) at 0.5 gives (50,25).
                return new PointF(start.x + (end.x - start.x) * fraction, start.y + (end.y - start.y) * fraction);
            }
        };
    }
}
