package com.rd.vecore.models.internal;

import com.rd.anim.Composition;
import com.rd.vecore.models.AEFragmentInfo;

/**
 * A template fragment: the composition it renders and the replaceable layers found in it.
 */
public class FragmentInfo implements AEFragmentInfo {
    private final Composition composition;
    private final CompositionLayers layers;

    public FragmentInfo(Composition composition) {
        this.composition = composition;
        // The layers are built once, here, from the composition.
        this.layers = new CompositionLayers(composition);
    }

    /**
     * Duration in seconds.
     */
    public float getDuration() {
        // The composition counts in ms, so 2500 gives 2.5 seconds.
        return composition.getDuration() / 1000f;
    }

    public Composition getRenderSource() {
        return composition;
    }

    public CompositionLayers getRenderOptions() {
        return layers;
    }
}
