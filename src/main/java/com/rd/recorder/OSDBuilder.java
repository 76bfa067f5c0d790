package com.rd.recorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

/**
 * 水印（OSD）构建器。子类须有 (Context) 构造函数：RecorderManager.setOsdClass 通过反射创建。
 * 子类创建水印 View，并把它画成录制用的图片；刷新循环由这里在主线程驱动。
 */
public abstract class OSDBuilder {
    protected final Context context;
    /**
     * True when the preview is the GL texture view; the updater then sizes the stamp from the
     * video size rather than the view's size.
     */
    protected boolean textureMode;
    /**
     * All refresh posts go through this main-looper handler, so cleanUp can cancel them in one
     * call.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public OSDBuilder(Context context) {
        this.context = context;
    }

    /**
     * 创建水印 View 并加入 parent
     *
     * @return 水印 View
     */
    public abstract View addOsdView(ViewGroup parent, boolean portrait, int rotation);

    /**
     * 把水印画成录制用的图片
     *
     * @param width       画面宽
     * @param height      画面高
     * @param videoWidth  视频宽
     * @param videoHeight 视频高
     * @param out         返回图片在视频中的位置
     * @return 水印图片，null 表示本帧不更新
     */
    public abstract Bitmap drawOsd(View osdView, int width, int height, int videoWidth, int videoHeight,
                                   boolean portrait, int quality, int bitrate, RectF out);

    public void setTextureMode(boolean textureMode) {
        this.textureMode = textureMode;
    }

    /**
     * Starts the refresh loop: the updater runs now on the main thread and reschedules itself
     * through scheduleOsdUpdate.
     */
    public void setUpdater(Runnable updater) {
        // Posted rather than run directly, so even on the main thread the first refresh comes
        // after the work now running.
        handler.post(updater);
    }

    public void scheduleOsdUpdate(View osdView, Runnable updater, int delayMillis) {
        // osdView is unused here and is there for overrides. The loop lasts only while the updater
        // keeps calling this.
        handler.postDelayed(updater, delayMillis);
    }

    /**
     * Stops the refresh loop and takes the view out of its parent.
     */
    public void removeOsd(View osdView, ViewGroup parent, Runnable updater) {
        // Removes pending posts of this exact Runnable only, so pass the same instance given to
        // setUpdater.
        handler.removeCallbacks(updater);
        if (osdView != null && parent != null) {
            parent.removeView(osdView);
        }
    }

    /**
     * 屏幕方向改变
     */
    public void onOriChange(View osdView) {
    }

    /**
     * 按横竖屏重新布局
     */
    public void layout(View osdView, boolean portrait) {
    }

    public void updateOsdRotation(int rotation, View osdView) {
    }

    /**
     * 每次刷新、绘制之前更新水印内容
     */
    public void bindOsdView(View osdView) {
    }

    /**
     * 释放：停止所有刷新
     */
    public void cleanUp() {
        // A null token removes every pending post of this handler, including updaters of other
        // views.
        handler.removeCallbacksAndMessages(null);
    }
}
