/*
 * Black variant of the blink transition: it reuses TBlinkWhite's setup and timing and only
 * supplies Color.BLACK as the flash color.
 */
package com.rd.xpk.editor.transition;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.modal.VisualM;

public class TBlinkBlack extends TBlinkWhite {

    public static final Parcelable.Creator<TBlinkBlack> CREATOR = new Parcelable.Creator<TBlinkBlack>() {
        @Override
        public TBlinkBlack createFromParcel(Parcel in) {
            TBlinkBlack v = new TBlinkBlack();
            v.readFromParcel(in);
            return v;
        }

        @Override
        public TBlinkBlack[] newArray(int size) {
            return new TBlinkBlack[size];
        }
    };

    /**
     * 构造效果
     *
     * @param lv 左边view
     * @param rv 右边view
     */
    public TBlinkBlack(VisualM lv, VisualM rv) {
        this(lv, rv, 0);
    }

    /**
     * 构造效果
     *
     * @param lv             左边view
     * @param rv             右边view
     * @param transitionTime 传递时间
     */
    public TBlinkBlack(VisualM lv, VisualM rv, int transitionTime) {
        // The parent packs Color.BLACK (0xFF000000) into a 1x1 color source for both overlaps.
        super(lv, rv, transitionTime, Color.BLACK);
    }

    /**
     * Used only by CREATOR, before readFromParcel.
     */
    private TBlinkBlack() {
    }

    @Override
    public com.rd.xpk.editor.modal.T clone(VisualM pInLeft, VisualM pInRight) {
        // Overridden so the copy stays black; the inherited clone would build a TBlinkWhite.
        return new TBlinkBlack(pInLeft, pInRight, m_nTransitionTime);
    }


}
