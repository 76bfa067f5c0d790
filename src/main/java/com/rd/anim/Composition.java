package com.rd.anim;

import com.rd.anim.model.layer.Layer;

import java.util.List;
import java.util.Map;

/**
 * A template: its duration in ms, its top layers and the layers of each pre-comp by reference id.
 */
public class Composition {
    private final float duration;
    private final List<Layer> layers;
    private final Map<String, List<Layer>> precomps;

    public Composition(float duration, List<Layer> layers, Map<String, List<Layer>> precomps) {
        this.duration = duration;
        this.layers = layers;
        this.precomps = precomps;
    }

    public float getDuration() {
        return duration;
    }

    public List<Layer> getLayers() {
        return layers;
    }

    public List<Layer> getPrecompLayers(String refId) {
        return precomps.get(refId);
    }
}
