/*
 * Advances a FrameAnimation on a timer. Each frame message adds one frame duration to the
 * animation and reposts pollRunnable after that same delay, so the loop continues until
 * stopPolling removes both the runnable and the message. load points the animation at a folder and
 * starts polling only if the animation is prepared, and draw paints only while running.
 */
package com.rd.recorder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;

class RenderTicker {
    private FrameAnimation animation;
    private boolean running = false;
    private Handler handler;
    private final int MSG_WHAT_FRAME = 6000;
    /**
     * Re-queues the frame message; removing itself first keeps at most one copy of the runnable
     * pending.
     */
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(this);
            handler.sendEmptyMessage(MSG_WHAT_FRAME);
        }
    };

    public RenderTicker(Context context) {
        // A Handler created without a Looper uses the constructing thread's looper, so every tick
        // runs on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_WHAT_FRAME) {
                    // The animation duration, cast to int, serves as the delay in milliseconds
                    // before the next frame.
                    int delayMillis = (int) animation.getDuration();
                    animation.addTime(animation.getDuration());
                    handler.postDelayed(pollRunnable, delayMillis);
                }
            }
        };
        animation = new FrameAnimation(context);
    }

    void load(String path) {
        // Clears running so draw stays idle until the new folder is prepared; if it is not
        // prepared straight away, load does not restart polling.
        running = false;
        animation.setFolder(path);
        if (animation.prepared) {
            startPolling();
        }
    }

    boolean isAnimationReady() {
        return animation.prepared;
    }

    boolean isRunning() {
        return running;
    }

    void startPolling() {
        running = true;
        // Clearing the pending runnable and message before sending keeps a single tick loop, even
        // when called repeatedly.
        handler.removeCallbacks(pollRunnable);
        handler.removeMessages(MSG_WHAT_FRAME);
        handler.sendEmptyMessage(MSG_WHAT_FRAME);
    }

    void stopPolling() {
        if (running) {
            running = false;
        }
        handler.removeCallbacks(pollRunnable);
        handler.removeMessages(MSG_WHAT_FRAME);
    }

    void draw(Canvas canvas, int angle, int width, int height, int faceX, int faceY, int[] leftEye, int[] rightEye, int[] mouth, RectF faceRect) {
        if (running) {
            animation.draw(canvas, angle, width, height, faceX, faceY, leftEye, rightEye, mouth, faceRect);
        }
    }

}
