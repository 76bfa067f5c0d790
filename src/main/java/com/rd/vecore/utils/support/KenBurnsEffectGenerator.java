/*
 * Builds an animation list for a span given in seconds. It holds one static animation covering the
 * whole span, then a train of move animations that each run for half of a 500 ms step and zoom the
 * clip rectangle from the full frame to a centred two-thirds crop. The static matrix on
 * AnimationEffectsFactory is reset and reused for every step, so this must not run concurrently
 * with other code using that matrix.
 */
package com.rd.vecore.utils.support;

import android.graphics.RectF;

import com.rd.vecore.models.EffectResourceStore;
import com.rd.xpk.editor.modal.AnimationEffects;
import com.rd.xpk.editor.modal.M;

import java.util.ArrayList;
import java.util.List;

class KenBurnsEffectGenerator implements AnimationEffectsFactory.Generator {
    private int stepMs = 500;

    public KenBurnsEffectGenerator() {
    }

    @Override
    public List<AnimationEffects> generate(float start, float end,
            final EffectResourceStore resourceStore) {
        List<AnimationEffects> orignAnimList = new ArrayList<AnimationEffects>();
        int s = (int) (start * 1000);
        int e = (int) (end * 1000);
        AnimationEffects animationEffects = new AnimationEffects(
                M.AnimationType.MO_ANIMATION_TYPE_STATIC, s, e);
        orignAnimList.add(animationEffects);

        int ms = stepMs;
        int stepTime = s;
        // Steps begin every 500 ms from s and each move lasts 250 ms, clipped at e. For example,
        // start 0 and end 1.2 gives moves at 0–250, 500–750 and 1000–1200.
        while (stepTime < e) {
            animationEffects = new AnimationEffects(ms / 2,
                    M.AnimationType.MO_ANIMATION_TYPE_MOVE,
                    stepTime, Math.min(e, stepTime + ms / 2));
            RectF startRect = new RectF(0, 0, 1, 1);
            RectF endRect = new RectF(startRect);
            final float scale = 0.666f;
            AnimationEffectsFactory.matrix.reset();
            AnimationEffectsFactory.matrix.setScale(scale, scale, 0.5f, 0.5f);
            // mapRect writes the scaled copy into endRect. Scaling by 0.666 about (0.5, 0.5) gives
            // roughly (0.167, 0.167)–(0.833, 0.833).
            AnimationEffectsFactory.matrix.mapRect(endRect, startRect);
            animationEffects.setClipRectangle(startRect, endRect);
            animationEffects.setFadeInOut(0, ms / 2);
            animationEffects.setFadeInOutMax(100, 100, 20);
            orignAnimList.add(animationEffects);
            stepTime += ms;
        }

        return orignAnimList;
    }

}
