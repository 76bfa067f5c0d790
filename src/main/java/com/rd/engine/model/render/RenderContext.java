package com.rd.engine.model.render;

import com.rd.vecore.graphics.Canvas;
import com.rd.vecore.graphics.Paint;
import com.rd.vecore.graphics.RenderNode;

/**
 * The content of the layer being rendered, as the renderer hands it to the effects: drawn as it
 * is or through a mesh, in its own size.
 */
public class RenderContext {
    protected boolean original = true;
    private final RenderNode content;
    private final int width;
    private final int height;
    private boolean intermediate;

    public RenderContext(RenderNode content, int width, int height) {
        this.content = content;
        this.width = width;
        this.height = height;
    }

    protected RenderContext(RenderContext parent) {
        this(parent.content, parent.width, parent.height);
    }

    public boolean isReady() {
        return content != null && width > 0 && height > 0;
    }

    /**
     * Whether the content is drawn into an intermediate target rather than the final one.
     */
    public void setIntermediate(boolean intermediate) {
        this.intermediate = intermediate;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean draw(Canvas canvas, Paint paint) {
        canvas.drawNode(content, paint);
        return true;
    }

    /**
     * Draws the content warped by a grid of (meshWidth + 1) x (meshHeight + 1) vertices, given as
     * x, y pairs row by row.
     */
    public boolean drawMesh(Canvas canvas, int meshWidth, int meshHeight, float[] vertices, Paint paint) {
        canvas.drawMesh(content, meshWidth, meshHeight, vertices, paint);
        return true;
    }
}
