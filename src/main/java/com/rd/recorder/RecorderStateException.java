/*
 * Recorder state error that carries an int result code beside its message. Because it extends
 * RemoteException, it is a checked exception.
 */
package com.rd.recorder;

import android.os.RemoteException;

/**
 * 录制状态异常，带结果码（如 -4 录制进行中）
 */
public class RecorderStateException extends RemoteException {
    private final int result;

    /**
     * The result code is -1.
     */
    public RecorderStateException(String message) {
        this(-1, message);
    }

    public RecorderStateException(int result, String message) {
        super(message);
        this.result = result;
    }

    public RecorderStateException(int result, String message, Throwable cause) {
        this(result, message);
        // The super constructor used here takes no cause, so the cause is attached with initCause,
        // which allows it to be set only once.
        initCause(cause);
    }

    public int getResult() {
        return result;
    }
}
