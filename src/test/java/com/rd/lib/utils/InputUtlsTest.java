/*
 * Checks that InputUtls.showInput gives an EditText focus and opens the soft keyboard, and that
 * hideKeyboard closes it again, using Robolectric's shadow of the input method manager.
 */
package com.rd.lib.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InputUtlsTest {
    @Test
    public void showFocusesAndHideHides() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText edit = new EditText(activity);
        activity.setContentView(edit);
        // The shadow of this manager records whether the soft keyboard is visible.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        InputUtls.showInput(edit);
        assertTrue(edit.hasFocus());
        assertTrue(shadowOf(imm).isSoftInputVisible());
        InputUtls.hideKeyboard(edit);
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }
}
