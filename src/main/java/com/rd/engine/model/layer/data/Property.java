package com.rd.engine.model.layer.data;

/**
 * One parameter of an effect layer, in the order the effect defines them.
 */
public class Property<T> {
    private final T value;

    public Property(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}
