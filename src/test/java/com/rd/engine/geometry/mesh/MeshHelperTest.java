/*
 * Tests for the mesh helpers, which turn control points into a grid of vertex pairs.
 */
package com.rd.engine.geometry.mesh;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeshHelperTest {

    private static void assertVertex(float[] v, int index, float x, float y) {
        assertEquals("x of " + index, x, v[index * 2], 1e-3f);
        assertEquals("y of " + index, y, v[index * 2 + 1], 1e-3f);
    }

    @Test
    public void bezierPatchFollowsCornersAndHandles() {
        MeshHelper mesh = new MeshHelper();
        mesh.setCorners(new PointF(0, 0), new PointF(300, 0), new PointF(0, 300), new PointF(300, 300));
        // handles on the thirds of straight edges: the patch is the plain grid
        PointF tlH = new PointF(100, 0), trH = new PointF(200, 0);
        mesh.setControlPoints(tlH, new PointF(0, 100), trH, new PointF(300, 100),
                new PointF(100, 300), new PointF(0, 200), new PointF(200, 300), new PointF(300, 200));
        mesh.compute();
        int w = mesh.getMeshWidth() + 1;
        // The vertices hold x,y for (meshWidth + 1) × (meshHeight + 1) points, one row after
        // another.
        assertEquals(w * (mesh.getMeshHeight() + 1) * 2, mesh.getVertices().length);
        assertVertex(mesh.getVertices(), 0, 0, 0);
        assertVertex(mesh.getVertices(), w - 1, 300, 0);
        // Index w*w − 1 as the bottom-right corner assumes the mesh is as tall as it is wide.
        assertVertex(mesh.getVertices(), w * w - 1, 300, 300);
        // Column 10 at x = 150 means a spacing of 15, so the rows are 21 points long. Row 5 lies
        // at y = 75.
        assertVertex(mesh.getVertices(), 5 * w + 10, 150, 75);
        // pulling both top handles up by 30 bows the top edge: its middle rises by 22.5
        tlH.y = -30;
        trH.y = -30;
        mesh.compute();
        // The top edge is a cubic Bézier through 0, −30, −30, 0. Its midpoint is (0 + 3·(−30) +
        // 3·(−30) + 0)/8 = −22.5, at index 10, the middle of the top row.
        assertVertex(mesh.getVertices(), 10, 150, -22.5f);
        assertVertex(mesh.getVertices(), w * w - 1, 300, 300);
    }

    @Test
    public void cornerPinIsAPerspectiveMapping() {
        CornerPinHelper pin = new CornerPinHelper();
        pin.setCorners(new PointF(100, 0), new PointF(200, 0), new PointF(0, 100), new PointF(300, 100));
        pin.compute();
        int w = pin.getMeshWidth() + 1;
        float[] v = pin.getVertices();
        assertVertex(v, 0, 100, 0);
        assertVertex(v, w - 1, 200, 0);
        assertVertex(v, w * (w - 1), 0, 100);
        assertVertex(v, w * w - 1, 300, 100);
        // the centre of the picture lands where the diagonals cross, not halfway down
        assertVertex(v, (w / 2) * w + w / 2, 150, 25);
    }
}
