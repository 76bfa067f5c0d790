package com.rd.vecore.graphics;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawing front of the SDK's native renderer: keeps the draw calls it is given, in order, for the
 * renderer to replay.
 */
public class Canvas {
    private final List<DrawOp> ops = new ArrayList<>();

    /**
     * Prepares the native renderer behind the canvases.
     */
    public static native void nativeInit();

    public void drawNode(RenderNode node) {
        drawNode(node, null);
    }

    public void drawNode(RenderNode node, Paint paint) {
        // A plain node has mesh size 0 x 0 and no vertices. Paint may be null.
        ops.add(new DrawOp(node, paint, 0, 0, null));
    }

    /**
     * The node warped by a grid of (meshWidth + 1) x (meshHeight + 1) vertices, x, y pairs.
     */
    public void drawMesh(RenderNode node, int meshWidth, int meshHeight, float[] vertices, Paint paint) {
        // Vertices hold 2 x (meshWidth + 1) x (meshHeight + 1) floats, so a 2 x 1 mesh needs 12.
        // The array is kept as given, not copied, so later writes to it show in the op.
        ops.add(new DrawOp(node, paint, meshWidth, meshHeight, vertices));
    }

    public List<DrawOp> getOps() {
        return ops;
    }

    public static class DrawOp {
        public final RenderNode node;
        public final Paint paint;
        public final int meshWidth;
        public final int meshHeight;
        public final float[] vertices;

        DrawOp(RenderNode node, Paint paint, int meshWidth, int meshHeight, float[] vertices) {
            this.node = node;
            this.paint = paint;
            this.meshWidth = meshWidth;
            this.meshHeight = meshHeight;
            this.vertices = vertices;
        }
    }
}
