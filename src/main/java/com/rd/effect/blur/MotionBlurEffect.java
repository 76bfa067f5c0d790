/*
 * Applies a blur driven by two animated floats: a sample count from property 0 and a strength from
 * property 1. Both must be float properties, or render returns null. For a positive strength, each
 * render builds a blur mask filter from the scaled strength and the floored sample count on a
 * reused paint. It then records the context's content through that paint into a reused node, which
 * also carries the paint as its layer paint.
 */
package com.rd.effect.blur;

import com.rd.engine.animation.keyframe.KeyframeAnimation;
import com.rd.engine.model.layer.data.FloatProperty;
import com.rd.engine.model.layer.data.LayerData;
import com.rd.engine.model.layer.data.Property;
import com.rd.engine.model.render.RenderContext;
import com.rd.vecore.graphics.BlurMaskFilter;
import com.rd.vecore.graphics.Canvas;
import com.rd.vecore.graphics.Paint;
import com.rd.vecore.graphics.RenderNode;

class MotionBlurEffect extends EffectChain.EffectNode {
    private Paint blurPaint = new Paint();
    private RenderNode blurNode = RenderNode.create("MotionBlur");
    /**
     * Floored, not rounded, before use, so 7.8 becomes 7.
     */
    private KeyframeAnimation<Float, Float> samples;//取整后作为模糊滤镜的整型参数
    private KeyframeAnimation<Float, Float> strength;//模糊强度

    MotionBlurEffect(LayerData layer) {
        super(layer, 1);

        // Requires at least two properties; anything past index 1 is ignored, and a non-float at
        // either index leaves that field null.
        if (layer.getProperties().size() > 1) {
            Property prop = layer.getProperties().get(0);
            if (prop instanceof FloatProperty) {
                samples = ((FloatProperty) prop).getValue().createAnimation();
            }
            prop = layer.getProperties().get(1);
            if (prop instanceof FloatProperty) {
                strength = ((FloatProperty) prop).getValue().createAnimation();
            }
        }
    }

    @Override
    public void update(float progress) {
        if (strength != null) {
            strength.setProgress(progress);
        }
        if (samples != null) {
            samples.setProgress(progress);
        }
    }

    @Override
    public RenderNode render(RenderContext context, boolean intermediate) {
        // Both animations are needed, since the filter takes both values.
        if (samples == null || strength == null) {
            return null;
        }

        // blurPaint设置blurMaskFilter，blurPaint绘制到canvas上的图像是blur的
        float blurStrength = strength.getValue();
        if (blurStrength > 0) {
            // Strength is divided by 100 and scaled by 0.21. For example, a strength of 50 with
            // 7.8 samples gives a radius of 0.105 and a count of 7.
            blurPaint.setMaskFilter(new BlurMaskFilter(blurStrength / 100 * 0.21f, (int) Math.floor(samples.getValue())));
        } else {
            // A strength of zero or less clears the filter, so the content is recorded unblurred.
            blurPaint.setMaskFilter(null);
        }
        context.setIntermediate(intermediate);
        //Canvas有了，可以开启绘制 blurNode 了
        Canvas canvas = blurNode.start(context.getWidth(), context.getHeight());
        try {
//canvas画笔使用blurPaint
            if (!context.draw(canvas, blurPaint)) {
                return null;
            }
        } finally {
            // Runs even on failure, keeping start and end paired and the paint attached before
            // null is returned.
            blurNode.end(canvas);
            blurNode.setLayerPaint(blurPaint);
        }
        return blurNode;
    }
}
