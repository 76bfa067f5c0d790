package com.rd.xpk.editor;

import android.graphics.Point;
import android.util.SparseArray;

import com.rd.xpk.editor.modal.AspectRatioProvider;
import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.M;
import com.rd.xpk.editor.modal.ShaderEffect;

import java.util.ArrayList;
import java.util.List;

/**
 * The editor over the native engine: the media objects added to it make up what it plays, and
 * the visual ones decide the output size.
 */
public class EnhanceVideoEditor implements EditorControl {
    /**
     * Longer output side, in pixels, of the size worked out as data sources are added.
     */
    private static final int MAX_OUTPUT_SIDE = 640;

    private long m_lNativeContext;
    /**
     * Keyed by object id, so there is one object per id.
     */
    private final SparseArray<M> mediaObjects = new SparseArray<M>();
    /**
     * Only data sources, in the order added. They alone decide the output size.
     */
    private final List<M> dataSources = new ArrayList<M>();
    private final Point outputSize = new Point();
    private int audioNsLevel;

    public EnhanceVideoEditor() {
        native_setup();
    }

    /**
     * Output size and aspect ratio for the given objects. The ratio is the first valid one of the
     * visual objects, or aspectRatio when none has one or when useAspectRatio is set and
     * aspectRatio is above 0. The longer side of the size is maxSide.
     *
     * @param outSize        receives the size; may be null
     * @param useAspectRatio aspectRatio wins over the objects' ratio
     * @param align16        sides are multiples of 16, else of 2
     * @return the aspect ratio
     */
    public static float getMediaObjectOutSize(List<M> mediaObjects, Point outSize, float aspectRatio,
                                              int maxSide, boolean useAspectRatio, boolean align16) {
        float aspect = 0;
        // The objects' ratio is looked at only when aspectRatio does not take over.
        if (!useAspectRatio || aspectRatio <= 0) {
            for (M m : mediaObjects) {
                if (m instanceof AspectRatioProvider) {
                    float value = ((AspectRatioProvider) m).getDisAspectRatio(aspectRatio);
                    // Zero, negative and infinite ratios are skipped. NaN fails value > 0 as well.
                    if (value > 0 && !Float.isInfinite(value)) {
                        aspect = value;
                        break;
                    }
                }
            }
        }
        // With no usable ratio from the objects the given one is used. If that is 0 too, outSize
        // is left as it was.
        if (aspect <= 0) {
            aspect = aspectRatio;
        }
        if (outSize != null && aspect > 0) {
            int align = align16 ? 16 : 2;
            // Example: aspect 1.5 and maxSide 640 give 640 x 427, which aligns to 640 x 428 with 2
            // and to 640 x 432 with 16. Aspect 0.5625 gives 360 x 640.
            int width = aspect >= 1 ? maxSide : Math.round(maxSide * aspect);
            int height = aspect >= 1 ? Math.round(maxSide / aspect) : maxSide;
            // Rounds each side up to the next multiple of align.
            outSize.set((width + align - 1) / align * align, (height + align - 1) / align * align);
        }
        return aspect;
    }

    private boolean addSource(M mediaObject, boolean frontTrack) {
        // A null object, or one whose id is already in, is refused and the engine is not told.
        if (mediaObject == null || mediaObjects.get(mediaObject.getId()) != null) {
            return false;
        }
        mediaObjects.put(mediaObject.getId(), mediaObject);
        native_addSource(mediaObject, frontTrack);
        return true;
    }

    @Override
    public boolean addAudioSource(AudioObject audioObject, boolean isFrontTrack) {
        return addSource(audioObject, isFrontTrack);
    }

    @Override
    public boolean addDataSource(M mediaObject) {
        if (!addSource(mediaObject, false)) {
            return false;
        }
        dataSources.add(mediaObject);
        // The size is worked out again over all data sources, in the order added, with no fixed
        // ratio. Audio sources never count.
        getMediaObjectOutSize(dataSources, outputSize, 0, MAX_OUTPUT_SIDE, false, false);
        return true;
    }

    public M getMediaObjectById(int id) {
        return mediaObjects.get(id);
    }

    @Override
    public void start() {
        native_start();
    }

    @Override
    public void pause() {
        native_pause();
    }

    @Override
    public boolean isPlaying() {
        return native_isPlaying();
    }

    /**
     * Stops and empties the editor.
     */
    @Override
    public void reset() {
        native_reset();
        mediaObjects.clear();
        dataSources.clear();
        // Size stays 0 x 0 until a data source with a usable ratio is added.
        outputSize.set(0, 0);
    }

    @Override
    public int getAudioNsLevel() {
        return audioNsLevel;
    }

    /**
     * Noise suppression level, 0 (off) to 3.
     */
    @Override
    public boolean setAudioNsLevel(int level) {
        // Levels out of range are refused and change nothing.
        if (level < 0 || level > 3) {
            return false;
        }
        audioNsLevel = level;
        native_setAudioNsLevel(level);
        return true;
    }

    /**
     * @return the filter id to use with the visual objects
     */
    @Override
    public int registerCustomFilter(ShaderEffect effect) {
        // The effect reaches the engine as its marshalled bytes.
        return native_registerCustomFilter(effect.marshall());
    }

    @Override
    public EnhanceVideoEditor getEditor() {
        return this;
    }

    @Override
    public int getVideoWidth() {
        return outputSize.x;
    }

    @Override
    public int getVideoHeight() {
        return outputSize.y;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // Releases only when a native context is set.
            if (m_lNativeContext != 0) {
                native_release();
            }
        } finally {
            // super.finalize runs even if the release throws.
            super.finalize();
        }
    }

    private native void native_setup();

    private native void native_addSource(Object mediaObject, boolean frontTrack);

    private native void native_start();

    private native void native_pause();

    private native boolean native_isPlaying();

    private native void native_reset();

    private native void native_setAudioNsLevel(int level);

    private native int native_registerCustomFilter(byte[] effect);

    private native void native_release();
}
