/*
 * Tests for EffectChain, which turns a render layer's effect entries into nested render nodes
 * drawn onto a canvas. Each test builds layer data from typed properties, moves the animations to
 * a progress value with update, then draws and walks the resulting display lists. The first node
 * in the canvas's op list is the outermost effect, and each node holds the one before it, down to
 * the content node. Mesh effects sit innermost and blurs wrap them in list order. draw returns
 * false and records nothing when no usable effect is found.
 */
package com.rd.effect.blur;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.ColorMatrix;
import android.graphics.PointF;

import com.rd.engine.animation.keyframe.Keyframe;
import com.rd.engine.model.animatable.AnimatableFloatValue;
import com.rd.engine.model.animatable.AnimatablePointValue;
import com.rd.engine.model.layer.RenderLayer;
import com.rd.engine.model.layer.data.BooleanProperty;
import com.rd.engine.model.layer.data.ColorProperty;
import com.rd.engine.model.layer.data.FloatProperty;
import com.rd.engine.model.layer.data.LayerData;
import com.rd.engine.model.layer.data.PointProperty;
import com.rd.engine.model.layer.data.Property;
import com.rd.engine.model.render.RenderContext;
import com.rd.vecore.graphics.BlurMaskFilter;
import com.rd.vecore.graphics.Canvas;
import com.rd.vecore.graphics.Paint;
import com.rd.vecore.graphics.RenderNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class EffectChainTest {
    /**
     * The content node that the innermost effect must draw. Assertions use assertSame against it
     * to find the bottom of the chain.
     */
    private final RenderNode content = RenderNode.create("content");
    /**
     * A 1080×1920 context. Centre points such as (540, 960) come out as 0.5, 0.5 against it.
     */
    private final RenderContext context = new RenderContext(content, 1080, 1920);
    private final Canvas canvas = new Canvas();

    private static FloatProperty f(float from, float to) {
        // A float animated linearly from `from` at progress 0 to `to` at progress 1. At
        // update(0.5), f(0, 10) gives 5.
        return new FloatProperty(new AnimatableFloatValue(Arrays.asList(new Keyframe<>(0f, from), new Keyframe<>(1f, to))));
    }

    private static PointProperty p(float x, float y) {
        // A point with a single keyframe, so it holds the same value at every progress.
        return new PointProperty(new AnimatablePointValue(Collections.singletonList(new Keyframe<>(0f, new PointF(x, y)))));
    }

    private static LayerData data(int type, int subType, Property... properties) {
        return new LayerData(type, subType, Arrays.asList(properties));
    }

    private static LayerData cornerPin() {
        // Four corner points that fill the whole context, so the pin leaves the picture unchanged.
        return data(5, 6, p(0, 0), p(1080, 0), p(0, 1920), p(1080, 1920));
    }

    private static LayerData bezierMesh() {
        // Twelve points around the edge of the context, three per side at thirds, again giving an
        // unwarped patch.
        return data(5, 15, p(0, 0), p(360, 0), p(720, 0), p(1080, 0), p(1080, 640), p(1080, 1280),
                p(1080, 1920), p(720, 1920), p(360, 1920), p(0, 1920), p(0, 1280), p(0, 640));
    }

    private static RenderNode only(RenderNode node, Paint paint) {
        // Checks that the node draws exactly one op with the given paint, then returns the node
        // that op draws, which is one level further in.
        assertEquals(1, node.getDisplayList().size());
        assertSame(paint, node.getDisplayList().get(0).paint);
        return node.getDisplayList().get(0).node;
    }

    @Test
    public void chainRunsMeshFirstThenBlursInOrderWithInterpolatedParameters() {
        EffectChain chain = new EffectChain(new RenderLayer(Arrays.asList(
                data(29, 0, f(0, 10)),
                data(5, 7, f(0, 0), f(0, 100), p(540, 960), new BooleanProperty(false)),
                cornerPin(),
                data(5, 4, f(7.9f, 7.9f), f(0, 200)),
                data(99, 0))));
        // Halfway through, every two-keyframe float takes its midpoint value.
        chain.update(0.5f);
        Paint paint = new Paint();
        paint.setAlpha(128);
        // The caller's paint, with alpha 128, ends up as the layer paint of the outermost node.
        assertTrue(chain.draw(canvas, context, paint));

        // The five entries give one canvas op. The entry of type 99 adds no node, and the other
        // four nest inside each other.
        assertEquals(1, canvas.getOps().size());
        RenderNode motion = canvas.getOps().get(0).node;
        Paint motionPaint = motion.getLayerPaint();
        assertEquals(128, motionPaint.getAlpha());
        assertEquals(0.21f, motionPaint.getMaskFilter().getRadius(), 1e-5f);
        // The samples value of this outermost blur is 7. It is the (5, 4) entry, the last blur in
        // the list.
        assertEquals(7, motionPaint.getMaskFilter().getSamples());

        RenderNode radial = only(motion, motionPaint);
        BlurMaskFilter radialBlur = radial.getLayerPaint().getMaskFilter();
        // The second blur is the (5, 7) entry. Its centre (540, 960) is divided by the 1080×1920
        // context to give (0.5, 0.5).
        assertEquals(0.275f, radialBlur.getRadius(), 1e-5f);
        assertTrue(radialBlur.isSoftEdge());
        assertEquals(0.5f, radialBlur.getCenterX(), 1e-5f);
        assertEquals(0.5f, radialBlur.getCenterY(), 1e-5f);

        RenderNode gaussian = only(radial, radial.getLayerPaint());
        // The innermost blur is the (29, 0) entry, the first in the list. f(0, 10) at 0.5 gives a
        // radius of 5 with the NORMAL style.
        assertEquals(5f, gaussian.getLayerPaint().getMaskFilter().getRadius(), 1e-5f);
        assertEquals(BlurMaskFilter.Blur.NORMAL, gaussian.getLayerPaint().getMaskFilter().getStyle());

        RenderNode pin = only(gaussian, gaussian.getLayerPaint());
        Canvas.DrawOp mesh = pin.getDisplayList().get(0);
        assertSame(content, mesh.node);
        // The mesh has meshWidth + 1 vertices per row, stored as x,y pairs. The index below is the
        // middle row and middle column, which the full-frame pin maps to (540, 960).
        int w = mesh.meshWidth + 1;
        assertEquals(540f, mesh.vertices[((w / 2) * w + w / 2) * 2], 1e-3f);
        assertEquals(960f, mesh.vertices[((w / 2) * w + w / 2) * 2 + 1], 1e-3f);
    }

    @Test
    public void saturationThenTintFromStartToEndColour() {
        EffectChain chain = new EffectChain(new RenderLayer(Collections.singletonList(data(20, 0,
                f(40, 40), new ColorProperty(new float[]{0.2f, 0.4f, 0.6f}), new ColorProperty(new float[]{1, 1, 1})))));
        chain.update(0);
        assertTrue(chain.draw(canvas, context, null));

        RenderNode out = canvas.getOps().get(0).node;
        assertEquals(2, out.getDisplayList().size());
        Paint saturated = out.getDisplayList().get(0).paint;
        ColorMatrix expected = new ColorMatrix();
        // Saturation 40 becomes the ColorMatrix factor 1 − 40/100 = 0.6.
        expected.setSaturation(0.6f);
        assertArrayEquals(expected.getArray(), saturated.getColorFilter().getColorMatrix().getArray(), 1e-5f);

        RenderNode contentNode = out.getDisplayList().get(1).node;
        // The content is drawn with the saturation paint, and that node is drawn again with the
        // tint paint, so the tint acts on the saturated picture.
        assertSame(content, only(contentNode, saturated));
        float[] tint = out.getDisplayList().get(1).paint.getColorFilter().getColorMatrix().getArray();
        // Each channel maps as start + (end − start) × value. The red scale is 1 − 0.2 = 0.8,
        // green 0.6 and blue 0.4.
        assertEquals(0.8f, tint[0], 1e-5f);
        assertEquals(0.6f, tint[6], 1e-5f);
        assertEquals(0.4f, tint[12], 1e-5f);
        assertEquals(0.4f, tint[18], 1e-5f);
        // The offsets are start × 255: 0.2 gives 51, 0.4 gives 102 and 0.6 gives 153.
        assertEquals(51f, tint[4], 1e-3f);
        assertEquals(102f, tint[9], 1e-3f);
        assertEquals(153f, tint[14], 1e-3f);
    }

    @Test
    public void meshEffectsDrawAloneOrChained() {
        Paint paint = new Paint();
        EffectChain single = new EffectChain(new RenderLayer(Collections.singletonList(bezierMesh())));
        single.update(0);
        // A single mesh effect draws the content straight onto the canvas, using the caller's
        // paint and no extra node.
        assertTrue(single.draw(canvas, context, paint));
        Canvas.DrawOp direct = canvas.getOps().get(0);
        assertSame(content, direct.node);
        assertSame(paint, direct.paint);

        // a second mesh warps what the first one drew
        Canvas chained = new Canvas();
        EffectChain both = new EffectChain(new RenderLayer(Arrays.asList(cornerPin(), bezierMesh())));
        both.update(0);
        assertTrue(both.draw(chained, context, paint));
        // With two meshes, the outer node is the bezier mesh and it draws the pin's node. The pin
        // is listed first, so it warps the content first.
        RenderNode bezier = chained.getOps().get(0).node;
        RenderNode pin = bezier.getDisplayList().get(0).node;
        assertSame(content, pin.getDisplayList().get(0).node);
    }

    @Test
    public void layerWithoutEffectsOrTheirPropertiesDrawsNothing() {
        // A layer with no data list draws nothing.
        assertFalse(new EffectChain(new RenderLayer(null)).draw(canvas, context, null));
        assertFalse(new EffectChain(new RenderLayer(Collections.singletonList(data(5, 99)))).draw(canvas, context, null));
        // too few properties or mesh points, no blur radius, no saturation amount
        for (LayerData layer : Arrays.asList(data(5, 6, p(0, 0)), data(5, 15, p(0, 0)),
                data(5, 15, p(0, 0), f(0, 0), f(0, 0), p(1080, 0), f(0, 0), f(0, 0), p(1080, 1920), f(0, 0), f(0, 0), p(0, 1920), f(0, 0), f(0, 0)),
                data(29, 0), data(20, 0))) {
            EffectChain chain = new EffectChain(new RenderLayer(Collections.singletonList(layer)));
            chain.update(0);
            assertFalse(chain.draw(canvas, context, null));
        }
        // None of the refused draws left an op on the shared canvas.
        assertEquals(0, canvas.getOps().size());
    }
}
