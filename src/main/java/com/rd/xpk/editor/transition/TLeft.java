/*
 * Slides both clips to the left: the in overlap leaves the frame to the left while the out overlap
 * enters from the right and stops at its resting rectangle. A source qualifies when it is in
 * layout mode 2, has no clip and has a show rectangle covering the frame. For such a source,
 * onApply first sets a clip computed by getClipSrcRect. The in overlap's new left edge then gives
 * an offset x that shifts both paths, so they stay one frame width apart.
 */
package com.rd.xpk.editor.transition;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.VisualM;

public class TLeft extends com.rd.xpk.editor.modal.T {
    public static final Parcelable.Creator<TLeft> CREATOR = new Parcelable.Creator<TLeft>() {
        @Override
        public TLeft createFromParcel(Parcel in) {
            TLeft v = new TLeft();
            v.readFromParcel(in);
            return v;
        }

        @Override
        public TLeft[] newArray(int size) {
            return new TLeft[size];
        }
    };

    /**
     * 构造效果
     *
     * @param lv 左边view
     * @param rv 右边view
     */
    public TLeft(VisualM lv, VisualM rv) {
        this(lv, rv, 0);
    }

    /**
     * 构造效果
     *
     * @param lv             左边view
     * @param rv             右边view
     * @param transitionTime 传递时间
     */
    public TLeft(VisualM lv, VisualM rv, int transitionTime) {
        super(lv, rv);

        this.setTransitionTime(transitionTime);
        this.createOverlapObjects(lv, rv);
        this.setTransitionInputObjectsStatus(lv, rv);
    }

    private TLeft() {
    }

    @Override
    public com.rd.xpk.editor.modal.T clone(VisualM pInLeft, VisualM pInRight) {
        return new TLeft(pInLeft, pInRight, m_nTransitionTime);
    }

    @Override
    protected boolean onApply(EnhanceVideoEditor editor) {
        Rect showRectangleStart, showRectangleEnd;

        VisualM lm = this.getOverlapIn(true);
        showRectangleEnd = lm.getShowRectangleEnd();
        if (showRectangleEnd.isEmpty()) {
            showRectangleEnd = lm.getShowRectangleStart();
        }

        // Stays 0 unless the clip branch for the in overlap runs.
        int x = 0;

        // Taken when the layout mode is 2, there is no start clip and the show rectangle contains
        // the whole frame (0,0,getWidth(),getHeight()).
        if (lm.getLayoutMode() == 2 && lm.getClipRectangleStart().isEmpty()
                && showRectangleEnd.contains(new Rect(0, 0, getWidth(), this.getHeight()))) {
            // 自动变形裁切
            getClipSrcRect(
                    lm.getWidth(), lm.getHeight(),
                    this.getWidth(), this.getHeight(), showRectangleEnd);
            // The same rectangle is used as the clip at both start and end. After
            // applyOutputRectangle, the end show rectangle is read back to derive x.
            this.getOverlapIn().setClipRectangle(showRectangleEnd, showRectangleEnd);
            this.getOverlapIn().applyOutputRectangle(this.getWidth(), this.getHeight(), editor);

            showRectangleEnd = this.getOverlapIn().getShowRectangleEnd();
            x = Math.abs(showRectangleEnd.left);
        }

        if (showRectangleEnd.isEmpty())
            showRectangleEnd.set(0, 0, getWidth(), getHeight());

        Rect nRectInEnd = new Rect(showRectangleEnd);
        // The target is the resting rectangle moved left by the width plus x: with width 1280 and
        // x 0, (0,0,1280,720) ends at (-1280,0,0,720).
        nRectInEnd.offset(-getWidth(), 0);
        nRectInEnd.offset(-x, 0);

        this.getOverlapIn().setShowRectangle(showRectangleEnd, nRectInEnd);

        this.getOverlapIn().setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_MOVE, this.interpolation);

        lm = this.getOverlapOut(true);
        showRectangleStart = lm.getShowRectangleStart();

        if (lm.getLayoutMode() == 2 && lm.getClipRectangleStart().isEmpty()
                && showRectangleStart.contains(new Rect(0, 0, getWidth(), this.getHeight()))) {
            getClipSrcRect(
                    lm.getWidth(), lm.getHeight(),
                    this.getWidth(), this.getHeight(), showRectangleStart);
            this.getOverlapOut().setClipRectangle(showRectangleStart, showRectangleStart);
            // Emptied so that the default branch below builds the start and end rectangles from x.
            showRectangleStart.setEmpty();
        }

        if (showRectangleStart.isEmpty()) {
            // With width 1280 and x 100, the start is (100,0,1380,720) here and (1380,0,2660,720)
            // after the width offset, and it ends at (0,0,1280,720).
            showRectangleStart.set(x, 0, getWidth() + x, getHeight());
            showRectangleEnd = new Rect(0, 0, getWidth(), this.getHeight());
        } else {
            showRectangleStart.offset(x, 0);
            // In this branch the end is the x-shifted rectangle, copied before the width offset is
            // applied.
            showRectangleEnd = new Rect(showRectangleStart);
        }

        showRectangleStart.offset(getWidth(), 0);
        this.getOverlapOut().setShowRectangle(showRectangleStart, showRectangleEnd);
        this.getOverlapOut().setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_MOVE, this.interpolation);

        return true;
    }

    @Override
    public void setTransitionTime(int time) {
        m_nTransitionTime = Math.max(time, MIN_DURATION);
    }
}
