/*
 * Checks that a binder attached to a video view registers a group with the playback view only once
 * a custom draw has been set, and that unbind removes it again.
 */
package com.rd.vecore.utils.support;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.rd.vecore.VirtualVideo;
import com.rd.vecore.VirtualVideoView;
import com.rd.vecore.graphics.Canvas;
import com.rd.xpk.editor.modal.CustomDrawM;
import com.rd.xpk.editor.modal.MGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaybackBinderTest {

    @Test
    public void bindsAndUnbindsAGroupOnlyOnceSetUp() {
        MGroup group = new MGroup();
        CustomDrawM draw = new CustomDrawM(1000) {
            @Override
            public void draw(Canvas canvas, float time) {
            }
        };
        VirtualVideoView view = new VirtualVideoView(RuntimeEnvironment.getApplication());
        PlaybackBinder binder = new PlaybackBinder(new VirtualVideo());
        binder.setVideoView(view);
        // Without a custom draw, bind leaves the group alone: delayed load stays off and the view
        // has no source for it.
        binder.bind(group);
        assertFalse(group.delayedLoadEnabled());
        assertNull(view.getPlaybackView().getSource(group));

        binder.setCustomDraw(draw);
        binder.bind(group);
        // With a custom draw set, bind enables non-default output and delayed load and maps the
        // group to that draw as its playback source.
        assertTrue(group.noneDefaultOutputEnabled());
        assertTrue(group.delayedLoadEnabled());
        assertSame(draw, view.getPlaybackView().getSource(group));
        binder.unbind(group);
        assertNull(view.getPlaybackView().getSource(group));
    }
}
