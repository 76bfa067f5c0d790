/*
 * Builds a transition in which the out overlap is driven by a grayscale image file. Both overlaps
 * use move animation, keep their existing rectangles or the full frame, and have no fades. The
 * constructor checks the path, clamps the time, creates the overlaps and marks the inputs. onApply
 * attaches the gray file to the out overlap, and the path is carried through clone and the parcel
 * methods.
 */
package com.rd.xpk.editor.transition;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.VisualM;

import java.security.InvalidParameterException;

public class TGray extends com.rd.xpk.editor.modal.T {

    public static final Parcelable.Creator<TGray> CREATOR = new Parcelable.Creator<TGray>() {
        @Override
        public TGray createFromParcel(Parcel in) {
            TGray v = new TGray();
            v.readFromParcel(in);
            return v;
        }

        @Override
        public TGray[] newArray(int size) {
            return new TGray[size];
        }
    };

    private String filePath;

    /**
     * 构造效果
     *
     * @param lv       VisualM Left 左返回
     * @param rv       VisualM Right 右返回
     * @param grayPath 灰度图路径
     * @throws InvalidParameterException 无效路径
     */
    public TGray(VisualM lv, VisualM rv, String grayPath) {
        this(lv, rv, grayPath, 0);
    }

    /**
     * 构造效果
     *
     * @param lv             VisualM Left 左返回
     * @param rv             VisualM Right 右返回
     * @param grayPath       灰度图路径
     * @param transitionTime 传递时间
     * @throws InvalidParameterException 无效路径
     */
    public TGray(VisualM lv, VisualM rv, String grayPath, int transitionTime) {
        super(lv, rv);

        // Only a null or empty path is rejected here; whether the file exists is not checked.
        if (TextUtils.isEmpty(grayPath))
            throw new InvalidParameterException("gray file path is null");

        this.setTransitionTime(transitionTime);
        this.createOverlapObjects(lv, rv);
        this.setTransitionInputObjectsStatus(lv, rv);

        // Assigned only after the check and the overlap setup have succeeded.
        this.filePath = grayPath;
    }

    private TGray() {
    }

    @Override
    public com.rd.xpk.editor.modal.T clone(VisualM pInLeft, VisualM pInRight) {
        // Runs the constructor again with the same path and time, so the copy is checked like a
        // new instance.
        return new TGray(pInLeft, pInRight, this.filePath, m_nTransitionTime);
    }

    @Override
    protected boolean onApply(EnhanceVideoEditor editor) {
        VisualM lv;
        Rect rectShow;
        lv = this.getOverlapIn();
        lv.setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_MOVE);

        lv = this.getOverlapIn(true);

        rectShow = lv.getShowRectangleEnd();
        // Uses the in overlap's end rectangle, then its start rectangle, then the full output
        // frame.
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

        lv = this.getOverlapOut();
        lv.setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_MOVE);
        // Only the out overlap gets the gray file; the three trailing arguments are passed as 0, 0
        // and null.
        lv.setGrayMediaFilePath(this.filePath, 0, 0, null);


        lv = this.getOverlapOut(true);

        rectShow = lv.getShowRectangleStart();
        // An empty start rectangle becomes the full frame (0, 0, getWidth(), getHeight()).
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
        // Read in the same position where writeToParcel writes it, after the base class data.
        this.filePath = in.readString();

    }

    @Override
    public void setTransitionTime(int time) {
        // Clamps from below to MIN_DURATION; the three-argument constructor passes 0 and so
        // receives the clamped value.
        m_nTransitionTime = Math.max(time, MIN_DURATION);
    }

    @Override
    public void writeToParcel(Parcel dest, int parcelableFlags) {
        super.writeToParcel(dest, parcelableFlags);
        dest.writeString(this.filePath);
    }

}
