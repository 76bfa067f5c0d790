/*
 * Base camera view that opens an android.hardware.Camera, configures its preview, and drives a
 * Recorder that encodes video and microphone audio to a file or a live stream. openCamera runs
 * setupPreviewParameters, then the subclass's attachPreview, marks the view started and calls
 * onStartCompleted. startRecord either begins capture at once or, if the camera has not started
 * yet, leaves recordRequested set so that onStartCompleted begins it later. Beginning capture
 * launches an AudioRecordThread that feeds PCM to the recorder, and posts a message whose handler
 * calls recorder.startRecord. Around this sit face detection feeding FaceOverlayRenderer; flash,
 * colour, exposure and focus controls; an OSD overlay stamped into recorded frames; and
 * orientation and shake sensors that follow window visibility.
 */
package com.rd.recorder;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Face;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.FrameLayout;

import com.rd.lib.utils.CoreUtils;
import com.rd.lib.utils.LogUtil;
import com.rd.recorder.api.AudioFilter;
import com.rd.recorder.api.AutoFocusCallback;
import com.rd.xpk.editor.modal.AudioConfig;
import com.rd.recorder.utils.CameraUtils;
import com.rd.recorder.utils.FilePathHelper;
import com.rd.recorder.utils.FocusHelper;
import com.rd.recorder.utils.RecordLogger;

import java.io.IOException;
import java.util.List;

/**
 * Subclasses supply the preview surface and rendering through the abstract methods such as
 * attachPreview, startRendering and switchCamera. This class owns the camera handle, the Recorder
 * and the audio thread. As a Handler.Callback it receives the messages the Recorder posts to
 * recorderHandler.
 */
abstract class CameraCoderBaseView extends FrameLayout implements Handler.Callback {

    /**
     * Applied by setColorEffect and again on every setCameraParameters, so it survives a camera
     * reopen; a value the camera does not list is ignored.
     */
    private String colorEffect = "none";

    protected String extraInfo = "";
    /**
     * Device rotation in degrees, changed through setRotation and added to the display rotation in
     * getCameraRotation.
     */
    protected int rotation = 0;

    /**
     * Example: rotation 0 with display rotation 90 gives camera rotation 90, so portrait; rotation
     * 90 with display rotation 90 gives 180, so landscape.
     */
    public boolean isPortrait() {
        return getCameraRotation() % 180 != 0;
    }

    public void notifyOrientationChange() {
        if (osdBuilder != null) {
            osdBuilder.onOriChange(osdView);
        }
    }

    /**
     * Re-lays out the OSD for the current orientation and refreshes the cached size, quality and
     * bitrate in the updater; both steps are skipped while the OSD is off.
     */
    public void updateOsd() {
        if (osdBuilder != null) {
            osdBuilder.layout(osdView, isPortrait());
        }
        if (previewOsdUpdater != null)
            previewOsdUpdater.update();
    }

    private PreviewOsdUpdater previewOsdUpdater;

    /**
     * Passing null faces to the renderer clears the face overlay.
     */
    public void clearFaceOverlay() {
        FaceOverlayRenderer.process(null);
    }

    protected ICameraZoomHandler zoomHandler;

    public void setZoomHandler(ICameraZoomHandler zoomHandler) {
        this.zoomHandler = zoomHandler;
    }

    public boolean isRecording() {
        if (recorder == null) {
            return false;
        }
        return recorder.isRecording();
    }

    /**
     * While an audio thread exists, its running flag alone decides the answer, whatever the
     * recorder's state; without one, the recorder's start-pending state is reported.
     */
    public boolean isBusy() {
        if (audioThread != null) {
            return audioThread.isRunning();
        }
        if (recorder == null) {
            return false;
        }
        return recorder.isStartPending();
    }

    public boolean isPaused() {
        if (recorder == null) {
            return false;
        }
        return recorder.isPaused();
    }


    protected Camera camera;
    protected int cameraId;
    protected boolean initialized;
    protected boolean recordStarted;

    /**
     * Cached video config from RecorderManager settings; openCamera, resetVideoConfig and release
     * set it to null so the next getVideoConfig reads the current settings again.
     */
    private VideoConfig videoConfig;

    protected VideoConfig getVideoConfig() {
        if (videoConfig == null) {
            videoConfig = RecorderManager.getInstance().getSettings().getVideoConfig();
        }
        return videoConfig;
    }

    void resetVideoConfig() {
        videoConfig = null;
    }

    /**
     * When CoreUtils.hasFroyo is false the device is treated as having one camera, which
     * openCamera then opens with the no-argument Camera.open().
     */
    @TargetApi(9)
    public int getCameraCount() {
        if (CoreUtils.hasFroyo()) {
            return Camera.getNumberOfCameras();
        } else {
            return 1;
        }
    }


    /**
     * The steps run in a fixed order: parameters are set before attachPreview starts the preview,
     * started becomes true only after that, and onStartCompleted relies on started to begin any
     * recording that was requested earlier. The zoom handler gets the camera only once the preview
     * is attached.
     */
    protected void openCamera() {
        try {
            videoConfig = null;
            if (CoreUtils.hasFroyo()) {
                camera = Camera.open(cameraId);
            } else {
                camera = Camera.open();
            }

            setupPreviewParameters();
            attachPreview();
            started = true;
            onStartCompleted();
            if (zoomHandler != null) {
                zoomHandler.setMainCamera(camera);
                zoomHandler.initializeZoom();
            }
        } catch (Exception e) {
            // A failed open releases the camera and leaves it null; every camera-using method checks
            // for null, so the view stays usable with no camera.
            closeCamera();
            // Open and setup failures are reported as state error -2 carrying the exception
            // message.
            RecorderManager.getInstance().sendStateError(getContext(), 0,
                    new RecorderStateException(-2, e.getMessage()));
        }
    }

    /**
     * Runs after the camera opens and before the preview is attached. It picks the preview size,
     * applies the camera parameters, then pushes the video, encoder and audio settings and the
     * current camera rotation into the recorder.
     */
    protected void setupPreviewParameters() {
        preparePreview();
        setCameraParameters();
        VideoConfig config = getVideoConfig();
        VideoConfig videoCfg = getVideoConfig();
        videoCfg.setSize(config.getWidth(), config.getHeight(), false);
        videoCfg.setFrontCamera(config.isFrontCamera());
        // The frame rate is capped at 30: a configured 60 becomes 30, while 25 stays 25.
        videoCfg.setFrameRate(Math.min(30, videoCfg.getFrameRate()));
        videoCfg.setQualityAndBitrate(config.getQuality(), videoCfg.getBitrate());
        recorder.setVideoConfig(videoCfg);
        recorder.setEncoderFlag(RecorderManager.getInstance().getSettings().isEnableHW());
        recorder.setAudioConfig(RecorderManager.getInstance().getSettings().getAudioConfig());
        recorder.setRotation(getCameraRotation());
    }

    /**
     * Picks the preview size in one of two ways. With low preview or low beautify enabled,
     * findPreviewSize picks a small fixed size; otherwise the configured video size is matched
     * against the sizes the camera supports. The chosen size is written to both the camera
     * parameters and the video config so later stages agree on it.
     */
    protected void preparePreview() {
        VideoConfig config = getVideoConfig();
        // Fallback size set in the constructor: 1280x720 for the texture view, 640x480 otherwise.
        int stdWidth = defaultPreviewSize[0];
        int stdHeight = defaultPreviewSize[1];
        StringBuilder logMsg;
        try {
            Parameters params = camera.getParameters();
            params.setRecordingHint(RecorderManager.getInstance().getSettings().isEnableRecordingHint());
            if ((RecorderManager.getInstance().getSettings().isEnableLowPreview()
                    || RecorderManager.getInstance().isLowBeautifyEnabled())) {
                Size size = findPreviewSize(camera, params.getSupportedPreviewSizes());
                if (size != null) {
                    params.setPreviewSize(size.width, size.height);
                    config.setPreviewSize(size.width, size.height);
                } else {
                    params.setPreviewSize(stdWidth, stdHeight);
                    config.setPreviewSize(stdWidth, stdHeight);
                }
            } else {
                Size pre = camera.new Size(config.getWidth(), config.getHeight());
                // The fields of pre are read back after this call as the matched size.
                CameraUtils.matchPreviewSize(pre, params.getSupportedPreviewSizes());
                config.setPreviewSize(pre.width, pre.height);
                params.setPreviewSize(config.getWidth(), config.getHeight());
            }
            camera.setParameters(params);
        } catch (Exception e) {
            // When applying the chosen size fails, the failure is logged and the same choice is
            // retried, this time matching from the default size instead of the configured one.
            e.printStackTrace();
            logMsg = new StringBuilder(toString());
            logMsg.append("preparePreview-Exception").append(e.getMessage()).append("..");
            RecordLogger.writeLog(logMsg.toString());
            LogUtil.e(TAG, "preparePreview->" + e.getMessage() + "..");

            Size pre = camera.new Size(stdWidth, stdHeight);
            Parameters params = camera.getParameters();
            params.setRecordingHint(RecorderManager.getInstance().getSettings().isEnableRecordingHint());
            if ((RecorderManager.getInstance().getSettings().isEnableLowPreview()
                    || RecorderManager.getInstance().isLowBeautifyEnabled())) {
                Size size = findPreviewSize(camera, params.getSupportedPreviewSizes());
                if (size != null) {
                    params.setPreviewSize(size.width, size.height);
                    config.setPreviewSize(size.width, size.height);
                } else {
                    CameraUtils.matchPreviewSize(pre, params.getSupportedPreviewSizes());
                    params.setPreviewSize(pre.width, pre.height);
                    config.setPreviewSize(pre.width, pre.height);
                }
            } else {
                CameraUtils.matchPreviewSize(pre, params.getSupportedPreviewSizes());
                params.setPreviewSize(pre.width, pre.height);
                config.setPreviewSize(pre.width, pre.height);
            }
            camera.setParameters(params);
        }


        // The front-facing flag comes from the camera info for cameraId; when hasFroyo is false
        // the single camera is taken as facing back.
        if (CoreUtils.hasFroyo()) {
            CameraInfo camInfo = new CameraInfo();
            Camera.getCameraInfo(cameraId, camInfo);
            config.setFrontCamera(camInfo.facing == CameraInfo.CAMERA_FACING_FRONT);
        } else {
            config.setFrontCamera(false);
        }

        // Once the size is final, beautify rendering is switched on or off per settings and the
        // padding is refreshed.
        setRendering(RecorderManager.getInstance().getSettings().isEnableBeautify());

        RecorderManager.getInstance().refreshPadding();
    }

    /**
     * Returns 640x360 when the supported list holds exactly that size and 640x480 otherwise, so
     * the result is never null. Example: a list of 1280x720 and 640x360 gives 640x360; a list
     * holding only 1280x720 gives 640x480.
     */
    static Size findPreviewSize(Camera camera, List<Size> szs) {
        int i;
        int sz = szs.size();
        Size ps = camera.new Size(640, 480);
        Size s = null;
        for (i = 0; i < sz; i++) {
            s = szs.get(i);
            if (s.width == 640 && s.height == 360) {
                ps.height = s.height;
                break;
            }
        }
        return ps;
    }

    /**
     * When the display is rotated by 90 or 270 degrees, width and height are swapped before the
     * face overlay is set up. Example: a 1280x720 config on a 90-degree display is passed as 720
     * by 1280.
     */
    public void updateDisplayOrientation() {
        VideoConfig config = getVideoConfig();
        if (getDisplayRotation() % 180 != 0) {
            FaceOverlayRenderer.init(getContext(), cameraId,
                    getCameraRotation(), config.getHeight(), config.getWidth());
        } else {
            FaceOverlayRenderer.init(getContext(), cameraId,
                    getCameraRotation(), config.getWidth(), config.getHeight());
        }
    }

    /**
     * Refreshes the OSD layout and the face overlay geometry together when run.
     */
    protected Runnable updateRunnable = new Runnable() {

        @Override
        public void run() {
            updateOsd();
            updateDisplayOrientation();

        }
    };

    /**
     * True from a successful openCamera until notifyCameraReleased; startAudioThread does nothing
     * without it and the OSD updater stops on seeing it false.
     */
    protected boolean started;

    /**
     * closeCamera and stopCamera call stopPreview only while this is true, and clear it
     * afterwards.
     */
    protected boolean previewing;
    protected boolean surfaceReady;
    protected boolean enabled = true;
    protected int defaultOrientation = 90;
    protected Runnable stateRunnable = new Runnable() {

        @Override
        public void run() {
            RecorderManager.getInstance().refreshPadding();
        }
    };

    int previewCount = 0;

    /**
     * Shake focus uses autoFocusRecording during a live session and autoFocusEnabled otherwise;
     * autoFocusSupported is true if either flag is set and decides whether the shake sensor is
     * started at all.
     */
    private boolean autoFocusSupported;
    private boolean autoFocusEnabled = false;
    private boolean autoFocusRecording = false;

    private ShakeSensorController.ShakeListener shakeListener = new ShakeSensorController.ShakeListener() {

        @Override
        public void onShake() {
            if (RecorderManager.getInstance().isLiveActive()) {
                if (autoFocusRecording) {
                    autoFocusCenter();
                }
            } else {
                if (autoFocusEnabled) {
                    autoFocusCenter();
                }
            }
        }
    };

    /**
     * Fixed in the constructor from the concrete subclass; it selects the default preview size and
     * how PreviewOsdUpdater sizes the OSD stamp.
     */
    private boolean textureView = true;
    protected FaceHandler faceHandler = null;

    /**
     * Reads settings once: the auto-focus flags, whether to listen to rotation (cameraFlag), and
     * front or back camera, where front is chosen only when more than one camera exists. The
     * Recorder is handed recorderHandler, which is built on the constructing thread's looper, so
     * its messages arrive at handleMessage on that thread.
     */
    public CameraCoderBaseView(Context context) {
        super(context);

        setBackgroundColor(Color.TRANSPARENT);
        this.bringToFront();
        this.textureView = (this instanceof CameraTextureView);

        if (RecorderManager.getInstance().cameraFlag) {
            rotationListener = new RotationListener(context.getApplicationContext(), SensorManager.SENSOR_DELAY_NORMAL);
        }
        autoFocusEnabled = RecorderManager.getInstance().getSettings().isEnableAutoFocus();
        autoFocusRecording = RecorderManager.getInstance().getSettings().isEnableAutoFocusRecording();
        autoFocusSupported = autoFocusEnabled || autoFocusRecording;
        recordRequested = false;
        faceHandler = new FaceHandler();

        if (textureView) {
            defaultPreviewSize = new int[]{1280, 720};
        } else {
            defaultPreviewSize = new int[]{640, 480};
        }
        recorderHandler = new Handler(this);
        recorder = new Recorder(context, 0, recorderHandler);
        faceListener = new FaceListener(faceHandler);


        if (getCameraCount() > 1) {
            if (RecorderManager.getInstance().getSettings().isEnableFront()) {
                cameraId = CameraInfo.CAMERA_FACING_FRONT;
            } else {
                cameraId = CameraInfo.CAMERA_FACING_BACK;
            }
        } else {
            cameraId = CameraInfo.CAMERA_FACING_BACK;
        }
    }

    protected Bitmap faceBitmap = null;

    /**
     * Holds the latest faces and, when run on faceHandler, renders them into faceBitmap.
     */
    private class FaceDetectionTask implements Runnable {

        public void setFaces(Face[] faces) {
            this.faces = faces;
        }

        Face[] faces;

        @Override
        public void run() {
            faceBitmap = FaceOverlayRenderer.process(faces);
        }

    }

    private FaceDetectionTask faceDetectionTask;

    /**
     * Once detection has started, later calls only refresh the overlay geometry. Any exception
     * from registering the listener or starting detection leaves both flags false. The method
     * returns faceDetected.
     */
    public boolean startFaceDetection() {

        try {
            if (camera != null) {
                updateDisplayOrientation();
                if (!faceDetectionStarted) {
                    try {
                        camera.setFaceDetectionListener(faceListener);
                        camera.startFaceDetection();
                        faceDetectionStarted = true;
                        faceDetected = true;
                        // A new task per start; FaceHandler posts it whenever face messages
                        // arrive.
                        faceDetectionTask = new FaceDetectionTask();
                    } catch (Exception e) {
                        e.printStackTrace();
                        faceDetectionStarted = false;
                        faceDetected = false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            faceDetectionStarted = false;
            faceDetected = false;
        }
        return faceDetected;
    }

    /**
     * The listener is detached only when detection had succeeded. The started flag, the current
     * frame and the overlay are cleared in every case, and the method always returns true.
     */
    protected boolean stopFaceDetection() {
        if (camera != null && faceDetectionStarted) {
            if (faceDetected) {
                try {
                    camera.stopFaceDetection();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                camera.setFaceDetectionListener(null);

            }
        }
        faceDetectionStarted = false;
        finishFrame();
        clearFaceOverlay();
        return true;
    }

    /**
     * Returns false only when the zoom handler throws.
     */
    protected boolean resetZoom() {
        try {
            if (zoomHandler != null) {
                zoomHandler.setZoomState(0);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    Runnable startFaceDetectionRunnable = new Runnable() {

        @Override
        public void run() {
            startFaceDetection();

        }
    };

    /**
     * These exposure getters return 0 while no camera is open.
     */
    int getMinExposureCompensation() {
        if (camera != null) {
            Parameters params = camera.getParameters();
            if (params != null) {
                return params.getMinExposureCompensation();
            }
        }
        return 0;
    }

    int getExposureCompensation() {
        if (camera != null) {
            Parameters params = camera.getParameters();
            if (params != null) {
                return params.getExposureCompensation();
            }
        }
        return 0;
    }

    /**
     * The value is saved in settings, so setCameraParameters reapplies it after a reopen; with no
     * camera open nothing is saved.
     */
    boolean setExposureCompensation(int value) {
        if (camera != null) {
            RecorderManager.getInstance().getSettings().setExposureCompensation(value);
            CameraUtils.applyExposureCompensation(camera, value);
        }
        return false;
    }

    int getMaxExposureCompensation() {
        if (camera != null) {
            Parameters params = camera.getParameters();
            if (params != null) {
                return params.getMaxExposureCompensation();
            }
        }
        return 0;
    }

    @SuppressLint("NewApi")
    protected boolean setCameraParameters() {
        if (camera == null) {
            LogUtil.i(TAG, "The Camera is closed the time!");
            return false;
        }
        try {
            Parameters params = camera.getParameters();
            params.set("max-num-detected-faces-hw", 2);
            CameraUtils.setPreviewFrameRate(params, 30000);

            params.setRecordingHint(RecorderManager.getInstance().getSettings().isEnableRecordingHint());

            List<String> modes = params.getSupportedFocusModes();
            if (CameraUtils.isSupported(Parameters.FOCUS_MODE_AUTO, modes)) {
                params.setFocusMode(Parameters.FOCUS_MODE_AUTO);
            } else if (CameraUtils.isSupported(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, modes)) {
                params.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }

            params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
            if (isFrontCamera()) {
                // These keys are vendor-specific: spot metering is chosen only when the camera
                // lists it in auto-exposure-values.
                String meteringModes = params.get("auto-exposure-values");
                if (meteringModes != null && meteringModes.indexOf("spot-metering") >= 0)
                    params.set("auto-exposure", "spot-metering");
            }

            // Zoom survives a reopen by taking the handler's current value.
            if (params.isZoomSupported() && zoomHandler != null) {
                params.setZoom(zoomHandler.getZoomValue());
            }

            List<String> colorEffects = params.getSupportedColorEffects();
            if (CameraUtils.isSupported(colorEffect, colorEffects)) {
                params.setColorEffect(colorEffect);
            }
            // The torch state is reapplied here so flash survives camera reopen; a camera without
            // flash (no flash modes) is left alone. Unlike setFlashOn, torch support is not checked.
            if (params.getSupportedFlashModes() != null) {
                params.setFlashMode(flashOn ? Parameters.FLASH_MODE_TORCH : Parameters.FLASH_MODE_OFF);
            }

            params.set("max-num-detected-faces-hw", 2);
            if (RecorderManager.getInstance().getSettings().isToggleVideoStabilization()
                    && params.isVideoStabilizationSupported()) {
                params.setVideoStabilization(true);
            }

            // Exposure is applied to the camera directly, after setParameters writes params, so
            // the earlier-read params cannot overwrite it.
            camera.setParameters(params);
            CameraUtils.applyExposureCompensation(camera, RecorderManager.getInstance().getSettings().getExposureCompensation());
            return true;
        } catch (Exception e) {
            RecordLogger.writeLog("setCameraParameters->" + e.getMessage() + "..");
            return false;
        }
    }

    /**
     * The requested torch state; it is kept even without a camera, so setCameraParameters applies
     * it after the next open.
     */
    private boolean flashOn;

    /**
     * The camera is touched only when it lists torch mode; the stored flag changes either way.
     */
    public boolean setFlashOn(boolean flashOn) {
        this.flashOn = flashOn;
        if (camera != null) {
            try {
                Parameters params = camera.getParameters();
                if (CameraUtils.isSupported(Parameters.FLASH_MODE_TORCH, params.getSupportedFlashModes())) {
                    params.setFlashMode(this.flashOn ? Parameters.FLASH_MODE_TORCH : Parameters.FLASH_MODE_OFF);
                    camera.setParameters(params);
                }

            } catch (Exception e) {
                LogUtil.e(TAG, "setFlashMode->" + e.getMessage() + "..");
                e.printStackTrace();
            }
        }
        return true;
    }

    public boolean isFlashOn() {
        return flashOn;
    }

    /**
     * Reports torch support only; false with no camera or when reading the parameters throws.
     */
    public boolean isFlashSupported() {
        try {
            return camera != null && CameraUtils.isSupported(Parameters.FLASH_MODE_TORCH, camera.getParameters().getSupportedFlashModes());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 0 no camera, 1 camera open, 2 previewing.
     */
    public int getCameraState() {
        return camera == null ? 0 : (previewing ? 2 : 1);
    }

    /**
     * Whether the current recording is a live push (type 1) rather than a local file (type 2).
     */
    public boolean isLive() {
        return recorder.recordType == 1;
    }

    public void setScreenShotAsync(boolean async) {
    }

    /**
     * Re-applies the preview state; the texture view redraws with it.
     */
    public void refresh() {
    }


    protected boolean faceDetected = false;
    private boolean faceDetectionStarted = false;

    /**
     * Set by startRecord and cleared once recorder.startRecord succeeds; onStartCompleted uses it
     * to begin a recording that was asked for before the camera was ready.
     */
    private boolean recordRequested = false;

    /**
     * Parameters are written back even when the effect is unsupported; the stored effect is tried
     * again by setCameraParameters after every open.
     */
    public void setColorEffect(String type) {
        this.colorEffect = type;
        if (camera != null) {
            try {
                Parameters params = camera.getParameters();
                List<String> colorEffects = params.getSupportedColorEffects();
                if (CameraUtils.isSupported(colorEffect, colorEffects)) {
                    LogUtil.i(TAG, "setColorEffect:" + colorEffect);
                    params.setColorEffect(colorEffect);
                }
                camera.setParameters(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posted to the view's UI thread; focuses at the centre of the view in auto mode with no
     * callback.
     */
    public void autoFocusCenter() {
        post(new Runnable() {
            @Override
            public void run() {
                doFocus(true, getWidth() / 2, getHeight() / 2, null);
            }
        });
    }

    /**
     * A point outside the view resets both coordinates to the centre. Example: in a 1080x1920
     * view, (-5, 300) becomes (540, 960).
     */
    public void focusAt(int x, int y, final AutoFocusCallback callback) {
        if (x < 0 || x > getWidth() || y < 0 || y > getHeight()) {
            x = getWidth() / 2;
            y = getHeight() / 2;
        }
        final int focusX = x, focusY = y;
        post(new Runnable() {
            @Override
            public void run() {
                doFocus(false, focusX, focusY, callback);
            }
        });
    }

    /**
     * Front cameras are not focused. In auto mode, with FOCUS_MODE_AUTO active, the camera's own
     * autoFocus runs and the callback gets its result. Otherwise FocusHelper focuses on the point
     * and is given both the view size and the video size.
     */
    private void doFocus(boolean auto, float x, float y, final AutoFocusCallback callback) {
        if (camera != null) {
            if (!isFrontCamera()) {
                if (auto && camera.getParameters().getFocusMode().equals(Parameters.FOCUS_MODE_AUTO)) {// 自动对焦
                    camera.autoFocus(new android.hardware.Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            if (callback != null)
                                callback.onAutoFocus(success);
                        }
                    });
                    return;
                }
                int w = getVideoConfig().getWidth(), h = getVideoConfig().getHeight();
                FocusHelper.focusAt(camera, x, y, getWidth(), getHeight(), w, h, callback);
            }
            recordSettings.recording = false;
        }
    }

    private boolean audioMuted = false;

    /**
     * Unlike applyAudioMute, this also stores the state that isAudioMuted reports.
     */
    public void muteAudio(boolean mute) {
        audioMuted = mute;
        recorder.setAudioMute(mute);
    }

    public void applyAudioMute(boolean mute) {
        recorder.setAudioMute(mute);
    }

    protected final static String TAG = "CameraCoderBaseView";

    protected abstract RecorderManager.Resolution getPreviewResolution();

    protected abstract void scheduleRestart();

    protected abstract void startRendering();

    protected abstract void onRestartMessage();

    protected abstract void stopRendering();

    protected abstract void finishFrame();

    protected abstract void setRendering(boolean add);

    public abstract List<String> getColorEffects();

    protected abstract boolean shouldMirror();

    protected abstract void cancelPendingTask();

    protected abstract void releaseSurface();

    /**
     * Called from openCamera after the parameters are set; an IOException here is handled like an
     * open failure, which closes the camera and reports error -2.
     */
    protected abstract void attachPreview() throws IOException;

    protected abstract boolean switchCamera();

    /**
     * Takes a screenshot from the next drawn frame; views that save preview frames need nothing.
     */
    protected void takeShot() {
    }

    /**
     * The audio thread is stopped and joined before the recorder is released, because that thread
     * calls into the recorder on every read. Then the surface, the pending face task, child views,
     * the cached config, the OSD and the sensors are released.
     */
    public void release() {
        if (audioThread != null) {
            audioThread.stopCapture();
            audioThread = null;
        }
        if (recorder != null) {
            recorder.release();
        }
        releaseSurface();
        if (faceDetectionTask != null && faceHandler != null) {// 解开人脸 回调关联
            faceHandler.removeCallbacks(faceDetectionTask);
            faceDetectionTask = null;
        }
        removeAllViews();
        videoConfig = null;
        releaseOsd();
        ShakeSensorController.getInstance(getContext()).release();
        if (rotationListener != null) {
            rotationListener.disable();
            rotationListener = null;
        }
        LogUtil.i("onPause", this.toString());

    }


    private Handler recorderHandler;
    /**
     * audio
     */
    private AudioRecordThread audioThread;
    protected final Recorder recorder;
    private FaceListener faceListener;
    private int[] defaultPreviewSize = null;

    /**
     * Message codes for messageHandler: msgStartRecord starts the recorder, and msgAudioError
     * undoes a failed audio start.
     */
    private final int msgStartRecord = 100;
    private final int msgAudioError = 101;
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread
     * constructing the view. The audio thread posts here, so error handling and
     * recorder.startRecord run off the audio thread.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgAudioError:
                    // Rolls the recorder back to a deferred, audio-less state and asks it to stop;
                    // stopCapture then clears the running flag and joins the thread before error
                    // -3 is reported.
                    recorder.setDeferredStart(true);
                    recorder.setAudioRecording(false);
                    recorder.requestStop(true);
                    if (audioThread != null) {
                        audioThread.stopCapture();
                    }
                    audioThread = null;
                    RecorderManager.getInstance().handleStateError(
                            new RecorderStateException(-3,
                                    "Audio recorder start failed!"));
                    break;
                case msgStartRecord:
                    // On failure recordRequested stays set, so the next onStartCompleted tries
                    // again.
                    try {
                        recorder.startRecord();
                        recordRequested = false;
                        recordStarted = true;
                    } catch (RecorderStateException e) {
                        e.printStackTrace();
                        Log.e(TAG, "startRecord", e);
                        RecorderManager.getInstance().handleStateError(e);
                    }
                    break;
            }
        }
    };
    private boolean osdVisible = false;

    /**
     * Showing rebuilds the OSD from scratch through initOsd; hiding tears it down.
     */
    public void setOsdVisible(boolean visible) {
        this.osdVisible = visible;
        if (osdVisible) {
            initOsd();
        } else {
            releaseOsd();
        }
    }

    View osdView;
    protected OSDBuilder osdBuilder;
    /**
     * True when osdBuilder was created for this view and must be cleaned up; false when it is
     * RecorderManager's shared builder, which is only detached.
     */
    private boolean osdCleanupNeeded = true;


    /**
     * Message 501 carries a Face[] in obj. The pending render is removed before the task is posted
     * again, so bursts of face callbacks collapse into one render of the newest faces.
     */
    class FaceHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 501) {
                Face[] detectedFaces = (Face[]) msg.obj;
                if (faceDetectionTask != null) {
                    faceDetectionTask.setFaces(detectedFaces);
                    removeCallbacks(faceDetectionTask);
                    post(faceDetectionTask);
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Prefers a builder created for this view and falls back to RecorderManager's shared one; with
     * neither, the OSD stays off. A new PreviewOsdUpdater is registered with the builder, which
     * schedules its runs.
     */
    void initOsd() {
        releaseOsd();
        osdBuilder = RecorderManager.getInstance().createOsd(getContext());
        if (osdBuilder != null) {
            osdCleanupNeeded = true;
        } else {
            osdCleanupNeeded = false;
            osdBuilder = RecorderManager.getInstance().getOsdBuilder();
        }
        if (osdBuilder != null) {
            osdBuilder.setTextureMode(textureView);
            osdView = osdBuilder.addOsdView(this, isPortrait(),
                    rotation);
            previewOsdUpdater = new PreviewOsdUpdater();
            osdBuilder.setUpdater(previewOsdUpdater);
        }
    }

    /**
     * The recorder's OSD is cleared with a null bitmap and -1 bounds even when no builder exists.
     * osdCleanupNeeded is reset, so the next initOsd decides ownership afresh.
     */
    void releaseOsd() {
        if (osdBuilder != null) {
            osdBuilder.removeOsd(osdView, this, previewOsdUpdater);
            if (osdCleanupNeeded) {
                osdView = null;
                osdBuilder.cleanUp();
                osdBuilder = null;
            }
        }
        osdCleanupNeeded = true;
        if (recorder != null) {
            recorder.updateOSD(null, -1, -1, -1, -1);
        }
    }

    /**
     * A pending face-detection start is cancelled, detection stopped and the preview callbacks
     * detached before stopPreview and release, so none of them is left on the released camera.
     */
    public void closeCamera() {
        if (faceHandler != null) {
            faceHandler.removeCallbacks(startFaceDetectionRunnable);
        }
        if (camera != null) {
            stopFaceDetection();
            camera.setPreviewCallback(null);
            camera.setPreviewCallbackWithBuffer(null);
            if (previewing) {
                camera.stopPreview();
                previewing = false;
            }
            camera.release();
            camera = null;
        }
        faceDetectionStarted = false;
    }

    /**
     * Stops the preview and keeps the camera open.
     */
    protected void stopCamera() {
        if (camera != null && previewing) {
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * Clearing started ends the OSD updater loop at its next run and turns startAudioThread into a
     * no-op.
     */
    protected void notifyCameraReleased() {
        started = false;
    }

    /**
     * A one-shot thread: init, then startCapture, then stopCapture. A Java thread cannot be
     * started twice, so startAudioThread creates a new instance for every start.
     */
    protected class AudioRecordThread extends Thread {

        private final String TAG = "AudioRecordThread";
        private AudioRecord audioRecord = null;
        private Boolean running = false;
        private int bufferSize = 0;
        private int sampleRate = 44100;
        /**
         * startTime marks when capture began, frameIndex counts buffers read while the recorder
         * records, and readSamples estimates the samples that elapsed before the first read
         * returned.
         */
        long startTime = 0;
        long frameIndex = 0;
        long readSamples = 0;
        long lastReadTime = 0;

        protected AudioRecordThread() {
            super();
        }

        private void setRunning(Boolean isRunning) {
            synchronized (running) {
                running = isRunning;
            }
        }

        private boolean isRunning() {
            synchronized (running) {
                return running;
            }
        }

        /**
         * Mono input from the camcorder source. A bit depth of 8 selects 8-bit PCM and any other
         * value 16-bit. The buffer is the platform minimum for that rate and format, and run sizes
         * its sample array from it.
         */
        public void init(AudioConfig audioConfig) {
            int encoding = audioConfig.getBitPerSample() == 8 ? AudioFormat.ENCODING_PCM_8BIT
                    : AudioFormat.ENCODING_PCM_16BIT;
            bufferSize = AudioRecord.getMinBufferSize(audioConfig.getInSamplerate(), AudioFormat.CHANNEL_IN_MONO,
                    encoding);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.CAMCORDER, audioConfig.getInSamplerate(),
                    AudioFormat.CHANNEL_IN_MONO, encoding, bufferSize);
            sampleRate = audioConfig.getInSamplerate();
        }

        /**
         * If startRecording throws, the error is only printed and the thread is started anyway.
         */
        public void startCapture() {
            try {
                audioRecord.startRecording();
                startTime = System.currentTimeMillis();
            } catch (Exception e) {
                e.printStackTrace();
            }
            setRunning(true);
            start();
        }

        /**
         * Waits until run() has ended, so the AudioRecord is stopped only once reads have
         * finished.
         */
        public void stopCapture() {
            if (isRunning()) {
                setRunning(false);
            }
            try {
                join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            recorder.setPreviewEnabled(false);
            if (audioRecord != null) {
                // An AudioRecord that failed to initialise cannot be stopped, only released.
                if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                    audioRecord.stop();
                }
                audioRecord.release();
                audioRecord = null;
            }
        }

        @Override
        public void run() {

            short[] samples = new short[bufferSize];
            int result = 0;
            boolean firstAudio = true;
            int limitCheckCount = 3;
            // Wakes any thread waiting on the AudioRecord's monitor once reading is about to
            // begin.
            synchronized (audioRecord) {
                audioRecord.notifyAll();
            }
            recorder.setPreviewEnabled(false);
            frameIndex = 0;
            while (isRunning()) {
                try {
                    long startTime = 0;
                    long endTime = 0;
                    if (frameIndex == 0) {
                        startTime = System.currentTimeMillis();
                        result = audioRecord.read(samples, 0, bufferSize);
                        endTime = System.currentTimeMillis();
                        long now = System.currentTimeMillis();
                        // Samples elapsed between startCapture and the end of the first read; for
                        // example 50 ms at 44100 Hz gives 2205.
                        readSamples = (int) (now - this.startTime)
                                * sampleRate / 1000;
                    } else {
                        startTime = System.currentTimeMillis();
                        result = audioRecord.read(samples, 0, bufferSize);
                        endTime = System.currentTimeMillis();
                    }

                    // A read that returns in less than half the time of the audio it delivered
                    // raises the warm-up count from 3 to 5 frames. Example: 2048 samples at 44100
                    // Hz is 46 ms of audio, so a read taking under 23 ms sets the limit to 5.
                    if ((endTime - startTime) < (result * 1000) / sampleRate / 2)
                        limitCheckCount = 5;

                    if (result <= 0) {
                        LogUtil.e(TAG, frameIndex + "Read PCM data failed! result = " + Integer.toString(result));
                        setRunning(false);
                        recorder.setPreviewEnabled(false);
                        if (frameIndex == 0) {
                            messageHandler.removeMessages(msgAudioError);
                            messageHandler.obtainMessage(msgAudioError).sendToTarget();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    recorder.setPreviewEnabled(false);
                    RecordLogger.writeLog(toString() + ".exception.audio."
                            + "Read PCM data failed! result = " + Integer.toString(result));
                    messageHandler.removeMessages(msgAudioError);
                    messageHandler.obtainMessage(msgAudioError).sendToTarget();
                }
                // Frames are counted only while the recorder records. Frame 0 dispatches the start
                // event, the frame at limitCheckCount - 1 enables preview, and frames from
                // limitCheckCount on are encoded. With the default of 3, frames 0 to 2 are dropped
                // and frame 3 is the first one encoded.
                if (recorder.isRecording()) {
                    // first audio frame!
                    if (frameIndex == 0) {
                        RecorderManager.getInstance().dispatchRecordEvent(recorder.recordType, 1, "开始录制");
                    } else if (frameIndex == limitCheckCount - 1) {
                        if (firstAudio) {
                            recorder.setPreviewEnabled(true);
                            firstAudio = false;
                        }
                    } else if (frameIndex >= limitCheckCount) {
                        // audio is only encoded once the first frames have been skipped
                        if (firstAudio) {
                            recorder.setPreviewEnabled(true);
                            firstAudio = false;
                        }
                        if (result > 0) {
                            recorder.audioEncodeAndTransmit(samples, result);
                        }
                    }
                    frameIndex++;
                }
            }
            // Wakes waiters on the same monitor again once reading has ended.
            synchronized (audioRecord) {
                audioRecord.notifyAll();
            }
        }


    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean status = false;
        switch (msg.what) {
            case 1:
                if (!recorder.isRecording() && audioThread != null) {
                    audioThread.stopCapture();
                    audioThread = null;
                }
                status = true;
                break;
        }
        return status;
    }

    public int getDisplayRotation() {
        // Computed on every call from the current camera and display, so it follows screen
        // rotation and camera switches.
        return CameraUtils.getDisplayOrientation(getContext(), cameraId);
    }

    /**
     * Holder for output options; only ready is guarded by a lock.
     */
    protected static class RecordSettings {

        public String outputPath;
        public boolean recording;

        public boolean enabled;
        public int width = 0, height = 0, quality = 80, rotation = 0;
        public boolean portrait = false;

        private boolean ready = false;

        public void setReady(boolean ready) {
            synchronized (this) {
                this.ready = ready;
            }
        }

        public boolean isReady() {
            synchronized (this) {
                return ready;
            }
        }
    }

    protected RecordSettings recordSettings = new RecordSettings();

    public String getOutputPath() {
        synchronized (this) {
            return recordSettings.outputPath;
        }
    }

    /**
     * A null or empty path is replaced by a generated path with a jpg extension from
     * FilePathHelper.
     */
    public void setOutputPath(String outputPath) {
        if (TextUtils.isEmpty(outputPath)) {
            this.recordSettings.outputPath = FilePathHelper.createFilePath("jpg");
        } else
            this.recordSettings.outputPath = outputPath;
    }

    public void configureSettings(int width, int height, int quality, boolean portrait) {
        // The rotation stored is the view's current rotation field, not an argument.
        this.recordSettings.rotation = rotation;
        this.recordSettings.width = width;
        this.recordSettings.height = height;
        this.recordSettings.quality = quality;
        this.recordSettings.portrait = portrait;
    }

    public boolean isRecordingSettings() {
        return recordSettings.recording;
    }

    public void setRecordingSettings(boolean recording) {
        this.recordSettings.recording = recording;
    }

    public boolean isRecordEnabled() {
        return recordSettings.enabled;
    }

    public void setRecordEnabled(boolean enabled) {
        this.recordSettings.enabled = enabled;
    }

    public boolean isReady() {
        return recordSettings.isReady();
    }

    /**
     * Returns -1 with no recorder, -2 when not recording and -3 when already paused; otherwise the
     * recorder's own result.
     */
    public int pauseStream() {
        if (recorder == null)
            return -1;
        if (!recorder.isRecording())
            return -2;
        if (recorder.isPaused())
            return -3;
        return recorder.pauseStream();
    }

    /**
     * Uses the same codes, except that -3 means not paused; while paused it returns the recorder's
     * uploaded time.
     */
    public int getPauseStatus() {
        if (recorder == null)
            return -1;
        if (!recorder.isRecording())
            return -2;
        if (!recorder.isPaused())
            return -3;
        return recorder.getRecordUploadedTime();
    }

    protected boolean isAudioMuted() {
        return audioMuted;
    }

    public void setMixAudioEnabled(boolean enable) {
        if (recorder != null) {
            recorder.enableMixAudio(enable);
        }
    }

    public void setAudioMixLevel(int level) {
        if (recorder != null) {
            recorder.setMixAudioPercent(level);
        }
    }

    public void setAudioFilter(AudioFilter filter) {
        if (recorder != null && filter != null) {
            // The filter reaches the recorder as its enum ordinal, so the order of the AudioFilter
            // constants matters.
            recorder.setAudioFilter(filter.ordinal());
        }
    }

    public boolean setAudioNsLevel(int level) {
        if (recorder != null) {
            // True when the recorder accepts the level, meaning it returns zero or more.
            return recorder.setAudioNsLevel(level) >= 0;
        }
        return false;
    }

    /**
     * The record type is set before validation, so isLive reflects it even when a check throws.
     * Errors: -4 while a start is pending or a recording runs, -9 for a live (type 1) URL that is
     * empty or does not start with rtmp, and -6 for live with no network. If the camera has not
     * started yet, recordRequested defers the start to onStartCompleted.
     */
    public void startRecord(int type, String liveUrl, String timeTableList, double ratio) throws RecorderStateException {
        recorder.setRecordType(type);
        if (recorder.isStartPending()) {
            throw new RecorderStateException(-4, "录制准备中..");
        }
        if (recorder.isRecording()) {
            throw new RecorderStateException(-4, "录制进行中..");
        }
        if (type == 1 && (TextUtils.isEmpty(liveUrl) || !liveUrl.startsWith("rtmp"))) {
            throw new RecorderStateException(-9, "直播地址无效!");
        }
        if (!this.recordStarted && !shouldMirror()) {
            this.recordStarted = false;
        }

        if (type == 1
                && CoreUtils.checkNetworkInfo(getContext()) == 0) {
            throw new RecorderStateException(-6, "无网络连接!");
        }

        // Output and rotation are fixed here, and setRotation is ignored while recording, so the
        // encoded orientation stays as it was at start.
        recorder.setOutput(liveUrl, timeTableList, ratio);
        recorder.setRotation(getCameraRotation());
        this.recordRequested = true;
        if (started) {
            cancelPendingTask();
            startAudioThread();
        }
    }

    /**
     * Called by openCamera once the preview is attached. A start failure here is reported through
     * handleStateError instead of being thrown, and the OSD is built afterwards either way.
     */
    public void onStartCompleted() {
        if (recordRequested) {
            try {
                startAudioThread();
            } catch (RecorderStateException e) {
                e.printStackTrace();
                RecorderManager.getInstance().handleStateError(e);
            }
        }
        initOsd();
    }

    /**
     * Without an audio config, or while a thread already exists, only msgStartRecord is posted, so
     * video starts alone. Otherwise a new capture thread starts first and recorder.startRecord
     * follows through messageHandler. If creating or starting capture fails, the recorder is asked
     * to stop and error -3 is thrown.
     */
    private void startAudioThread() throws RecorderStateException {
        if (!started)
            return;
        if (recorder != null) {
            // setDeferredStart(false) undoes the true set by stopRecording and by the audio-error
            // path.
            recorder.setDeferredStart(false);
            recorder.setAudioRecording(true);
        }
        if (RecorderManager.getInstance().getSettings().getAudioConfig() != null
                && audioThread == null) {
            try {
                if (recorder != null)
                    recorder.setAudioRecording(true);
                audioThread = new AudioRecordThread();
                audioThread.init(RecorderManager.getInstance().getSettings().getAudioConfig());
                audioThread.startCapture();
                messageHandler.removeMessages(msgStartRecord);
                messageHandler.obtainMessage(msgStartRecord).sendToTarget();


            } catch (Exception e) {
                recorder.requestStop(true);
                audioThread = null;
                if (recorder != null) {
                    recorder.setAudioRecording(false);
                }
                throw new RecorderStateException(-3,
                        "Audio recorder start failed!！",
                        e);
            }
        } else {
            messageHandler.removeMessages(msgStartRecord);
            messageHandler.obtainMessage(msgStartRecord).sendToTarget();
        }

    }

    public boolean isFrontCamera() {
        // Loads the cached config first if it is not set.
        videoConfig = getVideoConfig();
        return videoConfig.isFrontCamera();
    }

    /**
     * Ignored during recording. The OSD is rotated only when the value actually changes.
     */
    public void setRotation(int ro) {
        if (recorder.isRecording())
            return;
        if (this.rotation != ro) {
            this.rotation = ro;
            if (osdBuilder != null) {
                osdBuilder.updateOsdRotation(ro, osdView);
            }
        }
    }

    /**
     * Example: rotation 270 with display rotation 180 gives 450 % 360 = 90.
     */
    public int getCameraRotation() {
        return (rotation + getDisplayRotation()) % 360;
    }

    /**
     * Audio is stopped and the deferred-start flag set even when no recording runs. In that case
     * false is returned; otherwise the result of the recorder's requestStop.
     */
    public boolean stopRecording() {
        if (audioThread != null) {
            audioThread.stopCapture();
            audioThread = null;
        }
        recorder.setDeferredStart(true);
        if (!recorder.isRecording())
            return false;
        if (camera != null) {
            camera.addCallbackBuffer(null);
        }
        recordStarted = false;
        return recorder.requestStop(false);
    }

    public void bindMediaPlayers() {
        // Does nothing until RecorderManager holds players and a recorder exists.
        RdMediaPlayer[] players = RecorderManager.getInstance().getMediaPlayers();
        if (players == null || recorder == null) {
            return;
        }
        recorder.onBind(players);
    }

    private RotationListener rotationListener;
    /**
     * Last screen rotation seen by RotationListener; a change refreshes the padding while not
     * recording.
     */
    private int displayRotation = 0;

    /**
     * Tracks device tilt to refresh padding when the screen rotation changes, and shows the face
     * overlay only while the device is held near the pose matching the screen.
     */
    private class RotationListener extends OrientationEventListener {

        public RotationListener(Context context, int rate) {
            super(context, rate);
        }

        int smoothedOrientation = -1;
        private int screenRotation = 0;
        private int rawOrientation;

        @Override
        public void onOrientationChanged(int orientation) {

            // A device lying flat reports ORIENTATION_UNKNOWN, which changes nothing.
            if (orientation == ORIENTATION_UNKNOWN) {
                return;
            }
            rawOrientation = orientation;
            computeRotation();
            // An event that changes the screen rotation only records it; the face overlay is
            // decided again from the next event.
            if (displayRotation != screenRotation) {
                if (!isRecording()) {
                    LogUtil.i("change", orientation + "---tdisplayRotation--" + displayRotation);
                    RecorderManager.getInstance().refreshPadding();
                }
                displayRotation = screenRotation;
            } else {

                // With a stable screen rotation, the overlay shows only near the matching pose:
                // for rotation 0, an orientation below 30 or above 325; otherwise displayRotation
                // + orientation - 360 must be within 35. Example: displayRotation 90 with
                // orientation 260 gives -10, so it is enabled; orientation 200 gives -70, so it is
                // disabled.
                int val = displayRotation + orientation;
                if (displayRotation == 0) {
                    if (orientation < 30 || orientation > 325) {
                        FaceOverlayRenderer.setEnabled(true);
                    } else {
                        FaceOverlayRenderer.setEnabled(false);
                    }
                } else {
                    val -= 360;
                    if (Math.abs(val) > 35) {
                        FaceOverlayRenderer.setEnabled(false);
                    } else {
                        FaceOverlayRenderer.setEnabled(true);
                    }
                }
            }

        }

        /**
         * Updates smoothedOrientation from the raw reading and screenRotation from the display,
         * and returns their sum modulo 360.
         */
        private int computeRotation() {
            smoothedOrientation = CameraUtils.smoothAngle(rawOrientation, smoothedOrientation);
            screenRotation = CameraUtils.getScreenRotation(getContext().getApplicationContext());
            return (smoothedOrientation + screenRotation) % 360;
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Stops the shake sensor and the rotation listener; onWindowVisibilityChanged starts them
     * again when the window becomes visible.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (autoFocusSupported) {
            ShakeSensorController.getInstance(getContext()).stop();
            ShakeSensorController.getInstance(getContext()).setListener(null);
        }
        if (rotationListener != null)
            rotationListener.disable();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            if (rotationListener != null)
                rotationListener.enable();
            if (autoFocusSupported) {
                ShakeSensorController.getInstance(getContext()).setListener(shakeListener);
                ShakeSensorController.getInstance(getContext()).start();
            }
        } else {
            if (rotationListener != null)
                rotationListener.disable();
            if (autoFocusSupported){
                ShakeSensorController.getInstance(getContext()).setListener(null);
                ShakeSensorController.getInstance(getContext()).stop();
            }
        }
    }

    /**
     * Self-rescheduling task. Each run binds the OSD view and, while recording and not paused,
     * draws an OSD bitmap and passes it with its bounds to the recorder. It then asks the builder
     * to run it again, with 100 as the delay. It stops rescheduling once the builder or the video
     * config is gone, or started is false.
     */
    private class PreviewOsdUpdater implements Runnable {

        public PreviewOsdUpdater() {
            update();
        }

        private VideoConfig videoConfig;

        /**
         * In texture mode the stamp is sized from the video config, with width and height swapped
         * when not portrait; for example, a 1280x720 config in landscape gives 720 by 1280.
         * Otherwise the view's own size is used.
         */
        public void update() {
            this.videoConfig = getVideoConfig();
            portrait = isPortrait();
            this.quality = videoConfig.getQuality();
            this.bitrate = videoConfig.getBitrate();
            if (textureView) {
                if (portrait) {
                    width = videoConfig.getWidth();
                    height = videoConfig.getHeight();
                } else {
                    width = videoConfig.getHeight();
                    height = videoConfig.getWidth();
                }
            } else {
                if (portrait) {
                    width = CameraCoderBaseView.this.getWidth();
                    height = CameraCoderBaseView.this.getHeight();
                } else {
                    width = CameraCoderBaseView.this.getWidth();
                    height = CameraCoderBaseView.this.getHeight();
                }
            }
        }

        private Rect previewArea = new Rect();
        private int width = 0;
        private int height = 0;
        private int quality = 1;
        private int bitrate = 1;
        private boolean portrait = true;
        private int[] sizeBuffer = new int[2];
        private RectF osdRect = new RectF();

        @Override
        public void run() {
            if (osdBuilder == null) {
                return;
            }
            if (CameraCoderBaseView.this.videoConfig == null) {
                return;
            }
            // Holding the recorder lock makes the recording check and updateOSD a single step
            // relative to any other code locking the recorder.
            synchronized (recorder) {
                if (!started) {
                    return;
                }
                osdBuilder.bindOsdView(osdView);
                if (recorder.isRecording() && !recorder.isPaused()) {
                    update();
                    previewArea.set(0, 0, width, height);

                    final Bitmap stamp = osdBuilder.drawOsd(osdView, width, height,
                            videoConfig.getWidth(), videoConfig.getHeight(), portrait, quality, bitrate, osdRect);
                    if (stamp != null) {
                        recorder.updateOSD(stamp, osdRect.left, osdRect.top, osdRect.right, osdRect.bottom);
                    }
                }
                osdBuilder.scheduleOsdUpdate(osdView, this, 100);
            }
        }
    }

}
