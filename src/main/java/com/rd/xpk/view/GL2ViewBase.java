package com.rd.xpk.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import javax.microedition.khronos.opengles.GL10;

/**
 * OpenGL ES 2.0 view whose renderer also hears when the surface is destroyed.
 */
public class GL2ViewBase extends GLSurfaceView {
    private Renderer renderer;

    public GL2ViewBase(Context context) {
        this(context, null);
    }

    public GL2ViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must come before setRenderer, since GLSurfaceView rejects a version change once the
        // renderer is set.
        setEGLContextClientVersion(2);
    }

    public void setRenderer(Renderer renderer) {
        // Kept so that surfaceDestroyed can reach the same renderer.
        this.renderer = renderer;
        super.setRenderer(renderer);
    }

    /**
     * The renderer's onSurfaceDestroyed runs on the GL thread before the surface goes.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // A final local, so the queued event uses the renderer set at this moment.
        final Renderer r = renderer;
        if (r != null) {
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    // The renderer gets null here rather than a GL10.
                    r.onSurfaceDestroyed(null);
                }
            });
        }
        // Runs after the event is queued, so the renderer hears of the loss first.
        super.surfaceDestroyed(holder);
    }

    public interface Renderer extends GLSurfaceView.Renderer {
        void onSurfaceDestroyed(GL10 gl);
    }
}
