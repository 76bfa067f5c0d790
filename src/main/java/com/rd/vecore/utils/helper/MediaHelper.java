package com.rd.vecore.utils.helper;

import android.graphics.Rect;

import com.rd.vecore.VirtualVideo;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.MusicFilterType;
import com.rd.vecore.models.internal.MusicReverbParams;
import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.VideoObject;

/**
 * Carries the settings of a media object over to the engine object built from it.
 */
public class MediaHelper {

    /**
     * The media's show rectangle (fractions of the canvas) becomes the layer's.
     */
    public static void applyMediaObject(VirtualVideo virtualVideo, ImageObject layer, MediaObject media,
                                        boolean useDefault, Rect canvasSize, boolean combination) {
        // Without a show rectangle, the layer keeps its own.
        if (media.getShowRectF() != null) {
            layer.setShowRectangle(media.getShowRectF());
        }
    }

    /**
     * The reverb's filter type becomes the audio filter type of the clip, its A options the echo
     * taps and its B options the reverb taps. Without a filter type the clip is left as it is.
     */
    public static void applyMusicFilter(VideoObject video, MediaObject media, MusicReverbParams params) {
        if (params == null || params.getFilterType() == null) {
            return;
        }
        AudioObject.EffectParams effectParams = new AudioObject.EffectParams()
                .setEchoParam(toTaps(params.getReverbOptionsA()))
                .setReverbParam(toTaps(params.getReverbOptionsB()));
        // Passed by ordinal, so MusicFilterType's order must follow the engine's filter types.
        video.setAudioFilterType(params.getFilterType().ordinal(), effectParams);
    }

    private static AudioObject.EffectParams.EchoTap[] toTaps(MusicFilterType.MusicReverbOption[] options) {
        // A null option array gives null taps. The other list is still set.
        if (options == null) {
            return null;
        }
        AudioObject.EffectParams.EchoTap[] taps = new AudioObject.EffectParams.EchoTap[options.length];
        for (int i = 0; i < options.length; i++) {
            // Tap i comes from option i, with the delay in seconds and the attenuation as given.
            taps[i] = new AudioObject.EffectParams.EchoTap(options[i].getDelaySecond(), options[i].getAttenuation());
        }
        return taps;
    }
}
