/*
 * Represents a video item on top of ImageObject, whose native slots hold most of its values; only
 * hasAudio is a plain Java field. Audio filter type, audio type and fade times sit in the upper 32
 * bits of native long slots, read by shifting right 32 and written while keeping the lower 32
 * bits. A clip track pairs rectangles in native array 0 with times in array 1 at the same index.
 * Parceling writes the base object, then hasAudio, the pair count and the pairs, and
 * readFromParcel reads them back in that order.
 */
package com.rd.xpk.editor.modal;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public class VideoObject extends ImageObject {

    public static final Parcelable.Creator<VideoObject> CREATOR = new Creator<VideoObject>() {
        @Override
        public VideoObject createFromParcel(Parcel source) {
            // Builds through the private constructor and fills everything from readFromParcel, so
            // the read order there must match writeToParcel.
            VideoObject videoObject = new VideoObject();
            videoObject.readFromParcel(source);
            return videoObject;
        }

        @Override
        public VideoObject[] newArray(int i) {
            return new VideoObject[i];
        }
    };
    /**
     * Not stored natively, so the copy constructor and the parcel methods carry it explicitly.
     */
    private boolean hasAudio;

    /**
     * 视频帧
     */
    private VideoObject() {
        super();
    }

    /**
     * 视频帧
     *
     * @param duration 视频帧显示时长
     * @param videoWidth 视频帧宽度
     * @param videoHeight 视频帧高度
     */
    public VideoObject(int duration, int videoWidth, int videoHeight) {
        super();
        setIntrinsicDuration(duration);
        setWidth(videoWidth);
        setHeight(videoHeight);
        // New clips start with mix factor 100 and audio type 0.
        setMixFactor(100);
        setAudioType(0);
    }

    /**
     * 视频帧
     *
     * @param orig VideoObject
     */
    public VideoObject(VideoObject orig) {
        super(orig);
        hasAudio = orig.hasAudio;
    }

    /**
     * 赋值视频帧
     *
     * @param mediaFilePath 路径
     * @param duration 时长
     * @param videoWidth 视频宽度
     * @param videoHeight 视频高度
     * @param hasAudio 是否有声音
     */
    public VideoObject(String mediaFilePath, int duration, int videoWidth, int videoHeight,
            boolean hasAudio) {
        // Runs the sizing constructor first so the defaults are in place before the path and audio
        // flag are set.
        this(duration, videoWidth, videoHeight);
        setMediaFilePath(mediaFilePath);
        setHasAudio(hasAudio);
    }

    /**
     * 添加视频裁剪轨迹
     *
     * @param rect 裁剪Rect
     * @param clipTime 时间点
     */
    public void addClipTime(Rect rect, int clipTime) {
        // add rect
        native_setArrayData(0, -1, rectToLong(rect));
        // add time
        native_setArrayData(1, -1, clipTime);
    }

    @Override
    public M clone() {
        return new VideoObject(this);
    }

    public void enableForceSW(boolean enable) {
        if (enable) {
            appendFlag(EP_FLAG_FORCE_SW);
        } else {
            removeFlag(EP_FLAG_FORCE_SW);
        }
    }

    public void enablePreloading(boolean enable) {
        if (enable) {
            appendFlag(EP_FLAG_PRELOADING);
        } else {
            removeFlag(EP_FLAG_PRELOADING);
        }
    }

    public boolean forceSWEnabled() {
        return existsFlag(EP_FLAG_FORCE_SW);
    }

    public int getAudioFilterType() {
        // The audio filter type is the upper 32 bits of native slot 4, e.g. a stored (3L << 32) |
        // 7 gives 3.
        return (int) (native_getLong(4) >> 32);
    }

    public int getAudioType() {
        return (int) (native_getLong(20) >> 32);
    }

    public int[] getCadenceTime(float frameRate) {
        return AudioObject.queryCadenceTimes(this, frameRate);

    }

    public int getClipListSize() {
        // Counts array 0 only; this matches array 1 because every add and every parcel read
        // appends to both.
        return native_getArrayDataSize(0);
    }

    /**
     * 获取视频裁剪轨迹，时间轨迹
     *
     * @param index 索引
     * @return ClipPoint
     */
    public ClipPoint getClipTime(int index) {
        Rect clipRect = longToRect(native_getArrayData(0, index));
        // Turns the stored long back into a Rect with longToRect and widens it to RectF; the time
        // comes from array 1 at the same index.
        return new ClipPoint(new RectF(clipRect), (int) native_getArrayData(1, index));
    }

    @Override
    protected int getDuration(boolean release) {
        // The release path returns the base duration without speed scaling.
        if (release) {
            return super.getDuration(release);
        }

        float speed = getSpeed();
        if (speed != 0) {
            // Divides by speed, e.g. a 10000 base at speed 2 gives 5000 and at 0.5 gives 20000. A
            // speed of 0 skips this and avoids dividing by zero.
            return (int) (super.getDuration(false) / speed);
        }

        return super.getDuration(release);
    }

    @Override
    protected int getMediaObjectType() {
        // Each call also resets the id to hashCode as a side effect.
        setId(hashCode());
        return 3;
    }

    public int getMixFactor() {
        return native_getInteger(18);
    }

    @Override
    protected Rect getValidClipRectangleStart() {
        // if not set start rectangle, try to use the first of the video clip point list.
        Rect clipStart = getClipRectangleStart();
        // An empty start rectangle is replaced by the first clip point's rectangle, rounded into
        // the same Rect. With no clip points the empty rectangle is returned.
        if (clipStart.isEmpty()) {
            if (getClipListSize() > 0) {
                getClipTime(0).rectClip.round(clipStart);
            }
        }
        return clipStart;
    }

    public boolean isAudioMute() {
        return existsFlag(EP_FLAG_AUDIO_MUTE);
    }

    public boolean isHasAudio() {
        return hasAudio;
    }

    public boolean preloadingEnabled() {
        return existsFlag(EP_FLAG_PRELOADING);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        hasAudio = source.readByte() == 1;
        // Reads count pairs and appends each rectangle and time to arrays 0 and 1, mirroring
        // writeToParcel.
        for (int i = 0, count = source.readInt(); i < count; i++) {
            native_setArrayData(0, -1, source.readLong());
            native_setArrayData(1, -1, source.readLong());
        }
    }

    public boolean removeAllClipTimeList() {
        // Both removals run before the results are combined, so array 1 is cleared even if array 0
        // fails.
        boolean rect = native_removeArrayData(0) >= 0;
        boolean clipTime = native_removeArrayData(1) >= 0;
        return rect && clipTime;
    }

    public VideoObject setAudioFadeInOut(int fadeIn, int fadeOut) {
        // Accepts 0 to 65534; other values are skipped without error. The slot's lower 32 bits are
        // kept, e.g. fadeIn 500 stores 500L << 32 in the upper half.
        if (fadeIn >= 0 && fadeIn < 65535) {
            native_setData(9, (native_getLong(9) & 0xffffffffL) | ((long) fadeIn << 32));
        }
        if (fadeOut >= 0 && fadeOut < 65535) {
            native_setData(10, (native_getLong(10) & 0xffffffffL) | ((long) fadeOut << 32));
        }

        // Appended even when both values were skipped.
        rebuildOpList.add(1L);
        return this;
    }

    public void setAudioFilterType(int filterType) {
        setAudioFilterType(filterType, null);
    }

    public void setAudioFilterType(int filterType, AudioObject.EffectParams params) {
        // Writes the effect parameters before the type; the one-argument overload passes null
        // params.
        AudioObject.writeEffectParams(this, params);
        native_setData(4, (native_getLong(4) & 0xffffffffL) | ((long) filterType << 32));
    }

    public void setAudioMute(boolean mute) {
        if (mute) {
            appendFlag(EP_FLAG_AUDIO_MUTE);
        } else {
            removeFlag(EP_FLAG_AUDIO_MUTE);
        }
    }

    public boolean setAudioType(int audioType) {
        // Only 0, 1 and 2 are stored; other values return false and leave slot 20 unchanged.
        if (audioType < 0 || audioType > 2) {
            return false;
        }

        native_setData(20, (native_getLong(20) & 0xffffffffL) | ((long) audioType << 32));

        return true;
    }

    /**
     * Left empty and final, so calls on a video item do nothing.
     */
    @Override
    public final void setDefaultZoomAnimation(boolean def) {
        // 视频不需要默认动画
    }

    /**
     * 设置音频属性
     *
     * @param hasAudio 是否有声音
     * @return VideoObject
     */
    public VideoObject setHasAudio(boolean hasAudio) {
        this.hasAudio = hasAudio;
        return this;
    }

    @Override
    public final VideoObject setMediaSourceBytes(byte[] bytes, int dataWidth, int dataHeight) {
        // Always throws IllegalAccessError, and final keeps subclasses from restoring it.
        throw new IllegalAccessError("Unsupport method `setMediaSourceBytes`");
    }

    public void setMixFactor(int mixFactor) {
        // The mix factor takes the whole of native slot 18, read back through native_getInteger.
        native_setData(18, mixFactor);
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "%s,speed(%.3f),factor(%d)",
                super.toString(), getSpeed(), getMixFactor());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The count comes from array 0 before writing, and each pair is written rectangle first,
        // then time.
        final int len = getClipListSize();

        dest.writeByte((byte) (hasAudio ? 1 : 0));
        dest.writeInt(len);
        for (int i = 0; i < len; i++) {
            dest.writeLong(native_getArrayData(0, i));
            dest.writeLong(native_getArrayData(1, i));
        }
    }

    /**
     * 时间及矩形裁剪点
     */
    public static class ClipPoint implements Parcelable {
        public static final Creator<ClipPoint> CREATOR = new Creator<ClipPoint>() {
            @Override
            public ClipPoint createFromParcel(Parcel source) {
                return new ClipPoint(source);
            }

            @Override
            public ClipPoint[] newArray(int size) {
                return new ClipPoint[size];
            }
        };
        /**
         * In getClipTime this is built from the stored integer Rect, so its edges hold whole
         * numbers there.
         */
        public final RectF rectClip; // clip rectangle, float
        public final int clipTime;

        public ClipPoint(RectF clipRect, int time) {
            super();
            this.rectClip = clipRect;
            this.clipTime = time;
        }

        protected ClipPoint(Parcel in) {
            // Reads the fields in the same order writeToParcel writes them.
            this.rectClip = in.readParcelable(Rect.class.getClassLoader());
            this.clipTime = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.rectClip, flags);
            dest.writeInt(this.clipTime);
        }
    }
}
