/*
 * Tests that MainActivity1's bottom navigation puts pages into R.id.FramePage. The first selection
 * of an item adds its fragment, and later selections show the chosen one and hide the other. A
 * recreated activity reuses the fragments its manager restored instead of adding more.
 */
package com.zenrolin.jianying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zenrolin.jianying.home.HomeFragment;
import com.zenrolin.jianying.tools.ToolFragment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivity1Test {

    @Test
    public void firstSelectionAddsPageLaterOnesShowIt() {
        MainActivity1 activity = Robolectric.setupActivity(MainActivity1.class);
        BottomNavigationView navi = activity.findViewById(R.id.navigation);
        navi.setSelectedItemId(R.id.home_menu);
        // Fragment commits run later on the main looper, so it is idled before the page is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.FramePage);
        assertTrue(home instanceof HomeFragment);

        // Only the selected item is checked here; the looper is not idled until home is picked
        // again.
        navi.setSelectedItemId(R.id.tool_menu);
        assertEquals(R.id.tool_menu, navi.getSelectedItemId());
        navi.setSelectedItemId(R.id.home_menu);
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> added = activity.getSupportFragmentManager().getFragments();
        // Two fragments in the order they were added: the same home instance, then the tool page,
        // now hidden while home shows.
        assertEquals(2, added.size());
        assertSame(home, added.get(0));
        assertTrue(added.get(1) instanceof ToolFragment);
        assertFalse(home.isHidden());
        assertTrue(added.get(1).isHidden());
    }

    @Test
    public void recreatedActivityReusesRestoredPages() {
        ActivityController<MainActivity1> controller = Robolectric.buildActivity(MainActivity1.class).setup();
        BottomNavigationView navi = controller.get().findViewById(R.id.navigation);
        navi.setSelectedItemId(R.id.home_menu);
        shadowOf(Looper.getMainLooper()).idle();

        // recreate rebuilds the activity and its views, so the navigation view is looked up again.
        MainActivity1 activity = controller.recreate().get();
        navi = activity.findViewById(R.id.navigation);
        navi.setSelectedItemId(R.id.tool_menu);
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> added = activity.getSupportFragmentManager().getFragments();
        // Two fragments rather than three show that the restored home page was reused and only
        // hidden when the tool page was added.
        assertEquals(2, added.size());
        assertTrue(added.get(0) instanceof HomeFragment);
        assertTrue(added.get(0).isHidden());
    }
}
