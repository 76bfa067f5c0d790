package com.zenrolin.jianying;

import android.app.Application;

/**
 * The application; keeps itself for code without a Context of its own (PreferencesUtil).
 */
public class App extends Application {

    private static App sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set only in onCreate, so getInstance returns null before the application is created.
        sInstance = this;
    }

    public static App getInstance() {
        return sInstance;
    }
}
