/*
 * Checks where a fragment sits on its owner's timeline, that its renderer draws onto a canvas with
 * the expected progress, and that once cleared it no longer draws.
 */
package com.rd.vecore.models.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.rd.anim.Composition;
import com.rd.anim.model.layer.Layer;
import com.rd.vecore.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class FragTimeLineInfoTest {

    @Test
    public void placesAndDrawsAFragment() {
        FragmentInfo owner = new FragmentInfo(new Composition(4000, new ArrayList<Layer>(), new HashMap<>()));
        FragTimeLineInfo line = new FragTimeLineInfo(owner, 1, 2, true);
        assertEquals(2f, line.getDuration(), 1e-4f);
        assertEquals(3f, line.getEndTime(), 1e-4f);
        // Duration is capped by the 4000 composition, so asking for 10 gives 4.
        assertEquals(4f, new FragTimeLineInfo(owner, 0, 10, true).getDuration(), 1e-4f);

        line.initRenderer(RuntimeEnvironment.getApplication(), true);
        line.applyToRenderer();
        Canvas canvas = new Canvas();
        line.draw(canvas, 1f);
        assertEquals(0.5f, line.getRenderer().getProgress(), 1e-4f);
        // One draw call records exactly one canvas operation.
        assertEquals(1, canvas.getOps().size());

        line.clearAll();
        assertNull(line.getRenderer());
        // With the renderer cleared, draw adds nothing and the count stays at one.
        line.draw(canvas, 1f);
        assertEquals(1, canvas.getOps().size());
        assertEquals(1f, line.setSpeed(0.25f).getDuration(), 1e-4f);
    }
}
