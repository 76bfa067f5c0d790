/*
 * Image-sequence object built on ImageObject, sized at construction and set up with layout mode 0,
 * repeat start and end indices of -1, and blending enabled. Frames are added by position through
 * addMediaFilePath. Clip rectangles are stored as a start and an end rectangle in native data
 * slots 16 and 17.
 */
package com.rd.xpk.editor.modal;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

// 序列图片对象素材
public class SEO extends ImageObject {
    public static final Parcelable.Creator<SEO> CREATOR = new Parcelable.Creator<SEO>() {
        public SEO createFromParcel(Parcel in) {  // 从parcel中读取数据
            // Unparcelling builds the object with the protected constructor, which skips the size
            // and blend defaults, and then reads all state from the parcel.
            SEO mediaObject = new SEO();
            mediaObject.readFromParcel(in);
            return mediaObject;
        }

        public SEO[] newArray(int size) {
            return new SEO[size];
        }
    };

    // 成员对象构造函数
    protected SEO() {
        super();
    }

    public SEO(int width, int height) {
        super();
        this.setWidth(width);
        this.setHeight(height);
        this.setLayoutMode(0);
        this.setRepeatStartIndex(-1);
        this.setRepeatEndIndex(-1);
        this.setBlendEnabled(true);
        this.setBlendOneMode(true);
    }

    // 拷贝构造函数
    public SEO(SEO seo) {
        super(seo);
    }

    // 默认的需要构造函数
    public SEO(String startFile, int width, int height) {
        this(width, height);
        setMediaFilePath(startFile);
    }

    // 添加图片序列到序号pos,
    public boolean addMediaFilePath(long pos, String path) {
        // Passes -1 as the first argument and the position as the second.
        return setMediaSourcePath(-1, pos, path);
    }

    @Override
    protected int getMediaObjectType() {
        // 使用hashCode作为对象的唯一标识.
        setId(hashCode());
        // Type code 5 identifies this object as an image sequence.
        return 5;
    }

    @Override
    public M clone() {
        return new SEO(this);
    }

    @Override
    protected void readFromParcel(Parcel source) {
        super.readFromParcel(source);
    }

    public void setClipRectangle(Rect startClipRect, Rect endClipRect) {
        // Each rectangle is packed into a long, and a null rectangle is stored as 0.
        native_setData(16, startClipRect != null ? rectToLong(startClipRect) : 0);
        // Animated types, meaning any type past the static one, need an end clip as well. A
        // non-empty start with a null or empty end reuses a copy of the start, so the clip stays
        // fixed during the animation.
        if (getAnimationType().ordinal() > AnimationType.MO_ANIMATION_TYPE_STATIC.ordinal()) {
            if (startClipRect != null && !startClipRect.isEmpty()) {
                if (endClipRect == null || endClipRect.isEmpty()) {
                    endClipRect = new Rect(startClipRect);
                }
            }
        }
        native_setData(17, endClipRect != null ? rectToLong(endClipRect) : 0);
        // Records rebuild op 1 so that the new clip rectangles are picked up.
        rebuildOpList.add(1L);
    }

    // 重复结束位置
    public void setRepeatEndIndex(int index) {
        // The end index is external property 7 and the start index is property 6; the size
        // constructor sets both to -1.
        setExternalProperty(7, index);
    }

    // 重复的开始位置
    public void setRepeatStartIndex(int index) {
        setExternalProperty(6, index);
    }

    @Override
    public boolean setTimelineRange(int start, int end) {
        return super.setTimelineRange(start, end);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
}
