/*
 * Identifies the vendor ROM by reading system properties through the getprop command, and caches
 * the name and version in static fields on the first call of check. Every is* method, getName and
 * getVersion go through check. After the first detection, check only compares against the cached
 * name and runs no further commands.
 */
package com.rd.lib.utils;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 读取系统信息工具类
 *
 */
public class OSUtil {
    public static final String ROM_MIUI = "MIUI";
    public static final String ROM_EMUI = "EMUI";
    public static final String ROM_FLYME = "FLYME";
    public static final String ROM_OPPO = "OPPO";
    public static final String ROM_SMARTISAN = "SMARTISAN";
    public static final String ROM_VIVO = "VIVO";
    public static final String ROM_QIKU = "QIKU";

    /**
     * Holds the property value that identified the ROM, Build.DISPLAY for Flyme, or "unknown", and
     * is always set together with romName.
     */
    private static String version;
    /**
     * Null until the first check; afterwards it holds one of the ROM constants or the upper-cased
     * manufacturer.
     */
    private static String romName;

    public static boolean isEmui() {
        return check(ROM_EMUI);
    }

    public static boolean isMiui() {
        return check(ROM_MIUI);
    }

    public static boolean isVivo() {
        return check(ROM_VIVO);
    }

    public static boolean isOppo() {
        return check(ROM_OPPO);
    }

    public static boolean isFlyme() {
        return check(ROM_FLYME);
    }

    public static boolean is360() {
        // No property check sets QIKU or "360", so both can only come from the manufacturer
        // fallback.
        return check(ROM_QIKU) || check("360");
    }

    public static boolean isSmartisan() {
        return check(ROM_SMARTISAN);
    }

    public static String getName() {
        if (null == romName) {
            // Passing "" only triggers detection; the boolean result is discarded.
            check("");
        }
        return romName;
    }

    public static String getVersion() {
        if (null == version) {
            check("");
        }
        return version;
    }

    public static boolean check(String rom) {
        if (romName != null) {
            return romName.equals(rom);
        }

        // Properties are tried in a fixed order and the first non-empty one decides, so a device
        // exposing both MIUI and EMUI properties reports MIUI. Example: a device whose only
        // non-empty property is ro.build.version.emui gets romName EMUI and that value as version.
        if (!TextUtils.isEmpty(version = getProp("ro.miui.ui.version.name"))) {
            romName = ROM_MIUI;
        } else if (!TextUtils.isEmpty(version = getProp("ro.build.version.emui"))) {
            romName = ROM_EMUI;
        } else if (!TextUtils.isEmpty(version = getProp("ro.build.version.opporom"))) {
            romName = ROM_OPPO;
        } else if (!TextUtils.isEmpty(version = getProp("ro.vivo.os.version"))) {
            romName = ROM_VIVO;
        } else if (!TextUtils.isEmpty(version = getProp("ro.smartisan.version"))) {
            romName = ROM_SMARTISAN;
        } else {
            // Flyme is recognised only from the build display string, ignoring case. Any other
            // device falls back to its manufacturer name, with version "unknown".
            version = Build.DISPLAY;
            if (version.toUpperCase().contains(ROM_FLYME)) {
                romName = ROM_FLYME;
            } else {
                version = "unknown";
                romName = Build.MANUFACTURER.toUpperCase();
            }
        }
        return romName.equals(rom);
    }

    public static String getProp(String name) {
        String line = null;
        BufferedReader input = null;
        try {
            // Only the first output line is returned; null comes back when the command fails to
            // run or prints nothing.
            java.lang.Process p = Runtime.getRuntime().exec("getprop " + name);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
            p.destroy();
        } catch (IOException ex) {
            Log.e("Rom", "Unable to read prop " + name, ex);
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }
}
