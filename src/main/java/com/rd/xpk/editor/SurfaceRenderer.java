/*
 * Draws a media stream on a GL2ViewBase by driving a native renderer through a small state machine
 * that runs on the GL thread in onDrawFrame. Surface callbacks and setters for aspect ratio,
 * layout mode and size push the state back so the next frames redo viewport and native setup.
 * Events arrive through postEventFromNative, which creates textures, requests redraws, moves the
 * state machine and forwards info to a Handler that calls the InfoListener. The viewRect object is
 * the lock shared by the GL thread and the event path for state, layout and aspect changes.
 */
package com.rd.xpk.editor;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rd.vecore.graphics.Canvas;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.utils.Logger;
import com.rd.xpk.view.GL2ViewBase;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The class to render media stream on {@link GL2ViewBase}
 */
public final class SurfaceRenderer implements GL2ViewBase.Renderer {

    public final static int RENDERER_INFO_FPS = 1;

    /**
     * Sent as arg1 of an info message the first time a frame is drawn after resetFrameSent().
     */
    public final static int RENDERER_INFO_FIRST_FRAME = 2;
    /**
     * Comparisons such as state > STATE_PREPARING rely on this numeric order, so new states must
     * keep it.
     */
    private final static int STATE_INITIALIZE = 1;
    private final static int STATE_INITIALIZING = 2;
    private final static int STATE_PREPARING = 3;
    private final static int STATE_REWIND = 4;
    private final static int STATE_IDLE = 5;
    /**
     * Holds every texture handed out by createTexture so onSurfaceDestroyed can release them all
     * together.
     */
    private ArrayList<ExSurfaceTexture> textures;
    /**
     * Upper bound on the longer side passed to native setup; chosen by setMaxWH.
     */
    private int maxSize;
    private StateListener stateListener;

    /**
     * Holds the renderer only weakly, so pending messages do not keep a discarded renderer alive.
     */
    private static class RendererHandler extends Handler {
        private WeakReference<SurfaceRenderer> rendererRef;

        public RendererHandler(SurfaceRenderer renderer, Looper looper) {
            super(looper);
            this.rendererRef = new WeakReference<SurfaceRenderer>(renderer);
        }

        @Override
        public void handleMessage(Message msg) {
            if (rendererRef == null || rendererRef.get() == null) {
                Logger.w("Renderer", "Renderer went away with unhandled events");
                return;
            }
            SurfaceRenderer renderer = rendererRef.get();
            // info messages carry the info type in arg1 and its value in arg2
            if (msg.what == 6 && renderer.infoListener != null) {
                renderer.infoListener.onInfo(renderer, msg.arg1, msg.arg2, null);
            }
        }
    }

    /**
     * Checked against zero before native release or finalize calls and before handling any event
     * other than texture creation.
     */
    private long m_lNativeContext;
    /**
     * Stays 0 until onSurfaceCreated, and no case in onDrawFrame matches 0, so nothing is drawn
     * before the surface exists.
     */
    private int state = 0;

    private GL2ViewBase glView;
    private int viewWidth = 0;
    private int viewHeight = 0;
    private float aspectRatio = 0;
    /**
     * Besides the viewport rectangle, this object is the lock guarding state, layoutMode and
     * aspectRatio changes.
     */
    private final Rect viewRect = new Rect();
    private int layoutMode = 1;
    private int backgroundColor = Color.BLACK;
    private InfoListener infoListener;
    private RendererHandler handler;
    /**
     * Remembers a first-frame request that arrived while still initializing, so op 2 runs once
     * initialization completes.
     */
    private boolean firstFrameRequested;

    /**
     * Runs the static native setup of Canvas, this class and ExSurfaceTexture.
     */
    public static void initializeNative() {
        Canvas.nativeInit();
        SurfaceRenderer.native_init();
        ExSurfaceTexture.native_init();
    }

    /**
     * Create new instance of SurfaceRenderer
     *
     * @param glView The {@link GL2ViewBase} object to render the media stream
     */
    public SurfaceRenderer(GL2ViewBase glView) {

        this.glView = glView;

        // Creates the handler and hands a weak reference of this renderer to native_setup.
        initHandler();

        // With 0, the size cap falls back to the device-based default computed in setMaxWH.
        setMaxWH(0);
    }


    private void releaseTextures() {
        if (textures != null) {
            for (ExSurfaceTexture item : textures) {
                item.release();
            }
            textures.clear();
            textures = null;
        }
    }

    // Clears the color and depth buffers to the given color
    private void clearToColor(int backgroundColor) {
        GLES20.glColorMask(true, true, true, true);
        // GLES takes 0..1 floats, so each 0..255 channel is divided by 255.
        GLES20.glClearColor(Color.red(backgroundColor) / 255f, Color.green(backgroundColor) / 255f,
                Color.blue(backgroundColor) / 255f, Color.alpha(backgroundColor) / 255f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }

    /**
     * Initialize renderer with new width and height
     */
    private void initRenderer(int state, int width, int height) {

        // Only sizes whose longer side exceeds maxSize are scaled, and each computed side is
        // rounded up to even by adding 1, shifting right and then left.
        if (state != 3 && width > 0 && height > 0 && Math.max(width, height) > maxSize) {
            float aspect = width / (float) height;
            if (aspect == 1) {
                // For a square, the side becomes the square root of maxSize times a 16:9 height
                // rounded to even; with maxSize 960 that height is 540 and the side is 720.
                width = height = (int) Math.floor(Math.pow(maxSize * ((int) (maxSize / 1.77777778f) + 1 >> 1 << 1), 0.5)) + 1 >> 1 << 1;
            } else if (width >= height) {
                // With maxSize 960 and a 1920x1080 input, height becomes 960*1080/1920 = 540, and
                // width becomes 960.
                height = (int) (maxSize * (float) height / width) + 1 >> 1 << 1;
                width = maxSize;
            } else {
                width = (int) (maxSize * (float) width / height) + 1 >> 1 << 1;
                height = maxSize;
            }
        }
        // The state parameter here is the native op code and hides the field; only op 1, the
        // viewport setup, fires the listener callbacks around the native call.
        if (state == STATE_INITIALIZE && stateListener != null) {
            stateListener.onInitializing(this, width, height);
        }
        native_initRenderer(state, width, height);
        if (state == STATE_INITIALIZE && stateListener != null) {
            stateListener.onInitialized(this);
        }
    }

    private void initHandler() {
        Looper looper;
        // Prefers the calling thread's looper, so info callbacks run on the thread that built the
        // renderer, and falls back to the main looper.
        if ((looper = Looper.myLooper()) != null) {
            handler = new RendererHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            handler = new RendererHandler(this, looper);
        } else {
            handler = null;
        }
        // setup the native context
        native_setup(new WeakReference<SurfaceRenderer>(this));
    }

    private native void native_setup(Object object);

    private void requestRender() {
        glView.requestRender();
    }

    private native static void native_init();

    private native void native_viewDestroyed();


    private native void native_renderFrame();

    private native void native_release();

    private native void native_finalize();

    private native void native_reset();

    private native void native_initRenderer(int state, int width, int height);

    private void clearBackground() {
        clearToColor(this.backgroundColor);
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            if (m_lNativeContext != 0) {
                native_finalize();
            }
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
            glView = null;
            infoListener = null;
        } finally {
            super.finalize();
        }
    }

    public int getLayoutMode() {
        return layoutMode;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        clearBackground();
        // draw a frame
        synchronized (viewRect) {
            switch (state) {
                case STATE_INITIALIZE:
                    state = STATE_INITIALIZING;
                    // Op 0 with zero size starts native setup, before the background color is
                    // passed.
                    initRenderer(0, 0, 0);
                    // Arguments (3, 3, color) pass the background color to native. The scaling
                    // step skips op 3.
                    initRenderer(3, 3, backgroundColor);
                    break;
                case STATE_INITIALIZING:
                    // Stays in this state, redrawing continuously, until a surface size and a
                    // positive aspect ratio are both known.
                    if (viewWidth != 0 && viewHeight != 0 && aspectRatio > 0) {
                        switch (layoutMode) {
                            // Layout mode 1 uses M.getClipSrcRect, mode 2 uses
                            // getClipDstRect, and any other value fills the whole view.
                            case 1:
                                M.getClipSrcRect(viewWidth, viewHeight, aspectRatio, viewRect);
                                break;
                            case 2:
                                M.getClipDstRect(aspectRatio, viewWidth, viewHeight, viewRect);
                                break;
                            default:
                                viewRect.set(0, 0, viewWidth, viewHeight);
                        }
                        // The viewport is the layout rectangle, so letterboxed areas keep the
                        // background color from clearBackground.
                        GLES20.glViewport(viewRect.left, viewRect.top, viewRect.width(), viewRect.height());
                        initRenderer(1, viewRect.width(), viewRect.height());
                        if (firstFrameRequested) {
                            initRenderer(2, viewRect.width(), viewRect.height());
                            firstFrameRequested = false;
                        }
                        // Continuous mode is kept for one more frame so the IDLE branch runs at
                        // once and then switches to on-demand rendering.
                        state = STATE_IDLE;
                        glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                    }
                    break;
                case STATE_PREPARING:
                    // Reuses the viewport already computed and runs op 2 for the requested first
                    // frame, then returns to on-demand rendering.
                    initRenderer(2, viewRect.width(), viewRect.height());
                    firstFrameRequested = false;
                    state = STATE_IDLE;
                    glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                    break;
                case STATE_REWIND:
                    // Rewind resets the native side on the GL thread and then goes back to normal
                    // drawing.
                    native_reset();
                    state = STATE_IDLE;
                    break;
                case STATE_IDLE:
                    // A stateListener returning true from onDrawFrameBegin skips native drawing,
                    // onDrawFrameEnd and the first-frame message for that frame.
                    GLES20.glViewport(viewRect.left, viewRect.top, viewRect.width(), viewRect.height());
                    glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                    if (stateListener == null || !stateListener.onDrawFrameBegin(this)) {
                        native_renderFrame();
                        if (stateListener != null) {
                            stateListener.onDrawFrameEnd(this);
                        }
                        // The first-frame info is sent once, until resetFrameSent() is called.
                        // After release() there is no handler to send it.
                        final Handler hler = handler;
                        if (!frameSent && hler != null) {
                            frameSent = true;
                            hler.obtainMessage(
                                    6, RENDERER_INFO_FIRST_FRAME, 0).sendToTarget();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Guards the first-frame info so it goes out once per resetFrameSent() call.
     */
    private boolean frameSent;

    void resetFrameSent() {
        frameSent = false;
    }

    /**
     * weakThiz is the WeakReference given to native_setup, so a renderer that was already
     * collected makes every event return null.
     */
    private static Object postEventFromNative(Object weakThiz, int what, int arg1, int arg2, Object obj) {
        SurfaceRenderer renderer = (SurfaceRenderer) ((WeakReference) weakThiz).get();
        if (renderer == null) {
            return null;
        }

        // Texture creation (what 2) is served even without a native context and returns the new
        // TextureSource; every other event returns null.
        if (what == 2) {
            return renderer.createTexture(arg1);
        }

        if (renderer.m_lNativeContext == 0) {
            Logger.w("Renderer", "Surface renderer went away with unhandled events");
            return null;
        }

        switch (what) {
            case 1:
                // Event 1 asks for a redraw only when idle; during setup the view already renders
                // continuously.
                if (renderer.state == STATE_IDLE) {
                    renderer.requestRender();
                }
                break;
            case 3:
                synchronized (renderer.viewRect) {
                    // Event 3 moves a REWIND or IDLE renderer into PREPARING; earlier states only
                    // record the request, which initialization picks up later.
                    if (renderer.state > STATE_PREPARING) {
                        renderer.state = STATE_PREPARING;
                        renderer.glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                    } else {
                        renderer.firstFrameRequested = true;
                    }
                }
                break;
            case 4:
                synchronized (renderer.viewRect) {
                    // Event 4 schedules a native reset unless initialization is still pending, and
                    // forces continuous rendering so the GL thread reaches it.
                    if (renderer.state > STATE_REWIND) {
                        renderer.state = STATE_REWIND;
                    }
                    renderer.glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                    break;
                }
            case 6:
                // Event 6 forwards arg1 and arg2 to the handler thread, where the InfoListener is
                // called.
                Handler handle = renderer.handler;
                if (handle != null) {
                    handle.obtainMessage(6, arg1, arg2).sendToTarget();
                }
                break;
            case 5:
                // Event 5 runs op 3 with both arguments on the GL thread, as setBackgrondColor
                // does.
                renderer.glView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        renderer.initRenderer(3, arg1, arg2);
                    }
                });
                break;
            default:
                Logger.e("Renderer", "Unknown message type " + what);
        }
        return null;
    }

    /**
     * Each texture is kept in the textures list until onSurfaceDestroyed.
     */
    private TextureSource createTexture(int type) {
        ExSurfaceTexture external = new ExSurfaceTexture(type);
        if (textures == null) {
            textures = new ArrayList<ExSurfaceTexture>();
        }
        textures.add(external);
        return external;
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        // restart the initialization and reset the display size
        state = STATE_INITIALIZE;
        glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        // Setting -1 makes the next onSurfaceChanged see a new size and reset the render state.
        viewWidth = -1;
        viewHeight = -1;

    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        // Repeated calls with the same size do nothing, so initialization is not restarted without
        // need.
        if (viewWidth != width || viewHeight != height) {
            viewWidth = width;
            viewHeight = height;
            resetRenderState();
        }
    }

    @Override
    public void onSurfaceDestroyed(GL10 gl10) {
        // Textures are released before native_viewDestroyed, and the listener is told last.
        releaseTextures();
        native_viewDestroyed();
        if (stateListener != null) {
            stateListener.onDestroyed(this);
        }
    }

    /**
     * Release the native renderer
     */
    public void release() {
        // The handler is cleared afterwards so later draws and events send no more info messages.
        if (m_lNativeContext != 0) {
            native_release();
        }
        final Handler hler = handler;
        if (hler != null) {
            hler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * resets the renderer to trigger clean reset
     */
    private void resetRenderState() {
        // PREPARING, REWIND or IDLE drop back to INITIALIZING; a pending PREPARING turns into
        // firstFrameRequested so its first frame is still drawn.
        if (state > STATE_INITIALIZING) {
            if (state == STATE_PREPARING) {
                firstFrameRequested = true;
            }
            state = STATE_INITIALIZING;
        }
        if (glView != null) {
            glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        } else {
            throw new IllegalStateException("GL2View is null.");
        }
    }

    /**
     * Reset width and height
     */
    public void resetSize() {
        // The next onSurfaceChanged then counts as a size change even if the size is the same.
        viewWidth = -1;
        viewHeight = -1;
    }

    /**
     * Set view area aspect ratio
     *
     * @param aspectRatio The view area/texture aspect ratio
     */
    public void setAspectRatio(float aspectRatio) {
        synchronized (viewRect) {
            // Equal values are ignored, so setting the same ratio again does not restart setup.
            if (this.aspectRatio != aspectRatio) {
                this.aspectRatio = aspectRatio;
                resetRenderState();
            }
        }
    }

    public void setBackgrondColor(int backgrondColor) {
        this.backgroundColor = backgrondColor;
        // The color is stored at once but passed to native on the GL thread as op 3.
        glView.queueEvent(new Runnable() {

            @Override
            public void run() {
                initRenderer(3, 3, backgroundColor);
            }
        });
    }

    /**
     * Sets the layout mode of the video
     */
    public void setLayoutMode(int newMode) {
        synchronized (viewRect) {
            // The new mode takes effect when the INITIALIZING branch recomputes viewRect.
            if (layoutMode != newMode) {
                layoutMode = newMode;
                resetRenderState();
            }
        }
    }

    public SurfaceRenderer setMaxWH(int maxWH) {
        // A base of 960 on screens wider than 720 pixels from Lollipop on, else 640; the result is
        // the larger of base and maxWH, capped at the longer screen side, so a 1080x1920 screen
        // gives min(1920, max(0, 960)) = 960.
        if (Resources.getSystem().getDisplayMetrics().widthPixels > 720 && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
            maxSize = 960;
        } else {
            maxSize = 640;
        }
        maxSize = Math.min(Math.max(Resources.getSystem().getDisplayMetrics().widthPixels,
                Resources.getSystem().getDisplayMetrics().heightPixels), Math.max(maxWH, maxSize));
        return this;
    }


    public SurfaceRenderer setOnInfoListener(InfoListener l) {
        infoListener = l;
        return this;
    }

    public void setStateListener(StateListener l) {
        stateListener = l;
    }

    public interface InfoListener {

        /**
         * Called with renderer info such as {@link SurfaceRenderer#RENDERER_INFO_FIRST_FRAME}
         */
        void onInfo(SurfaceRenderer surfaceRenderer, int what, int val, Object param);
    }


    /**
     * onDrawFrameBegin returning true lets the listener replace native drawing for that frame.
     */
    public interface StateListener {
        void onInitializing(SurfaceRenderer renderer, int width, int height);

        void onInitialized(SurfaceRenderer renderer);

        boolean onDrawFrameBegin(SurfaceRenderer renderer);

        void onDrawFrameEnd(SurfaceRenderer renderer);

        void onDestroyed(SurfaceRenderer renderer);
    }

}
