/*
 * Models a still image sourced from a file path, a raw pixel buffer or a single colour. Duration
 * and speed are kept through the superclass's native keys. applyOutputRectangle derives a clip
 * rectangle from the layout mode and the aspect ratios, applies it, and can set up a 1.05 zoom
 * between two rectangles before the superclass finishes. Pixel bytes stored under key 0 travel
 * through the parcel after the superclass state.
 */
package com.rd.xpk.editor.modal;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.EnhanceVideoEditor;

import java.util.Arrays;

public class ImageObject extends VisualM {
    /**
     * Reused by every applyOutputRectangle call, so it holds the last computed clip.
     */
    private Rect clipRect = new Rect();

    protected ImageObject() {
    }

    /**
     * copy构造。
     *
     * @param mediaObject 原始对象
     */
    public ImageObject(ImageObject mediaObject) {
        super(mediaObject);
    }

    /**
     * 【ImageObject】
     * <p>
     * ImageObject构造函数；filePath指定静态图片文件路径。
     * </p>
     *
     * @param filePath   image路径
     * @param intrinsicDuration image播放时长
     * @param videoWidth
     * @param videoHeight
     */
    public ImageObject(String filePath, int intrinsicDuration, int videoWidth,
                       int videoHeight) {
        this(intrinsicDuration);
        setWidth(videoWidth);
        setHeight(videoHeight);
        setMediaFilePath(filePath);
        setAnimationType(AnimationType.MO_ANIMATION_TYPE_STATIC);
    }

    /**
     * 【ImageObject】
     * <p>
     * ImageObject构造函数；指定图片时长。
     * </p>
     *
     * @param intrinsicDuration image播放时长
     */
    public ImageObject(int intrinsicDuration) {
        // A zero or negative duration falls back to DEFAULT_IMAGE_DURATION, so ImageObject(0)
        // plays for 4000 ms.
        setIntrinsicDuration(intrinsicDuration <= 0 ? DEFAULT_IMAGE_DURATION
                : intrinsicDuration);
    }

    /**
     * 【ImageObject】
     * <p>
     * ImageObject构造函数；指定图片宽高信息。
     * </p>
     *
     * @param videoWidth  指定animage宽度
     * @param videoHeight 指定animage高度
     */
    public ImageObject(int imageFormat, int videoWidth, int videoHeight) {
        this(imageFormat, null, videoWidth, videoHeight);
    }

    /**
     * 【ImageObject】
     * <p>
     * ImageObject构造函数；指定图片宽高信息和主要颜色信息。
     * </p>
     *
     * @param imageFormat
     * @param argbBuffer
     * @param videoWidth        指定image宽度
     * @param videoHeight       指定image高度
     */
    public ImageObject(int imageFormat, byte[] argbBuffer,
                       int videoWidth, int videoHeight) {
        // Goes through the no-argument constructor, so unlike ImageObject(int) no duration is set
        // here.
        this();
        setWidth(videoWidth);
        setHeight(videoHeight);
        setImageFormat(imageFormat, argbBuffer);
    }

    /**
     * 设置播放倍率，范围[0.2到5]
     *
     * @param playSpeed [0.2 - 5.0]
     * @return End with `true` if ok.
     */
    public boolean setSpeed(float playSpeed) {
        // Accepts 0.2 to 5, a wider range than AudioObject. Speed is stored in hundredths, so 2.5
        // becomes 250; out-of-range values return false and keep the old speed.
        if (playSpeed >= 0.2 && playSpeed <= 5) {
            native_setData(19,
                    (int) (playSpeed * 100));
            return true;
        }
        return false;
    }

    /**
     * 获取播放倍率
     */
    public float getSpeed() {
        return native_getInteger(19) / 100f;
    }

    public void setDefaultZoomAnimation(boolean zoomInOrZoomOut) {
        setAnimationType(zoomInOrZoomOut ? AnimationType.MO_ANIMATION_TYPE_ZOOM_OUT
                : AnimationType.MO_ANIMATION_TYPE_ZOOM_IN);
    }

    public boolean repeatEnabled() {
        return existsFlag(EP_FLAG_REPEAT);
    }

    /**
     * on/off repeat playing support.
     *
     * @param enable switch.
     */
    public void enableRepeat(boolean enable) {
        if (enable)
            appendFlag(EP_FLAG_REPEAT);
        else
            removeFlag(EP_FLAG_REPEAT);
    }

    /**
     * 设置background image pixel data.
     *
     * @param argbBuffer        pixel data.
     * @param videoWidth        Data width.
     * @param videoHeight       Data height.
     * @return this
     */
    public ImageObject setMediaSourceBytes(byte[] argbBuffer, int videoWidth,
                                           int videoHeight) {
        // Identical bytes return early, leaving the path, size and rebuild list alone. A new
        // buffer clears the file path, stores the pixels and adds 2 to rebuildOpList.
        if (Arrays.equals(native_getByteArray(0), argbBuffer))
            return this;

        setMediaFilePath(null);
        setWidth(videoWidth);
        setHeight(videoHeight);

        native_setData(0, argbBuffer);

        rebuildOpList.add(2L);
        return this;
    }

    @Override
    public void applyOutputRectangle(int width, int height, EnhanceVideoEditor editor) {
        clipRect.set(0, 0, width, height);
        final float aspectRatio = getClipAspectRatio();
        boolean needClip = false;
        final int layoutMode = getLayoutMode();
        // Mode 0 skips clipping. Any other mode applies clipRect, which stays the full output when
        // the ratios agree after floor1.
        if (layoutMode != 0) {
            if (floor1(aspectRatio) != floor1(width
                    / (float) height)) {
                // Mode 2 lets getClipDstRect fill clipRect; every other non-zero mode fits the
                // whole image inside the output.
                if (layoutMode != 2) {
                    //保持比例
                    if (width >= Math.round(height * aspectRatio)) {
                        final int dw = Math.round(height * aspectRatio);
                        clipRect.left = (width - dw) / 2;
                        clipRect.right = clipRect.left + dw;
                        clipRect.top = 0;
                        clipRect.bottom = height;
                    } else {
                        final int dh = (int) (width / aspectRatio);
                        clipRect.left = 0;
                        clipRect.right = width;
                        clipRect.top = (height - dh) / 2;
                        clipRect.bottom = clipRect.top + dh;
                    }
                } else {
                    //填充
                    getClipDstRect(aspectRatio, width, height, clipRect);
                }
            }
            needClip = true;
        }
        if (needClip) {
            // 在此对素材裁剪
            setShowRectangle(clipRect, null);
        }
        // Both zooms scale the clip by 1.05 about the output centre, so a 1000x1000 clip on a
        // 1000x1000 output maps to -25..1025. Zoom out passes the unscaled rect first and zoom in
        // passes it second.
        if (getAnimationType() == AnimationType.MO_ANIMATION_TYPE_ZOOM_OUT) {
            RectF src = new RectF(clipRect);
            RectF dst = new RectF();
            matrix.reset();
            matrix.setScale(1.05F, 1.05F, width / 2F, height / 2F);
            matrix.mapRect(dst, src);

            // 在此对素材裁剪
            setShowRectangle(src, dst, width, height);
        } else if (getAnimationType() == AnimationType.MO_ANIMATION_TYPE_ZOOM_IN) {
            RectF src = new RectF(clipRect);
            RectF dst = new RectF();
            matrix.reset();
            matrix.setScale(1.05F, 1.05F, width / 2F, height / 2F);
            matrix.mapRect(dst, src);

            setShowRectangle(dst, src, width, height);
        }
        // The superclass step runs last, after this class has set its show rectangles.
        super.applyOutputRectangle(width, height, editor);
    }

    /**
     * colorToBytes
     *
     * @param color color
     * @return 低字节在前的4字节数组
     */
    private byte[] colorToBytes(int color) {
        // Little-endian order: 0xFF336699 gives the bytes 0x99, 0x66, 0x33, 0xFF.
        return new byte[]{(byte) (color & 0xff),
                (byte) ((color >> 8) & 0xff),
                (byte) ((color >> 16) & 0xff),
                (byte) ((color >> 24) & 0xff)};
    }

    @Override
    protected int getMediaObjectType() {
        // Each call also sets the id to hashCode(); 2 is the code this class returns.
        setId(hashCode());
        return 2;
    }

    /**
     * setMediaSourceColor
     *
     * @param color 颜色值
     * @return this
     */
    public ImageObject setMediaSourceColor(int color) {
        // A colour becomes a 1x1 pixel buffer, so it follows the same path as pixel data,
        // including the early return when nothing changed.
        return setMediaSourceBytes(colorToBytes(color), 1, 1);
    }

    /**
     * The default static image播放时长
     */
    public static final int DEFAULT_IMAGE_DURATION = 4000;

    /**
     * Creator<ImageObject>
     */
    public static final Parcelable.Creator<ImageObject> CREATOR = new Parcelable.Creator<ImageObject>() {
        @Override
        public ImageObject createFromParcel(Parcel source) {
            ImageObject o = new ImageObject();
            o.readFromParcel(source);
            return o;
        }

        @Override
        public ImageObject[] newArray(int size) {
            return new ImageObject[size];
        }
    };

    @Override
    public M clone() {
        return new ImageObject(this);
    }

    @Override
    public void setIntrinsicDuration(int duration) {
        super.setIntrinsicDuration(duration);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // Reads the pixel bytes after the superclass state, in the order writeToParcel writes
        // them; a null array written there comes back as null.
        native_setData(0, in.createByteArray());
    }


    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeByteArray(native_getByteArray(0));
    }

}
