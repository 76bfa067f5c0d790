/*
 * Receives whether an autofocus attempt succeeded, and FocusHelper also reports false through it
 * when its setup throws.
 */
package com.rd.recorder.api;

/**
 * 对焦结果回调
 */
public interface AutoFocusCallback {
    void onAutoFocus(boolean success);
}
