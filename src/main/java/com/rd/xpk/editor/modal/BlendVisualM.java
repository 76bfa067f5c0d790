package com.rd.xpk.editor.modal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 【视频缩小混合类】<br>
 * 支持多个视频上下合并， 左右合并。
 */
public class BlendVisualM extends VisualM {

    /**
     * 混合号叠加
     */
    public static final int BLEND_TYPE_OVERLAY_ALPHA = 1;
    /**
     * 屏幕合并
     */ //左右
    public static final int BLEND_TYPE_SCREEN = 2;
    /**
     * 屏幕合并， 倒序。
     */ //上下
    public static final int BLEND_TYPE_SCREEN_REVERSE = 3;
    /**
     * 蒙版模式混合,入参文件必须是带透明通道的图片。
     */
    public static final int BLEND_TYPE_MASK = 4;
    /**
     * 蒙版模式混合，蒙版部分反向，入参文件必须是带透明通道的图片。
     */
    public static final int BLEND_TYPE_MASK_REVERSE = 5;
    /**
     * 绿色抠图
     */
    public static final int BLEND_TYPE_CHROMA_KEY = 8;

    /**
     * ACVEffect
     */
    public static final int BLEND_TYPE_ACV_FILTER = 0x10000;

    /**
     * 无蒙版类型<br>
     */
    public static final int BLEND_MASK_TYPE_NONE = 0x00000000;
    /**
     * 主视频选择左右的蒙版类型<br>
     *
     * @see #setBlendMaskType(int)
     */
    public static final int BLEND_MASK_TYPE_LR = 0x00000001;
    /**
     * 主视频选择上下的蒙版类型<br>
     *
     * @see #setBlendMaskType(int)
     */
    public static final int BLEND_MASK_TYPE_TB = 0x00000002;
    /**
     * Creator
     */
    public static final Parcelable.Creator<BlendVisualM> CREATOR = new Parcelable.Creator<BlendVisualM>() {
        @Override
        public BlendVisualM createFromParcel(Parcel source) {
            BlendVisualM visualM = new BlendVisualM();
            visualM.readFromParcel(source);
            return visualM;
        }

        @Override
        public BlendVisualM[] newArray(int size) {
            return new BlendVisualM[size];
        }
    };
    private ImageObject placeholderImage;
    private MGroup mixGroup;

    private BlendVisualM() {

    }

    /**
     * 无主视频的混合类
     *
     * @param imageFormat 图像格式
     */
    public BlendVisualM(int imageFormat, int blendType) {
        setImageFormat(imageFormat, null);
        setBlendTypeBits(blendType);
        setBlendMaskType(BLEND_MASK_TYPE_NONE);
    }

    /**
     * 无主视频的混合类
     *
     * @param blendType          混合模式.支持 <br>
     *                           {@link #BLEND_TYPE_CHROMA_KEY} 蓝绿抠图 <br>
     *                           {@link #BLEND_TYPE_ACV_FILTER}<br>
     * @param blendMediaFilePath 混合媒体路径
     */
    public BlendVisualM(int blendType, String blendMediaFilePath) {
        this(null, 0, 0, 0, blendType, blendMediaFilePath);
    }

    /**
     * 构造BlendVisualM
     *
     * @param filePath           混合媒体路径
     * @param intrinsicDuration  混合对象时长
     * @param videoWidth         混合对象宽
     * @param videoHeight        混合对象高
     * @param blendType          混合模式.支持 <br>
     *                           {@link #BLEND_TYPE_OVERLAY_ALPHA} 叠加透传<br>
     *                           {@link #BLEND_TYPE_SCREEN} 并屏（左右）<br>
     *                           {@link #BLEND_TYPE_SCREEN_REVERSE} 并屏（上下）<br>
     *                           {@link #BLEND_TYPE_MASK} 蒙版模式混合，入参文件必须是带透明通道的图片。
     *                           该文件作为蒙版；<br>
     *                           {@link #BLEND_TYPE_MASK_REVERSE} 蒙版模式混合；蒙版部分反向，入参文件
     *                           必须是带透明通道的图片。该文件作为蒙版；<br>
     *                           {@link #BLEND_TYPE_CHROMA_KEY} 蓝绿抠图 <br>
     *                           {@link #BLEND_TYPE_ACV_FILTER}<br>
     * @param blendMediaFilePath BLEND_TYPE_MASK* 时的蒙版路径，为null时使用filePath。
     */
    public BlendVisualM(String filePath, int intrinsicDuration, int videoWidth, int videoHeight, int blendType, String blendMediaFilePath) {
        setIntrinsicDuration(intrinsicDuration);
        setWidth(videoWidth);
        setHeight(videoHeight);
        setBlendTypeBits(blendType);
        setBlendMaskType(BLEND_MASK_TYPE_NONE);
        setMediaFilePath(filePath);

        // With no main file, a placeholder image is made so setBlendSourceFilterType has a target,
        // and linked at slot 1 of array 2 as in the group constructor.
        if (filePath == null) {
            placeholderImage = new ImageObject();
            placeholderImage.setMediaFilePath("Main_Picture");
            native_setArrayData(2, 1, placeholderImage.m_lNativeHandle);
        }

        // With a mask type, the mask source is blendMediaFilePath, or else filePath, in which case
        // the mask type turns to LR. Other types take blendMediaFilePath as source 1 too. With
        // neither path it throws.
        if ((blendType == BLEND_TYPE_MASK || blendType == BLEND_TYPE_MASK_REVERSE)) {
            if (blendMediaFilePath != null) {
                setMediaSourcePath(1, 0L, blendMediaFilePath);
            } else if (filePath == null) {
                throw new IllegalArgumentException("Mix media path invalid.");
            } else {
                setMediaSourcePath(1, 0L, filePath);
                // BLEND_MASK_TYPE_REVERSE blends do not change here, since setBlendMaskType only
                // acts on BLEND_TYPE_MASK.
                setBlendMaskType(BLEND_MASK_TYPE_LR);
            }
        } else if (blendMediaFilePath != null) {
            setMediaSourcePath(1, 0L, blendMediaFilePath);
        } else if (filePath == null)
            throw new IllegalArgumentException("Mix media path invalid.");
    }

    /**
     * copy构造. The copy shares the placeholder image and mix group whose handles its copied
     * array 2 holds.
     */
    public BlendVisualM(BlendVisualM src) {
        super(src);
        placeholderImage = src.placeholderImage;
        mixGroup = src.mixGroup;
    }

    /**
     * 以并屏（左右）模式构造BlendVisualM
     *
     * @param filePath          混合媒体路径
     * @param intrinsicDuration 混合对象时长
     * @param videoWidth        混合对象宽
     * @param videoHeight       混合对象高
     */
    public BlendVisualM(String filePath, int intrinsicDuration, int videoWidth, int videoHeight) {
        this(filePath, intrinsicDuration, videoWidth, videoHeight, BLEND_TYPE_SCREEN, null);
    }

    /**
     * @param filePath           混合媒体路径
     * @param intrinsicDuration  混合对象时长
     * @param videoWidth         混合对象宽
     * @param videoHeight        混合对象高
     * @param blendType          混合模式.支持 <br>
     *                           {@link #BLEND_TYPE_OVERLAY_ALPHA} 叠加透传<br>
     *                           {@link #BLEND_TYPE_SCREEN} 并屏（左右）<br>
     *                           {@link #BLEND_TYPE_SCREEN_REVERSE} 并屏（上下）<br>
     */
    public BlendVisualM(String filePath, int intrinsicDuration, int videoWidth, int videoHeight, int blendType) {
        this(filePath, intrinsicDuration, videoWidth, videoHeight, blendType, null);
    }


    /**
     * 带混合组合成的混合类
     *
     * @param blendType  混合模式
     * @param group      group
     */
    public BlendVisualM(int blendType, MGroup group) {
        if (group == null)
            throw new NullPointerException("Blend mix group  is null");
        // Only a top-level group is accepted; its timeline is reset to 0..0 before it is attached.
        if (group.getParentGroup() != null) {
            throw new IllegalArgumentException("Blend mix group can`t be child group.");
        }
        setIntrinsicDuration(0);
        setWidth(0);
        setHeight(0);
        setBlendTypeBits(blendType);
        setBlendMaskType(BLEND_MASK_TYPE_NONE);
        setMediaFilePath(null);
        placeholderImage = new ImageObject();
        placeholderImage.setMediaFilePath("Main_Picture");

        mixGroup = group;
        mixGroup.setTimelineRange(0, 0);
        // Slots 1 and 2 of array 2 hold the native handles of the placeholder image and the group;
        // recycle zeros both.
        native_setArrayData(2, 1, placeholderImage == null ? 0l : placeholderImage
                .m_lNativeHandle);
        native_setArrayData(2, 2, mixGroup != null ? mixGroup
                .m_lNativeHandle : 0l);
    }

    /**
     * 混合类型存放于外部属性6的低32位
     */
    private void setBlendTypeBits(int blendType) {
        // Only the low 32 bits are replaced; the mask type in the high half is kept.
        long property = getExternalProperty(6);
        // Masking before the OR keeps earlier type bits from mixing with the new ones, such as 2
        // left over when setting 4.
        property = (property & ~0xffffffffL) | blendType;
        setExternalProperty(6, property);
    }

    @Override
    public M clone() {
        return new BlendVisualM(this);
    }

    @Override
    protected int getMediaObjectType() {
        setId(hashCode());
        return 6;
    }

    /**
     * 设置蒙版类型，仅在 {@link #BLEND_TYPE_MASK} 时生效
     *
     * @param type mask的类型 <br>
     *             {@link #BLEND_MASK_TYPE_LR}<br>
     *             {@link #BLEND_MASK_TYPE_TB}<br>
     */
    public void setBlendMaskType(int type) {
        // Has no effect unless the type is already BLEND_TYPE_MASK, so the type must be set first;
        // the constructors keep this order.
        if (getBlendType() == BLEND_TYPE_MASK) {
            long property = getExternalProperty(6);
            // The type moves to the high 32 bits and the low half keeps the blend type, so
            // BLEND_MASK_TYPE_LR gives 0x1_0000_0000 plus the type.
            property = (property & 0xffffffffL) | ((long) type << 32);
            setExternalProperty(6, property);
        }
    }


    /*
     * {@link #BLEND_TYPE_OVERLAY_ALPHA} {@link #BLEND_TYPE_SCREEN}
     * {@link #BLEND_TYPE_SCREEN_REVERSE}
     */
    public int getBlendType() {
        return (int) getExternalProperty(6);
    }

    /**
     * 对混合中每个媒体进行滤镜操作
     */
    public boolean setBlendSourceFilterType(int filterType) {
        return setBlendSourceFilterType(filterType, null);
    }

    /**
     * 对混合中每个媒体进行滤镜操作
     *
     * @param filterParams 带配置项的滤镜
     * @return true成功
     */
    public boolean setBlendSourceFilterType(int filterType, FilterParams filterParams) {
        // Returns false when there is no placeholder image, that is when a main file was given.
        if (placeholderImage != null) {
            placeholderImage.setNeedAppendNormalFilter(false);
            placeholderImage.setFilterType(filterType, filterParams);
            return true;
        }
        return false;
    }

    @Override
    public void setIntrinsicDuration(int intrinsicDuration) {
        super.setIntrinsicDuration(intrinsicDuration);
    }

    @Override
    public boolean setTimeRange(int rangeStart, int rangeEnd) {
        if (getBlendType() == BLEND_TYPE_ACV_FILTER)
            throw new IllegalArgumentException("Not supported!");
        return super.setTimeRange(rangeStart, rangeEnd);
    }

    @Override
    public boolean setTimelineRange(int beginPos, int endPos) {
        // Throws only when both ends are positive and the end is before the start; zero or
        // negative values pass to the superclass.
        if (endPos > 0 && beginPos > 0 && endPos - beginPos < 0)
            throw new IllegalArgumentException("Timeline range invalid!");
        return super.setTimelineRange(beginPos, endPos);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // Each optional member is preceded by a byte flag, 1 for present, matching writeToParcel.
        // Arrays are not parcelled, so a member read is linked in array 2 again.
        byte b = in.readByte();
        if (b == 1) {
            placeholderImage = in.readParcelable(ImageObject.class.getClassLoader());
            native_setArrayData(2, 1, placeholderImage.m_lNativeHandle);
        }
        b = in.readByte();
        if (b == 1) {
            mixGroup = in.readParcelable(MGroup.class.getClassLoader());
            native_setArrayData(2, 2, mixGroup.m_lNativeHandle);
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        if (placeholderImage != null) {
            out.writeByte((byte) 1);
            out.writeParcelable(placeholderImage, flags);
        } else {
            out.writeByte((byte) 0);
        }
        if (mixGroup != null) {
            out.writeByte((byte) 1);
            out.writeParcelable(mixGroup, flags);
        } else {
            out.writeByte((byte) 0);
        }
    }

    public MGroup getMixGroup() {
        return mixGroup;
    }

    @Override
    public void recycle() {
        placeholderImage = null;
        mixGroup = null;
        native_setArrayData(2, 1, 0l);
        native_setArrayData(2, 2, 0l);
        super.recycle();
    }

    @Override
    public void addFilterType(int filter, FilterParams params,
                              boolean alterRatio) {
        super.addFilterType(filter, params, alterRatio);
    }

    /**
     * 设置混合色
     *
     * @param color 用来绿、蓝抠图
     */
    public void setChromaColor(int color) {
        if (getBlendType() == BLEND_TYPE_CHROMA_KEY) {
            // Only takes effect for chroma-key blends; otherwise the call does nothing.
            setFilterType(0, new FilterParams(color).put("colorKey", color));
        }
    }

    /**
     * 是否强制软件处理
     */
    public boolean forceSWEnabled() {
        return this.existsFlag(EP_FLAG_FORCE_SW);
    }

    public void enableForceSW(boolean b) {
        if (b) {
            this.appendFlag(EP_FLAG_FORCE_SW);
        } else
            this.removeFlag(EP_FLAG_FORCE_SW);

    }
}
