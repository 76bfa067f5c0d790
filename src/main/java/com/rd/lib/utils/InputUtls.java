/*
 * Shows or hides the soft keyboard for a view through the system InputMethodManager, and reports
 * for an activity whether an input method is active with a focused view; null views are ignored.
 */
package com.rd.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 输入法显示和隐藏
 *
 */
public final class InputUtls {

    /**
     * 显示输入法对话框
     */
    public static void showInput(View v) {
        if (null == v) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Focus is requested first because showSoftInput acts on the view that is taking input.
        v.requestFocus();
        imm.showSoftInput(v, 0);
    }

    /**
     * <li>功能描述：隐藏输入法对话框
     *
     */
    public static void hideKeyboard(View v) {
        if (null == v) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Hiding goes by the view's window token, so any view in that window works; the view then
        // gives up focus.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        v.clearFocus();
    }

    /**
     * <li>功能描述：输入法是否显示着
     */
    public static boolean isSoftInputShow(Activity context) {
        // Returns false until the window's decor view exists; otherwise the answer reflects input
        // method state and focus, not the keyboard's presence on screen.
        View decorView = context.getWindow().peekDecorView();
        if (decorView != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(
                    Context.INPUT_METHOD_SERVICE);

            return imm.isActive() && context.getWindow().getCurrentFocus() != null;

        }
        return false;
    }
}
