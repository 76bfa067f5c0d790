/*
 * Hosts the GL renderer view and drives the Android camera preview into the renderer's
 * SurfaceTexture, recycling one callback buffer for raw preview frames. Control mostly enters
 * through renderer callbacks: onTextureCreated prepares the recorder's transmit path and posts
 * PreviewStarter, which opens the camera and starts preview. onFrameAvailable then requests a
 * render, and onFrameRendered feeds each frame to the recorder and fires any pending screenshot.
 * Restarts (restartCamera, then restartRunnable) and camera switches share the busy flag, which
 * the next available frame clears. Delayed work runs on a main-looper handler, and filter code
 * arrays are built here and pushed to the renderer.
 */
package com.rd.recorder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.EGLContext;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.rd.lib.utils.CoreUtils;
import com.rd.lib.utils.FileUtils;
import com.rd.lib.utils.LogUtil;
import com.rd.recorder.api.IRecorderPreivewCallBack;
import com.rd.recorder.api.IRecorderTextureCallBack;
import com.rd.recorder.widget.GLSurfaceView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class CameraTextureView extends CameraCoderBaseView implements
        SurfaceTexture.OnFrameAvailableListener,
		Camera.PreviewCallback,
        GL2Renderer.Host {
    final String tag = "CameraCoderTextureView";
    private GLSurfaceView glView;
    GL2Renderer renderer;
    private ScreenShotter screenShotter;
    /**
     * Shared by setRendering and isPreviewPaused; scheduleRestart also sets it to true before
     * posting its delayed tasks.
     */
    boolean ready = false;
    /**
     * Posted 50 ms after scheduleRestart to resize the renderer and reapply the display
     * orientation; onSurfaceReady cancels it, because the setup it runs in place of it calls
     * refresh anyway.
     */
    private Runnable displayRunnable = new Runnable() {
        @Override
        public void run() {
            flushRenderer();
            updateCameraDisplayOrientation();
        }
    };
    /**
     * Set by onTextureCreated while its PreviewStarter is queued; the starter clears it when it
     * runs, and resetPreviewState removes it if it is still waiting.
     */
    private PreviewStarter previewStarter;
    /**
     * Numeric filter keys kept as strings, filled by onFiltersCleared and applyFilter and cleared
     * by release; getColorEffects returns a sorted copy.
     */
    private ArrayList<String> filterNames;
    /**
     * Created once by onReady and reused for later posts, so cancelPendingTask can remove it by
     * reference before nulling it.
     */
    private Runnable pendingTask = null;
    /**
     * Message code for a release-and-restart pass on the main thread; onRendererDestroyed sends it.
     */
    final int restartMessage = 566;
    /**
     * All delayed tasks of this view that go through this handler run on the main thread, in post
     * order.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case restartMessage:
                    onRestartMessage();
                    break;
            }
        }
    };

    /**
     * Set 300 ms after takeShot, then consumed and cleared by the next onFrameRendered call.
     */
    private boolean shotPending = false;
    /**
     * Sized by allocateFrameBuffer; onPreviewFrame compares each frame's length against it and
     * re-queues it after every frame.
     */
    private byte[] previewBuffer;
    /**
     * Captured from the renderer's frontCamera when the shot fires, then handed to BitmapTransform
     * with the captured bitmap.
     */
    private boolean mirrored = false;
    /**
     * Set by restartCamera and consumed by onStart, which then runs restartRunnable at once
     * instead of waiting out its 500 ms delay.
     */
    private boolean restartScheduled = false;
    /**
     * True while restartCamera is swapping preview settings; reported to the renderer through
     * isSuspended and cleared by restartRunnable or onRendererDestroyed.
     */
    private boolean switching = false;
    /**
     * Blocks overlapping restartCamera and switchCamera calls; failure paths reset it, and
     * onFrameAvailable clears it on the next frame.
     */
    private boolean busy = false;
    /**
     * Last value passed to Camera.setDisplayOrientation; the screenshot callback uses it to rotate
     * the captured bitmap.
     */
    private int displayOrientation;
    private String sourcePath;
    /**
     * Posted by scheduleRestart and onSurfaceReady: applies the preview settings again on the
     * current camera.
     */
    private Runnable setupRunnable = new Runnable() {
        @Override
        public void run() {
            restartCamera();
        }
    };

    /**
     * The GLSurfaceView is told only whether path is non-empty and starts with "/", while the
     * renderer receives the raw path.
     */
    public CameraTextureView(Context context, String path) {
        super(context);
        final FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        glView = new GLSurfaceView(context,
                !TextUtils.isEmpty(path) && path.startsWith("/"));
        renderer = new GL2Renderer(this, path);
        glView.setRenderer(renderer);
        addView(glView, newParams);
    }

    /**
     * Installs the new lookup source, then selects filter code 256, the same code setFilterMix
     * gives a new filter file that exists.
     */
    public void setSourcePath(String src) {
        this.sourcePath = src;
        renderer.setLookup(src);
        setFilter("256");
    }

    @Override
    public void finishFrame() {
        // Recycles the face bitmap at most once and nulls it, so getFaceBitmap returns null until
        // a new one is set.
        if (faceBitmap != null) {
            if (!faceBitmap.isRecycled()) {
                faceBitmap.recycle();
            }
            faceBitmap = null;
        }
    }

    @Override
    public InputStream openFilterStream(String name) throws IOException {
        if (name.startsWith("filter")) {
            return getResources().getAssets().open(name);
        } else if (name.startsWith("asset://")) {
            String assetName = null;
            if (name.startsWith("asset:///")) {
                assetName = name.replace("asset:///", "");
            } else {
                assetName = name.replace("asset://", "");
            }
            return getResources().getAssets().open(assetName);
        }
        return new FileInputStream(name);
    }

    @Override
    public Map<String, String> getFilterMap() {
        return RecorderManager.getInstance().getPathMap();
    }

    @Override
    public String[] getFilterNames() throws IOException {
        return getResources().getAssets().list("filter");
    }

    protected void orientationChanged() {

    }

    /**
     * Recycles the face bitmap and stops the camera, then resizes and reorients at 50 ms and
     * reapplies the preview settings at 300 ms. Each task is removed before it is posted, so
     * repeated calls within the delay leave only one of each queued.
     */
    @Override
    protected void scheduleRestart() {
        finishFrame();

        stopCamera();
        ready = true;
        handler.removeCallbacks(displayRunnable);
        handler.postDelayed(displayRunnable, 50);
        handler.removeCallbacks(setupRunnable);
        handler.postDelayed(setupRunnable, 300);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs the base class's update task after 50 ms, giving the new configuration time to
        // settle.
        postDelayed(updateRunnable, 50);
    }

    @Override
    protected void setupPreviewParameters() {
        super.setupPreviewParameters();
        refresh();
        allocateFrameBuffer();
    }

    private void allocateFrameBuffer() {
        final VideoConfig config = getVideoConfig();
        // YUV 4:2:0 takes 1.5 bytes per pixel, so a 1280x720 preview needs 921600 * 1.5 = 1382400
        // bytes. Each call replaces the array, which is why every caller queues it again with
        // addCallbackBuffer.
        previewBuffer = new byte[(int) ((config.getPreviewWidth() * config.getPreviewHeight()) * 1.5)];
    }

    @Override
    public void stopRendering() {
        if (renderer != null) {
            renderer.setPaused(true);
        }
    }

    /**
     * Orders filter keys by integer value rather than text, so ascending "2" comes before "10": 2
     * - 10 is negative. Both strings must parse as ints, or parseInt throws NumberFormatException.
     */
    static class NumericOrderComparator implements Comparator<String> {
        private boolean descending;

        NumericOrderComparator(boolean descending) {
            this.descending = descending;
        }

        @Override
        public int compare(String lhs, String rhs) {
            if (descending) {
                final int r = Integer.parseInt(rhs);
                final int l = Integer.parseInt(lhs);
                return r - l;
            } else {
                final int l = Integer.parseInt(lhs);
                final int r = Integer.parseInt(rhs);
                return l - r;
            }
        }
    }

    @Override
    public RecorderManager.Resolution getPreviewResolution() {
        VideoConfig resolution = getVideoConfig();
        // For a 90 or 270 degree display rotation width and height are swapped, so a 1280x720
        // config reports 720x1280.
        if (getDisplayRotation() % 180 != 0) {
            return new RecorderManager.Resolution(resolution.getHeight(), resolution.getWidth());
        }
        return new RecorderManager.Resolution(resolution.getWidth(), resolution.getHeight());
    }

    @Override
    public IRecorderTextureCallBack getTextureCallback() {
        return RecorderManager.getInstance().getTextureCallback();
    }

    public IRecorderPreivewCallBack getPreviewCallback() {
        return RecorderManager.getInstance().getPreviewCallback();
    }

    @Override
    public boolean isCustomProcessing() {
        // Custom processing needs the manager's flag and both callbacks; if either callback is
        // missing, rendering and onPreviewFrame follow the normal path.
        return RecorderManager.getInstance().customFlag
                && getTextureCallback() != null &&
                getPreviewCallback() != null;
    }

    @Override
    public Object getLock() {
        return recorder.lock;
    }

    @Override
    public boolean isSuspended() {
        return switching;
    }

    @Override
    public int getCameraId() {
        return cameraId;
    }

    @Override
    public float getZoom() {
        return RecorderManager.getInstance().getSmoothLevel();
    }

    @Override
    public float[] getTransformParams() {
        return RecorderManager.getInstance().faceRects;
    }

    @Override
    public Bitmap getFaceBitmap() {
        return faceBitmap;
    }

    /**
     * Reapplies orientation and camera parameters, resizes the renderer, then runs the base update
     * task synchronously rather than posting it.
     */
    public void refresh() {
        updateCameraDisplayOrientation();
        setCameraParameters();
        flushRenderer();
        updateRunnable.run();
    }

    public void flushRenderer() {
        renderer.updateSize();
    }

    protected boolean isStarted() {
        return started;
    }

    @Override
    public List<String> getColorEffects() {
        // Returns a sorted copy, so callers can change the result without touching filterNames;
        // null when no filters were ever added.
        if (filterNames != null) {
            final List<String> list = new ArrayList<String>();
            list.addAll(filterNames);
            Collections.sort(list, new NumericOrderComparator(false));
            return list;
        }
        return null;
    }

    @Override
    public void onReady() {
        // Starts a center autofocus 300 ms after the renderer reports ready, reusing the same
        // Runnable across calls.
        if (pendingTask == null) {
            pendingTask = new Runnable() {
                @Override
                public void run() {
                    autoFocusCenter();
                }
            };
        }
        handler.postDelayed(pendingTask, 300);
    }

    @Override
    public void onSurfaceReady() {
        // Cancels the delayed resize and setup from scheduleRestart and runs the setup at once on
        // the main thread.
        handler.removeCallbacks(displayRunnable);
        handler.removeCallbacks(setupRunnable);
        handler.post(setupRunnable);
    }

    @Override
    public void onStart() {
        // Only acts after restartCamera has scheduled a restart; the pending delayed
        // restartRunnable is removed and reposted with no delay.
        if (restartScheduled) {
            restartScheduled = false;
            handler.removeCallbacks(restartRunnable);
            handler.post(restartRunnable);
        }
    }

    @Override
    public RdMediaPlayer[] getPlayers() {
        return RecorderManager.getInstance().getMediaPlayers();
    }

    @Override
    public int getDisplayRotation() {
        return super.getDisplayRotation();
    }

    @Override
    public void onRendererDestroyed(GL2Renderer renderer) {
        // Drops any queued restart and clears switching, then routes the camera close through the
        // main-thread handler, so onRestartMessage runs on the main looper whichever thread calls
        // this.
        handler.removeCallbacks(restartRunnable);
        switching = false;
        handler.obtainMessage(restartMessage).sendToTarget();
        recorder.uninitializeTransmit();
    }

    @Override
    public RectF getCameraTargetRect() {
        return RecorderManager.getInstance().faceRect;
    }

    @Override
    public float getCameraTargetOffset() {
        return RecorderManager.getInstance().ratio;
    }

    @Override
    public void cancelPendingTask() {
        if (pendingTask != null) {
            handler.removeCallbacks(pendingTask);
            pendingTask = null;
        }
    }

    /**
     * Opens the camera and binds it to the renderer's texture when posted by onTextureCreated. If
     * surfaceReady was cleared before it runs, as onRestartMessage does, it opens nothing. On any
     * exception it reports error -2 only while the surface is still ready, then calls release(),
     * which also drops the renderer.
     */
    private class PreviewStarter implements Runnable {
        SurfaceTexture texture;

        public PreviewStarter(SurfaceTexture t) {
            this.texture = t;
        }

        @Override
        public void run() {
            //  Open up the camera and setup the texture.
            if (surfaceReady) {
                openCamera();
                if (camera != null) {
                    // The frame listener is attached first so the renderer is asked to draw as
                    // soon as the preview produces frames.
                    texture.setOnFrameAvailableListener(CameraTextureView.this);
                    try {
                        // Allocated fresh after openCamera so its length matches the current
                        // preview size, which onPreviewFrame checks.
                        allocateFrameBuffer();
                        camera.addCallbackBuffer(previewBuffer);
                        camera.setPreviewCallbackWithBuffer(CameraTextureView.this);
                        camera.setPreviewTexture(texture);
                        displayOrientation = getDisplayRotation();
                        camera.setDisplayOrientation(displayOrientation);
                        camera.startPreview();
                        previewing = true;
                        faceHandler.post(startFaceDetectionRunnable);
                        RecorderManager.getInstance().notifyPrepared(1,
                                "\u6253\u5f00\u9884\u89c8\u6210\u529f");
                    } catch (final Exception e) {
                        e.printStackTrace();
                        LogUtil.e(RecorderManager.getInstance().TAG,
                                "onSetCameraTexture->-2-msg:->" + e.getMessage() + "------viewPrepared:" + surfaceReady);
                        if (surfaceReady) {
                            final RecorderStateException ex = new RecorderStateException(-2, e.getMessage());
                            RecorderManager.getInstance().sendStateError(getContext(), 0, ex);
                        }
                        release();
                    }
                }
            }
            // Cleared on every path, so resetPreviewState only removes a starter that has not yet
            // run.
            previewStarter = null;
        }
    }

    private void resetPreviewState() {
        // Cancels queued autofocus and any preview starter that has not run, so neither touches
        // the camera after it is released.
        cancelPendingTask();
        if (previewStarter != null) {
            removeCallbacks(previewStarter);
            previewStarter = null;
        }
        // releaseSurface is posted rather than called directly, so it runs after work already
        // queued on the main handler.
        handler.post(new Runnable() {
            @Override
            public void run() {
                releaseSurface();
            }
        });
    }

    @Override
    public void onRestartMessage() {
        // Clearing surfaceReady first makes a PreviewStarter that still slips through skip opening
        // the camera.
        surfaceReady = false;
        resetPreviewState();
        closeCamera();
        notifyCameraReleased();
    }

    private Runnable restartRunnable = new Runnable() {
        // Second half of restartCamera, run 500 ms later or sooner from onStart: the buffer is
        // reallocated for the new preview size and queued before preview restarts, and switching
        // is cleared so the renderer resumes.
        public void run() {
            allocateFrameBuffer();
            if (camera != null) {
                camera.addCallbackBuffer(previewBuffer);
                camera.setPreviewCallbackWithBuffer(CameraTextureView.this);
                camera.startPreview();
            }
            switching = false;
            previewing = true;
        }
    };

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // The first frame after a restart or camera switch clears busy and pauses the renderer,
        // allowing the next restart or switch; every frame then asks the GL view to draw.
        if (busy) {
            renderer.setPaused(true);
            busy = false;
        }
        glView.requestRender();
    }

    @Override
    protected void takeShot() {
        // Screenshots are only taken while recording in movie mode. The shot itself happens in
        // onFrameRendered on the first frame drawn after the 300 ms delay.
        if (isRecording() && previewing) {
            // A new ScreenShotter is made per call. Its callback runs on the screenshot thread: it
            // transforms the bitmap, recycles the original only when a new one was produced, saves
            // it, and broadcasts code 1 with the path, or -1 with null if capture failed.
            screenShotter = new ScreenShotter(new ScreenShotter.BitmapCallback() {
                @Override
                public void onBitmap(Bitmap bitmap) {
                    int code = -1;
                    String path = null;
                    if (bitmap != null) {
                        final Bitmap bmp = BitmapTransform.transform(bitmap, isFrontCamera(),
                                displayOrientation, mirrored, recordSettings.rotation);
                        if (bitmap != bmp) {
                            bitmap.recycle();
                        }
                        BitmapTransform.saveScaled(bmp,
                                screenShotter.getQuality(), screenShotter.getShotPath(), recordSettings);
                        path = screenShotter.getShotPath();
                        code = 1;
                    }
                    if (recordSettings.enabled) {
                        getContext().sendBroadcast(RecorderMessageReceiver.buildScreenShotIntent(code, path));
                        recordSettings.enabled = false;
                    }
                    // Quality falls back to 80 after each shot, so a quality set for one shot does
                    // not carry to the next.
                    recordSettings.quality = 80;

                }
            });
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    shotPending = true;
                }
            }, 300);
        }
    }

    @Override
    public void onFrameRendered(GL2Renderer renderer,
                             final EGLContext eglContext, SurfaceTexture surfaceTexture,
                             RenderParams renderParams) {
        // The SurfaceTexture timestamp is in nanoseconds; when it reports 0 the clock time stands
        // in so the encoder never gets a zero time.
        if (recorder.isPreviewEnabled() && recorder.isRecording()) {
            long time = surfaceTexture.getTimestamp();
            if (time == 0)
                time = System.nanoTime();
            recorder.onVideoFrame(time, renderParams);
        }
        if (shotPending) {
            // Cleared before the camera check, so one takeShot call yields at most one capture
            // attempt, even if the camera is null.
            shotPending = false;
            if (camera != null) {
                mirrored = this.renderer.frontCamera;
                if (screenShotter != null) {
                    // The shot uses the renderer's current surface size and the render params of
                    // this very frame, which ScreenShotter draws again on its own thread.
                    screenShotter.shot(eglContext, this.renderer.surfaceWidth, this.renderer.surfaceHeight,
                            recordSettings.outputPath, recordSettings.quality, renderParams);
                }
            }
        }
    }

    public void releaseRenderer() {
        if (renderer != null) {
            renderer.invalidateCameraTarget();
        }
    }

    public void restartCamera() {
        // Refused while another restart or switch is running, while recording, or while a stop is
        // scheduled.
        if (busy || recorder.isRecording() || recorder.stopScheduled) {
            return;
        }
        // Stops preview, reloads the video config and preview parameters, then leaves the preview
        // restart to restartRunnable 500 ms later. switching stays true in between so the renderer
        // reports itself suspended. If the camera is null nothing restarts. On an exception both
        // flags are cleared, but restartScheduled stays set.
        restartScheduled = true;
        busy = true;
        try {
            if (camera != null) {
                switching = true;
                camera.stopPreview();
                resetVideoConfig();
                previewing = false;
                setupPreviewParameters();
                refresh();
                handler.removeCallbacks(restartRunnable);
                handler.postDelayed(restartRunnable, 500);
            }
        } catch (final Exception e) {
            e.printStackTrace();
            switching = false;
            busy = false;
        }

    }

    @Override
    public boolean switchCamera() {
        if (busy) {
            return false;
        }
        busy = true;
        //release the old camera instance
        //switch camera, from the front and the back and vice versa

        if (camera != null) {
            // The old camera is fully torn down, callbacks and texture detached, before release,
            // so no callback reaches a released instance.
            stopFaceDetection();
            camera.setPreviewCallback(null);
            camera.setPreviewCallbackWithBuffer(null);
            camera.stopPreview();
            previewing = false;
            try {
                camera.setPreviewTexture(null);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            camera.release();
            camera = null;
            LogUtil.i(tag, "switchCamera released ..");
        }
        final int numberOfCameras = getCameraCount();
        // Steps through the cameras in a cycle: with two cameras, id 1 becomes 0 and id 0 becomes
        // 1.
        cameraId = (cameraId + 1) % numberOfCameras;
        try {
            // When hasFroyo is false the no-argument open is used, so the new cameraId is not
            // passed to the camera.
            if (CoreUtils.hasFroyo()) {
                camera = Camera.open(cameraId);
            } else {
                camera = Camera.open();
            }
            if (camera != null) {
                if (zoomHandler != null) {
                    zoomHandler.setMainCamera(camera);
                }

                setupPreviewParameters();
                recorder.setEncoderFlag(RecorderManager.getInstance().getSettings().isEnableHW());
                updateDisplayOrientation();
                if (zoomHandler != null) {
                    zoomHandler.initializeZoom();
                }
                renderer.updateSize();
                displayOrientation = getDisplayRotation();
                camera.setDisplayOrientation(displayOrientation);
                try {
                    allocateFrameBuffer();
                    camera.addCallbackBuffer(previewBuffer);
                    camera.setPreviewCallbackWithBuffer(this);
                    camera.setPreviewTexture(renderer.getSurfaceTexture());
                } catch (IOException e) {
                    e.printStackTrace();
                    // Rethrown into the outer catch, which resets busy and returns false.
                    throw e;
                }
                // The renderer is paused before preview starts; it stays paused until
                // startRendering resumes it.
                renderer.setPaused(true);
                camera.startPreview();
                LogUtil.i(tag, "switchCamera startPreview ed ..");
                previewing = true;
                onReady();
                faceHandler.postDelayed(startFaceDetectionRunnable, 1000);
                // If recording had already started, the base class is told again that start has
                // completed for the new camera.
                if (started) {
                    onStartCompleted();
                }
                return true;
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        busy = false;
        return false;
    }

    @Override
    public void onFiltersCleared() {
        if (filterNames == null) {
            filterNames = new ArrayList<String>();
        }
        filterNames.add("0");
        filterNames.add("1");
        filterNames.add("2");
        filterNames.add("3");
        filterNames.add("4");
    }

    @Override
    public List<String> applyFilter(int key, boolean removeAssets) {
        if (filterNames == null) {
            filterNames = new ArrayList<String>();
            // When the list is new, onFiltersCleared runs on it; removeAssets clears it back to the
            // defaults before the key is appended.
            onFiltersCleared();
        } else if (removeAssets) {
            filterNames.clear();
            onFiltersCleared();
        }
        filterNames.add(String.valueOf(key));
        return filterNames;
    }

    protected void applyFilters(boolean resetLookup) {
        if (renderer != null) {
            // Re-sends the renderer's current filter parameter; code 65538 is appended only when
            // beautify is on and custom processing is off, the same rule setFilter and the mix
            // methods use.
            final int[] codes = RecorderManager.getInstance().isBeautifyEnabled() && !RecorderManager.getInstance().customFlag ?
                    new int[]{renderer.getFilterParam(), 65538} :
                    new int[]{renderer.getFilterParam()};
            renderer.setFilterParams(codes);
        }
    }

    public void setFilter(String assetName) {
        if (!TextUtils.isEmpty(assetName)) {
            int code = 0;
            try {
                // A name that does not parse as an integer falls back to code 0; an empty name
                // changes nothing.
                code = Integer.parseInt(assetName);
            } catch (final Exception e) {
            }
            int[] codes;
            if (RecorderManager.getInstance().isBeautifyEnabled() && !RecorderManager.getInstance().customFlag) {
                codes = new int[]{code, 65538};
            } else {
                codes = new int[]{code};
            }
            if (renderer != null) {
                renderer.setFilterParams(codes);
            }
        }
    }

    public void setTransitionFilters(int f0Res, int f1Res, double rate) {
        // Both codes must be non-negative, or the call is ignored.
        if (f0Res >= 0 && f1Res >= 0) {
            int[] codes0;
            if (RecorderManager.getInstance().isBeautifyEnabled() && !RecorderManager.getInstance().customFlag) {
                codes0 = new int[]{f0Res, 65538};
            } else {
                codes0 = new int[]{f0Res};
            }
            int[] codes1;
            if (RecorderManager.getInstance().isBeautifyEnabled() && !RecorderManager.getInstance().customFlag) {
                codes1 = new int[]{f1Res, 65538};
            } else {
                codes1 = new int[]{f1Res};
            }
            if (renderer != null) {
                renderer.setParams(codes0, codes1, rate);
            }
        }
    }

    public void setFilterMix(String newFilter, String oldFilter, double rate) {
        int newCode = 0;
        // The new filter gets code 256 only when its path is non-empty and exists on disk,
        // otherwise 0; the old filter gets 257 under the same test.
        if (!TextUtils.isEmpty(newFilter) && FileUtils.isExist(newFilter)) {
            newCode = 256;
        }
        int[] codes0;
        if (RecorderManager.getInstance().isBeautifyEnabled() && !RecorderManager.getInstance().customFlag) {
            codes0 = new int[]{newCode, 65538};
        } else {
            codes0 = new int[]{newCode};
        }
        int oldCode = 0;
        if (!TextUtils.isEmpty(oldFilter) && FileUtils.isExist(oldFilter)) {
            oldCode = 257;
        }
        int[] codes1;
        if (RecorderManager.getInstance().isBeautifyEnabled() && !RecorderManager.getInstance().customFlag) {
            codes1 = new int[]{oldCode, 65538};
        } else {
            codes1 = new int[]{oldCode};
        }
        if (renderer != null) {
            renderer.setLookupParams(newFilter, codes0, oldFilter, codes1, rate);
        }
    }

    @Override
    public void release() {
        // After this the renderer is null; the methods that check it become no-ops.
        super.release();
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
        if (filterNames != null) {
            filterNames.clear();
            filterNames = null;
        }
        previewBuffer = null;
    }

    @Override
    public boolean handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1) {
            return true;
        }
        return false;
    }

    public void updateCameraDisplayOrientation() {
        // Without a camera the stored displayOrientation is left unchanged.
        if (camera != null) {
            displayOrientation = getDisplayRotation();
            camera.setDisplayOrientation(displayOrientation);
        }
    }

    @Override
    public boolean isBeautifyEnabled() {
        return RecorderManager.getInstance().isBeautifyEnabled();
    }

    public void onTextureIdReady(GL2Renderer renderer, int textureId) {
        glView.setTextureId(textureId);
    }

    @Override
    public VideoConfig getRenderConfig() {
        return getVideoConfig();
    }

    @Override
    public void setRendering(boolean rendering) {
        ready = rendering;
    }

    @Override
    public boolean isPreviewPaused() {
        return ready;
    }

    @SuppressLint("NewApi")
    @Override
    public void onTextureCreated(GL2Renderer renderer,
                                  SurfaceTexture texture, EGLContext eglContext, int textureId) {
        // Create the camera preview and connect it to the surface.
        surfaceReady = true;
        recorder.setColorFormat(-1);
        recorder.setEncoderFlag(RecorderManager.getInstance().getSettings().isEnableHW());
        recorder.initTransmit(eglContext);
        previewStarter = new PreviewStarter(texture);
        postDelayed(previewStarter, 100);
    }

    @Override
    public void onRendererState(GL2Renderer renderer, int state) {
        // Only state 1 triggers a redraw; other states are ignored.
        if (state == 1) {
            glView.requestRender();
        }
    }

    @Override
    protected void attachPreview() {
        // The preview is attached to the renderer's SurfaceTexture by PreviewStarter.
    }

    @Override
    protected void startRendering() {
        if (renderer != null) {
            renderer.setPaused(false);
        }
    }

    @Override
    protected boolean shouldMirror() {
        return RecorderManager.getInstance().mirrorRequested;
    }

    @Override
    protected void releaseSurface() {
        closeCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (this.camera != null) {
            // Frames are only passed on in custom processing mode. A frame whose length does not
            // match the buffer is reported as null with a 0x0 size. The buffer is re-queued after
            // every frame, in any mode, so the camera keeps delivering.
            if (RecorderManager.getInstance().customFlag) {
                if (RecorderManager.getInstance().getPreviewCallback() != null) {
                    final VideoConfig config = getVideoConfig();
                    if (data != null && data.length == previewBuffer.length) {
                        RecorderManager.getInstance().getPreviewCallback().onPreviewFrame(
                                data, config.getPreviewWidth(),
                                config.getPreviewHeight());
                    } else {
                        RecorderManager.getInstance().getPreviewCallback().onPreviewFrame(
                                null, 0, 0);
                    }
                }
            }
            this.camera.addCallbackBuffer(previewBuffer);
        }
    }
}
