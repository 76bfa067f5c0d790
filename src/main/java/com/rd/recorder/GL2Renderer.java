/*
 * Renders the camera preview through OpenGL, with native methods doing the actual texture, filter
 * and drawing work. onSurfaceCreated asks native code for a texture, wraps it in a SurfaceTexture,
 * loads filters and hands the texture to the host. onSurfaceChanged records the surface size and
 * computes the view size through updateSize. drawFrame then moves through renderStep: step 1 only
 * advances, step 2 configures native code once every size is known, and step 3 latches and renders
 * each camera frame and passes it to host.onFrameRendered. Filter, beautify and timestamp values
 * come in through the setters and are read on every frame; `lock` guards the sizes and renderStep
 * between updateSize and step 2.
 */
package com.rd.recorder;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.rd.lib.utils.DeviceSupportUtils;
import com.rd.lib.utils.FileUtils;
import com.rd.lib.utils.LogUtil;
import com.rd.recorder.api.IRecorderTextureCallBack;
import com.rd.recorder.widget.GLSurfaceView;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 从相机或其他画面源获取纹理，并将其作为OpenGL背景处理.
 */
class GL2Renderer implements GLSurfaceView.Renderer {

    /**
     * Path of the last lookup bitmap that loadLookup found; initFilters loads it again into slot
     * 256 when filterParams[0] is 256 or more, so the lookup is restored on a new GL surface.
     */
    private String lookupPath;
    private static String TAG = GL2Renderer.class.getSimpleName();
    /**
     * Set only by onSurfaceChanged; step 2 of drawFrame waits until both these and the view size
     * are positive.
     */
    int surfaceWidth;
    int surfaceHeight;
    /**
     * View size, taken from the render config by updateSize with width and height swapped by
     * rotation; resetSize sets both to -1, so step 2 waits until updateSize runs again.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * 1 means the texture was just created, 2 means native configuration is pending, and 3 means
     * frames are drawn; any other value, including the initial 0, makes drawFrame return without
     * drawing.
     */
    private int renderStep;
    // 由native层读写
    private long m_nNativeHandle;
    /**
     * Texture returned by native initilize; the SurfaceTexture, the host and the texture callback
     * all use this id.
     */
    private int textureId;
    /**
     * Passed to native code on every frame; element 0 is compared against 256 in initFilters and
     * returned by getFilterParam.
     */
    private int[] filterParams;
    private int[] beautifyParams = null;
    /**
     * The single-value setters reset this to 1.0; setParams and setLookupParams take it from the
     * caller.
     */
    private double timestamp = 1.0;
    private String alienMaskPath = null;
    private Bitmap alienMaskBitmap;
    private SurfaceTexture surfaceTexture;
    /**
     * Reused on every frame. renderParams holds a reference to this same array, so later frames
     * overwrite what it sees.
     */
    private final float[] textureMatrix = new float[16];
    private Host host;
    /**
     * While true, step 3 clears one frame instead of drawing and then sets this back to false, so
     * a pause lasts one frame unless set again.
     */
    public boolean paused = false;
    private Bitmap customFrameBitmap = null;
    private boolean initialized = true;
    boolean frontCamera;

    /**
     * With beautify enabled, filterParams gets a second slot holding a fixed value. needSkip is
     * true when DeviceSupportUtils.checkSupportAllKeyFrame fails; this assignment overrides the
     * field's initializer.
     */
    public GL2Renderer(Host host, String alienMaskPath) {
        this.alienMaskPath = alienMaskPath;
        this.host = host;
        if (host.isBeautifyEnabled()) {
            filterParams = new int[2];
            filterParams[1] = 0x00010002;
        } else {
            filterParams = new int[1];
        }
        needSkip = !DeviceSupportUtils.checkSupportAllKeyFrame();
    }

    public void setFilterParams(int[] filterParams) {
        this.filterParams = filterParams;
        timestamp = 1.0;
    }

    public void setLookup(String path) {
        applyLookup(path);
        timestamp = 1.0;
    }

    public void setParams(int[] f, int[] b, double t) {
        this.filterParams = f;
        this.beautifyParams = b;
        this.timestamp = t;
    }

    /**
     * Loads both lookups into the slots named by the first element of each array before storing
     * the arrays. Both arrays must be non-null and hold at least one element, or indexing throws.
     */
    public void setLookupParams(String lookup, int[] params, String l, int[] p, double timestamp) {
        loadLookup(params[0], lookup);
        loadLookup(p[0], l);
        this.filterParams = params;
        this.beautifyParams = p;
        this.timestamp = timestamp;
    }

    /**
     * Returns slot 0 of the current filter params, or 0 when none are set.
     */
    public int getFilterParam() {
        if (filterParams != null) {
            return filterParams[0];
        }
        return 0;
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public int getTextureId() {
        return textureId;
    }

    /**
     * Callbacks the renderer uses for configuration, filter sources, players and camera state, and
     * to report texture creation, state changes and rendered frames.
     */
    interface Host {
        InputStream openFilterStream(String name) throws IOException;

        String[] getFilterNames() throws IOException;

        Map<String, String> getFilterMap();

        boolean isBeautifyEnabled();

        VideoConfig getRenderConfig();

        void onRendererState(GL2Renderer renderer, int state);

        RecorderManager.Resolution getPreviewResolution();

        RdMediaPlayer[] getPlayers();

        List<String> applyFilter(int index, boolean select);

        int getDisplayRotation();

        void onFiltersCleared();

        void onTextureCreated(GL2Renderer renderer, SurfaceTexture surfaceTexture, EGLContext eglContext, int textureId);

        void onFrameRendered(GL2Renderer renderer, EGLContext eglContext, SurfaceTexture surfaceTexture, RenderParams params);

        IRecorderTextureCallBack getTextureCallback();

        boolean isCustomProcessing();

        Object getLock();

        boolean isSuspended();

        int getCameraId();

        float[] getTransformParams();

        RectF getCameraTargetRect();

        float getCameraTargetOffset();

        void setRendering(boolean rendering);

        float getZoom();

        void finishFrame();

        Bitmap getFaceBitmap();

        boolean isPreviewPaused();

        void onReady();

        void onRendererDestroyed(GL2Renderer renderer);

        void onSurfaceReady();

        void onStart();
    }

    /**
     * Native code gets the facing together with the current display rotation.
     */
    public void setFrontCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
        setFacingFrontCamera(this.frontCamera, host.getDisplayRotation());
    }

    private void notifyHostState(GL2Renderer renderer, int state) {
        host.onRendererState(renderer, state);
    }

    /**
     * Sizes of -1 hold drawFrame in step 2 until updateSize sets the view size again.
     */
    public void resetSize() {
        viewWidth = -1;
        viewHeight = -1;
    }

    private boolean supportsEglContext = true;

    /**
     * Creates a fresh native texture, restarts the step sequence at 1 and reports state 1 to the
     * host.
     */
    public void reinitialize() {
        textureId = initilize();
        renderStep = 1;
        notifyHostState(this, 1);
    }

    @SuppressLint("NewApi")
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
        // The mask is decoded before native initialization but uploaded only after initilize,
        // further down.
        if (!TextUtils.isEmpty(alienMaskPath)) {
            try {
                alienMaskBitmap = BitmapFactory.decodeFile(alienMaskPath);
            } catch (Exception e) {
                alienMaskBitmap = null;
                e.printStackTrace();
            }
        }
        // EGL14 exists from API 17, and frames are forwarded to the host only when it does.
        supportsEglContext = Build.VERSION.SDK_INT >= 17;
        if (host.getTextureCallback() != null) {
            onCustomDataReady();
        }
        textureId = initilize();
        // The camera writes into this SurfaceTexture, which is backed by the native texture.
        surfaceTexture = new SurfaceTexture(textureId);
        renderStep = 1;//提示surface已经创建
        initFilters();
        // The host receives the texture and the current EGL context only on API 17 and above.
        if (Build.VERSION.SDK_INT >= 17) {
            host.onTextureCreated(this, surfaceTexture, EGL14.eglGetCurrentContext(), textureId);
        }
        notifyHostState(this, 1);
        if (alienMaskBitmap != null) {
            initilizeAlienMaskBmp(alienMaskBitmap);
        }
        host.onReady();
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

        surfaceWidth = width;
        surfaceHeight = height;
        host.setRendering(false);
        host.onSurfaceReady();
        // Pausing clears the first frame after a size change instead of drawing it.
        setPaused(true);
        updateSize();
        host.onStart();
        // The dirty flags make the next drawFrame reload players and the camera target on the GL
        // thread.
        playersDirty = true;
        cameraTargetDirty = true;
    }

    private void initPlayers() {
        if (host.getPlayers() != null) {
            initPlayer(host.getPlayers());
        }
    }

    /**
     * Under `lock`, which step 2 also takes, derives the view size. Example with a 720x1280
     * config: rotation 90 gives a 720x1280 view, rotation 0 gives 1280x720. Capping renderStep at
     * 2 sends a running renderer back through configuration.
     */
    public void updateSize() {
        synchronized (lock) {
            VideoConfig cfg = host.getRenderConfig();
            int rotation = host.getDisplayRotation();
            if (renderStep > 2) {
                renderStep = 2;
            }
            if ((rotation % 180) != 0) {
                viewWidth = cfg.getWidth();
                viewHeight = cfg.getHeight();
            } else {
                viewWidth = cfg.getHeight();
                viewHeight = cfg.getWidth();
            }

            if (renderStep >= 2) {
                renderStep = 2;

            }
            notifyHostState(this, 1);
        }
    }

    @Override
    public void onSurfaceDestroyed(GL10 gl) {
        // Order: tell the host, detach and release the SurfaceTexture, release native state, then
        // recycle the mask bitmap.
        host.onRendererDestroyed(this);
        if (surfaceTexture != null) {
            surfaceTexture.setOnFrameAvailableListener(null);
            surfaceTexture.release();
            surfaceTexture = null;
        }
        release();
        if (alienMaskBitmap != null) {
            if (!alienMaskBitmap.isRecycled()) {
                alienMaskBitmap.recycle();
            }
            alienMaskBitmap = null;
        }
    }

    /**
     * Resetting skipCount means that, when needSkip is set, the first custom-processed frame after
     * each pause is again kept from onFrameRendered.
     */
    public void setPaused(boolean paused) {
        skipCount = 0;
        this.paused = paused;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        drawFrame();
    }

    /**
     * Posted on every frame that is not custom-processed. It takes customData's bitmap, recycles
     * the previous bitmap if it is a different one, and asks the handler to upload the new bitmap
     * or clear it.
     */
    private Runnable customFrameUpdater = new Runnable() {
        @Override
        public void run() {
            if (customData != null) {
                Bitmap bitmap = customData.getBmp();
                if (bitmap != null && !bitmap.isRecycled()) {
                    if (customFrameBitmap != null && customFrameBitmap != bitmap && !customFrameBitmap.isRecycled()) {
                        customFrameBitmap.recycle();
                    }
                    //设置新的
                    handler.obtainMessage(MSG_SET_CUSTOM_FRAME, bitmap).sendToTarget();
                    customFrameBitmap = bitmap;
                } else {
                    //移除customer数据
                    handler.obtainMessage(MSG_CLEAR_CUSTOM_FRAME).sendToTarget();
                }
            } else {
                //移除customer数据
                handler.obtainMessage(MSG_CLEAR_CUSTOM_FRAME).sendToTarget();
            }
        }
    };
    public boolean customFrameReady = false;
    private final int MSG_SET_CUSTOM_FRAME = 56;
    private final int MSG_CLEAR_CUSTOM_FRAME = 57;
    /**
     * Runs on the main looper. It uploads or clears the custom frame bitmap while holding the
     * renderer's monitor, updates customFrameReady, and removes pending updater posts so that
     * queued posts collapse into this one.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SET_CUSTOM_FRAME: {
                    synchronized (GL2Renderer.this) {
                        initilizeCustomFrameBmp((Bitmap) msg.obj);
                        if (!customFrameReady) {
                            customFrameReady = true;
                        }
                    }
                }
                break;
                case MSG_CLEAR_CUSTOM_FRAME: {
                    synchronized (GL2Renderer.this) {
                        if (customFrameReady) {
                            customFrameReady = false;
                        }
                        initilizeCustomFrameBmp(null);
                    }
                }
                break;
                default:
                    break;
            }
            handler.removeCallbacks(customFrameUpdater);
        }
    };

    private boolean pendingInit = true;
    /**
     * Guards the view size and renderStep between updateSize and step 2.
     */
    private final Object lock = new Object();
    /**
     * One instance, refilled on every frame and handed to host.onFrameRendered; renderFrame can
     * replay it.
     */
    private RenderParams renderParams = new RenderParams();

    private boolean cameraTargetDirty = false;

    public void invalidateCameraTarget() {
        cameraTargetDirty = true;
    }

    private boolean playersDirty = false;

    public void invalidatePlayers() {
        playersDirty = true;
    }

    @SuppressLint("NewApi")
    private void drawFrame() {
        // The target rectangle is pushed only when it was invalidated; a null rectangle disables
        // it.
        if (cameraTargetDirty) {
            cameraTargetDirty = false;
            RectF rect = host.getCameraTargetRect();
            if (rect != null) {
                setCameraTarget(true, rect.left, rect.top, rect.right, rect.bottom);
            } else {
                setCameraTarget(false, 0, 0, 0, 0);
            }
        }
        // Unlike the target rectangle, the offset is sent on every frame.
        setCameraTargetOffset(host.getCameraTargetOffset());
        if (playersDirty) {
            playersDirty = false;
            initPlayers();
        }
        switch (renderStep) {
            case 1: {
                renderStep = 2;
            }
            break;
            case 2: {
                // All four sizes must be positive; otherwise the method returns and retries on the
                // next frame.
                if (viewWidth > 0 && viewHeight > 0 && surfaceWidth > 0 && surfaceHeight > 0) {
                    boolean b;
                    synchronized (lock) {
                        int rotation = host.getDisplayRotation();
                        VideoConfig cfg = new VideoConfig();
                        cfg.setSurfaceSize(surfaceWidth, surfaceHeight);
                        cfg.setViewSize(viewWidth, viewHeight);
                        cfg.setFrontCamera(frontCamera);
                        RecorderManager.Resolution resolution = host.getPreviewResolution();
                        // The preview resolution supplies the camera width and height, so the host
                        // must return non-null here.
                        initilizeConfiguration(cfg.getConfiguration(), rotation, resolution.width, resolution.height);
                        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                        renderStep = 3;
                        b = true;
                        host.setRendering(false);
                    }
                    // With a texture callback present, the first step-3 frame is cleared instead
                    // of drawn.
                    if (host.getTextureCallback() != null) {
                        setPaused(true);
                    }
                    // The configuration frame returns without drawing; drawing starts at step 3 on
                    // the next frame.
                    if (b) {
                        return;
                    }
                } else {
                    return;
                }
            }
            case 3: {
                // State 0 is reported on every step-3 frame.
                notifyHostState(this, 0);
                if (surfaceTexture != null) {
                    // The host's lock is held while the newest camera image is latched.
                    synchronized (host.getLock()) {
                        surfaceTexture.updateTexImage();
                    }

                    // While suspended, the frame is latched but only cleared and flushed, and
                    // paused is set so that the next frame after resuming is cleared too.
                    if (host.isSuspended()) {
                        setPaused(true);
                        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                        GLES20.glFlush();
                        GLES20.glFinish();
                        return;
                    }
                    if (paused || host.isPreviewPaused()) {
                        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                        GLES20.glFlush();
                        GLES20.glFinish();
                        renderFrameFace(null);
                        host.finishFrame();
                        setPaused(false);
                        return;
                    }
                    surfaceTexture.getTransformMatrix(textureMatrix);
                    renderParams.textureMatrix = textureMatrix;
                    renderParams.filterParams = filterParams;
                    renderParams.beautifyParams = beautifyParams;
                    renderParams.timestamp = timestamp;
                    customProcessing = host.isCustomProcessing();
                    // The texture callback may return its own texture; if it differs from the
                    // camera texture, native code draws it as frameIndex, and otherwise frameIndex
                    // is 0. Both cases use mode 0.
                    if (customProcessing) {//走底层自定义处理
                        int texture = host.getTextureCallback().onDrawFrame(textureId, textureMatrix, 1);
                        if (texture != textureId) {
                            renderParams.frameIndex = texture;
                            renderParams.mode = 0;
                        } else {
                            texture = 0;
                            renderParams.frameIndex = texture;
                            renderParams.mode = 0;
                        }
                        renderPreivewData(filterParams, renderParams.beautifyParams, renderParams.timestamp, renderParams.textureMatrix, host.getCameraId(), texture, 0, host.getTransformParams(), host.getZoom());
                    } else {//自定义bmp的叠加
                        handler.post(customFrameUpdater);
                        renderFrameFace(host.getFaceBitmap());
                        renderPreivewData(filterParams, renderParams.beautifyParams, renderParams.timestamp, renderParams.textureMatrix, host.getCameraId(), 0, 0, host.getTransformParams(), host.getZoom());
                        renderParams.frameIndex = 0;
                        renderParams.mode = 1;
                    }
                    renderParams.renderer = this;
                    if (supportsEglContext) {

                        // Example: with needSkip set and skipCount 0, the frame only raises
                        // skipCount to 1 and is not forwarded; the next frame goes to the host.
                        if (customProcessing && (needSkip && skipCount < 1)) {
                            skipCount++;
                        } else {
                            host.onFrameRendered(this, EGL14.eglGetCurrentContext(), surfaceTexture, renderParams);
                        }
                    }
                }
                break;
            }
            default: {
                return;
            }
        }
    }

    private boolean needSkip = true;
    private boolean customProcessing = false;

    private int skipCount = 0;

    /**
     * Replays stored parameters with the current camera id, transform and zoom; null params are
     * ignored.
     */
    void renderFrame(RenderParams params) {
        if (params != null) {
            renderPreivewData(params.filterParams, params.beautifyParams, params.timestamp, params.textureMatrix, host.getCameraId(), params.frameIndex, params.mode, host.getTransformParams(), host.getZoom());
        }
    }

    /**
     * Filter names start with an integer index before a dash. For example, "3-warm" loads
     * "filter/3-warm" into slot 3. Only the first parsed name is applied as selected, and names
     * that fail to parse are skipped. Keys in the filter map must be decimal integers.
     */
    private void initFilters() {
        try {
            String[] filterNames = host.getFilterNames();
            if (filterNames != null && filterNames.length > 0) {
                boolean selected = true;
                for (String m : filterNames) {
                    try {
                        String[] nameParts = m.split("-");
                        if (nameParts.length > 0) {
                            int i = Integer.parseInt(nameParts[0]);
                            host.applyFilter(i, selected);
                            String path = "filter/" + m;
                            loadFilter(i, path);
                            selected = false;
                        }
                    } catch (Exception e) {
                    }
                }
            } else {
                host.onFiltersCleared();
            }
            Map<String, String> map = host.getFilterMap();
            if (map != null) {
                for (String k : map.keySet()) {
                    int i = Integer.parseInt(k);
                    loadFilter(i, map.get(k));
                }
            }
        } catch (IOException ignored) {

        }
        // Slot 0 of the beautify params is zeroed after filters are loaded.
        if (beautifyParams != null) {
            beautifyParams[0] = 0;
        }

        // Values of 256 or more in slot 0 refer to the lookup slot, so the stored lookup is loaded
        // again.
        if (filterParams != null && filterParams[0] >= 256) {
            LogUtil.i(TAG, "initializeAllFilters: " + Arrays.toString(filterParams) + "   " + lookupPath);
            applyLookup(lookupPath);
        }
    }

    /**
     * Reads the stream into an array sized by available() with a single read. It returns false
     * even when native initialization fails and true only when an exception is thrown.
     */
    private boolean loadFilter(int filterIndex, String path) {
        try {
            final InputStream fis = host.openFilterStream(path);
            byte[] filterBytes = new byte[fis.available()];
            fis.read(filterBytes);
            fis.close();
            if (initilizeFilter(filterIndex, filterBytes) < 0) {
                LogUtil.e(TAG, "Initilize camera filter failed!");
            }
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Missing or empty paths do nothing and return false. Pixels take 4 bytes each, so a 512x512
     * lookup gives 1,048,576 bytes. lookupPath is updated before the native call, and true is
     * returned only on exception.
     */
    private boolean loadLookup(int filterIndex, String path) {
        try {
            if (!TextUtils.isEmpty(path) && FileUtils.isExist(path)) {
                Bitmap bmp = BitmapFactory.decodeFile(path);
                ByteBuffer byteBuffer = ByteBuffer.allocate(bmp.getWidth() * bmp.getHeight() * 4);
                bmp.copyPixelsToBuffer(byteBuffer);
                bmp.recycle();
                byte[] lookupBytes = byteBuffer.array();//转换为byte[]
                lookupPath = path;
                if (initilizeFilterLookup(filterIndex, lookupBytes) < 0) {
                    LogUtil.e(TAG, "initializeFilterLookup camera filter failed!");
                }
                byteBuffer.clear();
            }
            return false;
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Standalone lookups always go to slot 256.
     */
    private boolean applyLookup(String path) {
        return loadLookup(256, path);
    }

    private void onCustomDataReady() {//自定义数据准备
    }

    private native int initilize();

    private native int initilizeFilter(int index, byte[] data);

    private native int initilizeFilterLookup(int index, byte[] data);

    public native void initilizeAlienMaskBmp(Bitmap mask);

    /**
     * Called from the main-thread handler under the renderer's monitor; null clears the custom
     * frame.
     */
    public native void initilizeCustomFrameBmp(Bitmap srcBmp);

    private native int initilizeConfiguration(int[] iparams, int rotation, int cameraWidth, int cameraHeight);

    private native int renderPreivewData(int[] iparams, int[] imgProcessParams, double timestamp, float[] mSTMatrix, int camera, int frameIndex, int mode, float[] alnParams, float zoom);

    /**
     * Called on the GL thread from drawFrame when players are marked dirty.
     */
    private native int initPlayer(RdMediaPlayer[] players);//初始化播放器

    /**
     * Called from onSurfaceDestroyed after the SurfaceTexture is released.
     */
    native void release();

    private native void setCameraTargetOffset(float targetOffset);

    private native void setFacingFrontCamera(boolean isFront, int rotation);

    /**
     * Called with false and zero edges when the host has no target rectangle.
     */
    private native int setCameraTarget(boolean enabled, float l, float t, float r, float b);

    //显示叠加水印
    public native void renderOSD(Bitmap bmp, int x, int y);

    //显示人脸
    public native void renderFrameFace(Bitmap bmp);

    /**
     * Read by customFrameUpdater; when it is null, the custom frame is cleared.
     */
    private ICustomData customData;

}
