/*
 * Warps content so that its four corners follow four animated points read from the first four
 * layer properties. The constructor creates the animations and a corner-pin helper, but the helper
 * only when all four properties are points. update moves every point to the same progress. render
 * records drawContent into a reusable node. drawContent passes the current corners to the helper,
 * computes the mesh and has the context draw its content through it.
 */
package com.rd.effect.blur;

import android.graphics.PointF;

import com.rd.engine.animation.keyframe.KeyframeAnimation;
import com.rd.engine.geometry.mesh.CornerPinHelper;
import com.rd.engine.model.layer.data.LayerData;
import com.rd.engine.model.layer.data.PointProperty;
import com.rd.engine.model.render.RenderContext;
import com.rd.vecore.graphics.Canvas;
import com.rd.vecore.graphics.Paint;
import com.rd.vecore.graphics.RenderNode;

class CornerPinEffect extends EffectChain.EffectNode {

    private RenderNode pinNode;
    /**
     * Slot i mirrors property i, and stays null when that property is not a point.
     */
    private KeyframeAnimation<PointF, PointF>[] points = new KeyframeAnimation[4];
    private CornerPinHelper pinHelper;//4位控制点结合专用


    CornerPinEffect(LayerData layer) {
        super(layer, 0);
        // With fewer than 4 properties every slot stays empty and no helper is created.
        if (layer.getProperties().size() >= 4) {
            // index counts point properties; if, say, property 2 is a float, index ends at 3, slot
            // 2 stays null and no helper is made.
            int index = 0;
            if (layer.getProperties().get(0) instanceof PointProperty) {
                points[0] = ((PointProperty) layer.getProperties().get(0)).getValue().createAnimation();
                index++;
            }
            if (layer.getProperties().get(1) instanceof PointProperty) {
                points[1] = ((PointProperty) layer.getProperties().get(1)).getValue().createAnimation();
                index++;
            }
            if (layer.getProperties().get(2) instanceof PointProperty) {
                points[2] = ((PointProperty) layer.getProperties().get(2)).getValue().createAnimation();
                index++;
            }
            if (layer.getProperties().get(3) instanceof PointProperty) {
                points[3] = ((PointProperty) layer.getProperties().get(3)).getValue().createAnimation();
                index++;
            }
            // A non-null helper therefore guarantees all four slots are filled, which is what lets
            // drawContent call getValue on each slot without null checks.
            if (index == 4) {
                pinHelper = new CornerPinHelper();
            }
        }
    }

    @Override
    public void update(float progress) {
        //progress 当前进度
        for (KeyframeAnimation<PointF, PointF> point2D : points) {
            if (point2D != null) {
                point2D.setProgress(progress);
            }
        }
    }

    @Override
    RenderNode render(RenderContext context, boolean intermediate) {
        if (!context.isReady()) {
            return null;
        }
        // Created once on the first ready render and reused for every later frame.
        if (pinNode == null) {
            pinNode = RenderNode.create("CornerPin");
        }
        context.setIntermediate(intermediate);
        Canvas canvas = pinNode.start(context.getWidth(), context.getHeight());
        // The finally block ends the recording even when drawContent fails and null is returned.
        try {
            if (!drawContent(canvas, context, null)) {
                return null;
            }
        } finally {
            pinNode.end(canvas);
        }
        return pinNode;
    }

    /***
     * 设置扭曲
     */
    @Override
    boolean drawContent(Canvas canvas, RenderContext context, Paint paint) {
        // Returning false here makes render return null, so the chain treats this effect as
        // producing nothing.
        if (context == null || pinHelper == null || !context.isReady()) {
            return false;
        }
        // Corners are passed in slot order 0, 1, 2, 3, matching property order.
        pinHelper.setCorners(points[0].getValue(), points[1].getValue(), points[2].getValue(), points[3].getValue());
        // compute has to run after setCorners so the vertices match this frame's points.
        pinHelper.compute();
        return context.drawMesh(canvas, pinHelper.getMeshWidth(), pinHelper.getMeshHeight(), pinHelper.getVertices(), paint);
    }
}
