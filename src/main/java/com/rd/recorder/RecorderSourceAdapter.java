/*
 * Lets callers that supply their own GL surface and audio drive a Recorder through
 * IRecorderSourceCustom. initialize copies the shared RecorderManager settings into the recorder
 * and ties its transmit path to the current EGL context. The frame and audio methods forward to
 * the recorder only while it is recording. recycle tears down the encoder and transmit on the GL
 * thread. release frees the recorder, after which the frame, audio and recording methods return
 * false or do nothing.
 */
package com.rd.recorder;

import android.annotation.TargetApi;
import android.content.Context;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.SystemClock;

import com.rd.recorder.api.IRecorderSourceCustom;

/**
 * IRecorderSourceCustom 的实现
 */
class RecorderSourceAdapter implements IRecorderSourceCustom {

    private Recorder recorder;
    private int height;
    private int width;
    private GLSurfaceView glSurfaceView;

    /**
     * Constructor
     *
     * @param context Context
     */
    RecorderSourceAdapter(Context context) {
        recorder = new Recorder(context, 2, null);
    }

    /**
     * Must run on a thread with a current EGL context, because EGL14.eglGetCurrentContext is read
     * here. Settings are applied before setSize. Always returns true, even when the surface is
     * null and no transmit path is set up.
     */
    @TargetApi(17)
    @Override
    public boolean initialize(GLSurfaceView glSurfaceView, int width, int height) {
        this.glSurfaceView = glSurfaceView;
        this.width = width;
        this.height = height;
        applySettings();
        if (recorder != null && this.glSurfaceView != null) {
            recorder.setColorFormat(-1);
            recorder.initTransmit(EGL14.eglGetCurrentContext());
            recorder.setSize(width, height);
        }
        return true;
    }

    @Override
    public boolean videoEncodeAndTransmitBegin() {
        // false when not recording; otherwise the result of starting the encoder.
        return recorder != null
                && recorder.isRecording()
                && recorder.startEncoder();
    }

    @Override
    public boolean videoEncodeAndTransmitEnd() {
        // Resumes recording, then on API 17 and above signals a frame stamped with the
        // elapsed-realtime clock in nanoseconds. Below API 17 only the resume happens.
        if (recorder != null && recorder.isRecording()) {
            recorder.resumeRecording();
            if (Build.VERSION.SDK_INT >= 17)
                recorder.onVideoFrame(SystemClock.elapsedRealtimeNanos(), null);
            return true;
        }
        return false;
    }

    @Override
    public boolean audioEncodeAndTransmit(byte[] bytes) {
        return recorder != null
                && recorder.isRecording()
                && recorder.encodeAudioBytes(bytes) >= 0;
    }

    @Override
    public boolean audioMixEncodeAndTransmit(int trackIndex, byte[] buffer, float volumeIn, int sampleRateIn, int channelCountIn) {
        // Track index 0 is rejected here, so mixed audio must use index 1 or higher; any negative
        // encode result becomes false.
        return recorder != null
                && recorder.isRecording()
                && trackIndex > 0
                && recorder.encodeAudioBytes(trackIndex, buffer, volumeIn, sampleRateIn, channelCountIn) >= 0;
    }

    /**
     * Also writes this adapter's size into the shared RecorderManager settings, so other users of
     * those settings see it.
     */
    private void applySettings() {
        if (recorder != null) {
            RecorderManager.getInstance().getSettings().setSize(width, height);
            recorder.setVideoConfig(RecorderManager.getInstance().getSettings().getVideoConfig());
            recorder.setEncoderFlag(RecorderManager.getInstance().getSettings().isEnableHW());
            recorder.setAudioConfig(RecorderManager.getInstance().getSettings().getAudioConfig());
        }
    }

    /**
     * Throws RecorderStateException with code -4 if a start is pending or recording is under way.
     * Settings and stream type are applied before that check, even when it throws.
     */
    public void startRecording(int streamType, String serverUrl, String rtmpUrl, double eventId) throws RecorderStateException {
        if (recorder == null)
            return;
        applySettings();
        recorder.setRecordType(streamType);
        if (recorder.isStartPending())
            throw new RecorderStateException(-4, "录制准备中..");
        if (recorder.isRecording())
            throw new RecorderStateException(-4, "录制进行中..");
        recorder.setOutput(serverUrl, rtmpUrl, eventId);
        recorder.startRecord();
    }

    public boolean isRecording() {
        return recorder != null && recorder.isRecording();
    }

    public boolean stopRecording() {
        return recorder != null && recorder.requestStop(false);
    }

    @Override
    public void recycle() {
        // glSurfaceView is cleared right after queuing, so a second recycle queues nothing.
        if (null != glSurfaceView) {
            // The encoder teardown is queued to the GL thread that owns the context. It locks the
            // adapter, as release() does.
            glSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    synchronized (RecorderSourceAdapter.this) {
                        if (recorder != null) {
                            recorder.resetEncoder();
                            recorder.uninitializeTransmit();
                        }
                    }
                }
            });
            glSurfaceView = null;
        }
    }

    /**
     * Takes the same lock as the queued teardown in recycle, so the recorder cannot be released
     * and nulled while that teardown uses it.
     */
    void release() {
        synchronized (this) {
            if (recorder != null) {
                recorder.release();
                recorder = null;
            }
        }
    }
}
