package com.rd.engine.model.layer;

import com.rd.engine.model.layer.data.LayerData;

import java.util.List;

/**
 * A layer to render, with its effects; null when it has none.
 */
public class RenderLayer {
    private final List<LayerData> layerData;

    public RenderLayer(List<LayerData> layerData) {
        this.layerData = layerData;
    }

    public List<LayerData> getLayerData() {
        return layerData;
    }
}
