/*
 * Checks how OSUtil names the ROM from Build.DISPLAY when no system property identifies it,
 * resetting state between cases so each DISPLAY value is detected on its own.
 */
package com.rd.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OSUtilTest {
    /**
     * Both fields are static, so the cached romName is cleared before DISPLAY is changed and the
     * next OSUtil query sees only the new build string.
     */
    private static void detectAgain(String display) {
        ReflectionHelpers.setStaticField(OSUtil.class, "romName", null);
        ReflectionHelpers.setStaticField(Build.class, "DISPLAY", display);
    }

    @Test
    public void romFromTheBuildWhenNoPropertyNamesIt() {
        detectAgain("Flyme 8.1.0A");
        assertTrue(OSUtil.isFlyme());
        assertEquals("Flyme 8.1.0A", OSUtil.getVersion());

        // A DISPLAY that names no known ROM leaves the name as the upper-cased manufacturer and
        // the version as unknown.
        detectAgain("build 1");
        assertFalse(OSUtil.isMiui());
        assertFalse(OSUtil.isFlyme());
        assertEquals(Build.MANUFACTURER.toUpperCase(), OSUtil.getName());
        assertEquals("unknown", OSUtil.getVersion());
    }
}
