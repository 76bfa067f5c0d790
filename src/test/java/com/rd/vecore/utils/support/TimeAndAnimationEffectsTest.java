/*
 * Exercises two effect generators on fixed input: the Ken Burns generator from
 * AnimationEffectsFactory, and the REPEAT time-effect generator splitting a trimmed video clip.
 * assertRanges checks source range and timeline position of a produced VisualM in one call.
 * trimmedClip builds a new one-element list on each call, so every generate run starts from an
 * unmodified clip.
 */
package com.rd.vecore.utils.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.MediaType;
import com.rd.xpk.editor.modal.AnimationEffects;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpk.editor.modal.VisualM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimeAndAnimationEffectsTest {

    private static void assertRanges(VisualM m, int timeStart, int timeEnd, int lineFrom, int lineTo) {
        assertEquals(timeStart, m.getTimeStart());
        assertEquals(timeEnd, m.getTimeEnd());
        assertEquals(lineFrom, m.getTimelineFrom());
        assertEquals(lineTo, m.getTimelineTo());
    }

    private static List<VisualM> trimmedClip() {
        VideoObject clip = new VideoObject("/v.mp4", 10000, 1280, 720, true);
        // Source 2000 to 10000 at speed 1 leaves 8000 on the timeline, which is where the last
        // part of each split ends.
        clip.setTimeRange(2000, 10000);
        clip.setSpeed(1);
        List<VisualM> list = new ArrayList<>();
        list.add(clip);
        return list;
    }

    @Test
    public void kenBurnsIsAStaticSpanWithAZoomEveryHalfSecond() {
        // A length of 1.2 yields a static span up to 1200 and three moves starting every 500. Each
        // move lasts 250 except the last, which is cut off at 1200.
        List<AnimationEffects> effects = AnimationEffectsFactory.getGenerator(AnimationEffectsFactory.KEN_BURNS)
                .generate(0, 1.2f, null);
        assertEquals(4, effects.size());
        assertEquals(M.AnimationType.MO_ANIMATION_TYPE_STATIC, effects.get(0).getAnimationType());
        assertEquals(1200, effects.get(0).getTimelineTo());
        int[][] moves = {{0, 250}, {500, 750}, {1000, 1200}};
        for (int i = 0; i < 3; i++) {
            AnimationEffects move = effects.get(i + 1);
            assertEquals(M.AnimationType.MO_ANIMATION_TYPE_MOVE, move.getAnimationType());
            assertEquals(moves[i][0], move.getTimelineFrom());
            assertEquals(moves[i][1], move.getTimelineTo());
        }
        RectF end = effects.get(1).getClipShowRectangleEndF();
        assertEquals(0.167f, end.left, 1e-3f);
        assertEquals(0.833f, end.bottom, 1e-3f);
    }

    @Test
    public void repeatSplitsHeadRepeatAndTail() {
        TimeEffects.Generator repeat = TimeEffects.getGenerator(TimeEffects.REPEAT);
        MediaObject media = new MediaObject("/v.mp4", MediaType.MEDIA_VIDEO_TYPE, 1280, 720, 10, true);
        // Tracing arguments 1 and 3: the head 2000-3000 maps to 0-1000, and the middle 3000-5000
        // fills 1000-3000 at speed 3, muted and with repeat enabled. The tail 5000-10000 fills
        // 3000-8000.
        List<VisualM> parts = repeat.generate(media, 0, trimmedClip(), 1, 3);
        assertEquals(3, parts.size());
        assertRanges(parts.get(0), 2000, 3000, 0, 1000);
        assertRanges(parts.get(1), 3000, 5000, 1000, 3000);
        assertRanges(parts.get(2), 5000, 10000, 3000, 8000);
        VideoObject middle = (VideoObject) parts.get(1);
        assertEquals(3f, middle.getSpeed(), 1e-4f);
        assertTrue(middle.isAudioMute());
        assertTrue(middle.repeatEnabled());
        // Running repeat again on the already split list with 0 and 1 still gives three parts.
        assertEquals(3, repeat.generate(null, 0, parts, 0, 1).size());

        // from the start of a trimmed clip, the repeat starts where the trim does
        parts = repeat.generate(null, 0, trimmedClip(), 0, 2);
        // With 0 and 2 there is no head: 2000-4000 fills 0-2000 and the rest 4000-10000 fills
        // 2000-8000.
        assertEquals(2, parts.size());
        assertRanges(parts.get(0), 2000, 4000, 0, 2000);
        assertRanges(parts.get(1), 4000, 10000, 2000, 8000);
    }
}
