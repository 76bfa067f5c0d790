/*
 * Effect parameter holding an on or off switch, boxed as Boolean.
 */
package com.rd.engine.model.layer.data;

public class BooleanProperty extends Property<Boolean> {
    public BooleanProperty(boolean value) {
        super(value);
    }
}
