/*
 * Checks in one pass that initializing the recorder with a key, secret, temporary folder and
 * licence returns true, logs the app-key check under the RdBase tag, leaves live streaming
 * unactivated because the licence is refused, and roots newly created file paths in the given
 * folder.
 */
package com.rd.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.rd.auth.RdAuth;
import com.rd.recorder.utils.FilePathHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RecorderManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void initializeLoadsTheLibrariesAndStartsTheLicenceCheckWhichRefuses() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // Clearing earlier log output makes get(0) below the first RdBase message written by this
        // initialize call.
        ShadowLog.clear();
        assertTrue(RecorderManager.getInstance().initialize(ctx, "key", "secret",
                tmp.getRoot().getAbsolutePath(), "licence"));
        assertTrue(ShadowLog.getLogsForTag("RdBase").get(0).msg.startsWith("checkAppkey(key, secret, "));
        // The licence check refuses these credentials, so live streaming stays unactivated even
        // though initialize itself returned true.
        assertEquals(RdAuth.AUTH_NONACTIVATED, RdAuth.enableLiveBase());
        // The fourth initialize argument becomes the root for created files, so a jpg path must
        // start with the temporary folder plus a separator.
        assertTrue(FilePathHelper.createFilePath("jpg").startsWith(tmp.getRoot().getAbsolutePath() + "/"));
    }
}
