/*
 * Checks that MainActivity's ViewPager changes page when the bottom bar selects an item but does
 * not change page on a swipe.
 */
package com.zenrolin.jianying;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void bottomBarTurnsPageSwipeDoesNot() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // A right-to-left drag over the whole width.
        int w = activity.mViewPager.getWidth(), y = activity.mViewPager.getHeight() / 2;
        // One timestamp is the down time of every event; each move adds 10 ms and steps 20 px left
        // while x stays above 0.
        long t = SystemClock.uptimeMillis();
        activity.mViewPager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 5, y, 0));
        for (int x = w - 25; x > 0; x -= 20) {
            activity.mViewPager.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        activity.mViewPager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 5, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The drag leaves the pager on its first page.
        assertEquals(0, activity.mViewPager.getCurrentItem());

        activity.mBnve.setSelectedItemId(R.id.my_menu);
        // The page changes at once, without idling the looper: my_menu turns to page 2 and
        // tool_menu to page 1.
        assertEquals(2, activity.mViewPager.getCurrentItem());
        activity.mBnve.setSelectedItemId(R.id.tool_menu);
        assertEquals(1, activity.mViewPager.getCurrentItem());
    }
}
