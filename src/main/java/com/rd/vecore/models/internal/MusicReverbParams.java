/*
 * Holds a music filter type, a mix level and two reverb option arrays. ExtScene.apply hands these
 * to MediaHelper.applyMusicFilter for unmuted video audio.
 */
package com.rd.vecore.models.internal;

import com.rd.vecore.models.MusicFilterType;

public class MusicReverbParams {
    private MusicFilterType filterType;
    /**
     * Defaults to 0.5, and reset restores that value.
     */
    private float mix = 0.5f;
    private MusicFilterType.MusicReverbOption[] reverbOptionsA, reverbOptionsB;

    /**
     * Leaves filterType untouched and stores both arrays by reference, so later changes to them
     * show up here.
     */
    public void set(float mix,
                    MusicFilterType.MusicReverbOption[] reverbOptionsA,
                    MusicFilterType.MusicReverbOption[] reverbOptionsB) {
        this.mix = mix;
        this.reverbOptionsA = reverbOptionsA;
        this.reverbOptionsB = reverbOptionsB;
    }

    /**
     * Returns every field to its initial state.
     */
    public void reset() {
        reverbOptionsA = null;
        reverbOptionsB = null;
        filterType = null;
        mix = 0.5f;
    }

    public void setFilterType(MusicFilterType filterType) {
        this.filterType = filterType;
    }

    public MusicFilterType getFilterType() {
        return filterType;
    }

    public float getMix() {
        return mix;
    }

    public MusicFilterType.MusicReverbOption[] getReverbOptionsA() {
        return reverbOptionsA;
    }

    public MusicFilterType.MusicReverbOption[] getReverbOptionsB() {
        return reverbOptionsB;
    }
}
