/*
 * Effect parameter whose number is keyframed, read through its AnimatableFloatValue.
 */
package com.rd.engine.model.layer.data;

import com.rd.engine.model.animatable.AnimatableFloatValue;

public class FloatProperty extends Property<AnimatableFloatValue> {
    public FloatProperty(AnimatableFloatValue value) {
        super(value);
    }
}
