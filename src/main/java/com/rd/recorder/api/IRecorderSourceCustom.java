/*
 * Lets the caller feed video it draws itself, plus audio, into the recorder. The caller calls
 * initialize on the GL thread and wraps each frame's drawing between the Begin and End calls.
 * Audio is pushed through the two audio methods, and recycle is called at the end.
 */
package com.rd.recorder.api;

import android.opengl.GLSurfaceView;

/**
 * 自定义画面源：调用方在自己的 GL 线程绘制，由录制编码推送
 */
public interface IRecorderSourceCustom {
    /**
     * 须在 GL 线程调用
     */
    boolean initialize(GLSurfaceView glSurfaceView, int width, int height);

    /**
     * 一帧绘制之前调用
     */
    boolean videoEncodeAndTransmitBegin();

    /**
     * 一帧绘制之后调用
     */
    boolean videoEncodeAndTransmitEnd();

    boolean audioEncodeAndTransmit(byte[] bytes);

    /**
     * Mixes one audio track in at the given volume, stating that input's own sample rate and
     * channel count.
     */
    boolean audioMixEncodeAndTransmit(int trackIndex, byte[] buffer, float volumeIn, int sampleRateIn, int channelCountIn);

    void recycle();
}
