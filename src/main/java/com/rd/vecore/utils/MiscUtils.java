package com.rd.vecore.utils;

public class MiscUtils {
    /**
     * Seconds to ms, rounded: 2.5 gives 2500.
     */
    public static int s2ms(float s) {
        return Math.round(s * 1000);
    }

    public static float ms2s(int ms) {
        // Float division, so 1500 gives 1.5.
        return ms / 1000f;
    }
}
