package com.rd.recorder;

/**
 * Tracks the time of the last touch and reports whether the timeout has elapsed since then.
 */
class ThrottleGate {
    private static long lastTime;
    private static int timeout = 30000;

    static void touch() {
        lastTime = System.currentTimeMillis();
    }

    static int getTimeout() {
        return timeout;
    }

    static int checkTimeout() {
        // Only calls inside the timeout window since the last touch() count as within it. Before
        // any touch(), lastTime is 0, so the check always expires.
        if (System.currentTimeMillis() - lastTime < timeout) {
            RecorderManager.getInstance().reconnect();
            return 1;
        }
        RecorderManager.getInstance().onReconnectTimeout();
        return -1;
    }
}
