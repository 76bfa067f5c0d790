/*
 * Runs RecorderManager's recording jobs under Robolectric: setUp initializes the manager and
 * registers two cameras and a paced microphone. Each test prepares a preview, starts and stops
 * records or pushes, and reads outcomes from the ShotCallback's event list. A local live-API
 * server started once per class lets push tests query a stream's status over HTTP. With no GL
 * thread, preview() and await() call the renderer's surface and draw callbacks themselves, and
 * startedWith() reads the last LiveRecorder log line to see what the encoder was asked to start.
 */
package com.rd.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.rd.stub.LiveApiServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The recorder's jobs from RecorderManager, with Robolectric's camera and AudioRecord and the
 * native stand-in. Robolectric runs no GL thread, so the test calls the renderer's
 * onSurfaceCreated/onSurfaceChanged/onDrawFrame as that thread would.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderJobsTest {
    /**
     * Shared by every test in the class, started before the first and stopped after the last.
     */
    static LiveApiServer server;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Every method but the status one appends a line, so tests match exact codes and messages;
     * onRecordEnd records only its result code.
     */
    final List<String> events = new ArrayList<>();
    /**
     * Counts onGetRecordStatus calls, showing that status reports keep coming while recording.
     */
    int statuses;
    final ShotCallback cb = new ShotCallback() {
        public void onPermissionFailed(int r, String m) { events.add("permission " + r + " " + m); }
        public void onRecordFailed(int r, String m) { events.add("failed " + r + " " + m); }
        public void onRecordBegin(int r, String m) { events.add("begin " + r + " " + m); }
        public void onRecordEnd(int r, String m) { events.add("end " + r); }
        public void onPrepared(int r, String m) { events.add("prepared " + r + " " + m); }
        public void onGetRecordStatus(int time, int fps, int delay) { statuses++; }
        public void onCamera(int r, String m) { events.add("camera " + r); }
        public void onScreenShot(int r, String path) { events.add("shot " + r + " " + path); }
        public void onResult(int r, String m) { events.add("result " + r + " " + m); }
    };
    /**
     * The manager is a singleton reused across tests, so tearDown releases it after each one.
     */
    final RecorderManager m = RecorderManager.getInstance();
    Application app;
    CameraTextureView view;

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
        app = RuntimeEnvironment.getApplication();
        m.initialize(app, "key", "secret", tmp.getRoot().getPath(), "licence");
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Id 0 keeps a default CameraInfo and id 1 is front-facing, giving two cameras for the
        // count and switch checks.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
        // A microphone that delivers its buffer every 5 ms.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] a, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                }
                return size;
            }
        });
    }

    @After
    public void tearDown() {
        m.release();
    }

    /** Prepares into a layout on screen and runs the renderer's surface callbacks. */
    CameraTextureView preview() {
        // Both permissions are granted before prepare; without them prepare reports a permission
        // failure and adds no view, as the first test shows.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout layout = new RelativeLayout(activity);
        activity.setContentView(layout);
        m.prepare(layout, cb);
        // prepare puts the CameraTextureView as the layout's first child, which is how the test
        // reaches its renderer and camera.
        view = (CameraTextureView) layout.getChildAt(0);
        view.renderer.onSurfaceCreated(null, null);
        // The 720x1280 surface size is passed as the GL thread would after creation, and the test
        // then waits for the success message.
        view.renderer.onSurfaceChanged(null, 720, 1280);
        await(() -> events.contains("prepared 1 打开预览成功"));
        return view;
    }

    /** Delivers camera frames, draws them and runs the main looper until the condition holds (at most 3 s). */
    void await(BooleanSupplier condition) {
        // 300 rounds of about 10 ms give the 3 s limit; each round feeds and draws one frame,
        // sleeps so background threads progress, then advances the main looper by 10 ms.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            if (view != null) {
                view.onFrameAvailable(view.renderer.getSurfaceTexture());
                view.renderer.onDrawFrame(null);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // The event list is the failure message, so a timeout shows what did arrive.
        assertTrue(events.toString(), condition.getAsBoolean());
    }

    /** What the encoder stand-in was last asked to start. */
    static String startedWith() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LiveRecorder");
        // Null when nothing was logged under the tag, which is how a refused start is detected.
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    /** The stream as the live-API stand-in server holds it. */
    static JSONObject liveInfo(String liveid) {
        Request request = new Request.Builder().url("http://live.example/api/live/getinfo")
                .post(new FormBody.Builder().add("liveid", liveid).build()).build();
        // Posts the liveid as a form field and returns the reply's data object; any failure
        // becomes an AssertionError so the calling test fails.
        try {
            return new JSONObject(new OkHttpClient().newCall(request).execute().body().string()).getJSONObject("data");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static String status(String liveid) {
        // optString gives an empty string while the stream has no status, so comparisons with 2 or
        // 4 stay false until it is set.
        return liveInfo(liveid).optString("status");
    }

    @Test
    public void prepareShowsTheCameraOrReportsTheMissingPermissions() {
        RelativeLayout layout = new RelativeLayout(app);
        // This layout is in no activity and no permission has been granted, so prepare reports
        // -101 and adds nothing.
        m.prepare(layout, cb);
        assertEquals("[permission -101 未获得相机、录音权限，前往系统设置打开权限]", events.toString());
        assertEquals(0, layout.getChildCount());

        events.clear();
        preview();
        assertTrue(m.isPreviewStarted() && m.isPreviewing() && m.getCameraState() == 2);
        assertTrue(shadowOf(view.camera).isPreviewing());
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.intentFilter.hasAction("com.rd.recorder.RECORDER_MESSAGE")));
        // The custom source is only handed out before prepare.
        assertNull(m.getCustomSource(app));
        // As frames keep being fed, a second prepared callback arrives with result -202 and a null
        // message.
        await(() -> events.contains("prepared -202 null"));
    }

    @Test
    public void recordsToAFileUntilStopped() {
        preview();
        String path = new File(tmp.getRoot(), "clip.mp4").getPath();
        // The last argument is the speed; the start string ends in it with six decimals, so 20
        // appears as 10.000000.
        m.startRecord(path, null, null, null, 20);
        await(() -> events.contains("begin 1 开始录制") && statuses > 2);
        assertEquals("0||" + path + "|0||10.000000", startedWith());
        assertTrue(m.isLiveActive() && m.getLocalProgress() >= 0);

        // A start while recording is refused with -4 and the running record goes on.
        m.startRecord(path, null, null, null, 1);
        await(() -> events.contains("failed -4 录制进行中.."));
        assertTrue(m.isLiveActive());

        m.stopRecording();
        await(() -> events.contains("end 1"));
        assertFalse(m.isLiveActive());

        // The speed is clamped to 0.1..10 at the low end too.
        m.startRecord(path, null, null, null, 0.01);
        await(() -> m.isLiveActive());
        assertEquals("0||" + path + "|0||0.100000", startedWith());

        // stopRecord stops too.
        events.clear();
        m.stopRecord();
        await(() -> events.contains("end 1"));
        // A stop before the start is handled cancels it: nothing records, no end is reported.
        m.startRecord(path, null, null, null, 1);
        m.stopRecording();
        shadowOf(Looper.getMainLooper()).idle();
        // Waiting for the pending start and the scheduled stop to clear, then 100 ms more, leaves
        // room for any late end report before counting.
        await(() -> !view.recorder.isStartPending());
        await(() -> !view.recorder.stopScheduled);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Only the earlier stopRecord produced end 1, so the cancelled start added none.
        assertEquals(1, java.util.Collections.frequency(events, "end 1"));
        // A forced stop (as on an audio failure) reports no end of its own.
        m.startRecord(path, null, null, null, 1);
        await(() -> m.isLiveActive());
        view.recorder.requestStop(true);
        // The wait covers both the scheduled stop and the active flag, since the forced stop
        // reports no end to wait for.
        await(() -> !view.recorder.stopScheduled && !m.isLiveActive());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, java.util.Collections.frequency(events, "end 1"));
    }

    @Test
    public void livePushIsGatedByTheLicenceAndRunsBehindTheGate() throws Exception {
        preview();
        // Without the live licence both an RTMP url and a user id are refused with -1, and nothing
        // reaches the encoder.
        m.startRecord("rtmp://live.example/live/a", null, null, null, 1);
        m.startRecord("user-1", "title", null, null, 1);
        assertEquals("[prepared 1 打开预览成功, failed -1 Url直播功能未开通,请联系我们, failed -1 Uid直播功能未开通,请联系我们]",
                events.toString());
        assertNull(startedWith());

        // Behind the gate: the licence server's reply to the uid request (its RTMP address).
        Method reply = RecorderManager.class.getDeclaredMethod("handleLiveResponse", String.class);
        reply.setAccessible(true);
        // The JSON parser's own message for an unclosed brace is captured so the -24 failure can
        // be matched exactly.
        String unreadable = null;
        try {
            new JSONObject("{");
        } catch (JSONException e) {
            unreadable = e.getMessage();
        }
        reply.invoke(m, "{");
        // An RTMP address with an empty host is rejected with -27.
        reply.invoke(m, "{code:200,data:{liveid:x,rtmpurl:'rtmp:///live/x'}}");
        // Events 3 and 4 are these two failures, after the prepared line and the two licence
        // refusals.
        await(() -> events.size() == 5);
        assertEquals("failed -24 " + unreadable, events.get(3));
        assertEquals("failed -27 获取推流地址失败,未绑定域名请联系管理员", events.get(4));
        // A stream opened on the server gives a real liveid, so the valid reply starts the push
        // and its server status can be read.
        String liveid = server.openLive("u1");
        reply.invoke(m, "{code:200,data:{liveid:" + liveid + ",rtmpurl:'rtmp://live.example/live/a',chatroomid:c}}");
        await(() -> events.contains("begin 1 开始录制"));
        assertEquals("0||rtmp://live.example/live/a|0", startedWith());
        assertTrue(m.isLiveOnly());
        await(() -> liveInfo(liveid).optJSONArray("uploads").length() == 1);

        // Pause and continue the push.
        assertEquals(0, view.pauseStream());
        assertTrue(view.isPaused());
        // A second pause returns -3 and a second continue returns -1, so neither call stacks.
        assertEquals(-3, view.pauseStream());
        assertTrue(view.getPauseStatus() >= 0);
        assertEquals(0, view.recorder.continueStream());
        assertEquals(-1, view.recorder.continueStream());

        // A push failure (native error 3 at some line) reconnects within the window.
        Method onEncodeResult = Recorder.class.getDeclaredMethod("onEncodeResult", int.class);
        onEncodeResult.setAccessible(true);
        // The code is the negation of 12 << 16 | 3, so its low 16 bits carry error 3; it leads to
        // the reconnect results 2 and 3.
        onEncodeResult.invoke(view.recorder, -(12 << 16 | 3));
        await(() -> events.contains("result 3 重连成功!") && "2".equals(status(liveid)));
        assertTrue(events.contains("result 2 准备重连!") && m.isLiveActive());

        // Once the window is over, the live ends.
        Field lastTime = ThrottleGate.class.getDeclaredField("lastTime");
        lastTime.setAccessible(true);
        // Backdating lastTime by a full timeout makes checkTimeout report -1 at once, without
        // waiting the real time.
        lastTime.setLong(null, System.currentTimeMillis() - ThrottleGate.getTimeout());
        assertEquals(-1, ThrottleGate.checkTimeout());
        await(() -> events.contains("result 2 reconnect timeout,30second!") && "4".equals(status(liveid)));
    }

    @Test
    public void screenShotOfTheNextFrameIsSavedAndReported() throws Exception {
        preview();
        String shot = new File(tmp.getRoot(), "shot.jpg").getPath();
        m.takeScreenShot(false, shot, 360, 480, 90);
        // Fifty drawn frames and a second of main-looper time pass, yet the shot asked for before
        // recording is not saved.
        for (int i = 0; i < 50; i++) {
            view.renderer.onDrawFrame(null);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse("shots are taken while recording", new File(shot).exists());

        m.startRecord(new File(tmp.getRoot(), "clip.mp4").getPath(), null, null, null, 1);
        await(() -> events.contains("begin 1 开始录制"));
        // With a record running the same request saves the file and reports its path with result
        // 1.
        m.takeScreenShot(false, shot, 360, 480, 90);
        await(() -> events.contains("shot 1 " + shot));
        assertTrue(new File(shot).length() > 0);
    }

    @Test
    public void customSourceEncodesTheCallersFrames() throws Exception {
        // getCustomSource is called before prepare and returns the same adapter on a second call.
        RecorderSourceAdapter source = (RecorderSourceAdapter) m.getCustomSource(app);
        assertSame(source, m.getCustomSource(app));
        assertTrue(source.initialize(new android.opengl.GLSurfaceView(app), 640, 360));
        // Before a record starts, video and audio submissions are refused.
        assertFalse(source.videoEncodeAndTransmitBegin() || source.audioEncodeAndTransmit(new byte[8]));

        String path = new File(tmp.getRoot(), "custom.mp4").getPath();
        m.startRecord(path, null, null, null, 1);
        await(() -> m.isLiveActive());
        // The custom source's record starts with 2 in the first field, where the camera's uses 0.
        assertEquals("2||" + path + "|0||1.000000", startedWith());
        assertTrue(source.videoEncodeAndTransmitBegin() && source.videoEncodeAndTransmitEnd());
        assertTrue(source.audioEncodeAndTransmit(new byte[8]) && source.audioMixEncodeAndTransmit(1, new byte[8], 1, 44100, 1));
        // Mixing with a first argument of 0 is refused while 1 is accepted.
        assertFalse(source.audioMixEncodeAndTransmit(0, new byte[8], 1, 44100, 1));
        m.stopRecording();
        await(() -> !m.isLiveActive());
        assertFalse(source.videoEncodeAndTransmitEnd());
    }

    @Test
    public void cameraControls() {
        // A zoom handler that only records being given the camera and being initialized; the
        // switch below must call both.
        ICameraZoomHandler zoom = new ICameraZoomHandler() {
            public void setMainCamera(Camera camera) { events.add("zoom camera"); }
            public void initializeZoom() { events.add("zoom init"); }
            public void setZoomState(int state) { }
            public int getZoomValue() { return 0; }
        };
        preview();
        assertEquals(2, m.getCameraCount());

        Camera.Parameters params = view.camera.getParameters();
        params.set("flash-mode-values", "off,torch");
        view.camera.setParameters(params);
        assertTrue(m.isFlashSupported() && m.setFlashMode(1));
        assertEquals(1, m.getFlashMode());
        assertEquals("torch", view.camera.getParameters().getFlashMode());

        view.setExposureCompensation(9);
        // A request of 9 reads back as 6 on this camera.
        assertEquals(6, view.getExposureCompensation());

        m.setBeautyLevel(0.5f);
        m.setWhitenLevel(0.2f);
        m.setRuddyLevel(2);
        // The expected value packs three fields: beauty 0.5 as 50 in bits 8 to 15, whiten 0.2 as
        // 20 in the low byte, and ruddy level 2 as 100 from bit 16 up.
        assertEquals(50 << 8 | 20 | 100 << 16, m.getBeautyParams());

        // Focus still works once a new config dropped the cached video config.
        m.setConfig(new com.rd.recorder.api.RecorderConfig());
        m.setFocusPoint(10, 10, success -> events.add("focused " + success));
        shadowOf(Looper.getMainLooper()).idle();
        // The focus result comes from firing the shadow camera's auto-focus callback by hand,
        // after the main looper has run the focus request.
        shadowOf(view.camera).invokeAutoFocusCallback(true, view.camera);
        assertTrue(events.contains("focused true"));

        m.setZoomHandler(zoom);
        assertTrue(view.switchCamera());
        assertTrue(view.isFrontCamera());
        assertTrue(events.contains("zoom camera") && events.contains("zoom init"));
        assertFalse("switching again waits for a frame", view.switchCamera());
        view.onFrameAvailable(null);
        assertTrue(view.switchCamera());
        assertFalse(view.isFrontCamera());
    }

    @Test
    public void filterRegistryEncryptionAndAudioOptions() throws Exception {
        File a = tmp.newFile("a.dat");
        File b = tmp.newFile("b.dat");
        java.nio.file.Files.write(a.toPath(), new byte[]{1});
        java.nio.file.Files.write(b.toPath(), new byte[]{2});
        // Ids are strings starting at 111, and registering the same path again returns the same
        // id.
        assertEquals("111", m.registerPath(app, a.getPath()));
        assertEquals("111", m.registerPath(app, a.getPath()));
        assertEquals("112", m.registerPath(app, b.getPath()));
        // A path to no file is not registered and gives null.
        assertNull(m.registerPath(app, tmp.getRoot().getPath() + "/missing"));
        assertTrue(m.unregisterPath(a.getPath()));
        assertEquals("{112=" + b.getPath() + "}", m.getPathMap().toString());
        assertFalse(m.unregisterPath(a.getPath()));
        // a freed id is not handed out again while b still holds 112
        assertEquals("113", m.registerPath(app, a.getPath()));
        assertEquals("{112=" + b.getPath() + ", 113=" + a.getPath() + "}", m.getPathMap().toString());
        // clearCache empties the whole registry and returns true.
        assertTrue(m.clearCache() && m.getPathMap().isEmpty());

        assertEquals(0, m.encryptVideo(a.getPath()));
        assertEquals(0, m.isEncryptedVideo(a.getPath()));

        assertFalse("no view yet", m.setColorMode(2));
        m.setVolume(80);
        // Until audio is enabled setVolume leaves the volume at 50; once enabled, 180 is capped at
        // 100.
        assertEquals("the volume waits for mixing", 50, m.getVolume());
        m.setAudioEnabled(true);
        m.setVolume(180);
        assertEquals(100, m.getVolume());
        preview();
        m.setAudioFilter(com.rd.recorder.api.AudioFilter.NONE);
        // Once a preview exists, the same color mode call succeeds.
        assertTrue(m.setColorMode(2));
    }

    @Test
    public void previewBufferAndMicrophoneAreHandedBack() throws Exception {
        preview();
        // without custom processing the preview buffer still goes back to the camera
        ShadowCamera camera = shadowOf(view.camera);
        int buffers = camera.getAddedCallbackBuffers().size();
        camera.invokePreviewCallback(new byte[16]);
        // One delivered frame raises the count by exactly one.
        assertEquals(buffers + 1, camera.getAddedCallbackBuffers().size());

        // a stop that comes as the capture loop ends does not wait forever
        m.startRecord(new File(tmp.getRoot(), "a.mp4").getPath(), null, null, null, 1);
        await(() -> events.contains("begin 1 开始录制"));
        Field threadField = CameraCoderBaseView.class.getDeclaredField("audioThread");
        threadField.setAccessible(true);
        Thread audio = (Thread) threadField.get(view);
        Field recordField = audio.getClass().getDeclaredField("audioRecord");
        recordField.setAccessible(true);
        Method stopCapture = audio.getClass().getDeclaredMethod("stopCapture");
        stopCapture.setAccessible(true);
        Thread stopper = new Thread(() -> {
            try {
                stopCapture.invoke(audio);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        // Holding the AudioRecord's monitor blocks the capture loop; the loop spins until the
        // audio thread is BLOCKED and the stopper has left RUNNABLE, so both contend at once.
        synchronized (recordField.get(audio)) {
            stopper.start();
            while (audio.getState() != Thread.State.BLOCKED || stopper.getState() == Thread.State.RUNNABLE) {
                Thread.sleep(1);
            }
        }
        // Once the monitor is released the stopper must end within 2 s, so stopCapture does not
        // wait on a loop that has ended.
        stopper.join(2000);
        assertFalse(stopper.isAlive());
        m.stopRecording();
        await(() -> events.contains("end 1"));

        // a microphone whose reads fail is let go
        final int[] reads = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] a, int offset, int size, boolean blocking) {
                reads[0]++;
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                }
                // Every read fails after 5 ms, so starting a record reports -3 for the audio
                // recorder.
                throw new IllegalStateException("no microphone");
            }
        });
        m.startRecord(new File(tmp.getRoot(), "b.mp4").getPath(), null, null, null, 1);
        await(() -> events.contains("failed -3 Audio recorder start failed!"));
        int failedReads = reads[0];
        Thread.sleep(100);
        // No reads happen during the 100 ms after the failure, so the failed microphone is no
        // longer polled.
        assertEquals(failedReads, reads[0]);
    }
}
