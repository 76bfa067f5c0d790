/*
 * Wraps a native recorder handle and runs its start, stop and encode work on a private
 * HandlerThread, with this object as that thread's handler callback. Work is queued as message
 * codes: 5 starts with a pipe-separated descriptor built by startRecord, 6 stops, 4 encodes a
 * camera frame and 7 a texture frame, and 9 reports upload status and repeats every 20 ms while
 * recording. recording, startPending and previewEnabled are guarded by this instance, while encode
 * calls and texture-frame posting share lock. Native failures arrive as packed negative codes,
 * which findErrorByCode maps to app result codes before they are broadcast through the context and
 * posted to the callback handler.
 */
package com.rd.recorder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.opengl.EGLContext;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.rd.lib.utils.CoreUtils;
import com.rd.lib.utils.DeviceSupportUtils;
import com.rd.lib.utils.LogUtil;
import com.rd.recorder.api.AudioFilter;
import com.rd.recorder.utils.RecordLogger;
import com.rd.xpk.editor.modal.AudioConfig;

import java.security.InvalidParameterException;
import java.util.Locale;

@SuppressLint("NewApi")
class Recorder implements Handler.Callback {
    /**
     * Identifier written into every descriptor and broadcast intent, and used in the worker
     * thread's name.
     */
    private int recordId = 0;
    /**
     * startRecord accepts only 1 and 2 and throws for any other value; the type also selects the
     * default error codes in startRecordInternal and onEncodeResult.
     */
    int recordType = 0;
    private String outputPath = null;
    private String outputParams = "";
    /**
     * Kept within [minSpeed, maxSpeed] by setOutput and written into the type 2 descriptor with
     * %f.
     */
    private double speed = 1.0;
    /**
     * setColorFormat accepts only 17, or -1 on API 18 or later; initTransmit does its native setup
     * only for -1.
     */
    private int colorFormat = 17;
    /**
     * Serialises the native encode calls in handleEncodeMessage with the posting of texture frames
     * in onVideoFrame.
     */
    public final Object lock = new Object();
    /**
     * 录制开始标记
     */
    private boolean recording;
    /**
     * 初始化并设置录制信息
     */
    private boolean startPending;
    private boolean deferredStart = false;//设置后不启动推流，并在启动流程结束时请求停止
    /**
     * Set by requestStop and cleared by stopInternal, so at most one stop message is outstanding.
     */
    boolean stopScheduled;
    private boolean previewEnabled;
    // 由 native 层使用的句柄
    private long m_nNativeHandle;
    private int queueCapacity = 10000;
    private final int maxCapacity = 10000;
    private final double minSpeed = 0.1;
    private final double maxSpeed = 10;
    private HandlerThread workerThread;
    private Handler workerHandler;
    /**
     * Receives result messages with what 1; release sets it to null, after which results are
     * dropped.
     */
    private Handler callbackHandler;
    private Context context;

    /**
     * Feature 7 receives the Camera2 flag before the worker thread exists. Every message sent to
     * workerHandler is then handled by handleMessage on a thread named after the id.
     */
    Recorder(Context context, int id, Handler handler) {
        this.context = context;
        this.recordId = id;
        this.callbackHandler = handler;
        applyFeature(7, new int[]{RecorderManager.getInstance().isCamera2Supported() ? 1 : 0});

        workerThread = new HandlerThread("RecorderThread-" + id);
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper(), this);
    }

    void setRecordType(int type) {
        this.recordType = type;
    }

    @SuppressLint("NewApi")
    void release() {
        // Feature 8 is applied first, while the worker thread is still running.
        applyFeature(8, null);
        // Once the handler is null, handleMessage, onPreviewFrame and onVideoFrame ignore any
        // further work.
        if (workerHandler != null) {
            workerHandler.removeMessages(4);
            workerHandler.removeMessages(7);
            workerHandler = null;
        }
        if (workerThread != null) {
            // quitSafely, available from API 18, still handles messages that are already due; quit
            // discards every pending message.
            if (CoreUtils.hasJELLY_BEAN_MR2()) {
                workerThread.quitSafely();
            } else {
                workerThread.quit();
            }
            workerThread = null;
        }
        callbackHandler = null;
    }

    int getImageReaderFormat() {
        return DeviceSupportUtils.getImageReaderFormat();
    }

    int getColorFormat() {
        return colorFormat;
    }

    /**
     * Any value other than 17, or -1 below API 18, throws InvalidParameterException and leaves the
     * current format unchanged.
     */
    void setColorFormat(int value) {
        boolean isSupportYuvTexture = value == -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
        if (value == 17 || isSupportYuvTexture) {
            colorFormat = value;
        } else {
            throw new InvalidParameterException("颜色空间不支持");
        }
    }

    native int uninitializeTransmit();

    boolean initTransmit(EGLContext context) {
        // From API 21 the EGL context's long native handle is passed, and on earlier versions its
        // int handle. A native result of 0 or more counts as success.
        return getColorFormat() == -1 && CoreUtils.hasJELLY_BEAN_MR2() ? (initializeTransmit(CoreUtils.hasL() ? context.getNativeHandle() : context.getHandle()) >= 0) : false;
    }

    void setSize(int width, int height) {
        applyFeature(11, new int[]{width, height});
    }

    boolean startEncoder() {
        return applyFeature(12, null) >= 0;
    }

    boolean resumeRecording() {
        return applyFeature(13, null) >= 0;
    }

    /**
     * 重置编码器
     */
    void resetEncoder() {
        applyFeature(14, null);
    }

    private void setRecording(boolean on) {
        synchronized (this) {
            recording = on;
        }
    }

    boolean isRecording() {
        synchronized (this) {
            return recording;
        }
    }

    public void setPreviewEnabled(boolean previewEnabled) {
        synchronized (this) {
            this.previewEnabled = previewEnabled;
        }
    }

    boolean isPreviewEnabled() {
        synchronized (this) {
            return previewEnabled;
        }
    }

    /**
     * Already true while a start is queued, before the worker thread has set recording.
     */
    boolean isStarted() {
        synchronized (this) {
            return recording || startPending;
        }
    }

    void setAudioRecording(boolean on) {
    }

    void setRotation(int rotation) {
    }

    boolean isStartPending() {
        synchronized (this) {
            return startPending;
        }
    }

    void setStartPending(boolean pending) {
        this.startPending = pending;
    }

    void setDeferredStart(boolean deferredStart) {
        this.deferredStart = deferredStart;
    }

    public void setMixAudioPercent(int percent) {
        // Converts a percentage to a factor, so 80 becomes 0.8.
        setMixAudioFactor(percent / 100.0);
    }

    public native void onBind(RdMediaPlayer[] players);

    /**
     * Passes the manager's frame time in nanoseconds as feature 9; startRecordInternal calls this
     * after the native start.
     */
    private int applyEncoderSettings() {
        return applyFeature(9, new int[]{RecorderManager.getInstance().getFrameTimeNs()});
    }

    void setEncoderFlag(boolean on) {
        this.applyFeature(6, new int[]{on ? 1 : 0});
    }

    private native int applyFeature(int feature, int[] params);

    void setVideoConfig(VideoConfig videoConfig) {
        // A non-zero native result is only logged. The mirror flag is applied as feature 10 even
        // when videoConfig is null.
        if (videoConfig != null && applyFeature(3, videoConfig.getConfiguration()) != 0) {
            LogUtil.e("Recorder", "配置了无效视频参数！");
        }
        applyFeature(10, new int[]{RecorderManager.getInstance().getSettings().isEnableFrontMirror() ? 1 : 0});
    }

    void setAudioConfig(AudioConfig audioConfig) {
        if (audioConfig != null && applyFeature(2, audioConfig.getConfiguration()) != 0) {
            LogUtil.e("Recorder", "配置了无效音频参数！");
        }
    }

    void setInputMode(int mode) {
        applyFeature(5, new int[]{mode});
    }

    void setOutput(String output, String outputParams, double speed) {
        this.outputPath = output;
        this.outputParams = outputParams;
        // Clamps speed into [0.1, 10], so 25 becomes 10 and 0 becomes 0.1.
        this.speed = Math.max(minSpeed, Math.min(maxSpeed, speed));
    }

    void startRecord() throws RecorderStateException {
        synchronized (this) {
            // An active recording is rejected with code -4.
            if (isRecording()) {
                throw new RecorderStateException(-4, "录制进行中...");
            }
            String desc = null;
            synchronized (this) {
                if (recordType == 2) {
                    // Type 2 descriptor: id|source URL|output path|0|output params|speed.
                    // Locale.US makes a speed of 1.0 format as 1.000000, with a dot.
                    desc = String.format(Locale.US, "%d|%s|%s|0|%s|%f", this.recordId, RecorderManager.getInstance().getSettings().getSourceRTSPUrl(), outputPath, outputParams, speed);
                    startPending = true;
                    // Dropping any queued start first leaves only this descriptor to be handled.
                    workerHandler.removeMessages(5);
                    workerHandler.obtainMessage(5, desc).sendToTarget();
                } else if (recordType == 1) {
                    // Type 1 descriptor: id|source URL|output path|buffer time, with no output
                    // params or speed.
                    desc = String.format(Locale.US, "%d|%s|%s|%s", this.recordId, RecorderManager.getInstance().getSettings().getSourceRTSPUrl(), outputPath, RecorderManager.getInstance().getSettings().getBufferTime() + "");
                    startPending = true;
                    workerHandler.removeMessages(5);
                    workerHandler.obtainMessage(5, desc).sendToTarget();
                } else {
                    startPending = false;
                    RecordLogger.writeLog(toString() + "Start record  failed,wrong recording type");
                    throw new RecorderStateException(-1, "Start record  failed,wrong recording type!");
                }
            }
        }
    }

    /**
     * 开始编码
     */
    private void startRecordInternal(String desc) {
        // Runs on the worker thread for message 5, where a start result of 0 means success. The
        // native start is followed by the encoder settings, the audio filter, the
        // noise-suppression level (only above 0) and mix audio; the mix percent comes from the
        // manager's volume only when audio is on. An exception is logged and leaves nResult at the
        // value it held when thrown.
        int nResult = 0;
        try {
            // Every native start step is skipped when deferredStart is set, so nResult stays 0 in
            // that case and recording stays off.
            if (!deferredStart) {
                nResult = startStreamTransmission(desc, getColorFormat(), 0, RecorderManager.getInstance().getMediaPlayers(), getImageReaderFormat());
                applyEncoderSettings();
                AudioFilter audioFilter = RecorderManager.getInstance().getAudioFilter();
                if (audioFilter != null) {
                    setAudioFilter(audioFilter.ordinal());
                }
                int nsLevel = RecorderManager.getInstance().getAudioNsLevel();
                if (nsLevel > 0) {
                    setAudioNsLevel(nsLevel);
                }
                boolean mixAudio = RecorderManager.getInstance().isAudioOn();
                enableMixAudio(RecorderManager.getInstance().isAudioOn());
                if (mixAudio) {
                    setMixAudioPercent(RecorderManager.getInstance().getVolume());
                }
            }
        } catch (Exception ex) {
            LogUtil.i(toString(), "onStartRecordException" + ex.getMessage());
            RecordLogger.writeLog(toString() + "onStartRecord:Exception：" + "" + "ex-" + ex.toString());
            ex.printStackTrace();
        }
        //-----------------------------------------更新录制状态------------------------start-----------------------------------------
        if (nResult != 0) {
            // A mapped code replaces nResult with the table's app result. An unmapped code keeps
            // its raw value, except for type 1, where it becomes -8.
            NativeErrorInfo errorInfo = findErrorByCode(nResult);
            if (errorInfo != null) {
                LogUtil.e(toString(), "onStartRecordException" + errorInfo.errorInfo + "-" + errorInfo.appResult);
                String message = errorInfo.errorInfo;
                nResult = errorInfo.appResult;
                RecordLogger.writeLog(toString() + "//11-" + "onStartRecord:" + nResult + "-" + message);
            } else {
                //默认直播错误
                if (recordType == 1) {
                    nResult = -8;
                }
            }
            RecordLogger.writeLog(toString() + "onStartRecord:" + nResult);
            synchronized (this) {
                startPending = false;
            }
            RecordLogger.writeLog(toString() + "onStartRecord:" + startPending);
        } else if (!deferredStart) {
            setRecording(true);
        }
        //------------------------------------------更新录制状态-----------------------end-----------------------------------------
        synchronized (this) {
            // startPending is cleared on every path, so isStarted turns false once this returns,
            // whether or not recording began.
            startPending = false;
        }
        // A deferred start queues a normal stop. Recording was never set, so stopInternal then
        // only clears stopScheduled.
        if (deferredStart) {
            requestStop(false);
        }
    }

    /**
     * Returns false if a stop is already scheduled. Otherwise any queued status read (9) and stop
     * (6) are dropped and a single stop is queued.
     */
    boolean requestStop(boolean force) {
        synchronized (this) {
            if (stopScheduled) {
                return false;
            }
            stopScheduled = true;
            if (workerHandler != null) {
                workerHandler.removeMessages(9);
                workerHandler.removeMessages(6);
                // The message carries 1 for a forced stop and 0 for a normal one; handleMessage
                // passes arg1 == 1 on as force.
                workerHandler.obtainMessage(6, force ? 1 : 0, force ? 1 : 0).sendToTarget();
            }
            return true;
        }
    }

    /**
     * Runs on the worker thread for message 6, and is called directly with force true from
     * onEncodeResult. When not recording it only clears stopScheduled.
     */
    protected void stopInternal(boolean force) {
        synchronized (this) {
            if (!recording) {
                stopScheduled = false;
                return;
            }
        }
        String errorInfo = "";
        workerHandler.removeMessages(7);
        workerHandler.removeMessages(4);
        int nResult = stopStreamTransmission(RecorderManager.getInstance().getMediaPlayers());
        setRecording(false);
        // A forced stop sends no stop broadcast, because onEncodeResult broadcasts an error
        // instead. Otherwise resultCode is 4 when the native call returns 1, and 1 for any other
        // non-negative value. A negative value gives the table's app result if mapped and -1 if
        // not; for example -196610 maps to -8.
        if (!force) {
            int resultCode = 4;
            if (nResult < 0) {
                NativeErrorInfo errorInfos = findErrorByCode(nResult);
                if (errorInfos != null) {
                    errorInfo = errorInfos.errorInfo;
                    resultCode = errorInfos.appResult;
                } else {
                    resultCode = -1;
                }
            } else if (nResult != 1) {
                resultCode = 1;
            }
            Intent intent = RecorderMessageReceiver.buildStopIntent(recordId, recordType, resultCode, errorInfo);
            context.sendBroadcast(intent);
        }
        startPending = false;
        synchronized (this) {
            stopScheduled = false;
        }
    }

    /**
     * Hands the frame to the native layer and queues one message 4. Removing the previous one
     * collapses a burst of frames into a single pending encode. Frames are dropped while preview
     * is disabled, while not recording, or after release.
     */
    void onPreviewFrame(final byte[] data) {
        synchronized (this) {
            if (previewEnabled && recording && workerHandler != null) {
                setCameraPreviewData(data);
                workerHandler.removeMessages(4);
                workerHandler.sendEmptyMessage(4);
            }
        }
    }

    private native void setCameraPreviewData(byte[] data);

    /**
     * 推流已暂停
     */
    private boolean paused;

    public boolean isPaused() {
        synchronized (this) {
            return paused;
        }
    }

    /**
     * 暂停推流
     */
    int pauseStream() {
        // Returns -1 without a native call when not recording. Otherwise it drops a queued
        // camera-frame encode, marks the stream paused and returns the native pause result.
        if (isRecording()) {
            workerHandler.removeMessages(4);
            paused = true;
            return pauseStreamTransmission(RecorderManager.getInstance().getMediaPlayers());
        }
        return -1;
    }

    /**
     * 继续推流
     */
    int continueStream() {
        // Returns -1 when not paused. The flag is cleared before the native call, whatever that
        // call returns.
        if (isPaused()) {
            paused = false;
            return continueStreamTransmission(RecorderManager.getInstance().getMediaPlayers());
        }
        return -1;
    }

    //写视频
    private void handleEncodeMessage(Message msg) {
        // Encode messages queued before a stop are ignored once recording is false.
        if (!isRecording()) {
            return;
        }
        int encodeResult;
        synchronized (lock) {
            if (msg.what == 7) {
                // Rebuilds the 64-bit pts from the two halves split by onVideoFrame. Masking the
                // low half stops its sign extension from overwriting the high bits: for pts
                // 0x180000000, arg1 is 1 and arg2 is 0x80000000 (negative as an int), and the
                // result is 0x180000000 again.
                long pts = (long) msg.arg1 << 32 | (long) msg.arg2 & 0xffffffffL;
                RenderParams params = (RenderParams) msg.obj;
                // Without render params, only the manager's mirror flag, custom flag and beauty
                // level are passed, with nulls and zeros for everything else.
                if (params == null) {
                    boolean isMirror = RecorderManager.getInstance().mirrorRequested;
                    boolean isCustomFlag = RecorderManager.getInstance().customFlag;
                    float beautyLevel = RecorderManager.getInstance().getBeautyLevel();
                    encodeResult = videoTextureEncodeAndTransmit(pts, isMirror, null, null, 0.0, null, 0, 0, 0, null, isCustomFlag, beautyLevel);
                } else {
                    encodeResult = videoTextureEncodeAndTransmit(pts, RecorderManager.getInstance().mirrorRequested, params.filterParams, params.beautifyParams, params.timestamp, params.textureMatrix, RecorderManager.getInstance().getBeautyParams(), params.frameIndex, params.mode, params.renderer, RecorderManager.getInstance().customFlag, RecorderManager.getInstance().getBeautyLevel());
                }
            } else {
                // Message 4 passes no arguments here; onPreviewFrame handed the frame data to the
                // native layer before queuing it.
                encodeResult = videoEncodeAndTransmit();
            }
        }
        onEncodeResult(encodeResult);
    }

    /**
     * A positive result means success and, for types 1 and 2, sends the upload time and fps to the
     * manager. Zero or a negative result is fatal: the code is mapped, recording is force-stopped,
     * the result is posted to callbackHandler and an error intent is broadcast.
     */
    private void onEncodeResult(int encodeResult) {
        String errorInfo = "";
        if (encodeResult <= 0) {
            //写视频日志
            RecordLogger.writeLog("handleVideoEncodeOrNotify--nEcodeResultOrNotifyStaus <= 0:" + encodeResult);
            NativeErrorInfo errorInfoCode = findErrorByCode(encodeResult);
            if (errorInfoCode != null) {
                errorInfo = errorInfoCode.errorInfo;
                encodeResult = errorInfoCode.appResult;
                RecordLogger.writeLog("handleVideoEncodeOrNotify->" + encodeResult + "---kei" + errorInfoCode.errorInfo);
            } else {
                //默认直播错误
                if (recordType == 1) {
                    encodeResult = -10;
                    errorInfo = "推送直播数据失败！";
                } else if (recordType == 2) {
                    errorInfo = "本地录制失败！";
                    encodeResult = -1;
                }
                RecordLogger.writeLog("handleVideoEncodeOrNotify-live>" + encodeResult + "---kei" + errorInfo);
            }

            //意外停止
            int resultCode = encodeResult == 0 ? -1 : encodeResult;
            stopInternal(true);
            postResult(resultCode);
            Intent intent = RecorderMessageReceiver.buildErrorIntent(recordId, recordType, resultCode, errorInfo);
            context.sendBroadcast(intent);
        } else {
            if (recordType == 1 || recordType == 2) {
                RecorderManager.getInstance().dispatchStatus(getRecordUploadedTime(), getRecordFps());
            }
        }
    }

    /**
     * Splits pts into a high and a low int because a Message carries only two int arguments. Only
     * the newest texture frame stays queued, and taking lock makes posting wait while an encode
     * holds it.
     */
    void onVideoFrame(long pts, RenderParams params) {
        synchronized (lock) {
            if (recording && workerHandler != null) {
                workerHandler.removeMessages(7);
                workerHandler.obtainMessage(7, (int) (pts >> 32), (int) pts, params).sendToTarget();
            }
        }
    }

    /**
     * 直接写音频
     */
    int encodeAudioBytes(byte[] buffer) {
        return nativeAudioBytesEncodeAndTransmit(0, buffer, 1.0f, 0, 0);
    }

    int encodeAudioBytes(int length, byte[] buffer, float percent, int startPosition, int stepSize) {
        // A length of 0 or less returns -1 without calling native code.
        if (length > 0) {
            return nativeAudioBytesEncodeAndTransmit(length, buffer, percent, startPosition, stepSize);
        } else {
            return -1;
        }
    }

    private native int nativeAudioBytesEncodeAndTransmit(int length, byte[] buffer, float percent, int startPosition, int stepSize);

    /**
     * 映射消息
     */
    @Override
    public boolean handleMessage(Message msg) {
        Message vm = null;
        try {
            // After release has set the handler to null, any message still delivered is consumed
            // without doing work.
            if (workerHandler == null) {
                return true;
            }
            switch (msg.what) {
                case 5:
                    startRecordInternal(String.valueOf(msg.obj));
                    return true;
                case 6:
                    RecordLogger.writeLog("handleMessage->MSG_WHAT_STOP_RECORD6");
                    stopInternal(msg.arg1 == 1);
                    return true;
                case 4:
                case 7:
                    handleEncodeMessage(msg);
                    return true;
                case 9:
                    RecordLogger.writeLog("handleMessage->MSG_WHAT_READ_LIVE_UPLOADED_TIME9");
                    // Passing 1 only dispatches status, so this never stops the recording.
                    onEncodeResult(1);

                    // Removing pending 9 messages before reposting keeps a single repeating status
                    // read.
                    workerHandler.removeMessages(9);
                    if (isRecording()) {
                        //录制中则每 20ms 再次读取上传时间
                        vm = workerHandler.obtainMessage(9);
                        workerHandler.sendMessageDelayed(vm, 20L);
                    }
                    return true;
                default:
                    RecordLogger.writeLog(this.toString() + "handleMessage-default" + msg.what);
                    return true;
            }
        } catch (Exception ex) {
            // An exception from any case is logged, and the message still counts as handled.
            RecordLogger.writeLog(this.toString() + "Check handler" + msg.what + "," + ex.getMessage());
            LogUtil.e("Recorder", "Check handler" + msg.what + "," + ex.getMessage());
        }
        return true;
    }

    /**
     * Sends what 1 with recordType as arg1 and the result as arg2; after release this does
     * nothing.
     */
    private void postResult(int result) {
        if (callbackHandler != null) {
            callbackHandler.obtainMessage(1, recordType, result).sendToTarget();
        }
    }

    /**
     * Maps native error numbers to app result codes and messages; findErrorByCode returns the
     * first entry with a matching number.
     */
    private static final NativeErrorInfo[] ERROR_TABLE = new NativeErrorInfo[]{
            new NativeErrorInfo(2, -8, "打开文件或连接服务器失败！"),
            new NativeErrorInfo(3, -10, "推送直播数据失败！"),
            new NativeErrorInfo(4, -11, "打开视频编码器失败！"),
            new NativeErrorInfo(5, -12, "打开音频编码器失败！"),
            new NativeErrorInfo(6, -13, "打开视频解码器失败！"),
            new NativeErrorInfo(7, -14, "打开音频编码器失败！"),
            new NativeErrorInfo(8, -15, "视频编码失败！"),
            new NativeErrorInfo(9, -16, "音频编码失败！"),
            new NativeErrorInfo(10, -17, "视频解码失败！"),
            new NativeErrorInfo(11, -18, "音频编码失败！"),
            new NativeErrorInfo(14, -19, "无效参数！"),
            new NativeErrorInfo(10056, -201, "ImageReader颜色格式不匹配!"),
    };

    public static NativeErrorInfo findErrorByCode(int error) {
        int errorLine = 0;
        int errorNo = 0;
        // 高 16 位为出错行号，低 16 位为错误号
        if (error < -(1 << 16) + 1) {
            error = -error;
            errorLine = error >> 16;
            errorNo = error & ((1 << 16) - 1);
        }
        for (int i = 0; i < ERROR_TABLE.length; i++) {
            if (ERROR_TABLE[i].nativeErrorNo == errorNo) {
                LogUtil.e("Recorder", String.format("errorLine:%d,errorNo:%d,appResult:%d", errorLine, ERROR_TABLE[i].nativeErrorNo, ERROR_TABLE[i].appResult));
                return ERROR_TABLE[i];
            }
        }
        // No table entry matched, so an entry is built from the negated error number. Codes above
        // the packed range carry no error number and give null, so callers use their defaults.
        return errorNo == 0 ? null : new NativeErrorInfo(-errorNo, -errorNo, "", errorLine);
    }

    private native int videoEncodeAndTransmit();

    private native int videoTextureEncodeAndTransmit(long pts, boolean flip, int[] inputTextures, int[] outputTextures, double timestamp, float[] transformMatrix, int beautyParams, int frameIndex, int rotation, GL2Renderer renderer, boolean isCustomFlag, float beautyLevel);

    private native int setCountdownTime(long time);

    private native void setCustomData(Bitmap bitmap, byte[] data);

    public native void enableMixAudio(boolean enable);

    public native int setAudioMute(boolean on);

    public native int setAudioNsLevel(int level);

    private native void setMixAudioFactor(double factor);

    public native int setAudioFilter(int filterId);

    public native int audioEncodeAndTransmit(short[] samples, int frameCount);

    public native int updateOSD(Bitmap srcBitmap, float degrees, float x, float y, float scale);

    native int getRecordUploadedTime();

    private native int getRecordFps();

    private native int initializeTransmit(long eglContext);

    public native int setAudioDiscardTime(int audioDisguardTime);

    private native int startStreamTransmission(String sourceOutput, int mode, long seed, RdMediaPlayer[] mediaPlayer, int platform);

    private native int stopStreamTransmission(RdMediaPlayer[] mediaPlayer);

    public native int pauseStreamTransmission(RdMediaPlayer[] mediaPlayer);

    public native int continueStreamTransmission(RdMediaPlayer[] mediaPlayer);

    //视频加密
    public static native int apiRDVideoEncypt(String i_temp_file_path);

    //判断视频是否加密
    public static native int apiIsRDEncyptVideo(String i_path);

}
