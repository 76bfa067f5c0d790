/*
 * Defines the visual media base, which keeps its settings in numbered native slots of M and packs
 * several values into each 64-bit long: angles and anchor in slot 22, animation type and
 * interpolation in slot 13, rectangles through rectToLong, and the first filter id in the low half
 * of slot 4. Filters form a chain. addFilterType serializes each filter id and its FilterParams
 * into a byte blob in slot 201 through ParcelWriter, while filterTypes mirrors the ids.
 * addFilterTypeFinished must run after the last addition to publish the first id into slot 4, and
 * setFilterType does both steps for a single filter. Most geometry setters add 1L to rebuildOpList
 * after writing. The nested ParamValue classes and FilterParams hold keyed in/out values with an
 * interpolation and define the per-filter layout inside the blob.
 */
package com.rd.xpk.editor.modal;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.parcel.ParcelWriter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class VisualM extends M implements AspectRatioProvider, OutputRectangleApplier {
    public static final int FILTER_TYPE_NORMAL = 0;//正常，无滤镜
    public static final int FILTER_TYPE_GRAY = 1;//灰度
    public static final int FILTER_TYPE_SEPIA = 2;//棕色
    public static final int FILTER_TYPE_COLD = 3;//冷色
    public static final int FILTER_TYPE_WARM = 4;//暖色
    /**
     * Boundary used by addFilterParametersData: a clean add of an id at or above 512 gets a normal
     * filter written ahead of it, and an id strictly above 512 has its adjustment keys stripped
     * from its params.
     */
    public static final int FILTER_TYPE_CUSTOM_START = 512;
    public static final int FLIP_TYPE_NONE = 0;

    /**
     * Base for the extended ids below; each is this value plus a small offset, so
     * FILTER_TYPE_LOOKUP is 65537, well above FILTER_TYPE_CUSTOM_START.
     */
    protected static final int FILTER_ID_EXTRA_BASE = 1 << 16;//65536

    public static final int FILTER_TYPE_BEAUTIFY = FILTER_ID_EXTRA_BASE + 13;//美颜
    public static final int FILTER_TYPE_COLOR_SEPARATION = FILTER_ID_EXTRA_BASE + 15;//色彩分离

    public static final int FLIP_TYPE_HORIZONTAL = 1;

    public static final int FLIP_TYPE_VERTICAL = 2;
    public static final int FILTER_TYPE_LOOKUP = FILTER_ID_EXTRA_BASE + 1;//lookup滤镜
    public static final int FILTER_TYPE_SPOT_LIGHTS = FILTER_ID_EXTRA_BASE + 16;
    public static final int FILTER_TYPE_VIGNETTE = FILTER_ID_EXTRA_BASE + 17;//晕影滤镜
    public static final int FILTER_TYPE_PIXELATION = FILTER_ID_EXTRA_BASE + 18;
    public static final int FILTER_TYPE_DARK = FILTER_ID_EXTRA_BASE + 11;//暗角
    public static final int FILTER_TYPE_GAUSSIAN_BLUR = FILTER_ID_EXTRA_BASE + 12;//高斯模糊
    public static final int FILTER_TYPE_ECHO = FILTER_ID_EXTRA_BASE + 21;//回声滤镜
    public static final int FILTER_TYPE_DEWATERMARK = FILTER_ID_EXTRA_BASE + 22;//去水印
    public static final int FILTER_TYPE_PENCIL_SKETCH = FILTER_ID_EXTRA_BASE + 23;//铅笔画
    protected static final int FILTER_TYPE_SKIN_BEAUTIFY = FILTER_ID_EXTRA_BASE + 14;//美颜(磨皮)
    public static final int FILTER_TYPE_CHROMA_KEY = FILTER_ID_EXTRA_BASE + 24;//绿幕滤镜
    public static final int FILTER_TYPE_MOTION_BLUR = FILTER_ID_EXTRA_BASE + 25;//动态模糊
    public static final int FILTER_TYPE_RADIAL_BLUR = FILTER_ID_EXTRA_BASE + 27;//径向模糊
    public static final int FILTER_TYPE_ZOOM_BLUR = FILTER_ID_EXTRA_BASE + 26;//缩放模糊


    /**
     * The long EP_FLAG_* values are distinct powers of two, so any mix of them fits in one flag
     * word handled by appendFlag, removeFlag and existsFlag.
     */
    protected static final long EP_FLAG_FORCE_SW = 16;//强制编解码走软件方式
    protected static final long EP_FLAG_PRELOADING = 32;//预加载
    protected static final long EP_FLAG_VISIBILITY = 64;

    protected static final long EP_FLAG_APPLIED_BY_MAIN_VIDEO = 2;
    protected static final long EP_FLAG_FILTER_DISABLE = 1;

    protected static final long EP_FLAG_MERGE_MEDIA_LOAD = 1024;

    public static final long EP_FLAG_BLEND_ENABLED = 512;
    protected static final long EP_FLAG_USE_IMAGE_FORMAT = 2048;
    protected static final long EP_FLAG_BLEND_ONE_MODE = 128;
    protected static final long EP_FLAG_REPEAT = 8;
    protected static final int EP_FLAG_SHIFT_VISUALM = 10;
    protected static final long EP_FLAG_AUDIO_MUTE = 4;
    protected static final long EP_FLAG_DELAYED_LOAD = 8192;//延迟加载

    protected static final long EP_FLAG_BACKGROUND_VISIABLE = 256;
    protected static final long EP_FLAG_NONE_DEFAULT_OUTPUT = 4096;

    public static final int CUSTOM_ACV_FILTER_ID_START = 256;


    /**
     * Indices passed to setExternalProperty; the constructor resets 2 to 5 to 0, and setLayoutMode
     * keeps index 1 in step with the layoutMode field.
     */
    protected static final int EP_INDEX_LAYOUT_MODE = 1;
    protected static final int EP_INDEX_GRAY_COLOR_RANGE = 2;
    protected static final int EP_INDEX_GRAY_CLIP = 3;
    protected static final int EP_INDEX_BACKGROUND_FILTER_CONFIG = 4;
    protected static final int EP_INDEX_BLEND_PARAMETERS = 5;

    protected static final int EP_INDEX_MAX = 5;

    /**
     * Starts at 1; kept both here and in external property EP_INDEX_LAYOUT_MODE, and also carried
     * through the parcel after M's data.
     */
    private int layoutMode = 1;
    /**
     * When true, a clean add of a filter id at or above 512 puts a normal filter in front of it in
     * the blob.
     */
    private boolean needAppendNormalFilter = true;
    /**
     * Set through setParentGroup, which also writes the group's native handle; recycle detaches
     * this object from it.
     */
    private MGroup parentGroup;
    /**
     * Ids in chain order. After a clean add, index 0 is the first filter, whose id is not written
     * into the blob; addFilterTypeFinished publishes index 0 to slot 4.
     */
    private List<Integer> filterTypes = new ArrayList<Integer>();




    public VisualM() {
        setParentGroup(null);
        setMediaFilePath(null);

        // notify is false, so construction adds nothing to rebuildOpList.
        setVisibilityFlag(true, false);
        // Pushes the field's default of 1 into the external property.
        setLayoutMode(getLayoutMode());
        // Start and end angle 0, with the anchor at the centre stored as 5000 and 5000 in
        // ten-thousandths.
        setShowAngleInternal(0, 0, new PointF(0.5F, 0.5F), false);
        setFilterDisable(false);

        setExternalProperty(EP_INDEX_GRAY_COLOR_RANGE, 0);
        setExternalProperty(EP_INDEX_GRAY_CLIP, 0);
        setExternalProperty(EP_INDEX_BACKGROUND_FILTER_CONFIG, 0);
        setExternalProperty(EP_INDEX_BLEND_PARAMETERS, 0);
        // Must come before setBackgroundFilterType, which stores nothing unless this flag is set;
        // the dark filter is then stored with range 0.45.
        setBackgroundVisiable(true);
        setBackgroundFilterType(FILTER_TYPE_DARK, 0.45F);

    }


    /**
     * Takes the layout mode of a visual copy source into the field and its external property.
     */
    public VisualM(M copy) {
        super(copy);
        setLayoutMode(copy instanceof VisualM ? ((VisualM) copy).getLayoutMode() : getLayoutMode());
    }

    /**
     * Appends one filter to the blob in native slot 201 and returns the id from
     * addFilterParametersData. A clean call empties the slot and starts from a fresh writer;
     * otherwise the stored bytes are unmarshalled first, so the new entry goes after them. The
     * finally block writes the writer's bytes back and recycles the writer even if serializing
     * throws, so slot 201 holds whatever was written up to that point.
     */
    private int writeFilterParams(int function, FilterParams params, boolean clean) {
        ParcelWriter parcelWriter = ParcelWriter.create();
        try {
            if (clean) {
                native_setData(201, null);
            } else {
                byte[] oldParams = native_getByteArray(201);
                if (oldParams != null && oldParams.length > 0) {
                    parcelWriter.unmarshall(oldParams, 0, oldParams.length);
                }
            }
            return addFilterParametersData(function, params, parcelWriter, clean, false);
        } finally {
            native_setData(201, parcelWriter.toBytes());
            parcelWriter.recycle();
        }
    }

    /**
     * Changes the flag only when it differs from the current state; notify decides whether 1L is
     * added to rebuildOpList, which happens even when the flag already matched.
     */
    private VisualM setVisibilityFlag(boolean visible, boolean notify) {
        if (isVisibility() != visible) {
            if (visible) {
                appendFlag(EP_FLAG_VISIBILITY);
            } else {
                removeFlag(EP_FLAG_VISIBILITY);
            }
        }
        if (notify) {
            rebuildOpList.add(1L);
        }

        return this;
    }

    /**
     * Packs everything into one long in slot 22: end angle in bits 0-15, start angle in bits
     * 16-31, and the anchor from bit 32 up, with x in ten-thousandths shifted 16 above y.
     */
    private void setShowAngleInternal(int showAngleStart, int showAngleEnd, PointF anchor, boolean notify) {
        // Update native showAngle properties.
        {
            // Negative angles are stored as 65535 plus the angle, so -90 becomes 65445;
            // getShowAngleStart and getShowAngleEnd subtract 0xFFFF from any value above 0x7FFF
            // and return -90 again.
            if (showAngleEnd < 0) {
                showAngleEnd = 65535 + showAngleEnd;
            }
            if (showAngleStart < 0) {
                showAngleStart = 65535 + showAngleStart;
            }

            long anchorValue = 0;
            // Fractions in 0..1 are scaled by 10000, so (0.5, 0.25) packs 5000 and 2500.
            // Otherwise, if both lie in 0..4999, they are cast to long as ten-thousandths already.
            // Anything else, such as a negative coordinate, falls back to the centre 5000/5000.
            if (anchor.x >= 0.f && anchor.x <= 1.f && anchor.y >= 0.f && anchor.y <= 1.f) {
                anchorValue = ((long) (anchor.x * 10000) << 16) | ((long) (anchor.y * 10000));
            } else if (anchor.x <= 4999 && anchor.y <= 4999 && anchor.x >= 0 && anchor.y >= 0) {
                anchorValue = ((long) anchor.x << 16) | ((long) anchor.y);
            } else {
                anchorValue = (5000 << 16) | 5000;
            }

            native_setData(22, ((((long) showAngleStart << 16) | (showAngleEnd)) | (anchorValue << 32)));
        }

        if (notify) {
            rebuildOpList.add(1L);
        }
    }

    /**
     * Transition ids live in slots 11 (in) and 12 (out); the setters store Transition.getId().
     */
    int getTransitionInId() {
        return native_getInteger(11);
    }

    void setTransitionIn(Transition transition) {
        native_setData(11, transition.getId());
    }

    /**
     * Writes one filter entry into writer, an id followed by the params through
     * FilterParams.writeToParcel, and returns the id the caller should record first when clean.
     * With clean, filterTypes is emptied and the first entry's id is not written. The passed
     * params object is modified: adjustment keys are stripped above 512, and the default key is
     * removed after the 65555 entry is written.
     */
    protected int addFilterParametersData(int filter, FilterParams params, ParcelWriter writer, boolean clean, boolean withoutDefault) {
        int function = filter;
        if (clean) {
            filterTypes.clear();
            // Example, clean add of 600: the inner call writes the normal filter's params, holding
            // only the adjustment keys, with no id and no 65555 entry, since the copy has no
            // default key. filter becomes 0, then 600 and its stripped params follow, so the blob
            // reads [normal params][600][params] and 0 is returned.
            if (needAppendNormalFilter && function >= FILTER_TYPE_CUSTOM_START) {
                FilterParams newParams = null;
                if (params != null) {
                    newParams = params.copy();
                    newParams.retainAdjustments();
                }
                addFilterParametersData(FILTER_TYPE_NORMAL, newParams, writer, true, function > FILTER_TYPE_CUSTOM_START);
                filter = FILTER_TYPE_NORMAL;
            }
        }

        // A clean call writes its id only after a prepended normal filter.
        if (!clean || (needAppendNormalFilter && function >= FILTER_TYPE_CUSTOM_START)) {
            // Only reached for ids that go into the blob; a negative id is written and recorded as
            // 0.
            if (function < 0) {
                function = 0;
            }

            writer.writeInt(function);
            filterTypes.add(function);
        }

        // A null params is replaced by an empty one, built with -1 so it holds no default value.
        if (params == null) {
            params = new FilterParams();
        }

        // For ids strictly above 512, the adjustment keys stay only with the prepended normal
        // filter and are dropped from the caller's object here.
        if (function > FILTER_TYPE_CUSTOM_START) {
            params.removeAdjustments();
        }

        params.writeToParcel(writer);

        // getFloat gives negative infinity when the default key is missing or not a float, so only
        // a positive float default adds the 65555 entry. That entry is written with clean false
        // and withoutDefault true, so it cannot recurse again, and the key is removed afterwards.
        if (function < FILTER_TYPE_CUSTOM_START && !withoutDefault && params.getFloat(FilterParams.KEY_DEFAULT_OR_SHARPEN) > 0) {
            addFilterParametersData(65555, params, writer, false, true);
            params.remove(FilterParams.KEY_DEFAULT_OR_SHARPEN);
        }
        return filter;
    }

    public void addFilterType(int function) {
        addFilterType(function, null, false);
    }

    public void addFilterType(int filterId, FilterParams params) {
        addFilterType(filterId, params, false);
    }

    /**
     * Disabled filters are forced to normal. With clean, the returned id is inserted at the front
     * of filterTypes, because the clean path cleared the list and recorded only later ids. That id
     * is 0 for an id of 512 or more with a prepended normal filter, and the id itself otherwise.
     * Without clean, the id was already appended there.
     */
    public void addFilterType(int function, FilterParams params, boolean clean) {
        if (isFitlerDisabled()) {
            function = VisualM.FILTER_TYPE_NORMAL;
        }
        function = writeFilterParams(function, params, clean);
        if (clean) {
            filterTypes.add(0, function);
        }

    }

    public void addFilterType(int function, boolean clean) {
        addFilterType(function, null, clean);
    }

    /**
     * Closes a filter chain and must be called after the last addFilterType. When array slot 5
     * holds quad data, filter 65556 is added unless the blob exists and the last recorded id
     * already is 65556; it is added as a clean add when no ids are recorded yet.
     */
    public void addFilterTypeFinished() {

        boolean isFirst = false;
        int exInfoFirstSize = native_getArrayDataSize(5);
        if (exInfoFirstSize > 0) {
            byte[] oldData = native_getByteArray(201);
            if (oldData == null || (filterTypes.size() > 0 && filterTypes.get(filterTypes.size() - 1) != 65556)) {
                isFirst = filterTypes.size() == 0;
                addFilterType(65556, null, isFirst);

            }
        }

        // << binds tighter than &, so this keeps the high 32 bits of slot 4 and replaces the low
        // 32 bits with the first filter id, or 0 for an empty chain; getFilterType reads it back.
        native_setData(4,
                (native_getLong(4) & 0xFFFFFFFFL << 32 | (filterTypes.size() > 0 ? filterTypes.get(0).longValue() : 0)));
    }

    public void addShowQuad2AndTime(PointQuad quad, int msDuration) {
        addShowQuad2AndTime(quad, msDuration, 0);
    }

    /**
     * Passes index -1 to add four corner values to array slot 5 in the order top-left, top-right,
     * bottom-left, bottom-right, and one timing entry to array slot 6.
     */
    public void addShowQuad2AndTime(PointQuad quad, int msDuration, int msStartTime) {
        long lastValue = 0;
        if (quad != null) {
            native_setArrayData(5, -1, quad.getTopLeftRange());
            native_setArrayData(5, -1, quad.getTopRightRange());
            native_setArrayData(5, -1, quad.getButtomLeftRange());
            lastValue = quad.getButtomRightRange();
        } else {
            // No quad: every corner is written as 0.
            native_setArrayData(5, -1, 0);
            native_setArrayData(5, -1, 0);
            native_setArrayData(5, -1, 0);
        }
        // Bottom-right corner.
        native_setArrayData(5, -1, lastValue);

        // Add the time range for this quad.
        if (msDuration >= 0) {
            // Duration goes in the low 32 bits and start time in the high 32 bits, so 2000 ms
            // starting at 500 ms stores 2000 | 500L << 32. A negative duration, as setShowQuad2
            // passes, adds no timing entry.
            native_setArrayData(6, -1, msDuration | ((long) msStartTime << 32));
        }

        rebuildOpList.add(1L);
    }

    /**
     * Only finishes the filter chain through addFilterTypeFinished, so filter 65556 is added when
     * quads exist.
     */
    @Override
    public void applyOutputRectangle(int width, int height, EnhanceVideoEditor editor) {
        addFilterTypeFinished();
    }

    public void applyOutputRectangle(EnhanceVideoEditor editor) {
        applyOutputRectangle(editor.getVideoWidth(), editor.getVideoHeight(), editor);
    }

    public int getAngle() {
        return native_getInteger(20);
    }

    /**
     * The interpolation ordinal sits in the high 32 bits of slot 13 and the type ordinal in the
     * low bits, as setAnimationType packs them; the type is read through native_getInteger and
     * masked to 16 bits.
     */
    public M.Interpolation getAnimationInterpolation() {
        long dwValue = native_getLong(13);
        return M.Interpolation.valueOf((int) (dwValue >> 32));
    }


    public M.AnimationType getAnimationType() {
        int value = native_getInteger(13);
        return M.AnimationType.valueOf(value & 0xFFFF);
    }

    /**
     * Uses the clip start rectangle when it is non-empty, else the rotation-aware getWidth and
     * getHeight; with a height of 0, the float division gives infinity or NaN rather than
     * throwing.
     */
    public float getClipAspectRatio() {
        Rect rect = getValidClipRectangleStart();
        if (rect.isEmpty()) {
            return (float) getWidth() / getHeight();
        } else {
            return (float) rect.width() / rect.height();
        }
    }

    public Rect getClipRectangeEnd() {
        return longToRect(native_getLong(17));
    }

    public Rect getClipRectangleStart() {
        return longToRect(native_getLong(16));
    }

    /**
     * Layout mode 0 with a non-empty show rectangle uses that rectangle's ratio, so 1920x1080
     * gives about 1.778; every other case falls back to getClipAspectRatio.
     */
    @Override
    public float getDisAspectRatio(float relyAspect) {
        Rect rect = getShowRectangleStart();
        float aspect;
        if (getLayoutMode() == 0 && !rect.isEmpty()) {
            aspect = (float) rect.width() / rect.height();
        } else {
            aspect = getClipAspectRatio();
        }
        return aspect;
    }

    protected int getFilterType() {
        return (int) (native_getLong(4) & 0xFFFFFFFFL);
    }

    public int getFlipType() {
        return native_getInteger(21);
    }

    protected String getGrayOrAPNGMediaFilePath() {
        return getMediaSourcePath(1);
    }

    /**
     * Swaps intrinsic width and height when the angle is not a multiple of 180: 90, 270 and -90
     * all swap, while 0 and 180 do not. setAngle only stores multiples of 90.
     */
    @Override
    public int getHeight() {
        int angle = getAngle() % 180;
        return angle == 0 ? getIntrinsicHeight() : getIntrinsicWidth();
    }

    public int getIntrinsicHeight() {
        return super.getHeight();
    }

    public int getIntrinsicWidth() {
        return super.getWidth();
    }

    public int getLayoutMode() {
        return layoutMode;
    }

    public MGroup getParentGroup() {
        return parentGroup;
    }

    /**
     * Reverses the anchor packing. Both components are stored in ten-thousandths, so they are
     * divided by 10000 and come back as fractions.
     */
    public PointF getShowAnchorPoint() {
        PointF anchor = new PointF();
        // Bits 32 and up hold the anchor, with x in the upper 16 bits of that part and y in the
        // lower 16. Raw anchors that setShowAngleInternal stored unscaled, such as 100 and 200,
        // therefore read back as 0.01 and 0.02.
        long anchorValue = (native_getLong(22) >> 32);
        anchor.set((anchorValue >> 16) & 0xFFFF, (anchorValue & 0xFFFF));
        anchor.x = anchor.x / 10000;
        anchor.y = anchor.y / 10000;
        return anchor;
    }

    public int getShowAngleEnd() {
        long dwValue = native_getLong(22) & 0xFFFF;
        if (dwValue > 0x7FFF) {
            dwValue -= 0xFFFF;
        }
        return (int) dwValue;
    }

    public int getShowAngleStart() {
        long dwValue = (native_getLong(22) >> 16) & 0xFFFF;
        if (dwValue > 0x7FFF) {
            dwValue -= 0xFFFF;
        }
        return (int) dwValue;
    }

    public Rect getShowRectangleEnd() {
        return longToRect(native_getLong(15));
    }

    public Rect getShowRectangleStart() {
        return longToRect(native_getLong(14));
    }

    /**
     * 获取有效裁剪矩形
     */
    protected Rect getValidClipRectangleStart() {
        return getClipRectangleStart();
    }


    @Override
    public int getWidth() {
        int angle = getAngle() % 180;
        return angle == 0 ? getIntrinsicWidth() : getIntrinsicHeight();
    }


    public boolean isBackgroundVisiable() {
        return existsFlag(EP_FLAG_BACKGROUND_VISIABLE);
    }

    public boolean isBlendEnabled() {
        return existsFlag(EP_FLAG_BLEND_ENABLED);
    }

    public boolean isFitlerDisabled() {
        return existsFlag(EP_FLAG_FILTER_DISABLE);
    }

    public boolean isNeedAppendNormalFilter() {
        return needAppendNormalFilter;
    }

    public boolean isVisibility() {
        return existsFlag(EP_FLAG_VISIBILITY);
    }

    /**
     * Reads layoutMode after M's fields, in the same place where writeToParcel wrote it.
     */
    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        setLayoutMode(in.readInt());
    }

    /**
     * Detaches from the parent group before super.recycle runs.
     */
    @Override
    public void recycle() {
        if (parentGroup != null)
            parentGroup.removeChild(this);
        super.recycle();
    }

    /**
     * Both array slots are cleared even if the first removal fails; the result is true only when
     * both results are non-negative.
     */
    public boolean removeShowQuad2List() {
        boolean quad2 = native_removeArrayData(5) >= 0;
        boolean range = native_removeArrayData(6) >= 0;
        return quad2 && range;
    }

    public void setAPNGMediaFilePath(String filePath) {
        setMediaSourcePath(1, 0, filePath);
    }

    /**
     * Rounds toward zero to a multiple of 90: 100 stores 90, 45 stores 0, and -100 stores -90. The
     * high 32 bits of slot 20 are kept, and the angle's 32 bits replace the low half.
     */
    public void setAngle(int angle) {
        int restAngle = (angle / 90) * 90;
        native_setData(20, (native_getLong(20) & 0xFFFFFFFFL << 32) | (restAngle & 0xFFFFFFFFL));

        rebuildOpList.add(1L);
    }

    public void setAnimationType(M.AnimationType type) {
        setAnimationType(type, M.Interpolation.LINER);
    }

    public void setAnimationType(M.AnimationType type, M.Interpolation interpolation) {
        native_setData(13, type.ordinal() | ((long) interpolation.ordinal() << 32));
        rebuildOpList.add(1L);
    }

    /**
     * Accepts only FILTER_TYPE_DARK or FILTER_TYPE_GAUSSIAN_BLUR, and only while the
     * background-visible flag is set; otherwise it returns false and stores nothing. A NaN range
     * becomes 0.45.
     */
    public boolean setBackgroundFilterType(int filterId, float range) {
        if (existsFlag(EP_FLAG_BACKGROUND_VISIABLE)) {
            if (filterId == FILTER_TYPE_DARK || filterId == FILTER_TYPE_GAUSSIAN_BLUR) {
                if (Float.isNaN(range)) {
                    range = 0.45f;
                }
                // Filter id in the low 32 bits and range times 100, truncated, in the high bits,
                // so a range of 0.5 stores 50.
                long param = filterId | (((long) (range * 100)) << 32);
                setExternalProperty(EP_INDEX_BACKGROUND_FILTER_CONFIG, param);
                // Writes slot 4 back with its high half kept and its low half set to
                // getFilterType(), the value that half already holds.
                native_setData(4, (native_getLong(4) & 0xFFFFFFFFL << 32 | getFilterType()));
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public void setBackgroundVisiable(boolean visiable) {
        if (visiable) {
            appendFlag(EP_FLAG_BACKGROUND_VISIABLE);
        } else {
            removeFlag(EP_FLAG_BACKGROUND_VISIABLE);
        }
    }

    public void setBlendEnabled(boolean enabled) {
        if (enabled) {
            appendFlag(EP_FLAG_BLEND_ENABLED);
        } else {
            removeFlag(EP_FLAG_BLEND_ENABLED);
        }
    }

    public void setBlendOneMode(boolean blendOne) {
        if (blendOne) {
            appendFlag(EP_FLAG_BLEND_ONE_MODE);
        } else {
            removeFlag(EP_FLAG_BLEND_ONE_MODE);
        }
    }

    public void setClipRectangle(Rect startRect) {
        setClipRectangle(startRect, null);
    }

    public void setClipRectangle(Rect startRect, Rect endRect) {
        // A null start stores 0 in slot 16; slot 17 holds the end rectangle the same way.
        native_setData(16, startRect != null ? rectToLong(startRect) : 0);

        // When animated and no end rectangle is given, the start rectangle is used as end.
        if (getAnimationType().ordinal() > M.AnimationType.MO_ANIMATION_TYPE_STATIC.ordinal()) {
            if (startRect != null && !startRect.isEmpty() && (endRect == null || endRect.isEmpty())) {
                endRect = new Rect(startRect);
            }
        }
        native_setData(17, endRect != null ? rectToLong(endRect) : 0);
        rebuildOpList.add(1L);
    }

    public void setFadeInOutMax(int fadeIn, int fadeOut, int maxOutTime) {
        super.setFadeInOutMax(fadeIn, fadeOut, maxOutTime, true);
    }

    public void setFilterDisable(boolean disabled) {
        if (disabled) {
            appendFlag(EP_FLAG_FILTER_DISABLE);
        } else {
            removeFlag(EP_FLAG_FILTER_DISABLE);
        }
    }

    public void setFilterType(int filter) {
        setFilterType(filter, null);
    }

    /**
     * Replaces the whole chain with one filter and publishes its id at once. Adding more with
     * clean false afterwards needs another addFilterTypeFinished call to keep slot 4 and the 65556
     * entry in step.
     */
    public void setFilterType(int filter, FilterParams params) {
        addFilterType(filter, params, true);
        addFilterTypeFinished();
    }

    public void setFlipType(int flipFlag) {
        native_setData(21, flipFlag);
        rebuildOpList.add(1L);
    }

    /**
     * Keeps only the low byte of start and end, with start in bits 8-15, end in bits 0-7 and bit
     * 32 set. Start 16 and end 235 give 0x1000010EB, and start 300 keeps only 0x2C. A null
     * linearRange stores 0 as the clip.
     */
    public void setGrayMediaFilePath(String path, int start, int end, Rect linearRange) {
        setMediaSourcePath(1, 0, path);
        long value = 0x100000000L | (((long) start << 8) & 0xFF00) | ((long) end & 0xFF);
        setExternalProperty(EP_INDEX_GRAY_COLOR_RANGE, value);
        setExternalProperty(EP_INDEX_GRAY_CLIP, linearRange != null ? rectToLong(linearRange) : 0);
    }

    /**
     * Stores the format as a 4-byte little-endian int in slot 0, so 1 becomes bytes 01 00 00 00;
     * headData is written to slot 1 only when it is non-empty.
     */
    protected void setImageFormat(int imageFormat, byte[] headData) {
        appendFlag(EP_FLAG_USE_IMAGE_FORMAT);
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.LITTLE_ENDIAN).rewind();
        buffer.putInt(imageFormat);
        native_setData(0, buffer.array());
        if (headData != null && headData.length > 0) {
            native_setData(1, headData);
        }
    }

    /**
     * Sets the unrotated size through M's setters; getWidth and getHeight then swap these values
     * for angles of 90 and 270.
     */
    public void setIntrinsicSize(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    public void setLayoutMode(int layoutMode) {
        this.layoutMode = layoutMode;
        setExternalProperty(EP_INDEX_LAYOUT_MODE, layoutMode);
    }

    public VisualM setNeedAppendNormalFilter(boolean needAppendNormalFilter) {
        this.needAppendNormalFilter = needAppendNormalFilter;
        return this;
    }

    /**
     * Index 0 of array slot 2 holds the group's native handle, or 0 when there is no group.
     */
    protected VisualM setParentGroup(MGroup parentGroup) {
        this.parentGroup = parentGroup;
        native_setArrayData(2, 0, (parentGroup == null ? 0L : parentGroup.m_lNativeHandle));
        return this;
    }

    public void setShowAngle(int angle) {
        setShowAngle(angle, new PointF(0.5F, 0.5F));
    }

    public void setShowAngle(int angle, PointF anchor) {
        setShowAngle(angle, angle, anchor);
    }

    public void setShowAngle(int startAngle, int endAngle) {
        setShowAngle(startAngle, endAngle, new PointF(0.5F, 0.5F));

    }

    public void setShowAngle(int startAngle, int endAngle, PointF anchor) {
        setShowAngleInternal(startAngle, endAngle, anchor, true);
    }

    /**
     * Clears earlier quads and timings, then stores one quad with no timing entry; a null quad
     * stores four zeros.
     */
    public void setShowQuad2(PointQuad quad) {
        removeShowQuad2List();
        addShowQuad2AndTime(quad, -1, 0);
    }

    public void setShowRectangle(Rect startRect) {
        setShowRectangle(startRect, null);
    }

    /**
     * Adds 1L to rebuildOpList after M stores the rectangles, as the RectF overload below also
     * does.
     */
    @Override
    public void setShowRectangle(Rect startRect, Rect endRect) {
        super.setShowRectangle(startRect, endRect);
        rebuildOpList.add(1L);
    }

    @Deprecated
    public void setShowRectangle(Rect startRect, Rect endRect, int in, int out) {
        setShowRectangle(startRect, endRect);
    }

    public void setShowRectangle(RectF startRect) {
        setShowRectangle(startRect, null);
    }

    @Override
    public void setShowRectangle(RectF startRect, RectF endRect) {
        super.setShowRectangle(startRect, endRect);
        rebuildOpList.add(1L);
    }

    @Deprecated
    public void setShowRectangle(RectF startRect, RectF endRect, int in, int out) {
        setShowRectangle(startRect, endRect);
    }

    public VisualM setVisibility(boolean visible) {
        return setVisibilityFlag(visible, true);
    }

    int getTransitionOutId() {
        return native_getInteger(12);
    }

    void setTransitionOut(Transition transition) {
        native_setData(12, transition.getId());
    }

    /**
     * Writes layoutMode after M's data; readFromParcel must read it in the same place.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(layoutMode);
    }

    /**
     * These subclasses only fix T for ParamValue, so FilterParams.put picks one by argument type;
     * getFloat relies on FloatParam to tell float entries apart.
     */
    private static class PointParam extends ParamValue<Point> {
        PointParam(Point in, Point out, M.Interpolation interpolation) {
            super(in, out, interpolation);
        }
    }

    private static class PointFParam extends ParamValue<PointF> {
        PointFParam(PointF in, PointF out, M.Interpolation interpolation) {
            super(in, out, interpolation);
        }

    }

    private static class RectFParam extends ParamValue<RectF> {
        RectFParam(RectF in, RectF out, M.Interpolation interpolation) {
            super(in, out, interpolation);
        }

    }

    private static class RectParam extends ParamValue<Rect> {
        RectParam(Rect in, Rect out, M.Interpolation interpolation) {
            super(in, out, interpolation);
        }
    }

    private static class IntParam extends ParamValue<Integer> {
        IntParam(int in, int out, M.Interpolation interpolation) {
            super(in, out, interpolation);
        }
    }

    private static class FloatParam extends ParamValue<Float> {
        FloatParam(float in, float out, M.Interpolation interpolation) {
            super(in, out, interpolation);
        }
    }

    /**
     * Holds a start value, an end value and an interpolation; getValue returns only the start.
     */
    private static class ParamValue<T> {
        private M.Interpolation interpolation;
        private T in;
        private T out;

        ParamValue(T in, T out, M.Interpolation interpolation) {
            this.interpolation = interpolation;
            this.in = in;
            this.out = out;
        }

        public T getValue() {
            return in;
        }

        /**
         * Writes in, then out, then the interpolation ordinal, using 0 for a null interpolation.
         */
        public void writeToParcel(ParcelWriter writer) {
            writer.writeObject(in);
            writer.writeObject(out);
            writer.writeInt(interpolation != null ? interpolation.ordinal() : 0);
        }
    }

    /**
     * Named values for one filter: numeric or geometric entries in params, path or shader text in
     * strings, plus a timeline range; writeToParcel defines the per-filter layout that VisualM
     * appends to the blob.
     */
    public static final class FilterParams {
        public static final String KEY_DEFAULT_OR_SHARPEN = "default";

        public static final String KEY_BRIGHTNESS = "brightness";
        public static final String KEY_CONTRAST = "contrast";
        public static final String KEY_EXPOSURE = "exposure";
        public static final String KEY_SATURATION = "saturation";
        public static final String KEY_WHITEBLANCE = "whiteblance";
        public static final String KEY_FEATHER_X = "feather";
        public static final String KEY_PENCIL_LINESIZE = "lineSize";
        public static final String KEY_PENCIL_HATCHINGSIZE = "hatchingSize";
        public static final String KEY_PENCIL_TYPE = "pencilType";
        public static final String KEY_PENCIL_CHROMA = "chroma";


        public static final String KEY_PATH_RESOURCE = "path_resource";
        public static final String KEY_PATH_ACV = "acvfitlerpath";
        public static final String KEY_PATH_LOOKUP = "lookupfilterpath";
        public static final String KEY_STRING_SHADER = "stringshader";

        public static final float DEFAULT_EXPOSURE_VALUE = 0.0f;//曝光
        public static final float DEFAULT_SHARPEN_VALUE = 0.0f;//锐化
        public static final float DEFAULT_WHITEBLANCE_VALUE = 0.0f;//白平衡
        public static final float DEFAULT_CONTRAST_VALUE = 1.0f;//对比度
        public static final float DEFAULT_BRIGHTNESS_VALUE = 0.0f;//亮度
        public static final float DEFAULT_SATURATION_VALUE = 1.0f;//饱和度

        /**
         * Written first by writeToParcel; set through setTimelineRange and cleared by reset.
         */
        private int timelineStart;
        private int timelineEnd;
        private HashMap<String, ParamValue> params = new HashMap<>();
        private HashMap<String, String> strings = new HashMap<>();

        /**
         * -1 fails the in >= 0 test in the three-argument constructor, so the no-argument form
         * holds no default entry.
         */
        public FilterParams() {
            this(-1.0F);
        }

        public FilterParams(float defValue) {
            this(defValue, defValue, M.Interpolation.LINER);
        }

        public FilterParams(float in, float out) {
            this(in, out, M.Interpolation.LINER);
        }

        /**
         * A negative in leaves the params empty; a NaN out is replaced by in through put.
         */
        public FilterParams(float in, float out, M.Interpolation interpolation) {
            if (in >= 0) {
                setDefaultValue(in, out, interpolation);
            }
        }

        public FilterParams(int in) {
            this(in, in);
        }

        /**
         * Stores an IntParam under the default key; getFloat ignores it, so it does not trigger
         * the 65555 entry in addFilterParametersData.
         */
        public FilterParams(int in, int out) {
            put(KEY_DEFAULT_OR_SHARPEN, in, out);
        }

        public FilterParams(Point in) {
            put(KEY_DEFAULT_OR_SHARPEN, in);
        }

        public FilterParams(PointF in) {
            this(in, in);
        }

        public FilterParams(PointF in, PointF out) {
            put(KEY_DEFAULT_OR_SHARPEN, in, out);
        }

        public FilterParams(Rect in) {
            put(KEY_DEFAULT_OR_SHARPEN, in);
        }

        public FilterParams(RectF in) {
            put(KEY_DEFAULT_OR_SHARPEN, in);
        }

        /**
         * Entries are copied by reference into this object's new maps; the timeline range is not
         * taken from copy and stays 0.
         */
        public FilterParams(FilterParams copy) {
            this();
            params.putAll(copy.params);
            strings.putAll(copy.strings);
        }

        /**
         * Negative infinity marks a missing or non-float entry, which keeps comparisons such as >
         * 0 false.
         */
        private float getFloat(String name) {
            float value = Float.NEGATIVE_INFINITY;
            if (params.containsKey(name) && params.get(name) instanceof FloatParam) {
                value = ((FloatParam)params.get(name)).getValue().floatValue();
            }
            return value;
        }

        /**
         * Only one string is written, chosen in this priority: ACV path, lookup path, resource
         * path, then shader.
         */
        private String getPathValue() {
            if (strings.containsKey(KEY_PATH_ACV)) {
                return strings.get(KEY_PATH_ACV);
            } else if (strings.containsKey(KEY_PATH_LOOKUP)) {
                return strings.get(KEY_PATH_LOOKUP);
            } else if (strings.containsKey(KEY_PATH_RESOURCE)) {
                return strings.get(KEY_PATH_RESOURCE);
            } else if (strings.containsKey(KEY_STRING_SHADER)) {
                return strings.get(KEY_STRING_SHADER);
            }
            return null;
        }

        /**
         * Builds a new map without the six adjustment keys and leaves strings as they are;
         * retainAdjustments keeps the opposite set and also clears strings.
         */
        void removeAdjustments() {
            HashMap<String, ParamValue> oldParams = params;

            params = new HashMap<>();

            for (String key : oldParams.keySet()) {
                if (!key.equals("brightness") && !key.equals("contrast")
                        && !key.equals("exposure") && !key.equals("saturation")
                        && !key.equals("whiteblance") && !key.equals("feather")) {
                    params.put(key, oldParams.get(key));
                }
            }
        }

        FilterParams copy() {
            return new FilterParams(this);
        }

        public FilterParams put(String name, float in) {
            return put(name, in, in, M.Interpolation.LINER);
        }

        public FilterParams put(String name, float in, float out) {
            return put(name, in, out, M.Interpolation.LINER);
        }

        /**
         * A NaN in stores nothing and leaves any earlier entry under name in place; a NaN out
         * copies in.
         */
        public FilterParams put(String name, float in, float out, M.Interpolation interpolation) {
            if (Float.isNaN(in) == false) {
                if (Float.isNaN(out)) {
                    out = in;
                }
                params.put(name, new FloatParam(in, out, interpolation));
            }
            return this;
        }

        public FilterParams put(String name, int in) {
            return put(name, in, in, M.Interpolation.LINER);
        }

        public FilterParams put(String name, int in, int out) {
            return put(name, in, out, M.Interpolation.LINER);
        }

        public FilterParams put(String name, int in, int out, M.Interpolation interpolation) {
            params.put(name, new IntParam(in, out, interpolation));
            return this;
        }

        public FilterParams put(String name, Point in) {
            return put(name, in, null, M.Interpolation.LINER);
        }

        public FilterParams put(String name, Point in, Point out) {
            return put(name, in, out, M.Interpolation.LINER);
        }

        public FilterParams put(String name, Point in, Point out, M.Interpolation interpolation) {
            params.put(name, new PointParam(in, out, interpolation));
            return this;
        }

        public FilterParams put(String name, PointF in) {
            return put(name, in, null, M.Interpolation.LINER);
        }

        public FilterParams put(String name, PointF in, PointF out) {
            return put(name, in, out, M.Interpolation.LINER);
        }

        public FilterParams put(String name, PointF in, PointF out, M.Interpolation interpolation) {
            params.put(name, new PointFParam(in, out, interpolation));
            return this;
        }

        public FilterParams put(String name, Rect in) {
            return put(name, in, null, M.Interpolation.LINER);
        }

        public FilterParams put(String name, Rect in, Rect out) {
            return put(name, in, out, M.Interpolation.LINER);
        }

        public FilterParams put(String name, Rect in, Rect out, M.Interpolation interpolation) {
            params.put(name, new RectParam(in, out, interpolation));
            return this;
        }

        public FilterParams put(String name, RectF in) {
            return put(name, in, null, M.Interpolation.LINER);
        }

        public FilterParams put(String name, RectF in, RectF out) {
            return put(name, in, out, M.Interpolation.LINER);
        }

        public FilterParams put(String name, RectF in, RectF out, M.Interpolation interpolation) {
            params.put(name, new RectFParam(in, out, interpolation));
            return this;
        }

        public FilterParams put(String name, String in) {
            strings.put(name, in);
            return this;
        }

        /**
         * Removes the name from both maps, so a key used in either one is gone.
         */
        public FilterParams remove(String name) {
            params.remove(name);
            strings.remove(name);
            return this;
        }

        public FilterParams reset() {
            params.clear();
            strings.clear();
            timelineStart = 0;
            timelineEnd = 0;
            return this;
        }

        public FilterParams setDefaultValue(float in) {
            return setDefaultValue(in, in, M.Interpolation.LINER);
        }

        public FilterParams setDefaultValue(float in, float out, M.Interpolation interpolation) {
            return put(KEY_DEFAULT_OR_SHARPEN, in, out, interpolation);
        }

        public FilterParams setTimelineRange(int start, int end) {
            this.timelineStart = start;
            this.timelineEnd = end;
            return this;
        }

        void retainAdjustments() {
            HashMap<String, ParamValue> oldParams = params;
            params = new HashMap<>();

            for (String key : oldParams.keySet()) {
                if (key.equals("brightness") || key.equals("contrast")
                        || key.equals("exposure") || key.equals("saturation")
                        || key.equals("whiteblance") || key.equals("feather")) {
                    params.put(key, oldParams.get(key));
                }
            }
            strings.clear();
        }

        /**
         * Layout: timeline start, timeline end, entry count, then each key followed by in, out and
         * interpolation, then one path string or null. HashMap iteration order is unspecified, so
         * a reader has to match entries by key.
         */
        public void writeToParcel(ParcelWriter writer) {
            writer.writeInt(timelineStart);
            writer.writeInt(timelineEnd);
            writer.writeInt(params.size());
            for (String key : params.keySet()) {
                ParamValue paramValue = params.get(key);
                if (paramValue != null) {
                    writer.writeString(key);
                    paramValue.writeToParcel(writer);
                } else {
                    // A null value still gets a null key and a zero float entry, so the number of
                    // entries written matches the count written above.
                    writer.writeString(null);
                    new FloatParam(0.0F, 0.0F, M.Interpolation.LINER).writeToParcel(writer);
                }
            }
            writer.writeString(getPathValue());
        }
    }
}
