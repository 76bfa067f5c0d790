/*
 * Applies a blur around an animated center. It needs at least four layer properties: index 1 is
 * the float amount, index 2 the point center, index 3 a boolean whose inverse turns on soft edge,
 * and index 0 is not read. Each render optionally rescales the amount, builds a blur mask filter
 * with the center as a fraction of the context size, and records the context's content through
 * that paint into a reused node.
 */
package com.rd.effect.blur;

import android.graphics.PointF;

import com.rd.engine.animation.keyframe.KeyframeAnimation;
import com.rd.engine.model.layer.data.BooleanProperty;
import com.rd.engine.model.layer.data.FloatProperty;
import com.rd.engine.model.layer.data.LayerData;
import com.rd.engine.model.layer.data.PointProperty;
import com.rd.engine.model.layer.data.Property;
import com.rd.engine.model.render.RenderContext;
import com.rd.vecore.graphics.BlurMaskFilter;
import com.rd.vecore.graphics.Canvas;
import com.rd.vecore.graphics.Paint;
import com.rd.vecore.graphics.RenderNode;

class RadialBlurEffect extends EffectChain.EffectNode {
    private Paint blurPaint = new Paint();
    private RenderNode blurNode = RenderNode.create("RadialBlur");
    private KeyframeAnimation<Float, Float> amount;//模糊强度
    private KeyframeAnimation<PointF, PointF> center;//模糊中心
    /**
     * Stays false when there are fewer than four properties or property 3 is not a boolean.
     */
    private boolean softEdge = false;//取自布尔属性的反值

    RadialBlurEffect(LayerData layer) {
        super(layer, 1);

        // Property 0 is never read; a wrong type at index 1 or 2 leaves that animation null and
        // disables the effect.
        if (layer.getProperties().size() >= 4) {
            Property prop = layer.getProperties().get(1);
            if (prop instanceof FloatProperty) {
                amount = ((FloatProperty) prop).getValue().createAnimation();
            }
            prop = layer.getProperties().get(2);
            if (prop instanceof PointProperty) {
                center = ((PointProperty) prop).getValue().createAnimation();
            }
            prop = layer.getProperties().get(3);
            if (prop instanceof BooleanProperty) {
                softEdge = !((BooleanProperty) prop).getValue();
            }
        }
    }

    @Override
    public void update(float progress) {
        if (amount != null) {
            amount.setProgress(progress);
        }
        if (center != null) {
            center.setProgress(progress);
        }
    }

    @Override
    public RenderNode render(RenderContext context, boolean intermediate) {
        if (amount == null || center == null) {
            return null;
        }

        // blurPaint设置blurMaskFilter，blurPaint绘制到canvas上的图像是blur的
        float blurStrength = amount.getValue();
        // Only the soft-edge mode rescales the amount. For example, 40 becomes 40 / 100 * 0.55 =
        // 0.22, while without soft edge 40 is passed through unchanged.
        if (softEdge) {
            blurStrength = blurStrength / 100 * 0.55f;
        }
        // Zero or negative strength after scaling clears the filter.
        if (blurStrength > 0) {
            PointF dcenter = center.getValue();
            // The center is given as a fraction of the context size; for example, (270, 480) in a
            // 1080 by 1920 context becomes (0.25, 0.25).
            blurPaint.setMaskFilter(new BlurMaskFilter(blurStrength, softEdge, dcenter.x / context.getWidth(), dcenter.y / context.getHeight()));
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
            // Runs even when the draw fails, so the recording is closed and the paint attached
            // before null is returned.
            blurNode.end(canvas);
            blurNode.setLayerPaint(blurPaint);
        }
        return blurNode;
    }
}
