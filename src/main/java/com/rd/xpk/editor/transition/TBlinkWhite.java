/*
 * Flashes a solid color between two clips: both overlaps get the same 1x1 color image, and each
 * lasts half the transition. The constructor creates the overlaps, sizes them through
 * setTransitionTime, fills them with the color and gives them one id. onApply sets both overlaps
 * to a static full-frame rectangle with no clip or rotation. The in overlap gets its whole
 * duration as the first fade argument, and the out overlap gets its duration as the second. White
 * is the default; subclasses pass another color through the protected constructor.
 */
package com.rd.xpk.editor.transition;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.VisualM;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 白光闪
 */
public class TBlinkWhite extends com.rd.xpk.editor.modal.T {
    public static final Parcelable.Creator<TBlinkWhite> CREATOR = new Parcelable.Creator<TBlinkWhite>() {
        @Override
        public TBlinkWhite createFromParcel(Parcel in) {
            TBlinkWhite v = new TBlinkWhite();
            v.readFromParcel(in);
            return v;
        }

        @Override
        public TBlinkWhite[] newArray(int size) {
            return new TBlinkWhite[size];
        }
    };

    /**
     * Protected so that subclasses such as TBlinkBlack can build an empty instance for
     * unparceling.
     */
    protected TBlinkWhite() {
    }

    /**
     * 构造效果
     *
     * @param lv 左边view
     * @param rv 右边view
     */
    public TBlinkWhite(VisualM lv, VisualM rv) {
        this(lv, rv, 0);
    }

    /**
     * 构造效果
     *
     * @param lv             左边view
     * @param rv             右边view
     * @param transitionTime 传递时间
     */
    public TBlinkWhite(VisualM lv, VisualM rv, int transitionTime) {
        this(lv, rv, transitionTime, Color.WHITE);
    }

    /**
     * 构造效果
     *
     * @param lv             左边view
     * @param rv             右边view
     * @param transitionTime 传递时间
     * @param color          颜色
     */
    protected TBlinkWhite(VisualM lv, VisualM rv, int transitionTime, int color) {
        super(lv, rv);

        this.createOverlapObjects(lv, rv, true);
        // Must follow createOverlapObjects, because setTransitionTime sets intrinsic durations
        // only on overlaps that are ImageObject instances.
        this.setTransitionTime(transitionTime);

        // Packs the ARGB int into 4 little-endian bytes: Color.WHITE gives FF FF FF FF, and
        // Color.BLACK (0xFF000000) gives 00 00 00 FF.
        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        ((Buffer) bb).rewind();
        bb.putInt(color);
        byte[] pColor = bb.array();

        if (this.getOverlapIn() instanceof ImageObject)
            ((ImageObject) this.getOverlapIn()).setMediaSourceBytes(pColor, 1, 1);
        if (this.getOverlapOut() instanceof ImageObject)
            ((ImageObject) this.getOverlapOut()).setMediaSourceBytes(pColor, 1, 1);

        // Called only after both overlaps carry the same color bytes.
        this.setOverlapObjectsSameId();
        this.setTransitionInputObjectsStatus(lv, rv);
    }

    @Override
    public com.rd.xpk.editor.modal.T clone(VisualM pInLeft, VisualM pInRight) {
        return new TBlinkWhite(pInLeft, pInRight, m_nTransitionTime);
    }

    @Override
    public boolean onApply(EnhanceVideoEditor editor) {

        // The rectangle spans the whole output frame and is used as both the start and the end, so
        // neither overlap moves.
        Rect rect = new Rect(0, 0, this.getWidth(), this.getHeight());

        VisualM lv = this.getOverlapIn();
        lv.setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_STATIC);
        lv.setFadeInOut(lv.getDuration(), 0);
        lv.setShowRectangle(rect, null);
        lv.setClipRectangle(null, null);
        lv.setAngle(0);

        VisualM rv = this.getOverlapOut();
        rv.setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_STATIC);
        rv.setShowRectangle(rect, null);
        rv.setFadeInOut(0, rv.getDuration());
        rv.setAngle(0);
        rv.setClipRectangle(null, null);

        return true;
    }

    @Override
    public void setTransitionTime(int time) {
        // Each half gets half the clamped time: time 0 gives halves of 7 in a transition of 15;
        // time 40 gives halves of 20.
        m_nTransitionTime = Math.max(time, MIN_DURATION);

        if (this.getOverlapIn() instanceof ImageObject)
            ((ImageObject) this.getOverlapIn()).setIntrinsicDuration(m_nTransitionTime / 2);
        if (this.getOverlapOut() instanceof ImageObject)
            ((ImageObject) this.getOverlapOut()).setIntrinsicDuration(m_nTransitionTime / 2);
    }


}
