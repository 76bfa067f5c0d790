/*
 * Robolectric tests for transitions built between image clips that are registered with one
 * EnhanceVideoEditor. They check how a transition links its two clips, the time span and layout
 * rectangle of each overlap item, the animation settings, and values read back from native code.
 * Clips are always made through clip and transitions through applied, so the editor knows both and
 * each transition is laid out for a 1280x720 output before any assertion. The tests also cover
 * cloning a transition onto other clips, a parcel round trip, and the rejection of a missing APNG
 * file.
 */
package com.rd.xpk.editor.modal;

import static com.rd.xpk.editor.modal.ModelsTest.parcelled;
import static com.rd.xpk.editor.modal.ModelsTest.rect;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Rect;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.transition.TApng;
import com.rd.xpk.editor.transition.TBlinkBlack;
import com.rd.xpk.editor.transition.TBlinkWhite;
import com.rd.xpk.editor.transition.TCustomShader;
import com.rd.xpk.editor.transition.TDown;
import com.rd.xpk.editor.transition.TGray;
import com.rd.xpk.editor.transition.TLeft;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.security.InvalidParameterException;

@RunWith(RobolectricTestRunner.class)
public class TransitionsTest {
    static {
        // The tests call native_ methods and compare native handles, so the library is loaded in
        // the static block, before the editor field below is built.
        System.loadLibrary("RdVECore");
    }

    /**
     * JUnit makes a new instance for each test method, so every test starts with an empty editor.
     */
    private final EnhanceVideoEditor editor = new EnhanceVideoEditor();

    /**
     * Registers a clip with a fixed path; durations are in milliseconds, as the timings asserted
     * below show.
     */
    private ImageObject clip(int duration, int width, int height) {
        ImageObject clip = new ImageObject("/c.jpg", duration, width, height);
        editor.addDataSource(clip);
        return clip;
    }

    /**
     * Registers the transition before laying it out at 1280x720, the size every rectangle asserted
     * below is measured against; the generic return keeps the subclass type for the caller.
     */
    private <X extends Transition> X applied(X t) {
        editor.addDataSource(t);
        t.applyOutputRectangle(1280, 720, editor);
        return t;
    }

    @Test
    public void slidesBetweenTwoClipsInAnEditor() {
        ImageObject a = clip(3000, 1280, 720), b = clip(1500, 1280, 720), c = clip(3000, 1280, 720);
        TLeft left = applied(new TLeft(a, b, 1000));
        assertEquals(left.getId(), a.getTransitionOutId());
        assertEquals(left.getId(), b.getTransitionInId());
        VisualM in = left.getOverlapIn(), out = left.getOverlapOut();
        assertNotSame(a, in);
        assertEquals(a.getId(), in.getId());
        // The 1000 ms transition takes the last second of a (3000 - 1000 = 2000 to 3000) and the
        // first second of b (0 to 1000).
        assertArrayEquals(new int[]{2000, 3000, 0, 1000, 1000}, new int[]{in.getTimeStart(), in.getTimeEnd(),
                out.getTimeStart(), out.getTimeEnd(), left.getDuration()});
        // With a 1280-wide output the outgoing clip is moved one full width left, while the
        // incoming one is found both one width to the right and on the full frame.
        assertEquals(new Rect(-1280, 0, 0, 720), rect(in, 15));
        assertEquals(new Rect(1280, 0, 2560, 720), rect(out, 14));
        assertEquals(new Rect(0, 0, 1280, 720), rect(out, 15));
        assertEquals(M.AnimationType.MO_ANIMATION_TYPE_MOVE, out.getAnimationType());
        assertEquals(M.Interpolation.ACCELERATE_DECELERATE, out.getAnimationInterpolation());
        // Entry (2, 1) of the transition's native array holds the native handle of the overlap-out
        // item.
        assertEquals(out.m_lNativeHandle, left.native_getArrayData(2, 1));

        // b's begin transition leaves it 1500 - 1000 - 5 ms for the next one.
        TDown down = applied(new TDown(b, c, 1000));
        assertEquals(1005, down.getOverlapIn().getTimeStart());
        // TDown works on the other axis: b leaves by one height of 720 downward and c comes in
        // from one height above.
        assertEquals(new Rect(0, 720, 1280, 1440), rect(down.getOverlapIn(), 15));
        assertEquals(new Rect(0, -720, 1280, 0), rect(down.getOverlapOut(), 14));

        // A clone keeps the subclass and takes over c's incoming link.
        Transition copy = left.clone(b, c);
        assertTrue(copy instanceof TLeft);
        assertEquals(copy.getId(), c.getTransitionInId());
        TLeft parcelled = parcelled(left);
        assertEquals(1000, parcelled.getDuration());
        assertEquals(a.getId(), parcelled.getOverlapIn().getId());

        ImageObject square = clip(3000, 720, 720);
        square.setLayoutMode(2);
        square.applyOutputRectangle(1280, 720, editor);
        TLeft crop = applied(new TLeft(square, c));
        // The expected rectangle is a 720x405 band: 720 * 720 / 1280 = 405 high, with 157 above it
        // and ending at 157 + 405 = 562.
        assertEquals(new Rect(0, 157, 720, 562), rect(crop.getOverlapIn(), 16));
    }

    @Test
    public void flashesGrayAndApngAndShaderTransitions() throws Exception {
        ImageObject a = clip(3000, 1280, 720), b = clip(3000, 1280, 720);
        TBlinkWhite white = applied(new TBlinkWhite(a, b));
        VisualM in = white.getOverlapIn();
        // One overlap item serves both sides here, and its intrinsic duration of 7 is also read
        // back through native integers on the in and out items.
        assertEquals(7, in.getIntrinsicDuration());
        assertEquals(in.getId(), white.getOverlapOut().getId());
        // Each of the four colour bytes is 0xFF for white; black below differs only in its first
        // three bytes being 0.
        assertArrayEquals(new byte[]{-1, -1, -1, -1}, in.native_getByteArray(0));
        assertEquals(7, in.native_getInteger(9));
        assertEquals(7, white.getOverlapOut().native_getInteger(10));
        TBlinkBlack black = applied(new TBlinkBlack(a, b, 100));
        // A 100 ms black flash gives an intrinsic duration of 50.
        assertEquals(50, black.getOverlapOut().getIntrinsicDuration());
        assertArrayEquals(new byte[]{0, 0, 0, -1}, black.getOverlapOut().native_getByteArray(0));

        TGray gray = applied(new TGray(a, b, "/g.png"));
        // The image path is stored as media source 1 of the overlap-out item.
        assertEquals("/g.png", gray.getOverlapOut().getMediaSourcePath(1));
        assertEquals(0x100000000L, gray.getOverlapOut().getExternalProperty(2));

        // A real temp file is used because TApng throws InvalidParameterException at construction
        // when its path does not exist, as the missing-file case below shows.
        File apng = File.createTempFile("apng", ".png");
        TApng tApng = applied(new TApng(a, b, apng.getPath()));
        assertEquals(apng.getPath(), tApng.getOverlapOut().getMediaSourcePath(1));
        // The path also survives a parcel round trip followed by a clone onto the same clips.
        assertEquals(apng.getPath(), applied(parcelled(tApng).clone(a, b)).getOverlapOut().getMediaSourcePath(1));
        try {
            new TApng(a, b, "/missing.png");
            fail();
        } catch (InvalidParameterException expected) {
        }

        // A transition can also join two MGroup items that were not registered through clip, and
        // the group itself becomes the overlap-in item.
        MGroup left = new MGroup(new ImageObject(1000)), right = new MGroup(new ImageObject(1000));
        TCustomShader shader = applied(new TCustomShader(left, right, 600));
        // The 600 passed to the constructor comes back as the filter type.
        assertEquals(600, shader.getFilterType());
        assertTrue(shader.existsFlag(512) && shader.existsFlag(1));
        assertTrue(shader.getOverlapIn() instanceof MGroup);
        assertEquals(15, shader.getIntrinsicDuration());
    }
}
