/*
 * Warps the incoming content through a mesh shaped by twelve animated points read from the first
 * twelve layer properties. The constructor builds one keyframe animation per point, and update
 * moves all of them to the same progress. render records drawContent into a node that is created
 * once and reused across frames. drawContent maps the points to four corners and eight control
 * points, lets the mesh helper compute vertices, and has the context draw its content through
 * them. If any of the twelve is not a point, no helper exists and the effect draws nothing.
 */
package com.rd.effect.blur;

import android.graphics.PointF;

import com.rd.engine.animation.keyframe.KeyframeAnimation;
import com.rd.engine.geometry.mesh.MeshHelper;
import com.rd.engine.model.layer.data.LayerData;
import com.rd.engine.model.layer.data.PointProperty;
import com.rd.engine.model.render.RenderContext;
import com.rd.vecore.graphics.Canvas;
import com.rd.vecore.graphics.Paint;
import com.rd.vecore.graphics.RenderNode;

class BezierMeshEffect extends EffectChain.EffectNode {

    private RenderNode meshNode;
    /**
     * Slot i holds the animation for property i, and stays null when that property is not a point.
     */
    private KeyframeAnimation<PointF, PointF>[] points = new KeyframeAnimation[12];
    private MeshHelper meshHelper;//12个控制点齐全时才创建

    BezierMeshEffect(LayerData layer) {
        super(layer, 0);
        // Fewer than 12 properties leaves every slot empty and no mesh.
        if (layer.getProperties().size() >= 12) {
            int index = 0;
            for (int i = 0; i < 12; i++) {
                if (layer.getProperties().get(i) instanceof PointProperty) {
                    points[i] = ((PointProperty) layer.getProperties().get(i)).getValue().createAnimation();
                    // Counts point properties, so the check below can tell whether every slot is
                    // filled.
                    index++;
                }
            }
            // drawContent reads all 12 slots, so the mesh is built only when all are points.
            if (index == 12) {
                meshHelper = new MeshHelper();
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
        // The node is created lazily on the first ready render, then returned again on later
        // frames.
        if (meshNode == null) {
            meshNode = RenderNode.create("BezierMesh");
        }
        context.setIntermediate(intermediate);
        Canvas canvas = meshNode.start(context.getWidth(), context.getHeight());
        // The finally block ends the recording even when drawContent fails, so start and end stay
        // paired before null is returned.
        try {
            if (!drawContent(canvas, context, null)) {
                return null;
            }
        } finally {
            meshNode.end(canvas);
        }
        return meshNode;
    }

    @Override
    boolean drawContent(Canvas canvas, RenderContext context, Paint paint) {
        if (context == null || meshHelper == null || !context.isReady()) {
            return false;
        }
        // Corners come from slots 0, 3, 9 and 6 in that argument order, and the other eight slots
        // feed setControlPoints in the order 1, 11, 2, 4, 8, 10, 7, 5.
        meshHelper.setCorners(points[0].getValue(), points[3].getValue(), points[9].getValue(), points[6].getValue());

        meshHelper.setControlPoints(points[1].getValue(), points[11].getValue(), points[2].getValue(), points[4].getValue(), points[8].getValue(),
                points[10].getValue(), points[7].getValue(), points[5].getValue());


        // compute must follow both setters so the vertices reflect this frame's point values.
        meshHelper.compute();
        // The result is the context's own success flag, which render uses to decide whether to
        // return the node.
        return context.drawMesh(canvas, meshHelper.getMeshWidth(), meshHelper.getMeshHeight(), meshHelper.getVertices(), paint);
    }
}
