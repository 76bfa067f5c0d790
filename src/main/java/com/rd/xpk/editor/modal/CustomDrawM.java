/*
 * Base for images whose content comes from caller drawing code. The constructor registers a
 * four-byte little-endian id as a 1x1 source. onDraw converts millisecond times to seconds before
 * calling the subclass's draw. Setting source bytes directly is refused afterwards, and the
 * object's size follows the canvas size.
 */
package com.rd.xpk.editor.modal;

import com.rd.vecore.graphics.Canvas;
import com.rd.xpk.editor.EnhanceVideoEditor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class CustomDrawM extends ImageObject {
    private final float drawScale = 1000f;

    private CustomDrawM() {
    }

    protected CustomDrawM(CustomDrawM src) {
        super(src);
    }

    /**
     * 构造函数 <br>
     *
     * @param intrinsicDuration 内在时长
     */
    public CustomDrawM(int intrinsicDuration) {
        {
            // The id goes through the superclass setMediaSourceBytes, because this class's own
            // override always throws.
            final ByteBuffer bb = ByteBuffer.allocate(4);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.rewind();
            bb.putInt(getId());
            super.setMediaSourceBytes(
                    bb.array(), 1, 1);
        }

        setIntrinsicDuration(intrinsicDuration);
        setLayoutMode(0);
        setAnimationType(AnimationType.MO_ANIMATION_TYPE_STATIC);

        // 默认返回全源素材
        enableMainMedia(true);
    }


    /**
     * 控制主媒体是否返回<br>
     *
     * @param returnOrigin 是否返回主媒体
     */
    public void enableMainMedia(boolean returnOrigin) {
        if (returnOrigin)
            appendFlag(2L);
        else
            removeFlag(2L);
    }

    /**
     * 画图方法，此方法是系统自动回调的
     *
     * @param canvas Canvas
     * @param time   传入相对时间
     */
    public abstract void draw(Canvas canvas, float time);

    public final void onDraw(Canvas canvas, int time) {
        // time in ms is divided by 1000, so 2500 reaches draw as 2.5 seconds.
        draw(canvas, time / drawScale);
    }

    @Override
    public void applyOutputRectangle(int canvasWidth, int canvasHeight, EnhanceVideoEditor editor) {
        // After the superclass lays out the rectangle, width and height are overwritten with the
        // canvas size.
        super.applyOutputRectangle(canvasWidth, canvasHeight, editor);
        setWidth(canvasWidth);
        setHeight(canvasHeight);
    }

    /**
     * The copy draws through this object's draw.
     */
    @Override
    public M clone() {
        final CustomDrawM src = this;
        // The anonymous copy holds a reference to this object, so its drawing follows any state
        // later changed on the original.
        return new CustomDrawM(this) {
            @Override
            public void draw(Canvas canvas, float time) {
                src.draw(canvas, time);
            }
        };
    }

    @Override
    protected int getMediaObjectType() {
        setId(hashCode());
        return 8;
    }

    @Override
    public final CustomDrawM setMediaSourceBytes(byte[] rgbaBuffer,
                                                 int dataWidth, int dataHeight) {
        throw new IllegalAccessError(
                "Unsupport method `setMediaSourceBytes`");
    }


    @Override
    protected void finalize() throws Throwable {
        try {
            // Recycles when collected; super.finalize still runs if recycle throws.
            recycle();
        } finally {
            super.finalize();
        }
    }
}
