/*
 * Checks how a scene turns its media or fill color into a timed editor layer, how a mosaic region
 * becomes a blend over a time span, and how reverb settings reach a video clip through
 * MediaHelper. Every apply call shares one 1280x720 canvas and one audio list, so the audio count
 * assertions depend on the order of calls within a test.
 */
package com.rd.vecore.models.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Rect;

import com.rd.vecore.models.DewatermarkObject;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.MediaType;
import com.rd.vecore.models.MusicFilterType;
import com.rd.vecore.models.PermutationMode;
import com.rd.vecore.utils.helper.MediaHelper;
import com.rd.xpk.editor.modal.BlendVisualM;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.SEO;
import com.rd.xpk.editor.modal.VideoObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExtSceneTest {
    private final Rect canvas = new Rect(0, 0, 1280, 720);
    /**
     * Collects the clips whose audio should be heard; apply adds to it, so it grows across calls
     * within one test.
     */
    private final List<VideoObject> audios = new ArrayList<>();

    /**
     * Wraps one media object in a fresh scene and places it from begin for duration milliseconds
     * on the shared canvas.
     */
    private ImageObject apply(MediaObject media, int begin, int duration) {
        ExtScene scene = new ExtScene();
        scene.setMedia(media);
        return scene.apply(true, begin, duration, canvas, PermutationMode.COMBINATION_MODE, audios, new MusicReverbParams());
    }

    @Test
    public void buildsImageAndVideoLayersAndCollectsUnmutedAudio() {
        MediaObject image = new MediaObject("/a.jpg", MediaType.MEDIA_IMAGE_TYPE, 1920, 1080, 0, false);
        ImageObject layer = apply(image, 1000, 3000);
        assertFalse(layer instanceof VideoObject);
        // The layer runs from begin to begin plus duration, 1000 to 4000, and the image takes the
        // span as its own length: 3000 on the layer and 3 seconds on the media.
        assertEquals(1000, layer.getTimelineFrom());
        assertEquals(4000, layer.getTimelineTo());
        assertEquals(3000, layer.getIntrinsicDuration());
        assertEquals(3f, image.getIntrinsicDuration(), 1e-4f);

        MediaObject video = new MediaObject("/v.mp4", MediaType.MEDIA_VIDEO_TYPE, 1280, 720, 2, true);
        VideoObject clip = (VideoObject) apply(video, 0, 5000);
        // The video fills the 5000 span with repeat enabled, and because it is unmuted the same
        // clip instance is added to the audio list.
        assertTrue(clip.repeatEnabled());
        assertEquals(5000, clip.getTimelineTo());
        assertEquals(1, audios.size());
        assertSame(clip, audios.get(0));

        // Once muted, the new clip carries the mute flag and is not added, so the list stays at
        // one entry.
        video.setAudioMute(true);
        assertTrue(((VideoObject) apply(video, 0, 5000)).isAudioMute());
        assertEquals(1, audios.size());

        ExtScene color = new ExtScene();
        color.setSourceColor(Color.RED);
        // A scene with only a color still yields a layer even with a null mode and null reverb
        // params, while a scene with neither media nor color yields null.
        assertEquals(2000, color.apply(true, 0, 2000, canvas, null, audios, null).getTimelineTo());
        assertNull(new ExtScene().apply(true, 0, 2000, canvas, null, audios, null));
    }

    @Test
    public void mosaicBlendsItsRegionOverTheSpanAndReleases() {
        SEO seo = new SEO("/mask.png", 100, 100);
        MosaicEffect mosaic = new MosaicEffect(seo, 2000, 5000, DewatermarkObject.Type.blur, 0.8f);
        // Building the effect sets the mask's own timeline end to the span length, 5000 minus
        // 2000, while the blend below keeps the absolute span.
        assertEquals(3000, seo.getTimelineTo());
        BlendVisualM blend = mosaic.createBlendVisual();
        assertEquals(4, blend.getBlendType());
        assertEquals(2000, blend.getTimelineFrom());
        assertEquals(5000, blend.getTimelineTo());
        assertSame(seo, blend.getMixGroup().getChildAt(0));
        mosaic.release();
        // After release the blend is dropped and the getter returns null.
        assertNull(mosaic.getBlendVisual());
    }

    @Test
    public void reverbSettingsReachTheClipAndReset() {
        MusicReverbParams params = new MusicReverbParams();
        params.setFilterType(MusicFilterType.MUSIC_FILTER_REVERB);
        params.set(0.3f, new MusicFilterType.MusicReverbOption[]{new MusicFilterType.MusicReverbOption(0.05f, 0.6f)}, null);
        MediaObject media = new MediaObject("/v.mp4", MediaType.MEDIA_VIDEO_TYPE, 1280, 720, 2, true);
        VideoObject clip = new VideoObject("/v.mp4", 2000, 1280, 720, true);
        MediaHelper.applyMusicFilter(clip, media, params);
        // The clip stores the chosen filter as the enum's ordinal.
        assertEquals(MusicFilterType.MUSIC_FILTER_REVERB.ordinal(), clip.getAudioFilterType());

        // reset brings mix back to 0.5 and clears the options, and applying the reset params
        // leaves a fresh clip at filter type 0.
        params.reset();
        assertEquals(0.5f, params.getMix(), 0);
        assertNull(params.getReverbOptionsA());
        VideoObject other = new VideoObject("/v.mp4", 2000, 1280, 720, true);
        MediaHelper.applyMusicFilter(other, media, params);
        assertEquals(0, other.getAudioFilterType());
    }
}
