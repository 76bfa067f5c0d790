package com.rd.engine.geometry.mesh;

import android.graphics.PointF;

/**
 * Corner pin: the perspective mapping of the unit square onto the four corners, sampled by
 * compute() into a grid of (GRID + 1) x (GRID + 1) vertices, x, y pairs row by row from the upper
 * left.
 */
public class CornerPinHelper {
    private static final int GRID = 10;
    private PointF upperLeft, upperRight, lowerLeft, lowerRight;
    private final float[] vertices = new float[(GRID + 1) * (GRID + 1) * 2];

    public void setCorners(PointF upperLeft, PointF upperRight, PointF lowerLeft, PointF lowerRight) {
        this.upperLeft = upperLeft;
        this.upperRight = upperRight;
        this.lowerLeft = lowerLeft;
        this.lowerRight = lowerRight;
    }

    public void compute() {
        // Square to quad with (0,0) -> upper left, (1,0) -> upper right, (1,1) -> lower right and
        // (0,1) -> lower left: x = (a u + b v + c) / (g u + h v + 1), y = (d u + e v + f) / (...).
        float sx = upperLeft.x - upperRight.x + lowerRight.x - lowerLeft.x;
        float sy = upperLeft.y - upperRight.y + lowerRight.y - lowerLeft.y;
        float dx1 = upperRight.x - lowerRight.x, dx2 = lowerLeft.x - lowerRight.x;
        float dy1 = upperRight.y - lowerRight.y, dy2 = lowerLeft.y - lowerRight.y;
        float den = dx1 * dy2 - dx2 * dy1;
        float g = den == 0 ? 0 : (sx * dy2 - dx2 * sy) / den;
        float h = den == 0 ? 0 : (dx1 * sy - sx * dy1) / den;
        float a = upperRight.x - upperLeft.x + g * upperRight.x;
        float b = lowerLeft.x - upperLeft.x + h * lowerLeft.x;
        float d = upperRight.y - upperLeft.y + g * upperRight.y;
        float e = lowerLeft.y - upperLeft.y + h * lowerLeft.y;
        int k = 0;
        for (int row = 0; row <= GRID; row++) {
            float v = row / (float) GRID;
            for (int col = 0; col <= GRID; col++) {
                float u = col / (float) GRID;
                float w = g * u + h * v + 1;
                vertices[k++] = (a * u + b * v + upperLeft.x) / w;
                vertices[k++] = (d * u + e * v + upperLeft.y) / w;
            }
        }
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
