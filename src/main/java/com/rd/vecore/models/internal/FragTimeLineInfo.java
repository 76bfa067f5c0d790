/*
 * Places one fragment on the output timeline, starting at startTime and lasting for a duration,
 * and draws it through a FragmentRenderer scaled by a speed factor. initRenderer creates the
 * renderer lazily, applyToRenderer feeds it the visual and pending visual lists, and draw drives
 * it; clearAll and release tear it down. Groups and audio objects are collected here for other
 * code to read through the getters.
 */
package com.rd.vecore.models.internal;

import android.content.Context;

import com.rd.anim.FragmentRenderer;
import com.rd.vecore.graphics.Canvas;
import com.rd.vecore.utils.helper.VisualLayer;
import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.MGroup;

import java.util.ArrayList;
import java.util.List;

public class FragTimeLineInfo implements FragTimeLine {
    private String tag = "AEFragTimeLineInfo";
    /**
     * Factor from local time to renderer progress; it stays 1 when the constructor gets no
     * positive duration.
     */
    private float speed = 1;
    private FragmentRenderer renderer;
    public final FragmentInfo owner;
    public final boolean enabled;
    private float duration;
    private boolean pendingRefresh;
    private final float startTime;
    private List<MGroup> groups;
    private List<VisualLayer> visuals;
    private List<VisualLayer> pendingVisuals;
    private List<AudioObject> audios;

    /**
     * create
     *
     * @param owner     the fragment this time line belongs to
     * @param startTime start time
     * @param duration  duration; values <= 0 use the owner's duration
     * @param enabled
     */
    public FragTimeLineInfo(FragmentInfo owner, float startTime, float duration, boolean enabled) {
        this.enabled = enabled;
        this.owner = owner;
        this.startTime = startTime;
        groups = new ArrayList<>();
        visuals = new ArrayList<>();
        pendingVisuals = new ArrayList<>();
        audios = new ArrayList<>();
        // A positive duration is capped at the owner's duration, and speed becomes their ratio:
        // owner 4 and requested 2 give duration 2 and speed 0.5, while requested 6 gives 4 and
        // speed 1. owner must already be non-null here.
        if (duration > 0) {
            this.duration = Math.min(duration, getOwnerDuration());
            speed = this.duration / getOwnerDuration();
        } else {
            this.duration = getOwnerDuration();
        }
    }

    public FragmentInfo getOwner() {
        return owner;
    }

    public List<MGroup> getGroups() {
        return groups;
    }

    public List<AudioObject> getAudios() {
        return audios;
    }

    public void addGroup(MGroup group) {
        groups.add(group);
    }

    public void addAudio(AudioObject audio) {
        audios.add(audio);
    }

    /**
     * Drops groups, audios and the refresh flag but keeps the visual lists and the renderer,
     * unlike clearAll.
     */
    public void clear() {
        groups.clear();
        audios.clear();
        pendingRefresh = false;
    }


    public void setPendingRefresh(boolean pendingRefresh) {
        this.pendingRefresh = pendingRefresh;
    }

    public boolean isPendingRefresh() {
        return pendingRefresh;
    }


    public List<VisualLayer> getVisuals() {
        return visuals;
    }


    public List<VisualLayer> getPendingVisuals() {
        return pendingVisuals;
    }

    @Override
    public void draw(Canvas canvas, float time) {
        if (renderer != null) {
            // Progress is the local time times speed, so time 3 at speed 0.5 gives 1.5; without a
            // renderer nothing is drawn.
            renderer.setProgress(time * speed);
            renderer.draw(canvas);
        }
    }


    @Override
    public float getDuration() {
        return duration;
    }


    public float getOwnerDuration() {
        return owner.getDuration();
    }


    /**
     * clear native data information
     */
    public void clearAll() {
        // Zeroing speed makes later draws pass progress 0. Audios and the pending refresh flag are
        // kept. The renderer is recycled and set to null so that initRenderer can build a new one.
        groups.clear();
        visuals.clear();
        pendingVisuals.clear();
        speed = 0;

        if (renderer != null) {
            renderer.recycle();
            renderer = null;
        }
    }

    public FragmentRenderer getRenderer() {
        return renderer;
    }


    /**
     * sync all data to renderer
     */
    public void applyToRenderer() {
        // Requires initRenderer first, since renderer is null until then.
        renderer.setVisuals(visuals, pendingVisuals, owner);
    }

    public void initRenderer(Context context, boolean enable) {
        // Only the first call creates and configures the renderer; later calls leave it unchanged,
        // including its enabled state.
        if (renderer == null) {
            renderer = new FragmentRenderer(context);
            renderer.setEnabled(enable);
            renderer.setFragment(owner);
            renderer.setRenderSource(owner.getRenderSource());
            renderer.setRenderOptions(owner.getRenderOptions());
        }
    }


    public FragTimeLineInfo setSpeed(float speed) {
        this.speed = speed;
        // Here duration follows speed, the reverse of the constructor: speed 0.5 with owner
        // duration 4 gives 2. The result is not capped.
        this.duration = this.speed * owner.getDuration();
        return this;
    }


    @Override
    public float getStartTime() {
        return startTime;
    }

    @Override
    public float getEndTime() {
        return startTime + getDuration();
    }


    public void release() {
        // Releases the renderer but keeps the reference, whereas clearAll recycles it and sets it
        // to null.
        if (renderer != null)
            renderer.release();
    }

}
