/*
 * Checks LogUtil's filtering: with debug off only error logs are written, and with debug on info
 * and warning logs pass too.
 */
package com.rd.lib.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogUtilTest {
    @Test
    public void onlyErrorsWithoutDebug() {
        // Messages logged without a tag use "T", while the two-argument forms use the tag they are
        // given.
        LogUtil.setTag("T");
        LogUtil.enableDebug(false);
        LogUtil.v("v");
        LogUtil.i("X", "i");
        LogUtil.w("w");
        LogUtil.e("e");
        LogUtil.e("X", "e2");
        LogUtil.enableDebug(true);
        LogUtil.i("i3");
        LogUtil.w("X", "w3");
        LogUtil.enableDebug(false);
        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Only lines with these two tags are kept, so log lines from anything else cannot
            // change the result.
            if ("T".equals(item.tag) || "X".equals(item.tag)) {
                logs.add(item.tag + ":" + item.msg);
            }
        }
        assertEquals("[T:e, X:e2, T:i3, X:w3]", logs.toString());
    }
}
