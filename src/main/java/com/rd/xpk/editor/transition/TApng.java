/*
 * Builds a transition in which the out overlap plays an APNG file over a static layout. The
 * constructor checks the file path, clamps the time, creates the overlaps and marks the inputs, in
 * that order. onApply then sets both overlaps' animation type, rectangles and fades, and attaches
 * the APNG to the out overlap. The path is the only state beyond the base class, and it is carried
 * through clone and the parcel methods.
 */
package com.rd.xpk.editor.transition;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.VisualM;

import java.io.File;
import java.security.InvalidParameterException;

public class TApng extends com.rd.xpk.editor.modal.T {

    /**
     * CREATOR builds an empty instance with the private constructor and then fills it with
     * readFromParcel, so the field order must match writeToParcel.
     */
    public static final Parcelable.Creator<TApng> CREATOR = new Parcelable.Creator<TApng>() {
        @Override
        public TApng createFromParcel(Parcel in) {
            TApng v = new TApng();
            v.readFromParcel(in);
            return v;
        }

        @Override
        public TApng[] newArray(int size) {
            return new TApng[size];
        }
    };
    private String filePath;

    /**
     * 构造效果
     *
     * @param lv             VisualM Left 左返回
     * @param rv             VisualM Right 右返回
     * @param apngPath       APNG文件路径
     * @throws InvalidParameterException 无效路径
     */
    public TApng(VisualM lv, VisualM rv, String apngPath) {
        this(lv, rv, apngPath, 0);
    }

    /**
     * 构造效果
     *
     * @param lv             VisualM Left 左返回
     * @param rv             VisualM Right 右返回
     * @param apngPath       APNG文件路径
     * @param transitionTime 传递时间
     * @throws InvalidParameterException 无效路径
     */
    public TApng(VisualM lv, VisualM rv, String apngPath, int transitionTime) {
        super(lv, rv);

        // Rejects a null or empty path and a path that names no existing file. The check runs
        // after super(lv, rv) but before any overlap is created.
        if (TextUtils.isEmpty(apngPath) || !new File(apngPath).exists())
            throw new InvalidParameterException("Apng file path is null or not exists!");

        this.setTransitionTime(transitionTime);
        this.createOverlapObjects(lv, rv);
        this.setTransitionInputObjectsStatus(lv, rv);

        // Assigned last, after the check and the overlap setup have succeeded.
        this.filePath = apngPath;
    }

    private TApng() {
    }

    @Override
    public com.rd.xpk.editor.modal.T clone(VisualM pInLeft, VisualM pInRight) {
        // The copy goes through the public constructor, so the path is checked again and clone
        // throws InvalidParameterException if the file has since been removed.
        return new TApng(pInLeft, pInRight, this.filePath, m_nTransitionTime);
    }

    @Override
    protected boolean onApply(EnhanceVideoEditor editor) {
        VisualM lv;
        VisualM outMO;
        Rect rectShow;
        lv = this.getOverlapIn();
        lv.setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_STATIC);

        lv = this.getOverlapIn(true);
        rectShow = lv.getShowRectangleEnd();
        // Falls back from the end rectangle of getOverlapIn(true) to its start rectangle, and then
        // to the full frame (0, 0, getWidth(), getHeight()) when both are empty.
        if (rectShow.isEmpty()) {
            rectShow = this.getOverlapIn(true).getShowRectangleStart();
        }
        if (rectShow.isEmpty()) {
            rectShow.set(0, 0, getWidth(), getHeight());
        }

        this.getOverlapIn().setFadeInOut(0, 0);

        this.getOverlapIn().setShowRectangle(rectShow, null,
                this.getWidth(), this.getHeight());

        // out ********

        outMO = this.getOverlapOut();
        outMO.setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_STATIC);
        // Only the out overlap receives the APNG file.
        outMO.setAPNGMediaFilePath(this.filePath);

        rectShow = this.getOverlapOut(true).getShowRectangleStart();
        if (rectShow.isEmpty()) {
            rectShow.set(0, 0, getWidth(), getHeight());
        }

        this.getOverlapOut().setShowRectangle(rectShow, null,
                this.getWidth(), this.getHeight());

        this.getOverlapOut().setFadeInOut(0, 0);

        return true;
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // Read after the base fields, in the same order writeToParcel writes them.
        this.filePath = in.readString();

    }

    @Override
    public void setTransitionTime(int time) {
        // Clamps from below: 0 or a negative time becomes MIN_DURATION, and any larger value is
        // kept.
        m_nTransitionTime = Math.max(time, MIN_DURATION);
    }

    @Override
    public void writeToParcel(Parcel dest, int parcelableFlags) {
        super.writeToParcel(dest, parcelableFlags);
        dest.writeString(this.filePath);
    }

}
