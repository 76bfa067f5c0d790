/*
 * Opens the my page in MainActivity and checks its lists: the comment label colours, the striped
 * privilege rows and their icons, the membership plans and how a tap moves the selection, and the
 * image carousel. The helpers read from the activity field, so the test sets that field first.
 */
package com.zenrolin.jianying.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zenrolin.jianying.MainActivity;
import com.zenrolin.jianying.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {

    /**
     * Set by the test before any helper is called.
     */
    private MainActivity activity;

    /**
     * Finds the item view bound at a position; the row has to be laid out to have a view holder.
     */
    private View row(int listId, int position) {
        return ((RecyclerView) activity.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The resource id a drawable was built from, read through its Robolectric shadow.
     */
    private static int res(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /**
     * The plain colour value of a resource, which the views' colours are compared against.
     */
    private int color(int id) {
        return activity.getResources().getColor(id);
    }

    @Test
    public void showsMembershipLists() {
        activity = Robolectric.setupActivity(MainActivity.class);
        ((BottomNavigationView) activity.findViewById(R.id.bottomNav)).setSelectedItemId(R.id.my_menu);
        // The page switch goes through a fragment commit on the main looper, so the looper is
        // idled first.
        shadowOf(Looper.getMainLooper()).idle();

        // Comment labels alternate blue and green.
        TextView label0 = row(R.id.rvComment, 0).findViewById(R.id.tvLabel);
        assertEquals("好用", label0.getText().toString());
        assertEquals(color(R.color.blue), label0.getCurrentTextColor());
        assertEquals(color(R.color.green), ((TextView) row(R.id.rvComment, 1).findViewById(R.id.tvLabel)).getCurrentTextColor());
        assertEquals(color(R.color.blue), ((TextView) row(R.id.rvComment, 2).findViewById(R.id.tvLabel)).getCurrentTextColor());

        // Privilege rows are striped; the icon follows the user kind.
        assertEquals(color(R.color.white), ((ColorDrawable) row(R.id.rvPrivilege, 0).getBackground()).getColor());
        // Row 0 is white and row 1 is F6F6F6.
        assertEquals(color(R.color.color_F6F6F6), ((ColorDrawable) row(R.id.rvPrivilege, 1).getBackground()).getColor());
        assertEquals(R.mipmap.ic_avge, res(((ImageView) row(R.id.rvPrivilege, 0).findViewById(R.id.ivAvge)).getDrawable()));
        assertEquals(R.mipmap.ic_privilege, res(((ImageView) row(R.id.rvPrivilege, 1).findViewById(R.id.ivAvge)).getDrawable()));

        // Plans: hot badge on the first, old price struck through, a tap selects.
        View plan0 = row(R.id.rvVip, 0);
        TextView oldPrice = plan0.findViewById(R.id.tvType);
        // Only the first plan shows the hot badge.
        assertEquals(View.VISIBLE, plan0.findViewById(R.id.ivHot).getVisibility());
        assertEquals(View.GONE, row(R.id.rvVip, 1).findViewById(R.id.ivHot).getVisibility());
        assertEquals("￥18", ((TextView) plan0.findViewById(R.id.tvMoney)).getText().toString());
        // The old price is drawn with strike-through paint.
        assertTrue((oldPrice.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // Plan 0 starts selected, with the select icon and 1A1A1A name colour.
        assertEquals(R.mipmap.icon_select_vip, res(plan0.findViewById(R.id.ivRound).getBackground()));
        assertEquals(color(R.color.color_1A1A1A), ((TextView) plan0.findViewById(R.id.tvTypeName)).getCurrentTextColor());
        // Tapping plan 1 moves the selection: plan 0 gets the normal icon, the vip_not_youhui_bg
        // background and 858B9C text, while plan 1 gets the select icon and the vip_youhui_bg
        // background.
        row(R.id.rvVip, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.mipmap.icon_normal_vip, res(row(R.id.rvVip, 0).findViewById(R.id.ivRound).getBackground()));
        assertEquals(R.mipmap.vip_not_youhui_bg, res(row(R.id.rvVip, 0).getBackground()));
        assertEquals(color(R.color.color_858B9C), ((TextView) row(R.id.rvVip, 0).findViewById(R.id.tvTypeName)).getCurrentTextColor());
        assertEquals(R.mipmap.icon_select_vip, res(row(R.id.rvVip, 1).findViewById(R.id.ivRound).getBackground()));
        assertEquals(R.mipmap.vip_youhui_bg, res(row(R.id.rvVip, 1).getBackground()));

        // The carousel wraps after its eighth image.
        ((RecyclerView) activity.findViewById(R.id.rvLooper)).scrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.mipmap.icon_vip_8, res(((ImageView) row(R.id.rvLooper, 7)).getDrawable()));
        // Eight images fill positions 0 to 7, so position 8 shows image 1 again.
        assertEquals(R.mipmap.icon_vip_1, res(((ImageView) row(R.id.rvLooper, 8)).getDrawable()));
    }
}
