/*
 * Writes the isFirst flag into the private preferences file jianying, reaching a Context through
 * the instance App keeps.
 */
package com.zenrolin.jianying.utils;

import android.content.Context;

import com.zenrolin.jianying.App;

/**
 * The app's settings, kept in SharedPreferences.
 */
public class PreferencesUtil {

    private static final PreferencesUtil INSTANCE = new PreferencesUtil();

    public static PreferencesUtil getInstance() {
        return INSTANCE;
    }

    /**
     * App.onCreate must have run first, or getInstance returns null; apply saves the change in the
     * background.
     */
    public void setFirst(boolean first) {
        App.getInstance().getSharedPreferences("jianying", Context.MODE_PRIVATE).edit().putBoolean("isFirst", first).apply();
    }
}
