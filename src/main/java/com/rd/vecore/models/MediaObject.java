/*
 * Holds a clip's source facts, fixed by the constructor, and its editing settings, changed by
 * setters. clone() and the Parcel path both rebuild an object through the public constructor, then
 * copy the remaining settings. Several getters return constants rather than stored state.
 * isUnedited() combines repeat, the timeline end and any binding into a single test.
 */
package com.rd.vecore.models;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.rd.xpk.editor.modal.VideoObject;

/**
 * A picture or video clip of a project, with how it is shown and heard. Durations and timeline
 * positions are in seconds.
 */
public class MediaObject implements Parcelable {
    private String mediaPath;
    private MediaType mediaType;
    private int width;
    private int height;
    private float intrinsicDuration;
    private boolean hasAudio;
    private RectF showRectF;
    /**
     * Starts at 100 and is stored as given.
     */
    private int mixFactor = 100;
    private boolean repeat;
    /**
     * Only the end of setTimelineRange is kept; 0 means no range set, which isUnedited relies on.
     */
    private float timelineTo;
    private boolean audioMute;
    /**
     * Set by addBindedImageObjectInternal and never cleared in this class.
     */
    private boolean bound;

    public MediaObject(String mediaPath, MediaType mediaType, int width, int height, float intrinsicDuration, boolean hasAudio) {
        this.mediaPath = mediaPath;
        this.mediaType = mediaType;
        this.width = width;
        this.height = height;
        this.intrinsicDuration = intrinsicDuration;
        this.hasAudio = hasAudio;
    }

    /**
     * The rectangle is copied, so later changes to the clone's rectangle do not reach the
     * original's.
     */
    private MediaObject(MediaObject other) {
        this(other.mediaPath, other.mediaType, other.width, other.height, other.intrinsicDuration, other.hasAudio);
        showRectF = other.showRectF == null ? null : new RectF(other.showRectF);
        mixFactor = other.mixFactor;
        repeat = other.repeat;
        timelineTo = other.timelineTo;
        audioMute = other.audioMute;
    }

    /**
     * Reads follow writeToParcel's order exactly. Java evaluates the this(...) arguments left to
     * right, so the first six reads match the first six writes. The type comes back by ordinal, so
     * MediaType's order must match on both sides.
     */
    protected MediaObject(Parcel in) {
        this(in.readString(), MediaType.values()[in.readInt()], in.readInt(), in.readInt(), in.readFloat(), in.readInt() != 0);
        showRectF = in.readParcelable(RectF.class.getClassLoader());
        mixFactor = in.readInt();
        repeat = in.readInt() != 0;
        timelineTo = in.readFloat();
        audioMute = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mediaPath);
        dest.writeInt(mediaType.ordinal());
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeFloat(intrinsicDuration);
        dest.writeInt(hasAudio ? 1 : 0);
        // A null rectangle is written as null and read back as null.
        dest.writeParcelable(showRectF, flags);
        dest.writeInt(mixFactor);
        dest.writeInt(repeat ? 1 : 0);
        dest.writeFloat(timelineTo);
        dest.writeInt(audioMute ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaObject> CREATOR = new Creator<MediaObject>() {
        @Override
        public MediaObject createFromParcel(Parcel in) {
            return new MediaObject(in);
        }

        @Override
        public MediaObject[] newArray(int size) {
            return new MediaObject[size];
        }
    };

    @Override
    public MediaObject clone() {
        return new MediaObject(this);
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getWidthInternal() {
        return width;
    }

    public int getHeightInternal() {
        return height;
    }

    public float getIntrinsicDuration() {
        return intrinsicDuration;
    }

    public void setIntrinsicDuration(float intrinsicDuration) {
        this.intrinsicDuration = intrinsicDuration;
    }

    public boolean isHasAudio() {
        return hasAudio;
    }

    public RectF getShowRectF() {
        return showRectF;
    }

    /**
     * Kept by reference; only clone() and parcelling make a copy.
     */
    public void setShowRectF(RectF showRectF) {
        this.showRectF = showRectF;
    }

    public void setAspectRatioFitMode(AspectRatioFitMode aspectRatioFitMode) {
    }

    public int getMixFactor() {
        return mixFactor;
    }

    public void setMixFactor(int mixFactor) {
        this.mixFactor = mixFactor;
    }

    /**
     * While true, isUnedited() returns false.
     */
    public void enableRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    /**
     * from is ignored. For example, setTimelineRange(2, 5) keeps 5, so isUnedited() turns false;
     * setTimelineRange(3, 0) keeps 0.
     */
    public void setTimelineRange(float from, float to) {
        timelineTo = to;
    }

    public boolean isBackgroundVisiable() {
        return true;
    }

    public float getSpeed() {
        return 1;
    }

    public boolean isForceSWDecoder() {
        return false;
    }

    public boolean isAudioMute() {
        return audioMute;
    }

    public void setAudioMute(boolean audioMute) {
        this.audioMute = audioMute;
    }

    public boolean isIndependentMixFactor() {
        return false;
    }

    /**
     * Binds an engine object made from this clip (a part cut by a time effect) at the given start.
     */
    public void addBindedImageObjectInternal(VideoObject object, float start) {
        // Only records that a binding happened; the object and its start are not kept.
        bound = true;
    }

    /**
     * The object the engine edits; here the media object itself.
     */
    public MediaObject getInternalObj() {
        return this;
    }

    /**
     * True while the clip plays whole and once, with no parts bound.
     */
    public boolean isUnedited() {
        // Example: a new object gives true. After enableRepeat(true) or setTimelineRange(0, 4) it
        // gives false, and resetting to false and 0 brings back true unless a part was bound.
        return !repeat && timelineTo == 0 && !bound;
    }
}
