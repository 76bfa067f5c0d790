/*
 * Effect parameter whose point is keyframed, read through its AnimatablePointValue.
 */
package com.rd.engine.model.layer.data;

import com.rd.engine.model.animatable.AnimatablePointValue;

public class PointProperty extends Property<AnimatablePointValue> {
    public PointProperty(AnimatablePointValue value) {
        super(value);
    }
}
