package com.rd.engine.model.layer.data;

import java.util.List;

/**
 * One effect on a layer: its type and subtype codes and its properties.
 */
public class LayerData {
    private final int type;
    private final int subType;
    private final List<Property> properties;

    public LayerData(int type, int subType, List<Property> properties) {
        this.type = type;
        this.subType = subType;
        this.properties = properties;
    }

    public int getType() {
        return type;
    }

    public int getSubType() {
        return subType;
    }

    public List<Property> getProperties() {
        return properties;
    }
}
