package com.rd.vecore.utils.support;

import android.graphics.Matrix;

import com.rd.vecore.models.EffectResourceStore;
import com.rd.xpk.editor.modal.AnimationEffects;

import java.util.List;

/**
 * Animation effects over a time range.
 */
public class AnimationEffectsFactory {
    public static final int KEN_BURNS = 1;
    static final Matrix matrix = new Matrix();

    /**
     * Builds the effects between start and end (seconds).
     */
    public interface Generator {
        List<AnimationEffects> generate(float start, float end, EffectResourceStore resourceStore);
    }

    public static Generator getGenerator(int type) {
        // Any other type gives null, so callers must check. Each call gives a new generator.
        return type == KEN_BURNS ? new KenBurnsEffectGenerator() : null;
    }
}
