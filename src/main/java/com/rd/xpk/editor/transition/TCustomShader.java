/*
 * Builds a transition that draws the two groups through a shader filter, with blending and linear
 * interpolation. The filter type and its parameters are stored in native property 201 as a
 * serialized blob. A list of types keeps the most recently set type at its head, and
 * updateFilterType copies that head into property 4, where getFilterType reads it. setFilterType
 * replaces the blob, while addFilterType appends another type and its parameters to the existing
 * blob. onApply lays out both overlaps as moving, fade-free rectangles, sets the intrinsic
 * duration from the in overlap and publishes the filter type again.
 */
package com.rd.xpk.editor.transition;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.MGroup;
import com.rd.xpk.editor.modal.VisualM;
import com.rd.xpk.parcel.ParcelWriter;

import java.util.ArrayList;
import java.util.List;

public class TCustomShader extends com.rd.xpk.editor.modal.T {

    /**
     * Evaluates to 1L, because shifting 0 by 32 adds nothing to the high word; the constructor
     * appends it as a flag.
     */
    private final long filterFlags = (0x00000000L << 32) | (0x00000001);

    public static final Parcelable.Creator<TCustomShader> CREATOR = new Parcelable.Creator<TCustomShader>() {
        @Override
        public TCustomShader createFromParcel(Parcel in) {
            TCustomShader v = new TCustomShader();
            v.readFromParcel(in);
            return v;
        }

        @Override
        public TCustomShader[] newArray(int size) {
            return new TCustomShader[size];
        }
    };
    /**
     * The head entry is the type published to property 4; only setFilterType prepends entries.
     */
    private List<Integer> filterTypes;

    /**
     * 构造效果
     *
     * @param lg         左边view
     * @param rg         右边view
     * @param filterType 实时滤镜
     */
    public TCustomShader(MGroup lg, MGroup rg, int filterType) {
        this(lg, rg, filterType, null, 0);
    }

    /**
     * 构造效果
     *
     * @param lg             左边view
     * @param rg             右边view
     * @param filterType     实时滤镜
     * @param transitionTime 传递时间
     */
    public TCustomShader(MGroup lg, MGroup rg, int filterType, int transitionTime) {
        this(lg, rg, filterType, null, transitionTime);
    }

    public TCustomShader(MGroup lg, MGroup rg, int filterType, VisualM.FilterParams filterParams, int transitionTime) {
        super(lg, rg);
        this.filterTypes = new ArrayList<Integer>();

        this.setTransitionTime(transitionTime);
        this.createOverlapObjects(lg, rg);
        this.setTransitionInputObjectsStatus(lg, rg);
        this.setFilterType(filterType, filterParams);
        this.appendFlag(filterFlags);
        this.setBlendEnabled(true);
        this.interpolation = M.Interpolation.LINER;
    }

    /**
     * With clear false, the type is written first, with negatives written as 0. With clear true,
     * only the parameters are written. A null params argument is replaced by a default
     * FilterParams. The returned type is the argument unchanged, so -1 still returns -1.
     */
    private int writeFilter(int filterType, VisualM.FilterParams filterParams, ParcelWriter w, boolean clear) {
        if (!clear) {
            w.writeInt(filterType < 0 ? 0 : filterType);
        }

        if (filterParams == null)
            filterParams = new VisualM.FilterParams();

        filterParams.writeToParcel(w);

        return filterType;
    }

    /**
     * Clear mode wipes property 201 and starts from an empty writer; otherwise the current blob is
     * loaded so the new entry is appended after it. The finally block stores the writer's bytes
     * into 201 and recycles the writer, even when writing throws.
     */
    private int saveFilter(int filterType, VisualM.FilterParams filterParams, boolean clear) {
        ParcelWriter w = ParcelWriter.create();
        try {
            if (clear) {
                this.native_setData(201, null);
            } else {
                byte[] cfg = this.native_getByteArray(201);
                if (cfg != null && cfg.length > 0)
                    w.unmarshall(cfg, 0, cfg.length);
            }
            return this.writeFilter(filterType, filterParams, w, clear);
        } finally {
            this.native_setData(201, w.toBytes());
            w.recycle();
        }
    }

    // the filter type is kept in the low 32 bits of property 4
    private void updateFilterType() {
        long prop = this.native_getLong(4);
        // Keeps the high 32 bits and replaces the low word. For example, prop 0x0000000500000003
        // with head type 7 gives 0x0000000500000007; an empty list writes 0 into the low word.
        this.native_setData(4, (prop & ~0xffffffffL) | (this.filterTypes.size() > 0 ? this.filterTypes.get(0) : 0L));
    }

    private void storeFilter(int filterType, VisualM.FilterParams filterParams, boolean clear) {
        int ft = this.saveFilter(filterType, filterParams, clear);
        if (clear) {
            // Only the replacing path records the type, so addFilterType leaves the published type
            // unchanged.
            this.filterTypes.add(0, ft);
        }
    }

    public void addFilterType(int filtertype) {
        this.storeFilter(filtertype, null, false);
    }

    private TCustomShader() {
        this.filterTypes = new ArrayList<Integer>();
    }

    @Override
    public com.rd.xpk.editor.modal.T clone(VisualM pInLeft, VisualM pInRight) {
        // The copy gets the type currently in property 4 and the transition time, and is built
        // with default filter parameters.
        return new TCustomShader((MGroup) pInLeft, (MGroup) pInRight, getFilterType(), m_nTransitionTime);
    }

    /**
     * 取滤镜类型
     */
    public int getFilterType() {
        return (int) (this.native_getLong(4) & 0xffffffffL);
    }

    @Override
    protected boolean onApply(EnhanceVideoEditor editor) {
        VisualM lv;
        VisualM outMO;
        Rect rectShow;
        lv = this.getOverlapIn();
        lv.setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_MOVE, this.interpolation);

        lv = this.getOverlapIn(true);
        rectShow = lv.getShowRectangleEnd();
        if (rectShow.isEmpty()) {
            rectShow = this.getOverlapIn(true).getShowRectangleStart();
        }
        if (rectShow.isEmpty()) {
            rectShow.set(0, 0, getWidth(), getHeight());
        }

        this.getOverlapIn().setFadeInOut(0, 0);
        this.getOverlapIn().setShowRectangle(rectShow, null);

        // out ********

        outMO = this.getOverlapOut();
        outMO.setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_MOVE, this.interpolation);

        rectShow = this.getOverlapOut(true).getShowRectangleStart();
        if (rectShow.isEmpty()) {
            rectShow.set(0, 0, getWidth(), getHeight());
        }

        this.getOverlapOut().setShowRectangle(rectShow, null);
        this.getOverlapOut().setFadeInOut(0, 0);

        // Sets the transition's own duration to the in overlap's duration as arranged above.
        this.setIntrinsicDuration(this.getOverlapIn().getDuration());


        // Writes property 4 from the list head again after the layout.
        this.updateFilterType();

        return true;
    }


    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
    }

    /**
     * 设置混合模式
     *
     * @param enabled true用混合模式 false不用混合
     */
    public void setBlendEnabled(boolean enabled) {
        if (enabled) {
            this.appendFlag(VisualM.EP_FLAG_BLEND_ENABLED);
        } else {
            this.removeFlag(VisualM.EP_FLAG_BLEND_ENABLED);
        }
    }


    /**
     * 设置滤镜类型
     *
     * @param filtertype 滤镜类型
     */
    public void setFilterType(int filtertype) {
        setFilterType(filtertype, null);
    }

    /**
     * 设置滤镜类型
     *
     * @param filtertype   滤镜类型
     * @param filterParams 配置
     */
    public void setFilterType(int filtertype, VisualM.FilterParams filterParams) {
        // The list head must be updated before updateFilterType publishes it.
        this.storeFilter(filtertype, filterParams, true);
        this.updateFilterType();
    }


    @Override
    public void setTransitionTime(int time) {
        m_nTransitionTime = Math.max(time, MIN_DURATION);
    }


    @Override
    public void writeToParcel(Parcel dest, int parcelableFlags) {
        super.writeToParcel(dest, parcelableFlags);
    }

}
