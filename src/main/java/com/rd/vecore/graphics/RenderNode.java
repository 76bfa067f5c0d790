package com.rd.vecore.graphics;

import java.util.ArrayList;
import java.util.List;

/**
 * A recorded drawing the renderer can replay as one unit: start() opens a canvas of the given
 * size, end() keeps what was drawn on it.
 */
public class RenderNode {
    private final String name;
    private int width;
    private int height;
    private List<Canvas.DrawOp> displayList = new ArrayList<>();
    private Paint layerPaint;

    private RenderNode(String name) {
        this.name = name;
    }

    public static RenderNode create(String name) {
        return new RenderNode(name);
    }

    public Canvas start(int width, int height) {
        this.width = width;
        this.height = height;
        // Each start gives a fresh, empty canvas. The size is kept even if end is never called.
        return new Canvas();
    }

    public void end(Canvas canvas) {
        // The node takes the canvas's own list, so later draws on that canvas still land in this
        // node.
        displayList = canvas.getOps();
    }

    public List<Canvas.DrawOp> getDisplayList() {
        return displayList;
    }

    public Paint getLayerPaint() {
        return layerPaint;
    }

    public void setLayerPaint(Paint layerPaint) {
        this.layerPaint = layerPaint;
    }
}
