/*
 * Effect parameter whose colour is keyframed, unlike ColorProperty's fixed colour.
 */
package com.rd.engine.model.layer.data;

import com.rd.engine.model.animatable.AnimatableColorValue;

public class AnimatedColorProperty extends Property<AnimatableColorValue> {
    public AnimatedColorProperty(AnimatableColorValue value) {
        super(value);
    }
}
