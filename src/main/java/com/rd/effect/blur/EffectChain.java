/*
 * Turns a render layer's effect data into an ordered list of effect nodes and draws the layer
 * through them. The constructor maps each entry's type, and for type 5 its subtype, to an effect,
 * skipping unrecognised ones. It then sorts the list so priority-0 mesh effects come before
 * priority-1 filter effects. update forwards progress to every node. draw lets a lone priority-0
 * node draw straight to the canvas. Otherwise it renders the nodes in order, wrapping each result
 * in a PassThroughNode so that the next node reads the previous output, and draws only the final
 * node.
 */
package com.rd.effect.blur;

import com.rd.engine.model.layer.RenderLayer;
import com.rd.engine.model.layer.data.LayerData;
import com.rd.engine.model.render.RenderContext;
import com.rd.vecore.graphics.Canvas;
import com.rd.vecore.graphics.Paint;
import com.rd.vecore.graphics.RenderNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EffectChain {
    /**
     * After construction the list is sorted ascending by priority; equal priorities keep
     * layer-data order because Collections.sort is stable.
     */
    private final List<EffectNode> nodes = new ArrayList<>();

    public EffectChain(RenderLayer rl) {
        if (rl.getLayerData() != null) {
            for (LayerData layer : rl.getLayerData()) {
                int effectItemType = layer.getType();//节点类型
                // Unknown types, and type-5 entries with an unlisted subtype, add no node.
                switch (effectItemType) {
                    case 20:
                        nodes.add(new SaturationEffect(layer));
                        break;
                    case 29:
                        nodes.add(new GaussianBlurEffect(layer));
                        break;
                    case 5://按子类型区分
                        if (layer.getSubType() == 6) {
                            nodes.add(new CornerPinEffect(layer));
                        } else if (layer.getSubType() == 15) {
                            nodes.add(new BezierMeshEffect(layer));
                        } else if (layer.getSubType() == 5 || layer.getSubType() == 4) {
                            nodes.add(new MotionBlurEffect(layer));
                        } else if (layer.getSubType() == 7) {
                            nodes.add(new RadialBlurEffect(layer));
                        }
                        break;
                }
            }
            Collections.sort(nodes, new Comparator<EffectNode>() {@Override  public int compare(EffectNode o,   EffectNode o1) {  return comparePriority(o,o1); }
                public int comparePriority(EffectNode first, EffectNode second) {
                    return Float.compare(first.priority, second.priority);
                }
            });

        }
    }

    public void update(float progress) {
        for (EffectNode node : nodes) {
            node.update(progress);
        }
    }

    public boolean draw(Canvas canvas, RenderContext context, Paint paint) {
        // An empty chain draws nothing and reports false.
        if (nodes.size() < 1) {
            return false;
        }
        // A single mesh effect draws directly onto the caller's canvas with the caller's paint,
        // with no offscreen node.
        if (nodes.size() == 1 && nodes.get(0).priority == 0) {
            return nodes.get(0).drawContent(canvas, context, paint);
        }
        // The same flag goes to every node, and it is true only when the sorted chain starts with
        // a mesh effect.
        boolean intermediate = nodes.get(0).priority == 0;
        boolean last;
        // After each non-null result this is replaced by a wrapper over that node. If a middle
        // node returns null, the previous context stays, so the next node reads the last
        // successful output or the original content.
        RenderContext tempContext = context;
        for (int i = 0; i < nodes.size(); i++) {
            last = i == nodes.size() - 1;
            RenderNode node = nodes.get(i).render(tempContext, intermediate);
            // On the last node, the caller's alpha goes onto the node's existing layer paint, or
            // the caller's paint becomes the layer paint if there is none.
            if (last) {                                                         // 将效果的alpha 继承给layerPaint
                if (null != node) {
                    if (null != paint) {
                        if (null != node.getLayerPaint()) {
                            node.getLayerPaint().setAlpha(paint.getAlpha());
                        } else {
                            node.setLayerPaint(paint);
                        }
                    }
                    canvas.drawNode(node);
                    return true;
                }
                // A null final node means nothing is drawn, even if earlier nodes rendered.
                return false;
            } else {
                //中间态
                if (node != null) {
                    // Each wrapper's parent is the caller's context, not the previous wrapper.
                    tempContext = new PassThroughNode(context, node);
                }
            }
        }
        return false;
    }

    /**
     * In the subclasses, priority 0 marks the mesh effects drawn through drawContent, and 1 marks
     * the filter effects rendered to their own node.
     */
    abstract static class EffectNode {
        LayerData layer;
        final int priority;

        EffectNode(LayerData layer, int priority) {
            this.layer = layer;
            this.priority = priority;
        }

        public abstract void update(float progress);

        /**
         * These defaults return nothing, so a subclass that overrides neither contributes nothing
         * to the chain.
         */
        RenderNode render(RenderContext context, boolean intermediate) {
            return null;
        }

        boolean drawContent(Canvas canvas, RenderContext context, Paint paint) {
            return false;
        }
    }

    /**
     * Context that replays a rendered node as the content, as it is or through a mesh.
     */
    private static class PassThroughNode extends RenderContext {
        private RenderNode node;

        public PassThroughNode(RenderContext parent, RenderNode node) {
            super(parent);
            this.node = node;
            original = false;
        }

        @Override
        public boolean draw(Canvas canvas, Paint paint) {
            if (node != null) {
                // Replays the previous node with the next effect's paint, so that effect's filter
                // is applied on top of the earlier output.
                canvas.drawNode(node, paint);
                return true;
            }
            return false;
        }

        @Override
        public boolean drawMesh(Canvas canvas, int meshWidth, int meshHeight, float[] vertices, Paint paint) {
            if (node != null) {
                // After sorting, this path is reached only when one mesh effect follows another,
                // warping the previous mesh's output.
                canvas.drawMesh(node, meshWidth, meshHeight, vertices, paint);
                return true;
            }
            return false;
        }
    }

}
