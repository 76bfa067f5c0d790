/*
 * Immutable description of one template layer: its owning composition, name, type, visibility
 * keyframes and a reference id. Composition.getPrecompLayers looks child layers up by such an id.
 */
package com.rd.anim.model.layer;

import com.rd.anim.Composition;
import com.rd.anim.value.Keyframe;

import java.util.List;

/**
 * One layer of a template. Its keyframes say when it is shown: value 1 (shown) or 0 (hidden) from
 * start to end progress.
 */
public class Layer {
    /**
     * Only these two kinds exist, so code switching on getLayerType handles just these cases.
     */
    public enum LayerType {
        PRE_COMP, IMAGE
    }

    private final Composition composition;
    private final String name;
    private final String refId;
    private final LayerType layerType;
    private final List<Keyframe<Float>> keyframes;

    public Layer(Composition composition, String name, String refId, LayerType layerType, List<Keyframe<Float>> keyframes) {
        this.composition = composition;
        this.name = name;
        this.refId = refId;
        this.layerType = layerType;
        this.keyframes = keyframes;
    }

    public Composition getComposition() {
        return composition;
    }

    public String getName() {
        return name;
    }

    public String getRefId() {
        return refId;
    }

    public LayerType getLayerType() {
        return layerType;
    }

    public List<Keyframe<Float>> getKeyframes() {
        return keyframes;
    }
}
