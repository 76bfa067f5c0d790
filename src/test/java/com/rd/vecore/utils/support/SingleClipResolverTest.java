/*
 * Checks that SingleClipResolver.resolve returns the lone clip itself only when the export would
 * reproduce it unchanged, and null otherwise. The helper fixes the aspect ratio at 1280/720 and
 * passes null for every argument the test does not vary, so each case differs from the passing
 * setup in one input.
 */
package com.rd.vecore.utils.support;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.rd.vecore.Music;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.MediaType;
import com.rd.vecore.models.Scene;
import com.rd.vecore.models.caption.CaptionObject;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SingleClipResolverTest {

    private static MediaObject resolve(List<Scene> scenes, int width, int totalMs, List<Music> music, List<CaptionObject> captions) {
        return SingleClipResolver.resolve(1280 / 720f, width, 0, false, music, null, null, scenes, totalMs,
                null, null, captions, null, null, null, null, null, null);
    }

    @Test
    public void onlyAnUneditedLoneClipStandsForTheExport() {
        MediaObject clip = new MediaObject("/v.mp4", MediaType.MEDIA_VIDEO_TYPE, 1280, 720, 5, true);
        Scene scene = new Scene();
        scene.getAllMedia().add(clip);
        List<Scene> scenes = Collections.singletonList(scene);
        assertSame(clip, resolve(scenes, 1280, 5000, null, null));
        // A total of 0 resolves the same as 5000.
        assertSame(clip, resolve(scenes, 1280, 0, null, null));

        // Each null case changes one thing: a 4000 total, a 720 width, one music track, one
        // caption, a second scene, or repeat switched on for the clip.
        assertNull(resolve(scenes, 1280, 4000, null, null));
        assertNull(resolve(scenes, 720, 5000, null, null));
        assertNull(resolve(scenes, 1280, 5000, Collections.singletonList(new Music()), null));
        assertNull(resolve(scenes, 1280, 5000, null, Collections.singletonList(new CaptionObject())));
        assertNull(resolve(Arrays.asList(scene, scene), 1280, 5000, null, null));
        clip.enableRepeat(true);
        assertNull(resolve(scenes, 1280, 5000, null, null));
    }
}
