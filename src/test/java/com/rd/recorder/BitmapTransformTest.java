/*
 * Exercises BitmapTransform.transform, which hands back either its input or a new bitmap of the
 * same size, and saveScaled, which writes a file sized by the settings and their rotation and
 * recycles the source. Saved sizes are read from the file header, not from pixels.
 */
package com.rd.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The screenshot's bitmap steps. Robolectric's legacy canvas draws no pixels, so there the mirror
 * itself is not seen; sizes, rotation and the saved file are. One case draws with native graphics.
 */
@RunWith(RobolectricTestRunner.class)
public class BitmapTransformTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static Bitmap frame() {
        return Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
    }

    /**
     * With inJustDecodeBounds set, decoding reads only the header, so the file's width and height
     * come back without allocating its pixels.
     */
    static String savedSize(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        return o.outWidth + "x" + o.outHeight;
    }

    @Test
    public void transformKeepsOrCopiesAndSaveScalesRotatesAndWrites() throws Exception {
        Bitmap b = frame();
        // These two argument sets return the very same object; only the third, with false first
        // and true fourth, yields a new bitmap, still 640x480.
        assertSame(b, BitmapTransform.transform(b, true, 90, true, 0));
        assertSame(b, BitmapTransform.transform(b, false, 270, false, 0));
        Bitmap mirrored = BitmapTransform.transform(b, false, 270, true, 0);
        assertNotSame(b, mirrored);
        assertEquals(640, mirrored.getWidth());
        assertEquals(480, mirrored.getHeight());

        String path = tmp.newFile("shot.jpg").getPath();
        CameraCoderBaseView.RecordSettings settings = new CameraCoderBaseView.RecordSettings();
        settings.width = 480;
        settings.height = 360;
        settings.rotation = 90;
        Bitmap source = frame();
        BitmapTransform.saveScaled(source, 80, path, settings);
        // A 90 degree rotation swaps the 480x360 target, so the file is 360x480, and the source
        // frame is recycled afterwards.
        assertEquals("360x480", savedSize(path));
        assertTrue(source.isRecycled());

        settings.width = 300;
        settings.height = 300;
        settings.rotation = 180;
        BitmapTransform.saveScaled(frame(), 80, path, settings);
        // A 180 degree turn keeps the 300x300 target unchanged.
        assertEquals("300x300", savedSize(path));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void mirroringAFrameOfAQuarterTurnedCameraKeepsItWhole() {
        Bitmap b = frame();
        b.eraseColor(Color.RED);
        assertEquals(Color.RED, BitmapTransform.transform(b, true, 180, false, 90).getPixel(0, 0));
    }
}
