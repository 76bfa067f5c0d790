/*
 * Tests WelcomeActivity: the splash pager, the agreement checkbox whose icon toggles on each
 * click, the start button that needs the box ticked, and the two links that open WebActivity.
 */
package com.zenrolin.jianying;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.zenrolin.jianying.web.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * JUnit builds this class anew for each test, so every test gets a fresh activity with the box
     * unticked.
     */
    private final WelcomeActivity activity = Robolectric.setupActivity(WelcomeActivity.class);

    /**
     * Idles the main looper after the click so any work the click posts has run before the
     * assertions.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The resource id the checkbox's button drawable was created from tells which icon is showing.
     */
    private int buttonRes() {
        return shadowOf(activity.checkAgree.getButtonDrawable()).getCreatedFromResId();
    }

    @Test
    public void pagerShowsSplashAndBoxSwitchesIcon() {
        assertEquals(1, activity.viewPager.getAdapter().getCount());
        ImageView page = (ImageView) activity.viewPager.getChildAt(0);
        assertEquals(R.mipmap.splash_, shadowOf(page.getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.wel_not_agree_agreement, buttonRes());
        click(R.id.checkAgree);
        assertEquals(R.mipmap.wel_agree_agreement, buttonRes());
        click(R.id.checkAgree);
        assertEquals(R.mipmap.wel_not_agree_agreement, buttonRes());
    }

    @Test
    public void startUntickedShowsToastOnly() {
        // Without the tick only a toast appears: nothing is started and the activity stays open.
        click(R.id.btn);
        assertEquals("未勾选用户协议及隐私政策", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void startTickedSavesFlagAndOpensMain() {
        click(R.id.checkAgree);
        click(R.id.btn);
        // With the tick, start stores isFirst as true in the jianying preferences, starts
        // MainActivity and finishes.
        assertTrue(activity.getSharedPreferences("jianying", Context.MODE_PRIVATE).getBoolean("isFirst", false));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksOpenWebActivityWithTitleAndUrl() {
        // The expected title and protocolId for each link, in the same order as ids.
        String[][] links = {{"服务协议", "f36886ff7a914c7c96b6309d57b29b6f"}, {"隐私政策", "f8ebcb45a81f4389a610a5b91bcf77eb"}};
        int[] ids = {R.id.xieyi, R.id.yinsi};
        for (int i = 0; i < ids.length; i++) {
            click(ids[i]);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            // Building WebActivity from the captured intent lets the test check the title and URL
            // that the intent leads to; the WebView is the first child of the content view.
            WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
            assertEquals(links[i][0], web.getTitle());
            WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
            assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("protocolId=" + links[i][1]));
        }
    }
}
