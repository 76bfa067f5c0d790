package com.rd.vecore.models;

import com.rd.xpk.editor.modal.VisualM;

/**
 * A filter by engine id with its default value (strength); -1 leaves the default unset.
 */
public class VisualFilterConfig {
    private final int id;
    /**
     * -1 marks the default as unset. build passes it on unchanged.
     */
    private float defaultValue = -1;

    public VisualFilterConfig(int id) {
        this.id = id;
    }

    public void setDefaultValue(float defaultValue) {
        this.defaultValue = defaultValue;
    }

    public int getId() {
        return id;
    }

    /**
     * Each call builds new params from the current default.
     */
    public VisualM.FilterParams build() {
        return new VisualM.FilterParams(defaultValue);
    }
}
