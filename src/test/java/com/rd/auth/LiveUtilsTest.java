/*
 * Tests LiveUtils against a stub server under Robolectric. Async calls take a handler bound to the
 * main looper, and the reply helper idles that looper until the handler stores the body. One
 * server serves every test, and LiveUtils is initialised again before each one. The tests cover
 * the info and upload calls, the status calls that take no handler, and the device info string.
 */
package com.rd.auth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;

import com.rd.http.AsyncHttpResponseHandler;
import com.rd.stub.LiveApiServer;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class LiveUtilsTest {
    /**
     * Started once for the class and shared, so each test opens its own live id to stay apart from
     * the others.
     */
    static LiveApiServer server;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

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
        LiveUtils.initApp(RuntimeEnvironment.getApplication(), "key", "secret");
    }

    /** Makes one async call and idles the main looper until its handler gets the reply there. */
    static JSONObject reply(Consumer<AsyncHttpResponseHandler> call) throws Exception {
        final AtomicReference<String> got = new AtomicReference<>();
        call.accept(new AsyncHttpResponseHandler(Looper.getMainLooper()) {
            @Override
            public void onSuccess(String content) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                got.set(content);
            }
        });
        // Runs up to 500 rounds of 10 ms, about 5 seconds in all. Each idle runs the messages
        // posted to the main looper, which is where the handler's onSuccess runs.
        for (int i = 0; i < 500 && got.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return new JSONObject(got.get());
    }

    /** The stream's status as getinfo reports it, once it is want (async status changes may lag). */
    static String status(String liveid, String want) throws Exception {
        String status = null;
        // Makes up to 50 getinfo polls. The last status read is returned even if it never matched,
        // so the assertion shows the actual value.
        for (int i = 0; i < 50 && !want.equals(status); i++) {
            status = reply(h -> LiveUtils.getinfo(h, liveid)).getJSONObject("data").getString("status");
        }
        return status;
    }

    @Test
    public void callsReachTheServerAndUploadAFile() throws Exception {
        String id = server.openLive("u1");
        assertEquals(id, reply(h -> LiveUtils.getUserinfo(h, "u1")).getJSONObject("data")
                .getJSONArray("lives").getJSONObject(0).getString("liveid"));
        assertEquals("1", reply(h -> LiveUtils.getinfo(h, id)).getJSONObject("data").getString("status"));
        assertEquals(id, reply(LiveUtils::getliveuser).getJSONObject("data").getString("liveid"));
        String path = reply(h -> LiveUtils.getuploadpath(h, id)).getJSONObject("data").getString("path");
        // The overload without a handler returns the reply as a string, and its path must differ
        // from the one the async call gave.
        String path2 = new JSONObject(LiveUtils.getuploadpath(id)).getJSONObject("data").getString("path");
        assertTrue(!path.equals(path2) && path2.startsWith("http://live.example/"));
        assertNull(LiveUtils.getuploadpath("unknown"));

        File file = tmp.newFile("shot.jpg");
        // The fixed seed of 1 makes the 70000 bytes the same on every run.
        byte[] bytes = new byte[70000];
        new java.util.Random(1).nextBytes(bytes);
        Files.write(file.toPath(), bytes);
        assertEquals(70000, new JSONObject(LiveUtils.postFile(path, file.getPath(), id)).getJSONObject("data").getInt("size"));
        // Reading the uploaded path back must return the same bytes.
        assertArrayEquals(bytes, new OkHttpClient().newCall(new Request.Builder().url(path).build()).execute().body().bytes());
        assertEquals(path, reply(h -> LiveUtils.getinfo(h, id)).getJSONObject("data").getJSONArray("uploads").getString(0));
    }

    @Test
    public void statusChangesAndNothingSentForAnEmptyId() throws Exception {
        String id = server.openLive("u2");
        LiveUtils.setLivePausing(id);
        assertEquals("3", status(id, "3"));
        LiveUtils.setReconnection(id);
        assertEquals("2", status(id, "2"));
        LiveUtils.setLiveEnd(id);
        assertEquals("4", status(id, "4"));

        // Calls with an empty or null id must send nothing. The 300 ms sleep gives any stray
        // request time to reach the server's counter.
        int calls = server.calls();
        LiveUtils.setLivePausing("");
        LiveUtils.setReconnection(null);
        LiveUtils.setLiveEnd("");
        Thread.sleep(300);
        assertEquals(calls, server.calls());
    }

    @Test
    public void deviceInfo() {
        String info = LiveUtils.getDeviceInfo();
        assertTrue(info, info.startsWith("Model=" + Build.MODEL + "&VN="));
        assertTrue(info, info.endsWith("&OS=" + Build.VERSION.RELEASE + "&PRODUCT=" + Build.PRODUCT));
        // With null, the string keeps only its Model part, as the assert below checks.
        LiveUtils.initDeviceinfo(null);
        assertEquals("Model=" + Build.MODEL, LiveUtils.getDeviceInfo());
    }
}
