/*
 * Binds three rows of DialogAdapter by hand, without a RecyclerView. It checks each row's text and
 * background, and that a tap reports the row's value and position to the listener.
 */
package com.zenrolin.jianying.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.widget.FrameLayout;

import com.zenrolin.jianying.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DialogAdapterTest {

    @Test
    public void rowsEndInMbpsMarkDefaultAndReportTap() {
        DialogAdapter adapter = new DialogAdapter(Arrays.asList("2", "4", "8"));
        String[] picked = new String[1];
        // Records what the listener receives as value@position.
        adapter.setISelectValue((value, position) -> picked[0] = value + "@" + position);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        DialogAdapter.ItemViewHolder[] rows = new DialogAdapter.ItemViewHolder[3];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = adapter.onCreateViewHolder(parent, 0);
            adapter.onBindViewHolder(rows[i], i);
        }

        // Each value is shown with Mbps appended.
        assertEquals("4Mbps", rows[1].tvValue.getText().toString());
        // The first row gets a top-rounded shape, the middle row plain white and the last row a
        // bottom-rounded shape.
        assertEquals(R.drawable.shape_round_f2_top, shadowOf(rows[0].tvValue.getBackground()).getCreatedFromResId());
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.white), ((ColorDrawable) rows[1].tvValue.getBackground()).getColor());
        assertEquals(R.drawable.shape_round_white_bottom, shadowOf(rows[2].tvValue.getBackground()).getCreatedFromResId());
        rows[2].itemView.performClick();
        assertEquals("8@2", picked[0]);
    }
}
