/*
 * Describes one scene backdrop that is either a media file or a solid color, and turns it into an
 * editor ImageObject or VideoObject through apply. setSourceColor and setMedia choose the mode.
 * apply then fits the media to the whole show area and places it on the timeline at begin for
 * duration milliseconds. It also adds unmuted video audio to the caller's encodeAudios list.
 * Parceling and copy carry the color, media, layer mode and dim level, but not the last built
 * layer.
 */
package com.rd.vecore.models.internal;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.rd.vecore.models.AspectRatioFitMode;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.MediaType;
import com.rd.vecore.models.PermutationMode;
import com.rd.vecore.utils.MiscUtils;
import com.rd.vecore.utils.helper.MediaHelper;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.VideoObject;

import java.io.Serializable;
import java.util.List;

public class ExtScene implements Parcelable, Serializable {
    // Color.WHITE (-1) means the scene shows the media object instead of a solid color
    private int sourceColor = Color.WHITE;
    private MediaObject media = null;
    private int layerMode = 0;
    private float dimLevel = 0.0f;
    /**
     * Layer built by the latest apply call. It is null before any call, after a call that returned
     * null, and in copies and parceled instances.
     */
    private ImageObject lastImage = null;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public ExtScene() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; the two methods must change
     * together.
     */
    protected ExtScene(Parcel in) {
        sourceColor = in.readInt();
        media = in.readParcelable(MediaObject.class.getClassLoader());
        layerMode = in.readInt();
        dimLevel = in.readFloat();
    }

    public static final Creator<ExtScene> CREATOR = new Creator<ExtScene>() {
        @Override
        public ExtScene createFromParcel(Parcel in) {
            return new ExtScene(in);
        }

        @Override
        public ExtScene[] newArray(int size) {
            return new ExtScene[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sourceColor);
        dest.writeParcelable(media, flags);
        dest.writeInt(layerMode);
        dest.writeFloat(dimLevel);
    }

    /**
     * Copies color, layer mode and dim level, and gives the copy media.clone() instead of the same
     * media object; lastImage is left null. clone delegates here.
     */
    public ExtScene copy() {
        ExtScene scene = new ExtScene();
        scene.sourceColor = sourceColor;
        scene.layerMode = layerMode;
        scene.dimLevel = dimLevel;
        if (media != null) {
            scene.media = media.clone();
        }
        return scene;
    }


    /**
     * set source color
     *
     * @param sourceColor
     */
    public void setSourceColor(int sourceColor) {
        this.sourceColor = sourceColor;
    }

    /**
     * set media
     *
     * @param media
     */
    public void setMedia(MediaObject media) {
        // Setting media switches back to media mode, even if a solid color was chosen before.
        this.sourceColor = Color.WHITE;
        this.media = media;
    }

    /**
     * begin and duration are in milliseconds. encodeAudios must be non-null when an unmuted video
     * with audio is applied. The media object itself is modified here: show rect, fit mode,
     * duration, repeat and mix factor.
     */
    public ImageObject apply(boolean useDefault, int begin, int duration, Rect canvasSize, PermutationMode permutationMode, List<VideoObject> encodeAudios, MusicReverbParams musicReverbParams) {
        ImageObject layer;
        // Cleared first so that a null return leaves no stale layer behind.
        lastImage = null;
        if (Color.WHITE == sourceColor) {
            if (media == null) {
                return null;
            }
            // In media mode the media is given the full 0,0 to 1,1 show rectangle.
            media.setShowRectF(new RectF(0, 0, 1, 1));
            media.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
            if (media.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                media.setMixFactor(100);
                // Clip length in milliseconds. When it is shorter than the scene, such as a 3000
                // ms clip in a 5000 ms scene, both the media and the layer repeat, and the media
                // range is set to the scene window in seconds.
                int intrinsicDuration = MiscUtils.s2ms(media.getIntrinsicDuration());

                layer = new VideoObject(media.getMediaPath(), intrinsicDuration, media.getWidthInternal(), media.getHeightInternal(), media.isHasAudio());
                if (intrinsicDuration < duration) {
                    media.enableRepeat(true);
                    layer.enableRepeat(true);
                    media.setTimelineRange(MiscUtils.ms2s(begin), MiscUtils.ms2s(begin + duration));
                }
            } else {
                // Images take the scene duration as their own: 5000 ms is stored on the media as 5
                // s and converted back to 5000 ms for the layer.
                media.setIntrinsicDuration(MiscUtils.ms2s(duration));
                int intrinsicDuration = MiscUtils.s2ms(media.getIntrinsicDuration());

                layer = new ImageObject(media.getMediaPath(), intrinsicDuration, media.getWidthInternal(), media.getHeightInternal());
            }

            // The last argument is true only for COMBINATION_MODE permutation.
            MediaHelper.applyMediaObject(null, layer, media, useDefault, canvasSize, permutationMode == PermutationMode.COMBINATION_MODE);
            layer.setAnimationType(M.AnimationType.MO_ANIMATION_TYPE_STATIC);
            layer.setBackgroundVisiable(media.isBackgroundVisiable());
            layer.setSpeed(media.getSpeed());
            if (layer instanceof VideoObject) {
                if (media.isHasAudio()) {
                    VideoObject video = (VideoObject) layer;
                    video.setMixFactor(media.getMixFactor());
                    video.enableForceSW(media.isForceSWDecoder());
                    video.setAudioMute(media.isAudioMute());
                    if (!media.isAudioMute()) {
                        video.setAudioType(media.isIndependentMixFactor() ? 2 : 0 );
                        // Only unmuted video that has audio gets the shared reverb parameters and
                        // is added to encodeAudios.
                        MediaHelper.applyMusicFilter(video, media,musicReverbParams);
                        encodeAudios.add(video);
                    }
                }
            }
        } else {
            // Solid color mode: a plain image of the scene duration in sourceColor, with
            // canvasSize used as both the source and show rectangle.
            layer = new ImageObject(duration).setMediaSourceColor(sourceColor);
            layer.setShowRectangle(canvasSize, canvasSize);
        }
        layer.setLayoutMode(0);
        // Both modes end here: layout mode 0, a timeline from begin to begin + duration, and the
        // layer stored as lastImage.
        layer.setTimelineRange(begin, begin + duration);
        lastImage = layer;
        return layer;
    }

}
