package com.rd.engine.geometry.mesh;

import android.graphics.PointF;

/**
 * Bezier warp: the four edges are cubic Bezier curves between the corners, each with two handles,
 * and the inside is the Coons patch those edges bound. compute() samples it into a grid of
 * (GRID + 1) x (GRID + 1) vertices, x, y pairs row by row from the top left.
 */
public class MeshHelper {
    private static final int GRID = 20;
    private PointF topLeft, topRight, bottomLeft, bottomRight;
    private PointF topLeftH, topLeftV, topRightH, topRightV, bottomLeftH, bottomLeftV, bottomRightH, bottomRightV;
    private final float[] vertices = new float[(GRID + 1) * (GRID + 1) * 2];

    public void setCorners(PointF topLeft, PointF topRight, PointF bottomLeft, PointF bottomRight) {
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomLeft = bottomLeft;
        this.bottomRight = bottomRight;
    }

    /**
     * For each corner, its handle on the horizontal edge, then its handle on the vertical edge.
     */
    public void setControlPoints(PointF topLeftH, PointF topLeftV, PointF topRightH, PointF topRightV,
                                 PointF bottomLeftH, PointF bottomLeftV, PointF bottomRightH, PointF bottomRightV) {
        this.topLeftH = topLeftH;
        this.topLeftV = topLeftV;
        this.topRightH = topRightH;
        this.topRightV = topRightV;
        this.bottomLeftH = bottomLeftH;
        this.bottomLeftV = bottomLeftV;
        this.bottomRightH = bottomRightH;
        this.bottomRightV = bottomRightV;
    }

    public void compute() {
        int k = 0;
        for (int row = 0; row <= GRID; row++) {
            float v = row / (float) GRID;
            for (int col = 0; col <= GRID; col++) {
                float u = col / (float) GRID;
                for (int axis = 0; axis < 2; axis++) {
                    float top = bezier(c(topLeft, axis), c(topLeftH, axis), c(topRightH, axis), c(topRight, axis), u);
                    float bottom = bezier(c(bottomLeft, axis), c(bottomLeftH, axis), c(bottomRightH, axis), c(bottomRight, axis), u);
                    float left = bezier(c(topLeft, axis), c(topLeftV, axis), c(bottomLeftV, axis), c(bottomLeft, axis), v);
                    float right = bezier(c(topRight, axis), c(topRightV, axis), c(bottomRightV, axis), c(bottomRight, axis), v);
                    float corners = (1 - u) * (1 - v) * c(topLeft, axis) + u * (1 - v) * c(topRight, axis)
                            + (1 - u) * v * c(bottomLeft, axis) + u * v * c(bottomRight, axis);
                    vertices[k++] = (1 - v) * top + v * bottom + (1 - u) * left + u * right - corners;
                }
            }
        }
    }

    private static float c(PointF p, int axis) {
        return axis == 0 ? p.x : p.y;
    }

    private static float bezier(float p0, float p1, float p2, float p3, float t) {
        float s = 1 - t;
        return s * s * s * p0 + 3 * s * s * t * p1 + 3 * s * t * t * p2 + t * t * t * p3;
    }

    public int getMeshWidth() {
        return GRID;
    }

    public int getMeshHeight() {
        return GRID;
    }

    public float[] getVertices() {
        return vertices;
    }
}
