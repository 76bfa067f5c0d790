/*
 * Checks the tool page of MainActivity: its grid has eight entries, and the last one, at position
 * 7, has the expected label and the stock slideshow icon.
 */
package com.zenrolin.jianying.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrolin.jianying.MainActivity;
import com.zenrolin.jianying.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolFragmentTest {

    @Test
    public void showsToolGrid() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView rvTool = activity.findViewById(R.id.rvTool);
        // The last row is already laid out after setupActivity, so its view holder exists.
        View entry = rvTool.findViewHolderForAdapterPosition(7).itemView;
        assertEquals(8, rvTool.getAdapter().getItemCount());
        assertEquals("画中画", ((TextView) entry.findViewById(R.id.tvName)).getText().toString());
        assertEquals(android.R.drawable.ic_menu_slideshow,
                shadowOf(((ImageView) entry.findViewById(R.id.ivIcon)).getDrawable()).getCreatedFromResId());
    }
}
