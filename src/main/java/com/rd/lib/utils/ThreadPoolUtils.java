package com.rd.lib.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on a shared pool of background threads. A ThreadPoolRunnable starts on the calling
 * thread, works on a pool thread, and reports progress and its end on the main thread.
 */
public class ThreadPoolUtils {
    /**
     * A cached pool starts a new thread whenever none is idle and reuses idle ones, so a task
     * never waits behind another.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    public static void executeEx(final ThreadPoolRunnable runnable) {
        // onStart runs on the calling thread and finishes before the task is queued, so it always
        // comes before onBackground.
        runnable.onStart();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                runnable.onBackground();
                // onEnd is posted only after onBackground returns; if onBackground throws, onEnd
                // never runs.
                runnable.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        runnable.onEnd();
                    }
                });
            }
        });
    }

    public static abstract class ThreadPoolRunnable {
        /**
         * Bound to the main looper whatever thread creates the runnable, so progress and the end
         * always reach the main thread.
         */
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        public abstract void onStart();

        public abstract void onBackground();

        public abstract void onprogressUpdate(int progress);

        public abstract void onEnd();

        /**
         * Called from onBackground; onprogressUpdate receives the value later on the main thread.
         */
        protected void publishProgress(final int progress) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onprogressUpdate(progress);
                }
            });
        }
    }
}
