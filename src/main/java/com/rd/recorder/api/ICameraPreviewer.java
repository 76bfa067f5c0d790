/*
 * Contract for a camera previewer with no UI of its own. The caller calls initialize with a
 * PreviewerConfig and a callback, then startPreview and stopPreview, and finally onDestroy.
 * Results and frames come back through ICameraPreviewerCallback. Many setters return an
 * ICameraPreviewer so that calls can be chained, and zoom is handed to an ICameraZoomHandler.
 */
package com.rd.recorder.api;

import android.content.Context;
import android.view.SurfaceView;

import com.rd.recorder.ICameraZoomHandler;

import java.util.List;

/**
 * 无界面的摄像头预览：画面经滤镜处理后以 YUV 数据回调（RecorderManager.createPreviewer）
 */
public interface ICameraPreviewer {

    /**
     * 预览参数
     */
    class PreviewerConfig {
        /**
         * Requested size of the processed output frames.
         */
        public int outputWidth;
        public int outputHeight;
        public boolean isEnableFront;
    }

    /**
     * 预览回调
     */
    interface ICameraPreviewerCallback {
        /**
         * @param result 1 成功，-1 初始化失败，-301 已初始化
         */
        void onPrepared(ICameraPreviewer previewer, int result, String info);

        /**
         * @param result -2 打开摄像头失败
         */
        void onCamera(ICameraPreviewer previewer, int result, String info);

        /**
         * @param format 图片格式（ImageFormat / PixelFormat）
         */
        void onPreviewFrame(ICameraPreviewer previewer, int format, byte[] data, int width, int height);
    }

    /**
     * @param renderSurface 可选，同时把画面绘制到这个 SurfaceView
     */
    void initialize(Context context, PreviewerConfig config, ICameraPreviewerCallback callback, SurfaceView renderSurface);

    void startPreview();

    void stopPreview();

    void onDestroy();

    boolean switchCamera();

    void cameraAutoFocus();

    /**
     * Returns an ICameraPreviewer, so the call can be chained with the other setters of this type.
     */
    ICameraPreviewer enableBeautify(boolean enable);

    boolean isBeautifyEnabled();

    ICameraPreviewer setBeautifyLevel(int level);

    ICameraPreviewer setCameraZoomHandler(ICameraZoomHandler zoomHandler);

    boolean isFacingFront();

    /**
     * Flash here is a plain on/off boolean, not a Camera flash-mode string.
     */
    boolean getFlashMode();

    boolean setFlashMode(boolean on);

    List<String> getSupportedColorEffects();

    ICameraPreviewer setColorEffect(String colorEffect);

    /**
     * 两个滤镜按 value 混合
     */
    ICameraPreviewer setColorEffect(String colorEffectA, String colorEffectB, double value);

    /**
     * Lower and upper bounds of the exposure compensation index.
     */
    int getMinExposureCompensation();

    int getMaxExposureCompensation();

    boolean setExposureCompensation(int value);

    int getExposureCompensation();

    /**
     * Hook for raw preview data, as described in IRecorderPreivewCallBack.
     */
    ICameraPreviewer setPreviewCallBack(IRecorderPreivewCallBack callback);

    /**
     * Hook that lets the caller replace the camera texture every frame.
     */
    ICameraPreviewer setTextureCallBack(IRecorderTextureCallBack callback);
}
