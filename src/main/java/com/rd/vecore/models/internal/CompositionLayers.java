/*
 * Builds two lists of LayerInfoImpl from an animation composition. One holds replaceable layers,
 * whose names are digits once any extension is dropped; the other holds layers whose names contain
 * "background". The constructor walks the top-level layers through addLayer, which reads each
 * layer's keyframes and descends into a pre-composition's child layers when needed. findImageRefId
 * searches down the same layer tree for the image reference that a new entry points to. Both lists
 * are filled only during construction, and the getters hand out the same list objects.
 */
package com.rd.vecore.models.internal;

import android.text.TextUtils;

import com.rd.anim.Composition;
import com.rd.anim.model.layer.Layer;
import com.rd.anim.value.Keyframe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 图层合成.
 */

public class CompositionLayers {
    private String layerName = "LayerComposition";
    private List<LayerInfoImpl> layers = null;
    private List<LayerInfoImpl> backgroundLayers = null;
    /**
     * When false, a name must consist of digits only to become a replaceable layer.
     */
    private boolean acceptNonDigitNames = false;
    /**
     * Composition duration divided by 1000. It is passed to every LayerInfoImpl and LayerTimeLine
     * created here to turn their 0..1 progress values into times.
     */
    private float timeScale;

    public CompositionLayers(Composition composition) {
        layers = new ArrayList<>();
        backgroundLayers = new ArrayList<>();
        // Set before the loop because addLayer reads it; with a duration of 5000 it becomes 5, so
        // a timeline from 0.2 to 0.6 spans 1 to 3.
        timeScale = composition.getDuration() / 1000f;
        for (Layer layer : composition.getLayers()) {
            addLayer(layer);
        }
        // Orders replaceable layers by the latest end progress among their timelines, earliest
        // first.
        Collections.sort(layers, new Comparator<LayerInfoImpl>() {
            @Override
            public int compare(LayerInfoImpl o1, LayerInfoImpl o2) {
                return Float.compare(o1.maxEnd(), o2.maxEnd());
            }
        });
    }

    public List<LayerInfoImpl> getLayers() {
        return layers;
    }

    public List<LayerInfoImpl> getBackgroundLayers() {
        return backgroundLayers;
    }

    private void addLayer(Layer layer) {
        // Becomes true once a keyframe with a new digit name reaches the branch below, even if no
        // image reference is found. It stops the pre-composition descent at the end, so children
        // are searched only when no keyframe of this layer got that far.
        boolean tagExists = false;
        for (Keyframe<Float> keyframe : layer.getKeyframes()) {
            String videoName = layer.getName();
            // A background layer gets one entry per distinct name, timed by the first keyframe
            // that reaches here. Later keyframes and same-named layers are skipped, and tagExists
            // is left alone, so a background pre-composition is still descended into.
            if (videoName.toLowerCase().contains("background".toLowerCase())) {
                boolean backgroundExists = false;
                for (LayerInfoImpl background : backgroundLayers) {
                    if (background.getName().equals(videoName)) {
                        backgroundExists = true;
                        break;
                    }
                }
                if (backgroundExists) continue;
                LayerInfoImpl backgroundLayer = new LayerInfoImpl(videoName, layer.getRefId(), timeScale);
                backgroundLayer.addTimeLine(new LayerInfoImpl.LayerTimeLine(keyframe.getStartProgress(), keyframe.getEndProgress(), timeScale));
                backgroundLayers.add(backgroundLayer);
                continue;
            }

            // skip keyframes with a zero start value or ending past 1.3
            if (keyframe.startValue == 0.0f || keyframe.getEndProgress() > 1.3f) {
                continue;
            }
            // Ends between 1 and 1.3 pass the check above and are clamped to 1 by LayerTimeLine.
            // The name is cut at its first dot, so "12.png" and "12.mp4" both become "12" and
            // share one entry.
            if (videoName.contains(".")) {
                videoName = videoName.substring(0, videoName.indexOf("."));
            }
            if (acceptNonDigitNames || TextUtils.isDigitsOnly(videoName)) {
                boolean layerExists = false;

                // A name seen before gains a timeline only when this keyframe ends later than all
                // its current timelines: with a maximum end of 0.6, a keyframe ending at 0.5 is
                // dropped and one ending at 0.8 is added.
                for (LayerInfoImpl item : layers) {
                    if (item.getName().equals(videoName)) {
                        layerExists = true;
                        if (keyframe.getEndProgress() > item.maxEnd()) {
                            item.addTimeLine(new LayerInfoImpl.LayerTimeLine(keyframe.getStartProgress(), keyframe.getEndProgress(), timeScale));
                        }
                        break;
                    }
                }
                if (layerExists) {
                    continue;
                }
                // A new name needs an image reference from this layer or its pre-composition
                // children; without one no entry is created, yet the flag below is still set.
                String refId = findImageRefId(layer);
                if (refId != null) {
                    LayerInfoImpl layerInfo = new LayerInfoImpl(videoName, refId, timeScale);
                    layerInfo.addTimeLine(new LayerInfoImpl.LayerTimeLine(keyframe.getStartProgress(), keyframe.getEndProgress(), timeScale));
                    tagExists = acceptNonDigitNames || TextUtils.isDigitsOnly(videoName);
                    layers.add(layerInfo);
                }

                tagExists = true;
            }
        }
        // Only layers that reached no new digit name go on to the pre-composition descent, where
        // each child is handled by the same rules recursively.
        if (tagExists) {
            return;
        }
        if (layer.getLayerType() == Layer.LayerType.PRE_COMP) {
            if (layer.getComposition().getPrecompLayers(layer.getRefId()) != null) {
                for (Layer child : layer.getComposition().getPrecompLayers(layer.getRefId())) {
                    addLayer(child);
                }
            }
        }
    }

    /**
     * Returns this layer's reference id when it is an image layer, otherwise the first non-null
     * result from its pre-composition children in order, or null. Background-named layers end the
     * search with null and, as a side effect, are added to backgroundLayers without a timeline if
     * their name is new.
     */
    private String findImageRefId(Layer layer) {
        String videoName = layer.getName();
        if (videoName.toLowerCase().contains("background".toLowerCase())) {
            boolean tagExists = false;
            for (LayerInfoImpl background : backgroundLayers) {
                if (background.getName().equals(videoName)) {
                    tagExists = true;
                    break;
                }
            }
            if (tagExists) return null;
            backgroundLayers.add(new LayerInfoImpl(videoName, layer.getRefId(), timeScale));
            return null;
        }
        if (layer.getLayerType() == Layer.LayerType.IMAGE) {
            return layer.getRefId();
        }
        if (layer.getComposition().getPrecompLayers(layer.getRefId()) != null) {
            for (Layer child : layer.getComposition().getPrecompLayers(layer.getRefId())) {
                if (findImageRefId(child) != null)
                    return findImageRefId(child);
            }
        }
        return null;
    }
}
