/*
 * Holds the state of one template fragment's renderer, filled in through setters in any order. On
 * draw it hands a single render node to the canvas, but only while it is enabled and a render
 * source is set. recycle drops the source, options and visual lists, which stops drawing until a
 * new source arrives. release additionally drops the node, after which draw never draws.
 */
package com.rd.anim;

import android.content.Context;

import com.rd.vecore.graphics.Canvas;
import com.rd.vecore.graphics.RenderNode;
import com.rd.vecore.models.internal.CompositionLayers;
import com.rd.vecore.models.internal.FragmentInfo;
import com.rd.vecore.utils.helper.VisualLayer;

import java.util.List;

/**
 * Front of the renderer that draws a template fragment: keeps the fragment, its source, options,
 * visuals and progress, and hands its node to the canvas while enabled.
 */
public class FragmentRenderer {
    private final Context context;
    private boolean enabled;
    private FragmentInfo fragment;
    private Composition renderSource;
    private CompositionLayers renderOptions;
    private List<VisualLayer> visuals;
    private List<VisualLayer> pendingVisuals;
    private float progress;
    /**
     * Created once per instance; draw checks it for null because release clears it.
     */
    private RenderNode node = RenderNode.create("fragment");

    public FragmentRenderer(Context context) {
        this.context = context;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setFragment(FragmentInfo fragment) {
        this.fragment = fragment;
    }

    public void setRenderSource(Composition renderSource) {
        this.renderSource = renderSource;
    }

    public void setRenderOptions(CompositionLayers renderOptions) {
        this.renderOptions = renderOptions;
    }

    /**
     * Also replaces the fragment, overriding any earlier setFragment.
     */
    public void setVisuals(List<VisualLayer> visuals, List<VisualLayer> pendingVisuals, FragmentInfo fragment) {
        this.visuals = visuals;
        this.pendingVisuals = pendingVisuals;
        this.fragment = fragment;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public float getProgress() {
        return progress;
    }

    public void draw(Canvas canvas) {
        if (enabled && node != null && renderSource != null) {
            canvas.drawNode(node);
        }
    }

    /**
     * Keeps fragment, progress, enabled and node, so the renderer can be filled again and reused.
     */
    public void recycle() {
        visuals = null;
        pendingVisuals = null;
        renderSource = null;
        renderOptions = null;
    }

    public void release() {
        recycle();
        node = null;
    }
}
