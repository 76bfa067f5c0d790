/*
 * Opens the default EGL display, picks one config with 8 bits per RGBA channel that is usable for
 * both window and pbuffer surfaces under GLES 2, and creates a GLES 2 context on it, optionally
 * sharing objects with a given context. Both surface-creation methods build on that same config,
 * so any surface they return can be bound to the context with makeCurrent. The constructor and the
 * methods that throw raise RuntimeException on failure, while swapBuffers only reports failure
 * through its return value. release destroys the context and unbinds the calling thread but leaves
 * the display initialized.
 */
package com.opengl.egl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

/**
 * An EGL display with a GLES 2.0 context (RGBA8888), optionally sharing another context, and the
 * window and pbuffer surfaces drawn through it. Use it on one thread.
 */
public class EglCore {
    /**
     * Holds EGL_NO_DISPLAY before initialization and again after release, which is how release
     * knows whether there is anything to tear down.
     */
    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private EGLContext context = EGL14.EGL_NO_CONTEXT;
    /**
     * The config chosen in the constructor, reused for every surface so each one matches the
     * context; null after release.
     */
    private EGLConfig config;

    public EglCore() {
        this(null, 0);
    }

    /**
     * @param sharedContext context whose textures this one shares, or null
     * @param flags         no flag is defined; callers pass 0
     */
    public EglCore(EGLContext sharedContext, int flags) {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // The major version goes to index 0 and the minor to index 1 of one array; neither is read
        // afterwards.
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            throw new RuntimeException("eglInitialize failed");
        }
        int[] attribs = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT | EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE
        };
        // Only one config is asked for, so the first match in EGL's sorted order is taken.
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // eglChooseConfig can succeed while matching nothing, so the count is checked as well as
        // the return value.
        if (!EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, numConfigs, 0) || numConfigs[0] < 1) {
            throw new RuntimeException("no RGBA8888 GLES2 EGL config");
        }
        config = configs[0];
        // Client version 2 matches the GLES 2 renderable type requested in attribs; a null shared
        // context is passed as EGL_NO_CONTEXT, meaning no sharing.
        context = EGL14.eglCreateContext(display, config,
                sharedContext == null ? EGL14.EGL_NO_CONTEXT : sharedContext,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        if (context == null || context == EGL14.EGL_NO_CONTEXT) {
            throw new RuntimeException("eglCreateContext failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
    }

    /**
     * @param surface a Surface or SurfaceTexture
     */
    public EGLSurface createWindowSurface(Object surface) {
        // The attribute list holds only its EGL_NONE terminator, so the surface takes EGL
        // defaults.
        EGLSurface s = EGL14.eglCreateWindowSurface(display, config, surface, new int[]{EGL14.EGL_NONE}, 0);
        if (s == null || s == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("eglCreateWindowSurface failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
        return s;
    }

    public EGLSurface createOffscreenSurface(int width, int height) {
        EGLSurface s = EGL14.eglCreatePbufferSurface(display, config,
                new int[]{EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0);
        if (s == null || s == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("eglCreatePbufferSurface failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
        return s;
    }

    public void makeCurrent(EGLSurface surface) {
        // The same surface is bound for both draw and read, so glReadPixels sees what was just
        // drawn.
        if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
            throw new RuntimeException("eglMakeCurrent failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
    }

    /**
     * Returns false on failure instead of throwing; the caller has to check it and can query
     * eglGetError.
     */
    public boolean swapBuffers(EGLSurface surface) {
        return EGL14.eglSwapBuffers(display, surface);
    }

    public void releaseSurface(EGLSurface surface) {
        EGL14.eglDestroySurface(display, surface);
    }

    /**
     * Destroys the context. The display is not terminated, since other contexts of this process
     * (such as the one shared) live on it.
     */
    public void release() {
        // Because the fields are reset below, a second release call skips all EGL calls.
        if (display != EGL14.EGL_NO_DISPLAY) {
            // Unbinding first matters because EGL only defers destruction of a context that is
            // still current; this way eglDestroyContext takes effect at once.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroyContext(display, context);
            // Frees the calling thread's per-thread EGL state.
            EGL14.eglReleaseThread();
        }
        display = EGL14.EGL_NO_DISPLAY;
        context = EGL14.EGL_NO_CONTEXT;
        config = null;
    }
}
