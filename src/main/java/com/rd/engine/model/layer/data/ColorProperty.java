package com.rd.engine.model.layer.data;

/**
 * A fixed colour: r, g, b in 0..1.
 */
public class ColorProperty extends Property<float[]> {
    public ColorProperty(float[] value) {
        super(value);
    }
}
