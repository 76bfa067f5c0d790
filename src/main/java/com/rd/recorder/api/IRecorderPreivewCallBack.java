package com.rd.recorder.api;

/**
 * 摄像头预览数据（NV21）回调；数据无效时 data 为 null、尺寸为 0
 */
public interface IRecorderPreivewCallBack {
    /**
     * Check data for null before reading it.
     */
    void onPreviewFrame(byte[] data, int width, int height);
}
