package com.rd.effect.blur;

import android.graphics.ColorMatrix;

import com.rd.engine.animation.keyframe.KeyframeAnimation;
import com.rd.engine.model.layer.data.AnimatedColorProperty;
import com.rd.engine.model.layer.data.ColorProperty;
import com.rd.engine.model.layer.data.FloatProperty;
import com.rd.engine.model.layer.data.LayerData;
import com.rd.engine.model.layer.data.Property;
import com.rd.engine.model.render.RenderContext;
import com.rd.vecore.graphics.Canvas;
import com.rd.vecore.graphics.ColorMatrixColorFilter;
import com.rd.vecore.graphics.Paint;
import com.rd.vecore.graphics.RenderNode;

/**
 * Effect node with priority 1, so it always renders into its own node and never draws straight
 * onto the caller's canvas. Output is the content after saturation, then a tint from the start
 * color to the end color.
 */
class SaturationEffect extends EffectChain.EffectNode {
    private RenderNode saturationNode = RenderNode.create("colorMatrix");//输出节点
    private RenderNode contentNode = RenderNode.create("content");//原始内容
    private final ColorMatrix saturationMatrix = new ColorMatrix();
    private final ColorMatrixColorFilter saturationFilter = new ColorMatrixColorFilter(saturationMatrix);//滤镜，将ColorMatrix赋值给ColorMatrixColorFilter即为滤镜
    private final ColorMatrix tintMatrix = new ColorMatrix();
    private final ColorMatrixColorFilter tintFilter = new ColorMatrixColorFilter(tintMatrix);
    private Paint paint = new Paint();//饱和度画笔
    private Paint tintPaint = new Paint();//色调
    private KeyframeAnimation<Float, Float> amount;//饱和度，范围 0 到 100
    private float[] startColorValues;//开始色调颜色
    private float[] endColorValues;
    private KeyframeAnimation<float[], float[]> startColor;
    private KeyframeAnimation<float[], float[]> endColor;

    /**
     * The first color property is the start color and the second is the end color; the index
     * counts color properties only. If there are several float properties, the last one wins.
     */
    SaturationEffect(LayerData layer) {
        super(layer, 1);

        int index = 0;
        //startColorValue：开始颜色
        //endColorValue：结束颜色
        for (Property prop : layer.getProperties()) {
            if (prop instanceof FloatProperty) {
                amount = ((FloatProperty) prop).getValue().createAnimation();
            } else if (prop instanceof ColorProperty) {
                if (index == 0) {
                    startColorValues = ((ColorProperty) prop).getValue();
                } else if (index == 1) {
                    endColorValues = ((ColorProperty) prop).getValue();
                }
                index++;
            } else if (prop instanceof AnimatedColorProperty) {
                if (index == 0) {
                    startColor = ((AnimatedColorProperty) prop).getValue().createAnimation();
                } else if (index == 1) {
                    endColor = ((AnimatedColorProperty) prop).getValue().createAnimation();
                }
                index++;
            }
        }
    }

    @Override
    public void update(float progress) {
        if (amount != null) {
            amount.setProgress(progress);
        }
        if (startColor != null) {
            startColor.setProgress(progress);
        }
        if (endColor != null) {
            endColor.setProgress(progress);
        }
    }

    /**
     * An animated start color takes precedence over a static one. Returns null when neither was
     * given, and that turns off the tint setup.
     */
    private float[] getStartColor() {
        if (startColor != null) {
            return startColor.getValue();
        } else {
            return startColorValues;
        }
    }

    private float[] getEndColor() {
        if (endColor != null) {
            return endColor.getValue();
        } else {
            return endColorValues;
        }
    }

    /**
     * Returns null when no float property was found or the content draw fails; contentNode is
     * always ended before returning.
     */
    @Override
    public RenderNode render(RenderContext context, boolean intermediate) {
        if (amount == null) {
            return null;
        }
        //饱和度，范围 0 到 100，换算为 0 到 1
        float saturation = amount.getValue() / 100;
        context.setIntermediate(intermediate);

        //1 原始内容
        Canvas contentCanvas = contentNode.start(context.getWidth(), context.getHeight());//Canvas有了，可以开启绘制 内容了
        // An amount of 0 gives matrix saturation 1, which leaves colors unchanged. An amount of
        // 100 gives 0, which is full grayscale. For example, 40 becomes 0.4, so the saturation is
        // 0.6.
        saturationMatrix.setSaturation(1.f - saturation);

        //2
        //这里是先在RenderNode上通过 饱和度滤镜 渲染原始内容，为画面的饱和度做准备。
        saturationFilter.setColorMatrix(saturationMatrix);
        paint.setColorFilter(saturationFilter);//2.1 在paint 上设置 饱和度滤镜
        if (!context.draw(contentCanvas, paint)) {//2.2 绘制原始内容
            contentNode.end(contentCanvas);
            return null;
        }
        contentNode.end(contentCanvas);//2.3 注意：在paint 上设置 饱和度滤镜后，渲染 contentNode，走完上面的一堆流程之后，一定要记得结束ContentNode渲染（也就是 contentNode.end）

        //3
        //这里是先在RenderNode上通过 渐变颜色 渲染原始内容
        Canvas saturationNodeCanvas = saturationNode.start(context.getWidth(), context.getHeight());
        float[] startColor = getStartColor();
        float[] endColor = getEndColor();
        tintMatrix.reset();
        if (startColor != null && endColor != null) {
            float dR = endColor[0] - startColor[0];//3.1 startColor：开始颜色，里面存储的是r,g,b三维数据
            float dG = endColor[1] - startColor[1];
            float dB = endColor[2] - startColor[2];
            // Scales each channel by the end minus start difference and alpha by the amount.
            // Channels in the content become an interpolation that starts at the start color.
            tintMatrix.setScale(dR, dG, dB, saturation);
            float[] m = tintMatrix.getArray();
            // The offsets are the start color in 0..255 color-filter units; components are in
            // 0..1, so black maps to the start color and white to the end color.
            m[4] = startColor[0] * 255;
            m[9] = startColor[1] * 255;
            m[14] = startColor[2] * 255;
        }
        //3.2 赋值转化
        tintFilter.setColorMatrix(tintMatrix);

        // Below full strength the saturated content is drawn underneath first, so the tint with
        // alpha equal to the amount blends over it. At 100 only the tint is drawn.
        if (saturation < 1) {
            //未完全染色时先绘制原内容
            context.draw(saturationNodeCanvas, paint);
        }
        //设置色调滤镜
        tintPaint.setColorFilter(tintFilter);
        saturationNodeCanvas.drawNode(contentNode, tintPaint);//结合tintPaint画笔，在saturationNodeCanvas上面画上contentNode的内容
        saturationNode.end(saturationNodeCanvas);
        return saturationNode;
    }
}
