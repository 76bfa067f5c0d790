/*
 * Slides both clips downward: the in overlap moves from its own rectangle to just below the frame,
 * while the out overlap moves from above the frame into its resting rectangle. Both offsets use
 * the top y of the in rectangle, so the two overlaps stay one frame height apart.
 */
package com.rd.xpk.editor.transition;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.VisualM;

public class TDown extends com.rd.xpk.editor.modal.T {
    public static final Parcelable.Creator<TDown> CREATOR = new Parcelable.Creator<TDown>() {
        @Override
        public TDown createFromParcel(Parcel in) {
            TDown v = new TDown();
            v.readFromParcel(in);
            return v;
        }

        @Override
        public TDown[] newArray(int size) {
            return new TDown[size];
        }
    };

    /**
     * 构造效果
     *
     * @param lv 左边view
     * @param rv 右边view
     */
    public TDown(VisualM lv, VisualM rv) {
        this(lv, rv, 0);
    }

    /**
     * 构造效果
     *
     * @param lv 左边view
     * @param rv 右边view
     */
    public TDown(VisualM lv, VisualM rv, int transitionTime) {
        super(lv, rv);

        this.setTransitionTime(transitionTime);
        this.createOverlapObjects(lv, rv);
        this.setTransitionInputObjectsStatus(lv, rv);
    }

    private TDown() {
    }

    @Override
    public com.rd.xpk.editor.modal.T clone(VisualM pInLeft, VisualM pInRight) {
        return new TDown(pInLeft, pInRight, m_nTransitionTime);
    }

    @Override
    public boolean onApply(EnhanceVideoEditor editor) {
        VisualM lm = this.getOverlapIn();
        lm.setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_MOVE, this.interpolation);

        Rect showRectangleStart, showRectangleEnd;

        lm = this.getOverlapIn(true);
        showRectangleEnd = lm.getShowRectangleEnd();

        // Falls back to the start rectangle when the end rectangle is empty, and to the full frame
        // when both are empty.
        if (showRectangleEnd.isEmpty()) {
            showRectangleEnd = lm.getShowRectangleStart();
            if (showRectangleEnd.isEmpty()) {
                showRectangleEnd.set(0, 0, getWidth(), getHeight());
            }
        }

        int y = showRectangleEnd.top;

        Rect nRectInEnd = new Rect(showRectangleEnd);
        // Moves the rectangle so its top lands at getHeight(): with height 720 and top 0,
        // (0,0,1280,720) becomes (0,720,1280,1440).
        nRectInEnd.offset(0, this.getHeight() - y);

        this.getOverlapIn().setShowRectangle(showRectangleEnd, nRectInEnd,
                this.getWidth(), this.getHeight());

        VisualM rightOverlapOut = this.getOverlapOut();
        rightOverlapOut.setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_MOVE, this.interpolation);

        showRectangleStart = this.getOverlapOut(true).getShowRectangleStart();

        if (showRectangleStart.isEmpty()) {
            // An empty start rectangle means the full frame. In both branches the end rectangle is
            // copied before the offset below, so it stays at the resting position.
            showRectangleStart = new Rect(0, 0, getWidth(), getHeight());
            showRectangleEnd = new Rect(showRectangleStart);
        } else {
            showRectangleEnd = new Rect(showRectangleStart);
        }

        // Shifts the start up by the height minus y: with height 720 and y 0, the start becomes
        // (0,-720,1280,0) and slides down to (0,0,1280,720).
        showRectangleStart.offset(0, -this.getHeight() + y);

        this.getOverlapOut().setShowRectangle(showRectangleStart, showRectangleEnd,
                this.getWidth(), this.getHeight());

        return true;
    }

    @Override
    public void setTransitionTime(int time) {
        m_nTransitionTime = Math.max(time, MIN_DURATION);
    }


}
