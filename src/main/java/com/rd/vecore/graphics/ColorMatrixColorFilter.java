package com.rd.vecore.graphics;

import android.graphics.ColorMatrix;

/**
 * Colour filter from a 4x5 colour matrix, copied when set.
 */
public class ColorMatrixColorFilter {
    private final ColorMatrix matrix = new ColorMatrix();

    public ColorMatrixColorFilter(ColorMatrix matrix) {
        setColorMatrix(matrix);
    }

    public void setColorMatrix(ColorMatrix matrix) {
        // Copies the values, so later changes to the caller's matrix do not reach this filter.
        this.matrix.set(matrix);
    }

    public ColorMatrix getColorMatrix() {
        return matrix;
    }
}
