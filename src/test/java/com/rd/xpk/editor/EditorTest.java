/*
 * Drives the editor layer against the RdVECore native library. SurfaceRenderer's GL callbacks are
 * called by hand on a stub view, and EnhanceVideoEditor is used for sources, playback and output
 * size. The static getMediaObjectOutSize is checked on a mixed list of objects. The stub view
 * records the last requested render mode and runs queued events at once, so work meant for the GL
 * thread finishes on the test thread. Listener callbacks all go into one event list, whose order
 * the assertions compare.
 */
package com.rd.xpk.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.ShaderEffect;
import com.rd.xpk.view.GL2ViewBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    static {
        System.loadLibrary("RdVECore");
    }

    static class View extends GL2ViewBase {
        int mode = -1;

        View() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void setRenderMode(int renderMode) {
            mode = renderMode;
        }

        @Override
        public void queueEvent(Runnable r) {
            // Running the event inline means work posted to the GL thread is done before the next
            // assertion.
            r.run();
        }
    }

    @Test
    public void rendersThePreviewUpToTheFirstFrame() {
        SurfaceRenderer.initializeNative();
        View view = new View();
        SurfaceRenderer renderer = new SurfaceRenderer(view);
        final List<String> events = new ArrayList<>();
        renderer.setStateListener(new SurfaceRenderer.StateListener() {
            public void onInitializing(SurfaceRenderer r, int width, int height) {
                events.add(width + "x" + height);
            }

            public void onInitialized(SurfaceRenderer r) {
            }

            public boolean onDrawFrameBegin(SurfaceRenderer r) {
                events.add("draw");
                return false;
            }

            public void onDrawFrameEnd(SurfaceRenderer r) {
            }

            public void onDestroyed(SurfaceRenderer r) {
                events.add("destroyed");
            }
        });
        renderer.setOnInfoListener(new SurfaceRenderer.InfoListener() {
            public void onInfo(SurfaceRenderer r, int what, int val, Object param) {
                events.add("info" + what);
            }
        });
        renderer.setBackgrondColor(0x10203040);
        renderer.onSurfaceCreated(null, null);
        // Before an aspect ratio is set, the two frames record no events and the view stays in
        // continuous mode. After setAspectRatio(2), the 400x300 surface is initialized as 400x200
        // (400/2) and later frames report draws. Once the main looper runs, an info event with
        // what 2 arrives and the mode drops to when-dirty.
        renderer.onSurfaceChanged(null, 400, 300);
        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);
        assertEquals(GLSurfaceView.RENDERMODE_CONTINUOUSLY, view.mode);
        renderer.setAspectRatio(2);
        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GLSurfaceView.RENDERMODE_WHEN_DIRTY, view.mode);
        assertEquals(Arrays.asList("400x200", "draw", "draw", "info2"), events);

        events.clear();
        // Layout mode 2 reports initialization at 470x236, and mode 0 returns to the full 400x300.
        // The two draw events follow the two resetFrameSent calls, the second coming after
        // release, and onSurfaceDestroyed reports destroyed.
        renderer.setLayoutMode(2);
        renderer.onDrawFrame(null);
        renderer.setLayoutMode(0);
        renderer.onDrawFrame(null);
        renderer.resetFrameSent();
        renderer.onDrawFrame(null);
        renderer.release();
        shadowOf(Looper.getMainLooper()).idle();
        renderer.resetFrameSent();
        renderer.onDrawFrame(null);
        renderer.onSurfaceDestroyed(null);
        assertEquals(Arrays.asList("470x236", "400x300", "draw", "draw", "destroyed"), events);
    }

    @Test
    public void editorHoldsItsSourcesPlaysAndSizesTheOutput() {
        EnhanceVideoEditor editor = new EnhanceVideoEditor();
        ImageObject image = new ImageObject("/a.jpg", 1000, 1280, 720);
        AudioObject audio = new AudioObject("/a.mp3", 1000);
        // The same image is refused the second time it is added.
        assertTrue(editor.addDataSource(image));
        assertFalse(editor.addDataSource(image));
        assertTrue(editor.addAudioSource(audio, true));
        assertSame(audio, editor.getMediaObjectById(audio.getId()));
        // The 1280x720 image gives a 640x360 output, and laying the image out against the editor
        // makes its start rectangle 640 wide.
        assertEquals(640, editor.getVideoWidth());
        assertEquals(360, editor.getVideoHeight());
        image.applyOutputRectangle(editor);
        assertEquals(640, image.getShowRectangleStart().width());
        editor.start();
        assertTrue(editor.isPlaying());
        editor.pause();
        assertFalse(editor.isPlaying());
        editor.start();
        // reset stops playback and drops the sources, so lookup by id returns null, and it sets
        // the output width back to 0.
        editor.reset();
        assertFalse(editor.isPlaying());
        assertNull(editor.getMediaObjectById(image.getId()));
        assertEquals(0, editor.getVideoWidth());
        // Noise-suppression level 4 is refused and 2 is kept.
        assertFalse(editor.setAudioNsLevel(4));
        assertTrue(editor.setAudioNsLevel(2));
        assertEquals(2, editor.getAudioNsLevel());
        // The proxy effect answers every call with an empty byte array; successive registrations
        // get ids 512 and then 513.
        ShaderEffect effect = (ShaderEffect) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{ShaderEffect.class}, (p, m, a) -> new byte[0]);
        assertEquals(512, editor.registerCustomFilter(effect));
        assertEquals(513, editor.registerCustomFilter(effect));
    }

    @Test
    public void outputSizeFollowsTheFirstVisualObject() {
        Point size = new Point();
        // The audio object and the image made from a duration alone are passed over. The first
        // sized image, 720x1280, sets the ratio to 0.5625 and the size to 360x640 on the 640 long
        // side.
        List<M> objects = Arrays.asList(new AudioObject("/a.mp3", 1), new ImageObject(1),
                new ImageObject("/a.jpg", 1, 720, 1280), new ImageObject("/b.jpg", 1, 1280, 720));
        assertEquals(0.5625f, EnhanceVideoEditor.getMediaObjectOutSize(objects, size, 1, 640, false, false), 0.0001f);
        assertEquals(new Point(360, 640), size);
        // With both flags set, the requested 1.5 is kept and the size becomes 640x432. An empty
        // list returns the requested ratio even when the point is null.
        assertEquals(1.5f, EnhanceVideoEditor.getMediaObjectOutSize(objects, size, 1.5f, 640, true, true), 0);
        assertEquals(new Point(640, 432), size);
        assertEquals(1.5f, EnhanceVideoEditor.getMediaObjectOutSize(Collections.<M>emptyList(), null, 1.5f, 640, false, false), 0);
    }
}
