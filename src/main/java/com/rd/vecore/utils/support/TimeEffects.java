package com.rd.vecore.utils.support;

import com.rd.vecore.models.MediaObject;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpk.editor.modal.VisualM;

import java.util.List;

/**
 * Time effects over a clip's engine objects.
 */
public class TimeEffects {
    public static final int REPEAT = 1;

    /**
     * Rewrites the engine objects of a clip for the effect between start and end (seconds).
     */
    public interface Generator {
        List<VisualM> generate(MediaObject mediaObject, float mediaObjectStart, List<VisualM> orignList,
                               float start, float end, Object... args);
    }

    public static Generator getGenerator(int type) {
        // Any type but REPEAT gives null. Each call gives a new generator.
        return type == REPEAT ? new RepeatTimeEffectGenerator() : null;
    }

    /**
     * The first video in the list, or null.
     */
    public static VideoObject getVideoObject(List<VisualM> list) {
        // The first VideoObject wins and other visuals are skipped. An empty list gives null.
        for (VisualM visual : list) {
            if (visual instanceof VideoObject) {
                return (VideoObject) visual;
            }
        }
        return null;
    }

    public static VideoObject copy(VideoObject video) {
        return new VideoObject(video);
    }
}
