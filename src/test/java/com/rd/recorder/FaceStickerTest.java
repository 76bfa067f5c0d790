package com.rd.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Face stickers: FaceListener hands the camera's faces on as message 501, FaceOverlayRenderer
 * draws the sticker frame that RenderTicker has advanced FrameAnimation to. Robolectric's legacy
 * canvas draws no pixels; it records what was drawn, so frames are told apart by their PNG size.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceStickerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // The renderer's state is static, so sticker and enabled flag would otherwise carry into
        // the next test.
        FaceOverlayRenderer.reset();
    }

    /** A sticker folder in FrameAnimation's format: params.json and <id>/<id>_<frame>.png. */
    private File sticker(String name, String... ids) throws Exception {
        File dir = tmp.newFolder(name);
        StringBuilder items = new StringBuilder();
        for (String id : ids) {
            new File(dir, id).mkdir();
            for (int f = 0; f < 2; f++) {
                // Frame f is (2 << f) x (1 << f): 2x1 then 4x2, so the two PNGs differ in byte
                // size and their draws can be told apart.
                Bitmap png = Bitmap.createBitmap(2 << f, 1 << f, Bitmap.Config.ARGB_8888);
                try (FileOutputStream out = new FileOutputStream(new File(dir, id + "/" + id + "_" + f + ".png"))) {
                    png.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
            // type 1: placed at a fractional position of the overlay, here covering all of it
            items.append(items.length() == 0 ? "" : ",").append("{\"id\":\"").append(id)
                    .append("\",\"frames\":2,\"width\":200,\"height\":100,\"type\":1,\"position\":[0,0]}");
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, "params.json"))) {
            // The 40 ms frame duration is the step the ticker test idles for.
            out.write(("{\"frameDuration\":40,\"itemList\":[" + items + "]}").getBytes("UTF-8"));
        }
        return dir;
    }

    private static Camera.Face face(Point leftEye, Point rightEye) {
        Camera.Face face = new Camera.Face();
        // Camera face coordinates run from -1000 to 1000; this rect covers the middle half on each
        // axis.
        face.rect = new Rect(-500, -500, 500, 500);
        face.leftEye = leftEye;
        face.rightEye = rightEye;
        // A face given no eyes gets no mouth either, and still gets the sticker in the first test.
        face.mouth = leftEye == null ? null : new Point(0, 300);
        return face;
    }

    private static String drawn(Bitmap overlay) {
        return shadowOf(overlay).getDescription();
    }

    private static String frame(File sticker, int f) {
        // The line the legacy canvas records when frame f of the "hat" item is drawn, told apart
        // by the file's length.
        return "Bitmap for " + new File(sticker, "hat/hat_" + f + ".png").length() + " bytes";
    }

    @Test
    public void cameraFacesGetTheStickerFrameTheTickerHasReached() throws Exception {
        final List<Message> received = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles a message once handleMessage returns, so a copy is kept.
                received.add(Message.obtain(msg));
            }
        };
        Camera.Face[] faces = {face(null, null)};
        new FaceListener(handler).onFaceDetection(faces, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(501, received.get(0).what);
        // The listener passes on the camera's own array, not a copy.
        assertSame(faces, received.get(0).obj);

        File hat = sticker("hat", "hat");
        FaceOverlayRenderer.init(ctx, 0, 0, 200, 100);
        FaceOverlayRenderer.setStickerPath(hat.getAbsolutePath());
        Bitmap overlay = FaceOverlayRenderer.process((Camera.Face[]) received.get(0).obj);
        // 100x50 is half of the 200x100 passed to init.
        assertEquals(100, overlay.getWidth());
        assertEquals(50, overlay.getHeight());
        assertTrue(drawn(overlay), drawn(overlay).contains(frame(hat, 0)));
        // the ticker's first tick adds one frame duration, the next comes a frame duration later
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drawn(FaceOverlayRenderer.process(faces)).contains(frame(hat, 1)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        // With two frames the next step wraps back to frame 0.
        assertTrue(drawn(FaceOverlayRenderer.process(faces)).contains(frame(hat, 0)));
    }

    @Test
    public void overlayRulesAndStickerChanges() throws Exception {
        FaceOverlayRenderer.init(ctx, 0, 0, 200, 100);
        FaceOverlayRenderer.setStickerPath(sticker("hat", "hat").getAbsolutePath());
        // Null faces give no overlay.
        assertNull(FaceOverlayRenderer.process(null));
        // a head tilted by more than 30 degrees gets no overlay; a level one gets the sticker
        assertNull(FaceOverlayRenderer.process(new Camera.Face[]{face(new Point(-300, -600), new Point(300, 600))}));
        assertTrue(drawn(FaceOverlayRenderer.process(new Camera.Face[]{face(new Point(-300, -200), new Point(300, -200))}))
                .contains("Bitmap for "));
        FaceOverlayRenderer.setEnabled(false);
        // While disabled, even a face gets no overlay.
        assertNull(FaceOverlayRenderer.process(new Camera.Face[]{face(null, null)}));
        FaceOverlayRenderer.setEnabled(true);

        // taking the sticker away leaves faces without one (and no stale frames to draw)
        FaceOverlayRenderer.setStickerPath(null);
        assertFalse(drawn(FaceOverlayRenderer.process(new Camera.Face[]{face(null, null)})).contains("Bitmap for "));

        // a new folder releases every frame of the old one
        FrameAnimation animation = new FrameAnimation(ctx);
        animation.setFolder(sticker("two", "hat", "cap").getAbsolutePath());
        assertTrue(animation.prepared);
        Field groups = FrameAnimation.class.getDeclaredField("frameGroups");
        groups.setAccessible(true);
        List<Bitmap> old = new ArrayList<>();
        // Two items with two frames each give the four bitmaps collected here.
        for (List<RecordSource> group : ((Map<Integer, ArrayList<RecordSource>>) groups.get(animation)).values()) {
            for (RecordSource source : group) {
                old.add(source.bitmap);
            }
        }
        assertEquals(4, old.size());
        // A missing folder leaves the animation unprepared and still recycles every old frame.
        animation.setFolder(new File(tmp.getRoot(), "missing").getAbsolutePath());
        assertFalse(animation.prepared);
        for (Bitmap bitmap : old) {
            assertTrue(bitmap.isRecycled());
        }
        // a folder without params.json leaves nothing to draw
        animation.setFolder(tmp.newFolder("noparams").getAbsolutePath());
        assertFalse(animation.prepared);
        // nor does an empty item list; a missing frame image only leaves that frame blank
        File empty = tmp.newFolder("empty");
        java.nio.file.Files.write(new File(empty, "params.json").toPath(), "{\"frameDuration\":40,\"itemList\":[]}".getBytes());
        animation.setFolder(empty.getAbsolutePath());
        assertFalse(animation.prepared);
        File gap = sticker("gap", "hat");
        assertTrue(new File(gap, "hat/hat_1.png").delete());
        animation.setFolder(gap.getAbsolutePath());
        // The item keeps its remaining frame, so the animation stays prepared.
        assertTrue(animation.prepared);
    }
}
