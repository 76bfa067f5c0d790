/*
 * Static checks of the platform release the app runs on, the app's target SDK and the current
 * network type. Each has-check compares Build.VERSION.SDK_INT with a release code, so it is true
 * on that release and on any later one.
 */
package com.rd.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * 系统版本与网络状态工具类
 */
public class CoreUtils {
    /**
     * Does nothing; no other method here needs it to be called first.
     */
    public static void init(Context context) {
    }

    public static boolean hasFroyo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean hasJELLY_BEAN_MR2() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean hasL() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean hasM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Comes from the app's manifest and can differ from the device's SDK_INT tested by the checks
     * above.
     */
    public static int getTargetSdk(Context context) {
        return context.getApplicationInfo().targetSdkVersion;
    }

    /**
     * 网络状态
     *
     * @return 0 无网络，1 WIFI，2 其他网络
     */
    public static int checkNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated the same as having no network rather than
        // failing.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Any connected type other than Wi-Fi, such as mobile or Ethernet, gives 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }
}
