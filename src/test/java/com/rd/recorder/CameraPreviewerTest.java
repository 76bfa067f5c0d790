/*
 * Exercises the previewer that RecorderManager.createPreviewer returns, with Robolectric's back
 * and front cameras registered as ids 0 and 1. setUp initializes it and polls until the prepared
 * callback arrives, and tearDown destroys it. Tests reach the opened Camera, the GL renderer and
 * the ImageReader through private fields read by reflection. Callbacks and preview listeners
 * append text to lists, so the tests assert the exact order of results.
 */
package com.rd.recorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Camera;
import android.media.ImageReader;
import android.os.Looper;
import android.view.Surface;

import com.rd.recorder.api.ICameraPreviewer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The headless previewer: its GL thread sets up EGL (Robolectric's EGL14) and the renderer, then
 * the camera (Robolectric's) feeds preview frames. The RGBA frames read back from the GL output
 * need a GPU and are not covered here.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraPreviewerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Filled by the callback below with one line per prepared, camera or frame report, in arrival
     * order.
     */
    private final List<String> events = new ArrayList<>();
    private ICameraPreviewer previewer;

    private final ICameraPreviewer.ICameraPreviewerCallback callback = new ICameraPreviewer.ICameraPreviewerCallback() {
        @Override
        public void onPrepared(ICameraPreviewer p, int result, String info) {
            events.add("prepared " + result);
        }

        @Override
        public void onCamera(ICameraPreviewer p, int result, String info) {
            events.add("camera " + result);
        }

        @Override
        public void onPreviewFrame(ICameraPreviewer p, int format, byte[] data, int width, int height) {
            events.add("frame " + width + "x" + height);
        }
    };

    @Before
    public void setUp() throws Exception {
        RecorderManager.getInstance().initialize(ctx, "key", "secret", tmp.getRoot().getAbsolutePath(), "licence");
        // Registering ids 0 and 1 as back and front gives switchCamera a second camera to move to.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);

        previewer = RecorderManager.getInstance().createPreviewer();
        ICameraPreviewer.PreviewerConfig config = new ICameraPreviewer.PreviewerConfig();
        config.outputWidth = 640;
        config.outputHeight = 480;
        previewer.initialize(ctx, config, callback, null);
        // the GL thread prepares the renderer and reports back on the main thread
        for (int i = 0; i < 500 && events.isEmpty(); i++) {
            // Up to 500 rounds of 10 ms, about five seconds; each round drains the main looper so
            // a result posted from the GL thread gets delivered.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[prepared 1]", events.toString());
    }

    @After
    public void tearDown() {
        previewer.onDestroy();
    }

    /**
     * getDeclaredField looks only at the owner's runtime class, so a field declared in a
     * superclass would not be found here.
     */
    private Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private Camera camera() throws Exception {
        return (Camera) field(previewer, "camera");
    }

    @Test
    public void previewsFramesAndTakesTheCameraControls() throws Exception {
        final List<String> frames = new ArrayList<>();
        previewer.setPreviewCallBack((data, width, height) -> frames.add(data.length + " " + width + "x" + height));
        previewer.startPreview();
        shadowOf(Looper.getMainLooper()).idle();
        Camera opened = camera();
        ShadowCamera camera = shadowOf(opened);
        assertTrue(camera.isPreviewing());
        // 640*480*3/2 is 460800 bytes, 12 bits per pixel for a 640x480 frame; the listener gets
        // the whole array with the configured output size.
        camera.invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        assertEquals("[460800 640x480]", frames.toString());
        // the single preview buffer goes back to the camera after each frame
        assertEquals(2, camera.getAddedCallbackBuffers().size());

        // Declaring off and torch as supported flash values lets setFlashMode(true) choose torch
        // on this camera.
        Camera.Parameters parameters = opened.getParameters();
        parameters.set("flash-mode-values", "off,torch");
        opened.setParameters(parameters);
        assertTrue(previewer.setFlashMode(true));
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, opened.getParameters().getFlashMode());
        previewer.setExposureCompensation(2);
        assertEquals(2, previewer.getExposureCompensation());
        // Color effects are named by the strings 0 to 4, and the chosen number ends up as the
        // renderer's filter parameter.
        assertEquals(Arrays.asList("0", "1", "2", "3", "4"), previewer.getSupportedColorEffects());
        previewer.setColorEffect("3");
        assertEquals(3, ((GL2Renderer) field(previewer, "glRenderer")).getFilterParam());

        assertFalse(previewer.isFacingFront());
        // The switch releases the old camera and opens id 1; the new Camera object is read again
        // to check that torch carried over.
        assertTrue(previewer.switchCamera());
        assertTrue(camera.isReleased());
        assertTrue(previewer.isFacingFront());
        assertEquals(1, ((CameraPreviewer) previewer).getCameraId());
        // the torch setting follows the camera across the switch
        Camera switched = camera();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, switched.getParameters().getFlashMode());

        previewer.stopPreview();
        // Stopping releases whichever camera is open at that moment, here the switched one.
        assertTrue(shadowOf(switched).isReleased());
    }

    @Test
    public void previewerRules() throws Exception {
        // a second initialize is refused
        previewer.initialize(ctx, new ICameraPreviewer.PreviewerConfig(), callback, null);
        // The refusal comes through the same onPrepared callback, with result -301.
        assertEquals("[prepared 1, prepared -301]", events.toString());

        final List<String> frames = new ArrayList<>();
        previewer.setPreviewCallBack((data, width, height) -> frames.add(width + "x" + height));
        previewer.startPreview();
        shadowOf(Looper.getMainLooper()).idle();
        // A 16-byte buffer, smaller than one 640x480 frame, still reaches the listener, but with a
        // size of 0x0.
        shadowOf(camera()).invokePreviewCallback(new byte[16]);
        assertEquals("[0x0]", frames.toString());

        // the beautify filter joins the chosen effect unless a texture callback takes the frames
        GL2Renderer renderer = (GL2Renderer) field(previewer, "glRenderer");
        previewer.enableBeautify(true).setColorEffect("2");
        // With beautify on and effect 2 the renderer holds two parameters, the effect number first
        // and a second entry for beautify.
        assertArrayEquals(new int[]{2, 65538}, (int[]) field(renderer, "filterParams"));
        previewer.setTextureCallBack((texture, matrix, flags) -> texture).setColorEffect("x");
        // Once a texture callback is set the beautify entry is dropped, and an effect name that is
        // not a number leaves only 0.
        assertArrayEquals(new int[]{0}, (int[]) field(renderer, "filterParams"));

        // a switch waits for the new camera's first frame before the next one is taken
        assertTrue(previewer.switchCamera());
        // A second switch right away is refused until onFrameAvailable is called; a null texture
        // is enough to re-enable switching.
        assertFalse(previewer.switchCamera());
        ((CameraPreviewer) previewer).onFrameAvailable(null);
        assertTrue(previewer.switchCamera());
        assertFalse(previewer.isFacingFront());
    }

    @Test
    public void aFrameThatFailsToConvertStillFreesTheReadersSlot() throws Exception {
        // Robolectric's images have no planes, so converting one throws.
        ImageReader reader = (ImageReader) field(previewer, "imageReader");
        Surface surface = reader.getSurface();
        // Posting a canvas through the reader's surface produces an image, and idling the main
        // looper hands it to the previewer's image listener.
        surface.unlockCanvasAndPost(surface.lockCanvas(null));
        shadowOf(Looper.getMainLooper()).idle();
        // Posting and acquiring a second image checks that the first, failed frame did not keep
        // the reader's slot.
        surface.unlockCanvasAndPost(surface.lockCanvas(null));
        reader.acquireNextImage().close();
    }

    @Test
    public void theFrameViewSavesAShotOnlyWhenAskedAndKeepsSaving() throws Exception {
        Camera.CameraInfo upright = new Camera.CameraInfo();
        upright.orientation = 90; // portrait, so preview frames go to the saver
        // Re-registering id 0 replaces the back camera from setUp with one whose orientation is
        // 90.
        ShadowCamera.addCameraInfo(0, upright);
        CameraCoderView view = new CameraCoderView(ctx);
        Camera camera = Camera.open(0);
        byte[] frame = new byte[640 * 480 * 3 / 2];
        Field saverField = CameraCoderView.class.getDeclaredField("frameSaver");
        saverField.setAccessible(true);
        // a saver that runs while the camera is switched finishes without a shot
        Constructor<?> saver = Class.forName(CameraCoderView.class.getName() + "$PreviewFrameSaver")
                .getDeclaredConstructor(CameraCoderView.class, byte[].class);
        saver.setAccessible(true);
        // The saver is an inner class whose constructor takes the outer view and the frame;
        // calling run directly executes it on the test thread instead of starting it.
        saverField.set(view, saver.newInstance(view, frame));
        ((Thread) saverField.get(view)).run();

        // a shot with no target size keeps the frame's size
        File shot = new File(tmp.getRoot(), "shot.jpg");
        view.camera = camera;
        view.setOutputPath(shot.getPath());
        view.setRecordEnabled(true);
        view.configureSettings(0, 0, 90, true);
        view.onPreviewFrame(frame, camera);
        // onPreviewFrame may start a saver thread; joining it, when one exists, waits for the file
        // to be written before its length is checked.
        Thread running = (Thread) saverField.get(view);
        if (running != null) {
            running.join();
        }
        assertTrue(shot.length() > 0);
        // later frames, with no shot asked for, leave the file alone
        assertTrue(shot.delete());
        view.onPreviewFrame(frame, camera);
        running = (Thread) saverField.get(view);
        if (running != null) {
            running.join();
        }
        assertFalse(shot.exists());
    }
}
