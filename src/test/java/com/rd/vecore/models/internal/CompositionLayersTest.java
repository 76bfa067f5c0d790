/*
 * Tests how a composition's layers are gathered into numbered slots with visibility time lines,
 * and how a slot sorts, compares and copies those time lines. Keyframes with value 1 mark visible
 * spans and value 0 hidden ones, with start and end given as fractions of the composition.
 * Digit-named image layers and digit-named precomps become slots, non-digit precomps are searched
 * for digit-named children, and a layer named Background goes to its own list.
 */
package com.rd.vecore.models.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.rd.anim.Composition;
import com.rd.anim.model.layer.Layer;
import com.rd.anim.value.Keyframe;
import com.rd.vecore.models.AEFragmentInfo;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.MediaType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CompositionLayersTest {

    /**
     * Groups the arguments in threes, each triple being a keyframe's value, start and end; a
     * length that is not a multiple of three makes the last read run past the array.
     */
    private static List<Keyframe<Float>> shown(float... spans) {
        List<Keyframe<Float>> keyframes = new ArrayList<>();
        for (int i = 0; i < spans.length; i += 3) {
            keyframes.add(new Keyframe<>(spans[i], spans[i + 1], spans[i + 2]));
        }
        return keyframes;
    }

    @Test
    public void listsDigitNamedSlotsThroughPrecompsAndBackgrounds() {
        List<Layer> top = new ArrayList<>();
        Map<String, List<Layer>> precomps = new HashMap<>();
        Composition c = new Composition(10000, top, precomps);
        // Visible only from 0.1 to 0.4; the value-0 spans around it, including one ending past 1,
        // add no time line.
        top.add(new Layer(c, "1", "image_0", Layer.LayerType.IMAGE, shown(0, 0, 0.1f, 1, 0.1f, 0.4f, 0, 0.4f, 1.5f)));
        // A precomp whose name starts with a digit becomes slot 2 and takes its refId from the
        // image layer inside comp_1.
        top.add(new Layer(c, "2.png", "comp_1", Layer.LayerType.PRE_COMP, shown(1, 0.5f, 0.9f)));
        // A second layer with the same name joins slot 1 as a second time line rather than making
        // a new slot.
        top.add(new Layer(c, "1", "image_0", Layer.LayerType.IMAGE, shown(1, 0.6f, 0.8f)));
        // Collected as a background layer, not as a slot.
        top.add(new Layer(c, "Background", "image_bg", Layer.LayerType.IMAGE, shown(1, 0, 1)));
        // This precomp's own name has no digit, yet its child named 3 still becomes a slot.
        top.add(new Layer(c, "title", "comp_2", Layer.LayerType.PRE_COMP, shown(1, 0, 1)));
        precomps.put("comp_1", Arrays.asList(new Layer(c, "pic", "image_1", Layer.LayerType.IMAGE, shown(1, 0, 1))));
        precomps.put("comp_2", Arrays.asList(new Layer(c, "3", "image_3", Layer.LayerType.IMAGE, shown(1, 0.2f, 1))));

        CompositionLayers layers = new CompositionLayers(c);
        List<LayerInfoImpl> slots = layers.getLayers();
        assertEquals(3, slots.size());
        String[][] expected = {{"1", "image_0"}, {"2", "image_1"}, {"3", "image_3"}};
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i][0], slots.get(i).getName());
            assertEquals(expected[i][1], slots.get(i).getRefId());
        }
        // Start and end come from the earliest and latest visible times scaled by 10 for this
        // 10000 composition: 0.1 gives 1 and 0.8 gives 8.
        assertEquals(2, slots.get(0).getTimeLine().size());
        assertEquals(1f, slots.get(0).getStartTime(), 1e-4f);
        assertEquals(8f, slots.get(0).getEndTime(), 1e-4f);
        assertEquals(1, layers.getBackgroundLayers().size());
        assertEquals("Background", layers.getBackgroundLayers().get(0).getName());
    }

    @Test
    public void slotTimesOverlapSortingAndClone() {
        LayerInfoImpl slot = new LayerInfoImpl("1", "image_0", 10);
        LayerInfoImpl.LayerTimeLine late = new LayerInfoImpl.LayerTimeLine(0.6f, 0.8f, 10);
        LayerInfoImpl.LayerTimeLine early = new LayerInfoImpl.LayerTimeLine(0.1f, 0.4f, 10);
        slot.addTimeLine(late);
        slot.addTimeLine(early);
        // An exact duplicate of early is kept as a third time line and does not count as an
        // overlap.
        slot.addTimeLine(new LayerInfoImpl.LayerTimeLine(0.1f, 0.4f, 10));
        assertFalse(slot.hasOverlap());
        assertSame(early, slot.sortedTimeLines().get(0));
        assertSame(late, slot.sortedTimeLines().get(2));
        assertSame(early, slot.firstTimeLine());
        // A fraction of 0.6 with a length of 10 gives a start time of 6.
        assertEquals(6f, late.getStartTime(), 1e-4f);

        slot.setMediaObject(new MediaObject("/a.jpg", MediaType.MEDIA_IMAGE_TYPE, 100, 100, 1, false));
        // The clone holds its own time line list and media object, so adding to the copy leaves
        // the source at three time lines.
        LayerInfoImpl copy = slot.clone();
        copy.addTimeLine(new LayerInfoImpl.LayerTimeLine(0.3f, 0.7f, 10));
        assertTrue(copy.hasOverlap());
        assertEquals(3, slot.getTimeLine().size());
        assertNotSame(slot.getMediaObject(), copy.getMediaObject());

        // equal starts compare as equal both ways; otherwise by start
        LayerInfoImpl same = new LayerInfoImpl("2", "image_1", 10);
        same.addTimeLine(new LayerInfoImpl.LayerTimeLine(0.1f, 0.9f, 10));
        assertEquals(0, slot.compareTo(same));
        assertEquals(0, same.compareTo(slot));
        LayerInfoImpl later = new LayerInfoImpl("3", "image_3", 10);
        later.addTimeLine(late);
        // With distinct starts the result is exactly -1 or 1, ordered by each slot's first start:
        // 1 comes before 6.
        assertEquals(-1, slot.compareTo(later));
        assertEquals(1, later.compareTo(slot));
    }
}
