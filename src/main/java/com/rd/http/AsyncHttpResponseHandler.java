package com.rd.http;

import android.os.Handler;
import android.os.Looper;

/**
 * Receives the body of a successful HTTP reply on the looper it was made for.
 */
public class AsyncHttpResponseHandler {
    private final Handler handler;

    public AsyncHttpResponseHandler(Looper looper) {
        handler = new Handler(looper);
    }

    public void onSuccess(String content) {
    }

    /**
     * Called by the HTTP client on its own thread; onSuccess runs on this handler's looper.
     */
    public void sendSuccessMessage(final String content) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onSuccess(content);
            }
        });
    }
}
