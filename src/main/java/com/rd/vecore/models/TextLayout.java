/*
 * An immutable description of a text box: every value is set once in the constructor and read back
 * unchanged. Nothing is validated, so sizes, padding and alignment arrive as the caller passed
 * them.
 */
package com.rd.vecore.models;

import android.graphics.Rect;

/**
 * Box for rendered text: size, padding, alignment, vertical or not, and font size (0 = fit the
 * box).
 */
public class TextLayout {
    /**
     * The constant names are lowercase, and name() and valueOf() use them as written.
     */
    public enum Alignment {
        left, center, right
    }

    private final int width;
    private final int height;
    private final int fontSize;
    /**
     * The caller's Rect itself is kept rather than copied, so later changes to it show through
     * getPadding().
     */
    private final Rect padding;
    private final Alignment alignment;
    /**
     * True means the text runs vertically instead of horizontally.
     */
    private final boolean vertical;

    public TextLayout(int width, int height, int fontSize, Rect padding, Alignment alignment, boolean vertical) {
        this.width = width;
        this.height = height;
        this.fontSize = fontSize;
        this.padding = padding;
        this.alignment = alignment;
        this.vertical = vertical;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFontSize() {
        return fontSize;
    }

    public Rect getPadding() {
        return padding;
    }

    public Alignment getAlignment() {
        return alignment;
    }

    public boolean isVertical() {
        return vertical;
    }
}
