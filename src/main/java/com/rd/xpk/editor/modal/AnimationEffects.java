/*
 * Describes an animated visual effect whose show rectangles, clip rectangles and timed clip points
 * are kept as fractions of the output size. applyOutputRectangle turns them into pixel rectangles
 * and sends them to native slots 14 to 17 and to two native arrays, which it clears and fills
 * again on each call. The animation type, interpolation, show angles and rotation center are
 * packed into native long values. The object is Parcelable; readFromParcel must read fields in the
 * order writeToParcel writes them.
 */
package com.rd.xpk.editor.modal;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.parcel.ParcelWriter;
import com.rd.xpk.editor.EnhanceVideoEditor;

import java.util.ArrayList;
import java.util.List;

public class AnimationEffects extends VisualM implements OutputRectangleApplier {

    public static final Parcelable.Creator<AnimationEffects> CREATOR
            = new Parcelable.Creator<AnimationEffects>() {
        @Override
        public AnimationEffects createFromParcel(Parcel in) {
            // CREATOR uses the protected no-argument constructor, then fills the fields from the
            // parcel.
            AnimationEffects effects = new AnimationEffects();
            effects.readFromParcel(in);
            return effects;
        }

        @Override
        public AnimationEffects[] newArray(int size) {
            return new AnimationEffects[size];
        }
    };
    /**
     * True once onApply succeeds; a later change from a nonzero output size clears it so onApply
     * runs again.
     */
    private boolean applied;
    private List<VideoObject.ClipPoint> clipPoints;
    private RectF clipRectEnd;
    private RectF clipRectStart;
    private RectF showRectEnd;
    private RectF showRectStart;

    /**
     * Blending is off by default for these effects.
     */
    protected AnimationEffects() {
        clipPoints = new ArrayList<>();
        setBlendEnabled(false);
    }

    public AnimationEffects(int type) {
        this(type, 0, 0);
    }

    public AnimationEffects(int timelineFrom, int timelineTo) {
        this(0, timelineFrom, timelineTo);
    }

    public AnimationEffects(int type, int timelineFrom, int timelineTo) {
        this(type, 0, timelineFrom, timelineTo);
    }

    /**
     * Width and height start at 0, so the first applyOutputRectangle does not count as a size
     * change.
     */
    public AnimationEffects(int type, int color, int timelineFrom, int timelineTo) {
        this();
        setTimelineRange(timelineFrom, timelineTo);
        // 初始化坐标参数位置
        setWidth(0);
        setHeight(0);
        setShowAngle(0, 0);
        //设定类型
        setFilterType(type, color);
    }

    public AnimationEffects(int type, FilterParams params) {
        this(type, params, 0, 0);
    }

    public AnimationEffects(int type, FilterParams params, int timelineFrom, int timelineTo) {
        this();
        setTimelineRange(timelineFrom, timelineTo);
        // 初始化坐标参数位置
        setWidth(0);
        setHeight(0);
        setShowAngle(0, 0);
        //设定类型
        setFilterType(type, params);
    }

    public AnimationEffects(AnimationType animtype, int timelineFrom, int timelineTo) {
        this(0, animtype, timelineFrom, timelineTo, null, null);
    }

    public AnimationEffects(int duration, AnimationType animtype,
                            int timelineFrom, int timelineTo) {
        this(duration, animtype, timelineFrom, timelineTo, null, null);
    }


    /**
     * This form is marked as applied by the main video, unlike the filter-type constructors.
     */
    public AnimationEffects(int duration, AnimationType animtype,
                            int timelineFrom, int timelineTo, RectF rectShowStart,
                            RectF rectShowEnd) {
        this();
        setIntrinsicDuration(duration);
        setAnimationType(animtype);
        setShowRectangle(rectShowStart, rectShowEnd);
        setTimelineRange(timelineFrom, timelineTo);
        setAppliedByMainVideo(true);
        setShowAngle(0, 0);
    }

    /**
     * The copy starts with an empty clip point list; only the state copied by super is carried
     * over.
     */
    protected AnimationEffects(AnimationEffects src) {
        super(src);
        clipPoints = new ArrayList<>();
    }

    /**
     * Array 0 holds the rectangles and array 1 the times, so their entries line up pair by pair.
     */
    private boolean removeClipPointNative() {
        // both arrays are always cleared
        boolean rectsRemoved = native_removeArrayData(0) >= 0;
        boolean timesRemoved = native_removeArrayData(1) >= 0;
        return rectsRemoved && timesRemoved;
    }

    /**
     * Each call adds one rectangle and its time at matching places in arrays 0 and 1.
     */
    private void setClipPointNative(Rect start, int time) {
        native_setArrayData(0, -1, rectToLong(start));
        native_setArrayData(1, -1, time);
    }


    /**
     * 裁剪
     *
     * @param range    裁剪后的显示
     * @param showtime 显示时间
     */
    public void addClipTime(RectF range, int showtime) {
        // range is in fractions of the output size, and the point reaches native only at the next
        // applyOutputRectangle.
        clipPoints.add(new VideoObject.ClipPoint(range, showtime));
    }

    @Override
    protected int addFilterParametersData(int nIndex, FilterParams params,
                                          ParcelWriter os, boolean split, boolean next) {
        // When not split, a negative index is written as 0, while the caller still gets the
        // original nIndex.
        if (!split) {
            os.writeInt(nIndex < 0 ? 0 : nIndex);
        }
        params = params == null ? new FilterParams() : params;
        params.writeToParcel(os);
        return nIndex;
    }

    @Override
    public void applyOutputRectangle(int width, int height, EnhanceVideoEditor videoEditor) {
        synchronized (this) {
            // A change counts only if the old width or height was nonzero, so the first sizing
            // after construction keeps applied as it was.
            if (width != getWidth() && getWidth() != 0 || height != getHeight() && getHeight() != 0) {
                applied = false;
            }
            setWidth(width);
            setHeight(height);
            if (showRectStart != null) {
                // Fractions scale to pixels, so (0.25, 0.25, 0.75, 0.75) at 1280x720 gives (320,
                // 180, 960, 540).
                Rect rect = new Rect(
                        Math.round(showRectStart.left * width),
                        Math.round(showRectStart.top * height),
                        Math.round(showRectStart.right * width),
                        Math.round(showRectStart.bottom * height));
                // An empty rectangle, such as all zeros, falls back to the whole output.
                if (rect.isEmpty()) {
                    rect.set(0, 0, width, height);
                }
                // A null rectangle sends 0 for its slot instead of packed coordinates.
                native_setData(14, rectToLong(rect));
            } else {
                native_setData(14, 0);
            }

            if (showRectEnd != null) {
                Rect rect = new Rect(Math.round(showRectEnd.left * width),
                        Math.round(showRectEnd.top * height),
                        Math.round(showRectEnd.right * width),
                        Math.round(showRectEnd.bottom * height));

                if (rect.isEmpty()) {
                    rect.set(0, 0, width, height);
                }
                native_setData(15, rectToLong(rect));
            } else {
                native_setData(15, 0);
            }

            if (clipRectStart != null) {
                Rect rect = new Rect(Math.round(clipRectStart.left * width),
                        Math.round(clipRectStart.top * height),
                        Math.round(clipRectStart.right * width),
                        Math.round(clipRectStart.bottom * height));

                if (rect.isEmpty()) {
                    rect.set(0, 0, width, height);
                }
                native_setData(16, rectToLong(rect));
            } else {
                native_setData(16, 0);
            }

            if (clipRectEnd != null) {
                Rect rect = new Rect(Math.round(clipRectEnd.left * width),
                        Math.round(clipRectEnd.top * height),
                        Math.round(clipRectEnd.right * width),
                        Math.round(clipRectEnd.bottom * height));

                if (rect.isEmpty()) {
                    rect.set(0, 0, width, height);
                }
                native_setData(17, rectToLong(rect));
            } else {
                native_setData(17, 0);
            }
            // the data is changed, so rebind again by native
            removeClipPointNative();
            // Clip points are scaled the same way but without the empty-rectangle fallback.
            for (int i = 0; i < clipPoints.size(); i++) {
                Rect rect = new Rect();
                RectF rectClip = clipPoints.get(i).rectClip;
                rect.set(Math.round(rectClip.left * width),
                        Math.round(rectClip.top * height),
                        Math.round(rectClip.right * width),
                        Math.round(rectClip.bottom * height));
                setClipPointNative(rect, clipPoints.get(i).clipTime);
            }
            // onApply runs at most once per output size unless it returns false, in which case it
            // is tried again next time.
            if (!applied) {
                applied = onApply(videoEditor);
            }
        }
    }

    @Override
    public M clone() {
        // Cloning is not supported; any call throws.
        throw new UnsupportedOperationException("Not support!");
    }

    @Override
    public AnimationType getAnimationType() {
        // Only the low 16 bits hold the type; the interpolation set by setAnimationType sits
        // higher up.
        return AnimationType.valueOf(native_getInteger(13) & 0xffff);
    }

    public int getClipListSize() {
        return clipPoints.size();
    }

    public RectF getClipRectangleStartF() {
        return clipRectStart;
    }

    public RectF getClipShowRectangleEndF() {
        return clipRectEnd;
    }

    public VideoObject.ClipPoint getClipTime(int index) {
        return clipPoints.get(index);
    }

    @Override
    public int getIntrinsicDuration() {
        // With no intrinsic duration, the timeline span is used, so a range of 1000 to 4000 gives
        // 3000.
        int nDuration = super.getIntrinsicDuration();
        if (nDuration == 0) {
            nDuration = getTimelineTo() - getTimelineFrom();
        }
        return nDuration;
    }

    @Override
    protected int getMediaObjectType() {
        // Reading the type also sets the id to this object's hash code.
        setId(hashCode());
        return 7;
    }

    @Override
    public int getShowAngleEnd() {
        int val = (int) (native_getLong(22) & 0xffff);
        // setShowAngle stores a negative angle as angle + 0xffff, so a stored 65505 reads back as
        // 65505 - 65535 = -30.
        val = val > Short.MAX_VALUE ? val - 0xffff : val;
        return val;
    }

    @Override
    public int getShowAngleStart() {
        // The start angle sits in bits 16 to 31 of the same slot 22 value.
        int val = (int) (native_getLong(22) >> 16 & 0xffff);
        val = val > Short.MAX_VALUE ? val - 0xffff : val;
        return val;
    }

    public RectF getShowRectangleEndF() {
        return showRectEnd;
    }

    public RectF getShowRectangleStartF() {
        return showRectStart;
    }

    public boolean isAppliedByMainVideo() {
        return existsFlag(EP_FLAG_APPLIED_BY_MAIN_VIDEO);
    }

    /**
     * Default hook that reports success at once.
     */
    protected boolean onApply(EnhanceVideoEditor editor) {
        return true;
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // Reads in the exact order of writeToParcel: applied, then four presence bytes each
        // followed by its rectangle, then the clip points.
        applied = in.readByte() == 1;
        clipPoints = new ArrayList<>();
        if (in.readByte() == 1) {
            showRectStart = in.readParcelable(getClass().getClassLoader());
        }
        if (in.readByte() == 1) {
            showRectEnd = in.readParcelable(getClass().getClassLoader());
        }
        if (in.readByte() == 1) {
            clipRectStart = in.readParcelable(getClass().getClassLoader());
        }
        if (in.readByte() == 1) {
            clipRectEnd = in.readParcelable(getClass().getClassLoader());
        }
        // A null array leaves the clip point list empty.
        Parcelable[] arrData = in.readParcelableArray(getClass().getClassLoader());
        for (int i = 0; arrData != null && i < arrData.length; i++) {
            clipPoints.add((VideoObject.ClipPoint) arrData[i]);
        }
    }

    public void removeAllClipPoints() {
        clipPoints.clear();
    }

    @Override
    public void setAnimationType(AnimationType animtype) {
        // The animation ordinal goes in the low bits and the interpolation ordinal in bits 32 to
        // 47, with LINER as the default.
        native_setData(13, animtype.ordinal() | (long) Interpolation.LINER.ordinal() << 32 & 0xffff00000000L);
    }

    @Override
    public void setAnimationType(AnimationType animtype, Interpolation interpolType) {
        native_setData(13, animtype.ordinal() | (long) interpolType.ordinal() << 32 & 0xffff00000000L);
    }

    public void setAppliedByMainVideo(boolean appliedByMainVideo) {
        if (appliedByMainVideo) {
            appendFlag(EP_FLAG_APPLIED_BY_MAIN_VIDEO);
        } else {
            removeFlag(EP_FLAG_APPLIED_BY_MAIN_VIDEO);
        }
    }

    /**
     * 设置裁剪矩形
     *
     * @param rectStart 开始裁剪位置
     * @param rectEnd   结束裁剪位置
     */
    public AnimationEffects setClipRectangle(RectF rectStart, RectF rectEnd) {
        // The rectangles are copied, so later changes by the caller do not affect them; they reach
        // native at the next applyOutputRectangle.
        this.clipRectStart = new RectF(rectStart);
        this.clipRectEnd = new RectF(rectEnd);
        return this;
    }

    /**
     * 设置渐变类型
     */
    public void setFilterType(int style, float directionValue) {
        setFilterType(style, new FilterParams(directionValue));
    }

    public void setFilterType(int style, int color) {
        setFilterType(style, new FilterParams(color));
    }

    @Override
    public void setShowAngle(int startAngle, int endAngle) {
        setShowAngle(startAngle, endAngle, new PointF(0.5f, 0.5f));
    }

    @Override
    public void setShowAngle(int startAngle, int endAngle, PointF pointf) {
        // Negative angles are shifted into the unsigned 16-bit range that the getters decode.
        int nStartAngle = startAngle < 0 ? startAngle + 0xffff : startAngle;
        int nEndAngle = endAngle < 0 ? endAngle + 0xffff : endAngle;
        // This default equals the packed form of center (0.5, 0.5): 5000 << 16 | 5000.
        long pointCenter = 327685000L;
        if (pointf.x >= 0 && pointf.x <= 1.0f && pointf.y >= 0 && pointf.y <= 1.0f) {
            // Values from 0 to 1 are fractions scaled by 10000, x in the high 16 bits and y in the
            // low.
            pointCenter = (long) (pointf.x * 10000) << 16 | (long) (pointf.y * 10000);
        } else if (pointf.x <= 4999 && pointf.y <= 4999 && pointf.x >= 0 && pointf.y >= 0) {
            // Values above 1 and up to 4999 are stored as they are; anything else keeps the
            // centered default.
            pointCenter = (long) (pointf.x) << 16 | (long) (pointf.y);
        }
        // Slot 22 packs the center in bits 32 and up, the start angle in bits 16 to 31 and the end
        // angle in the low 16 bits.
        native_setData(22, pointCenter << 32 | (long) nStartAngle << 16 | nEndAngle);
    }

    /**
     * define show rectangle
     *
     * @param rectStart rectangle start Rect
     * @param rectEnd   rectangle end Rect
     */
    @Override
    public void setShowRectangle(RectF rectStart, RectF rectEnd) {
        // Copies are kept, and they take effect on native only at the next applyOutputRectangle.
        this.showRectStart = new RectF(rectStart);
        this.showRectEnd = new RectF(rectEnd);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeByte((byte) (applied ? 1 : 0));

        out.writeByte((byte) (showRectStart != null ? 1 : 0));
        if (showRectStart != null) out.writeParcelable(showRectStart, flags);

        out.writeByte((byte) (showRectEnd != null ? 1 : 0));
        if (showRectEnd != null) out.writeParcelable(showRectEnd, flags);

        out.writeByte((byte) (clipRectStart != null ? 1 : 0));
        if (clipRectStart != null) out.writeParcelable(clipRectStart, flags);

        out.writeByte((byte) (clipRectEnd != null ? 1 : 0));
        if (clipRectEnd != null) out.writeParcelable(clipRectEnd, flags);

        // Clip points go last as an array, which readFromParcel reads back into a new list.
        VideoObject.ClipPoint[] arrClip = new VideoObject.ClipPoint[clipPoints.size()];
        clipPoints.toArray(arrClip);
        out.writeParcelableArray(arrClip, flags);
    }
}
