package com.rd.recorder.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.EGL14;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLES 2.0 surface view that renders only on requestRender, and tells its renderer when the GL
 * context goes away (onSurfaceDestroyed), so the renderer can free what it made in
 * onSurfaceCreated.
 */
public class GLSurfaceView extends android.opengl.GLSurfaceView {

    public interface Renderer extends android.opengl.GLSurfaceView.Renderer {
        /**
         * Called on the GL thread just before the EGL context is destroyed (view detached, or
         * paused); the context is no longer current by then.
         */
        void onSurfaceDestroyed(GL10 gl);
    }

    /**
     * @param translucent true gives the surface an alpha channel, so what the renderer leaves
     *                    transparent shows the views behind
     */
    public GLSurfaceView(Context context, boolean translucent) {
        super(context);
        // Must come before setRenderer, or GLSurfaceView throws.
        setEGLContextClientVersion(2);
        if (translucent) {
            // RGBA 8888 with a 16-bit depth buffer and no stencil.
            setEGLConfigChooser(8, 8, 8, 8, 16, 0);
            // Without a translucent holder format, the alpha channel would not let views behind
            // show through.
            getHolder().setFormat(PixelFormat.TRANSLUCENT);
        }
    }

    public void setRenderer(final Renderer renderer) {
        // A context factory must be set before super.setRenderer, or GLSurfaceView throws.
        setEGLContextFactory(new EGLContextFactory() {
            @Override
            public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
                // A custom factory replaces the one that applies setEGLContextClientVersion, so ES
                // 2.0 is requested here again.
                int[] attribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE};
                // No shared context: textures made elsewhere are not visible in this one.
                return egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attribs);
            }

            @Override
            public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
                renderer.onSurfaceDestroyed((GL10) context.getGL());
                egl.eglDestroyContext(display, context);
            }
        });
        super.setRenderer(renderer);
        // Must follow setRenderer, which starts the GL thread this call needs.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /**
     * The camera texture the renderer draws from.
     */
    public void setTextureId(int textureId) {
    }
}
