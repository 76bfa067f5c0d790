/*
 * Holds the four corners of a quadrilateral as PointF objects kept by reference, not copied, so
 * offset moves the caller's points in place. The protected range getters turn each corner into one
 * long through encodePoint, which scales x and y by 100000 into 30-bit magnitudes with a sign
 * flag.
 */
package com.rd.xpk.editor.modal;

import android.graphics.PointF;

public class PointQuad {
    private PointF topLeft;
    private PointF topRight;
    private PointF bottomLeft;
    private PointF bottomRight;

    public PointQuad(PointF topLeft, PointF topRight, PointF bottomLeft, PointF bottomRight) {
        super();
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomLeft = bottomLeft;
        this.bottomRight = bottomRight;
    }

    // packs x into the low and y into the high 32 bits; 0x40000000 marks a negative value
    private long encodePoint(PointF p) {
        long val = 0;
        try {

            // Truncates x × 100000 to int, e.g. 0.5 gives 50000, and -0.25 gives 25000 with the
            // 0x40000000 flag set. Magnitudes above 0x3FFFFFFF lose their high bits.
            int ix = (int) (p.x * 100000);
            if (ix < 0) {
                ix = Math.abs(ix);
                ix = ix & 0x3FFFFFFF;
                ix = 0x40000000 | ix;
            } else {
                ix = ix & 0x3FFFFFFF;
            }
            // The masked value is never negative, so widening it to long puts no sign bits into
            // the high word.
            val |= ix;


            int iy = (int) (p.y * 100000);
            if (iy < 0) {
                iy = Math.abs(iy);
                iy = iy & 0x3FFFFFFF;
                iy = 0x40000000 | iy;
            } else {
                iy = iy & 0x3FFFFFFF;
            }

            // Shifts y into the high word before merging, so x stays alone in the low word.
            val |= ((long) iy << 32);
        } catch (Exception e) {

        }
        // A null point throws inside the try and is caught, so it encodes as 0, the same as the
        // point (0, 0).
        return val;
    }

    /**
     * 左下角
     *
     * @return PointF
     */
    public PointF getBottomLeft() {
        return bottomLeft;
    }

    /**
     * 右下角
     *
     * @return PointF
     */
    public PointF getBottomRight() {
        return bottomRight;
    }

    protected long getButtomLeftRange() {
        return encodePoint(bottomLeft);
    }

    protected long getButtomRightRange() {
        return encodePoint(bottomRight);
    }

    /**
     * 左上角
     *
     * @return PointF
     */
    public PointF getTopLeft() {
        return topLeft;
    }

    protected long getTopLeftRange() {
        return encodePoint(topLeft);
    }

    /**
     * 右上角
     *
     * @return PointF
     */
    public PointF getTopRight() {
        return topRight;
    }

    protected long getTopRightRange() {
        return encodePoint(topRight);
    }

    /**
     * 平移
     *
     * @param dx x变换量
     * @param dy y变换量
     */
    public void offset(float dx, float dy) {
        // Changes the PointF objects in place; a point shared by two corners is moved twice.
        topLeft.x += dx;
        topLeft.y += dy;

        topRight.x += dx;
        topRight.y += dy;

        bottomLeft.x += dx;
        bottomLeft.y += dy;

        bottomRight.x += dx;
        bottomRight.y += dy;
    }

    public void setBottomLeft(PointF pointf) {
        bottomLeft = pointf;
    }

    public void setBottomRight(PointF pointf) {
        bottomRight = pointf;
    }

    public void setTopLeft(PointF topLeft) {
        this.topLeft = topLeft;
    }

    public void setTopRight(PointF topRight) {
        this.topRight = topRight;
    }
}
