package com.rd.vecore.utils.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Paint;
import android.graphics.Rect;

import com.rd.vecore.graphics.BitmapEx;
import com.rd.vecore.models.TextLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The host's text measure gives 1 px a character and bounds with no height; each drawn line is
 * measured once by getTextBounds, which the paint below records, giving the bounds the text size
 * as height.
 */
@RunWith(RobolectricTestRunner.class)
public class TextRendererTest {

    /**
     * Records each line as it is measured for drawing, so the list holds the wrapped lines in
     * order.
     */
    static class LinePaint extends Paint {
        final List<String> lines = new ArrayList<>();

        @Override
        public void getTextBounds(String text, int start, int end, Rect bounds) {
            lines.add(text.substring(start, end));
            super.getTextBounds(text, start, end, bounds);
            bounds.bottom = bounds.top + (int) getTextSize();
        }
    }

    private static List<String> lines(int width, int fontSize, boolean vertical, String text) {
        LinePaint paint = new LinePaint();
        // Padding of 1 px left and right leaves width - 2 for text. At 1 px a character, width 7
        // fits 5 characters a line.
        TextLayout layout = new TextLayout(width, 40, fontSize, new Rect(1, 0, 1, 0), TextLayout.Alignment.left, vertical);
        TextRenderer.getInstance().renderBitmap(layout, text, null, paint, null);
        return paint.lines;
    }

    @Test
    public void rendersTextIntoABitmap() {
        TextLayout layout = new TextLayout(120, 40, 20, new Rect(), TextLayout.Alignment.center, false);
        // The bitmap takes the layout's 120 x 40 size.
        BitmapEx bitmap = TextRenderer.getInstance().render(layout, "hello", new Paint(), new Paint());
        assertEquals(120, bitmap.getBitmap().getWidth());
        assertEquals(40, bitmap.getBitmap().getHeight());
        assertFalse(bitmap.getBitmap().isRecycled());
    }

    @Test
    public void wrapsSplitsAndFits() {
        // The expected split shows the space not taking one of the 5 places on a line.
        assertEquals(Arrays.asList("abcde", "fghij", "kl"), lines(7, 20, false, "abc defghijkl"));
        assertEquals(Arrays.asList("x"), lines(7, 20, false, "x"));
        // no room for even one character: each still gets a line
        assertEquals(Arrays.asList("a", "b", "c"), lines(2, 20, false, "abc"));
        // Vertical text puts each character on its own line.
        assertEquals(Arrays.asList("你", "好"), lines(50, 20, true, "你好"));
        // Only the first two recorded lines are checked. The newline forces the break between
        // them.
        assertEquals(Arrays.asList("ab", "cde"), lines(50, 20, false, "ab\ncde").subList(0, 2));

        LinePaint fit = new LinePaint();
        // Font size 0 lets the renderer pick the size. The 30 px height less 2 px top and 4 px
        // bottom padding gives the 24 px used below.
        TextRenderer.getInstance().renderBitmap(new TextLayout(50, 30, 0, new Rect(1, 2, 3, 4), TextLayout.Alignment.right, false),
                "ab\ncde", null, fit, null);
        // two lines share the 24 px left after padding: from 24 down in steps of 3 until a line,
        // measured at the size before the step, is lower than 12
        assertEquals(6f, fit.getTextSize(), 0);
    }
}
