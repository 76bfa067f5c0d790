/*
 * Checks the home page that MainActivity shows after setup: a list of four edit entries, the first
 * with its label and the stock edit icon, and a hot list of three entries.
 */
package com.zenrolin.jianying.home;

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
public class HomeFragmentTest {

    @Test
    public void showsEditEntriesAndHotList() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView rvVideo = activity.findViewById(R.id.rvVideo);
        // setupActivity lays the views out, so the first rows already have view holders.
        View entry = rvVideo.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(4, rvVideo.getAdapter().getItemCount());
        assertEquals("剪辑", ((TextView) entry.findViewById(R.id.tvName)).getText().toString());
        assertEquals(android.R.drawable.ic_menu_edit,
                shadowOf(((ImageView) entry.findViewById(R.id.ivIcon)).getDrawable()).getCreatedFromResId());

        RecyclerView rvHot = activity.findViewById(R.id.rvHot);
        assertEquals(3, rvHot.getAdapter().getItemCount());
        assertEquals("卡点视频", ((TextView) rvHot.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tvName)).getText().toString());
    }
}
