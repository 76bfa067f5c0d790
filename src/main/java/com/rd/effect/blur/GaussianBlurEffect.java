/*
 * Blurs whatever its context draws. Each render sets or clears a normal blur mask filter on a
 * reused paint from the current radius, records the context's content through that paint into a
 * reused node, and attaches the same paint as the node's layer paint, so the blur is also applied
 * when the node is drawn.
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

/**
 * Priority-1 blur of the incoming content. The radius comes from the last float property; without
 * one, render returns null.
 */
class GaussianBlurEffect extends EffectChain.EffectNode {
    private Paint blurPaint = new Paint();
    /**
     * Created once and re-recorded on every render, so the chain gets the same node object each
     * frame.
     */
    private RenderNode blurNode = RenderNode.create("GaussianBlur");
    private KeyframeAnimation<Float, Float> radius;

    GaussianBlurEffect(LayerData layer) {
        super(layer, 1);

        //radius：模糊半径
        for (Property prop : layer.getProperties()) {
            if (prop instanceof FloatProperty) {
                radius = ((FloatProperty) prop).getValue().createAnimation();
            }
        }
    }

    @Override
    public void update(float progress) {
        if (radius != null) {
            radius.setProgress(progress);
        }
    }

    @Override
    public RenderNode render(RenderContext context, boolean intermediate) {
        if (radius == null) {
            return null;
        }

        // blurPaint设置blurMaskFilter，blurPaint绘制到canvas上的图像是blur的
        float rd = radius.getValue();//模糊
        // A zero or negative radius clears the filter, so the content passes through unblurred
        // rather than getting a filter with a non-positive radius.
        if (rd > 0) {
            blurPaint.setMaskFilter(new BlurMaskFilter(rd, BlurMaskFilter.Blur.NORMAL));
        } else {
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
            // These run even when the draw fails, so the recording is always closed and the paint
            // stays attached before null is returned.
            blurNode.end(canvas);
            blurNode.setLayerPaint(blurPaint);
        }
        return blurNode;
    }
}
