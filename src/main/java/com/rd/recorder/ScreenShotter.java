/*
 * Captures one rendered frame as a Bitmap on its own looper thread, sharing the caller's EGL
 * context. shot builds an EglCore once, and startWorker starts the thread and blocks until its
 * handler exists. It then queues the config message, which makes a FrameReader of the given size
 * current; sendFrame queues the render message behind it, so the reader exists before the frame is
 * drawn. Rendering reads the bitmap, hands it to the callback and requests stop, which releases
 * EGL objects and quits the looper. running, ready and handler are guarded by lock.
 */
package com.rd.recorder;

import android.graphics.Bitmap;
import android.opengl.EGLContext;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.opengl.egl.EglCore;
import com.opengl.egl.FrameReader;

import java.io.IOException;
import java.lang.ref.WeakReference;

class ScreenShotter implements Runnable {
    /**
     * running is true from thread start to looper exit; ready is true only while the worker's
     * handler exists.
     */
    private boolean running;
    private boolean ready;
    private Object lock = new Object();
    private BitmapCallback callback;
    private EglCore eglCore;
    private FrameReader reader;
    private String shotPath;
    private int quality;

    public static interface BitmapCallback {
        public void onBitmap(Bitmap bitmap);
    }

    private class ShotConfig {
        int width;
        int height;
        String filePath;
        int quality;

        public ShotConfig(int w, int h, String file, int quality) {
            this.width = w;
            this.height = h;
            this.filePath = file;
            this.quality = quality;
        }

        @Override
        public String toString() {
            return "TexturePreviewConfig [mWidth=" + width + ", mHeight="
                    + height + ", mfilepath=" + filePath + "]";
        }
    }

    /**
     * Handler for the screenshot thread. Receives requests sent from other threads.
     */
    private static class ShotHandler extends Handler {
        private WeakReference<ScreenShotter> ref;

        /**
         * Created on the screenshot thread.
         */
        public ShotHandler(ScreenShotter ft) {
            this.ref = new WeakReference<ScreenShotter>(ft);
        }

        /**
         * 0 creates the reader, 1 releases EGL objects, 2 renders and captures, 5 quits the
         * looper; any other code throws.
         */
        @Override  // runs on the screenshot thread
        public void handleMessage(Message msg) {
            int what = msg.what;
            Object obj = msg.obj;

            ScreenShotter thiz = ref.get();
            if (thiz == null) {
                Log.w("EglShotView", "PreviewerHandler.handleMessage: Previewer is null");
                return;
            }
            switch (what) {
                case 0:
                    thiz.handleShot((ShotConfig) obj);
                    break;
                case 1:
                    thiz.handleStop();
                    break;
                case 2:
                    thiz.handleRender((RenderParams) obj);
                    break;
                case 5:
                    Looper.myLooper().quit();
                    break;
                default:
                    throw new RuntimeException("Unhandled msg what=" + what);
            }
        }
    }

    /**
     * Written on the worker thread and read by callers, so it is volatile; null whenever the
     * worker is not running.
     */
    private volatile ShotHandler handler;

    public ScreenShotter(BitmapCallback callback) {
        this.callback = callback;
    }

    public void shot(EGLContext eglcontext, int w, int h, String file, int quality, RenderParams params) {
        // The core is reused while it exists; release nulls it, so a later shot on the same
        // instance builds a new one.
        if (eglCore == null) {
            eglCore = new EglCore(eglcontext, 0);
        }
        startWorker(new ShotConfig(w, h, file, quality));
        sendFrame(params);
    }

    public String getShotPath() {
        return shotPath;
    }

    public int getQuality() {
        return quality;
    }

    public void startWorker(ShotConfig config) {
        synchronized (lock) {
            // A second call while the worker runs returns before sending its config, so that
            // config is dropped.
            if (running) {
                Log.w("EglShotView", "Previewer thread already running");
                return;
            }
            running = true;
            new Thread(this, "ScreenShot").start();
            // Waits for run() to publish the handler; interrupts are swallowed and the wait
            // continues until ready.
            while (!ready) {
                try {
                    lock.wait();
                } catch (InterruptedException ie) {
                }
            }
        }
        handler.sendMessage(handler.obtainMessage(0, config));
    }

    public void requestStop() {
        if (handler != null) {
            // Stop is queued before quit, so EGL objects are released on the worker thread before
            // its looper ends.
            handler.sendMessage(handler.obtainMessage(1));
            handler.sendMessage(handler.obtainMessage(5));
        }
    }

    public void sendFrame(RenderParams params) {
        synchronized (lock) {
            // Frames sent before the worker is ready are dropped.
            if (!ready) {
                return;
            }
        }
        handler.sendMessage(handler.obtainMessage(2, 0, 0, params));
    }

    @Override
    public void run() {
        Looper.prepare();
        synchronized (lock) {
            handler = new ShotHandler(this);
            ready = true;
            lock.notify();
        }
        Looper.loop();

        // Resets state after the loop ends, so the next startWorker starts a fresh thread.
        synchronized (lock) {
            running = false;
            ready = false;
            handler = null;
        }

    }

    private void handleShot(ShotConfig config) {
        this.shotPath = config.filePath;
        this.quality = config.quality;
        createReader(config.width, config.height);
    }

    private void handleRender(RenderParams params) {
        // A stop is requested even when no renderer was given, so each worker handles at most one
        // frame.
        if (params.renderer != null) {
            params.renderer.renderFrame(params);
            readBitmap();
        }
        requestStop();
    }

    private void handleStop() {
        release();
    }

    private void readBitmap() {
        try {
            Bitmap bitmap = reader.getBitmap();
            if (callback != null) {
                callback.onBitmap(bitmap);
            }
        } catch (IOException e) {
            // A read failure still reaches the callback as null, which takeShot turns into result
            // code -1.
            if (callback != null) {
                callback.onBitmap(null);
            }
        }
    }

    private void createReader(int w, int h) {
        reader = new FrameReader(eglCore, w, h);
        reader.makeCurrent();
    }

    private void release() {
        // Reader first, then the core it was built from.
        if (reader != null) {
            reader.release();
            reader = null;
        }
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
    }
}
