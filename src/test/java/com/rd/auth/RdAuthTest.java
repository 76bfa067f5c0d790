/*
 * Tests for RdAuth, the SDK's key check and licence gate. The native library's calls are read back
 * from the "RdBase" log tag, and native replies are fed in by calling RdAuth's static reply
 * methods by reflection. These tests cover how the key is signed, how features answer before and
 * after a check, how export is allowed and refused, and how live ids are stored in shared
 * preferences. The live tests use one stub live server, started once for the whole class and
 * shared by every test.
 */
package com.rd.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.rd.stub.LiveApiServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class RdAuthTest {
    private static final String[] FEATURES = {"enableLiveBase", "enableLiveYun", "enableYunYun", "enableEditorBase",
            "enableEditorAdv", "enableEditorLite", "enableScreenBase", "enableScreenAdv"};
    /**
     * Static so that one server serves every test; it is started before the first test and stopped
     * after the last.
     */
    private static LiveApiServer server;
    private Context ctx;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LiveApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // The host's part: RecorderManager.initialize loads the library before RdAuth is used.
        System.loadLibrary("RdBase");
        ctx = RuntimeEnvironment.getApplication();
        // Gives the SDK an app context and key before each test. Some tests then call RdAuth.init
        // again with their own key and secret.
        LiveUtils.initApp(ctx, "key", "secret");
        // Clears the log after setup, so each test's log reads start empty apart from what the
        // test itself causes.
        ShadowLog.clear();
    }

    /** What the native library was asked, from its log. */
    private static List<String> nativeCalls() {
        // The library logs each call it receives under the "RdBase" tag, so this list gives the
        // calls in order, one string per call.
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RdBase")) {
            calls.add(item.msg);
        }
        return calls;
    }

    private static int feature(String name) throws Exception {
        // Calls the public no-argument static feature method with this name and unboxes its
        // Integer status.
        return (Integer) RdAuth.class.getMethod(name).invoke(null);
    }

    private static void callback(String name, String reply) {
        // Calls the named static method of RdAuth, which takes one String, by reflection. This
        // lets the test deliver a reply without needing access to the method.
        ReflectionHelpers.callStaticMethod(RdAuth.class, name, ReflectionHelpers.ClassParameter.from(String.class, reply));
    }

    private SharedPreferences prefs() {
        // The "data" preferences file, where RdAuth keeps "lastLiveId".
        return ctx.getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    @Test
    public void emptyKeyLeavesTheSdkUninitialised() {
        RdAuth.init(ctx, "", "secret");
        // An empty app key is rejected before any signing. The native check is still called, with
        // every argument null.
        assertEquals("init:AppKey invalid.", ShadowLog.getLogsForTag("Auth").get(0).msg);
        assertEquals("[checkAppkey(null, null, null, null, null)]", nativeCalls().toString());
        assertFalse(ReflectionHelpers.<Boolean>getStaticField(RdAuth.class, "initialized"));
    }

    @Test
    public void beforeInitEveryFeatureHasExpired() throws Exception {
        // Forces the state RdAuth has before init: not initialised and no context.
        ReflectionHelpers.setStaticField(RdAuth.class, "initialized", false);
        ReflectionHelpers.setStaticField(RdAuth.class, "context", null);
        for (String name : FEATURES) {
            assertEquals(name, RdAuth.AUTH_EXPIRED, feature(name));
        }
    }

    @Test
    public void initSignsTheKeyAndAStoredSecretWins() throws Exception {
        String secret = "0123456789abcdef0123456789ABCDEFextra";
        long now = System.currentTimeMillis() / 1000;
        RdAuth.init(ctx, "key", secret, "lic");
        // The groups are the secret passed on, the 7-digit nonce, the timestamp in seconds, the
        // signature, the secret as given or stored, and finally the licence.
        Matcher m = Pattern.compile("checkAppkey\\(key, (\\w+), Appkey:key_Nonce:(\\d{7})_Timestamp:(\\d+)"
                + "_Signature:(\\w+), (\\w+), lic\\)").matcher(nativeCalls().get(0));
        assertTrue(nativeCalls().get(0), m.matches());
        // Only the first 32 characters of the secret are passed on. Here that is
        // "0123456789abcdef0123456789ABCDEF", which drops "extra".
        assertEquals(secret.substring(0, 32), m.group(1));
        assertTrue(Math.abs(Long.parseLong(m.group(3)) - now) <= 2);
        // The signature is the SHA-1 of the 32-character secret, then the nonce, then the
        // timestamp, joined as one UTF-8 string. It is written as 40 lowercase hex digits with
        // leading zeros kept.
        byte[] sha = MessageDigest.getInstance("SHA-1").digest((m.group(1) + m.group(2) + m.group(3)).getBytes(StandardCharsets.UTF_8));
        assertEquals(String.format("%040x", new BigInteger(1, sha)), m.group(4));
        assertEquals(secret, m.group(5));

        // Once a secret has been saved through this reply, the next init passes "stored" in place
        // of the given secret.
        callback("saveAppSecret", "stored");
        ShadowLog.clear();
        RdAuth.init(ctx, "key", secret, "lic");
        assertTrue(nativeCalls().get(0), nativeCalls().get(0).endsWith(", stored, lic)"));
    }

    @Test
    public void everyFeatureIsRefusedAndStartsAReinit() throws Exception {
        for (String name : FEATURES) {
            // Init runs again for each feature, so each one starts from a fresh, not yet activated
            // state.
            RdAuth.init(ctx, "key", "secret");
            ShadowLog.clear();
            assertEquals(name, RdAuth.AUTH_NONACTIVATED, feature(name));
            // Asking for a refused feature causes exactly one native call: a new key check with
            // the same key and secret.
            assertEquals(name, 1, nativeCalls().size());
            assertTrue(name, nativeCalls().get(0).startsWith("checkAppkey(key, secret, Appkey:key_"));
        }
    }

    @Test
    public void exportCheckAndItsReply() {
        RdAuth.init(ctx, "a-b", "secret");
        ShadowLog.clear();
        // With the key "a-b", checkExport makes no native call at all.
        RdAuth.checkExport();
        assertTrue(nativeCalls().isEmpty());
        RdAuth.init(ctx, "key", "secret");
        ShadowLog.clear();
        RdAuth.checkExport();
        assertTrue(nativeCalls().get(0), nativeCalls().get(0).matches(
                "checkExport\\(Appkey:key_Nonce:\\d{7}_Timestamp:\\d+_Signature:[0-9a-f]{40}\\)"));

        // A reply with code 2002 turns export off and keeps its message. Any other reply turns
        // export back on, whether it has code 500, is not JSON or is empty.
        for (String reply : new String[] {"{\"code\":500,\"message\":\"m\"}", "not json", ""}) {
            callback("getExportJson", "{\"code\":2002,\"message\":\"stopped\"}");
            assertFalse(RdAuth.exportEnable());
            assertEquals("stopped", RdAuth.exportFailedMsg());
            callback("getExportJson", reply);
            assertTrue(reply, RdAuth.exportEnable());
        }
        // A new export check clears the failure message left by the 2002 reply.
        RdAuth.checkExport();
        assertNull(RdAuth.exportFailedMsg());
    }

    @Test
    public void rtmpReplySavesOrEndsTheLiveId() throws Exception {
        RdAuth.init(ctx, "key", "secret");
        String id = server.openLive("u1");
        // A reply with code 200 stores data.liveid as the last live id.
        callback("getJniRtmp", "{\"code\":200,\"data\":{\"liveid\":\"" + id + "\"}}");
        assertEquals(id, prefs().getString("lastLiveId", null));
        // A reply that is not code 200 replaces the stored id with an empty string. The next
        // assertion expects status "4" back for the old live.
        callback("getJniRtmp", "{\"code\":500,\"message\":\"no\"}");
        assertEquals("", prefs().getString("lastLiveId", null));
        assertEquals("4", LiveUtilsTest.status(id, "4"));
    }

    @Test
    public void uidRtmpEndsTheStoredLiveFirstAndAsks500msLater() throws Exception {
        RdAuth.init(ctx, "key", "secret");
        String id = server.openLive("u2");
        callback("getJniRtmp", "{\"code\":200,\"data\":{\"liveid\":\"" + id + "\"}}");
        ShadowLog.clear();
        RdAuth.getUidRtmp("{\"uid\":\"u2\"}");
        // With an id stored, getUidRtmp first acts on that live, giving status "4" at once, before
        // asking for a new stream.
        assertEquals("4", LiveUtilsTest.status(id, "4"));
        // The native request is posted 500 ms later on the main looper: nothing at 499 ms, and the
        // call arrives at 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertTrue(nativeCalls().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("[getLiveRtmp({\"uid\":\"u2\"})]", nativeCalls().toString());

        // After clear, no live id is left to end, so the request goes to the native library
        // straight away with no delay.
        RdAuth.clear();
        ShadowLog.clear();
        RdAuth.getUidRtmp("{\"uid\":\"u3\"}");
        assertEquals("[getLiveRtmp({\"uid\":\"u3\"})]", nativeCalls().toString());
    }
}
