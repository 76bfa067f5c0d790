/*
 * Camera zoom hooks, used in this order: setMainCamera with the opened camera, initializeZoom
 * after the parameters are set, and getZoomValue when a camera opens.
 */
package com.rd.recorder;

import android.hardware.Camera;

/**
 * 摄像头变焦处理
 */
public interface ICameraZoomHandler {
    /**
     * 当前打开的摄像头（切换摄像头时重新设置）
     */
    void setMainCamera(Camera camera);

    /**
     * 摄像头参数设置好后初始化变焦
     */
    void initializeZoom();

    void setZoomState(int state);

    /**
     * 打开摄像头时使用的变焦值
     */
    int getZoomValue();
}
