/*
 * Drives AudioPlayer through Robolectric's MediaPlayer shadow, where media info registered per
 * path gives each file its duration and any scheduled error. The main looper is advanced by hand,
 * so prepare, progress, completion and error callbacks fire at known moments. Every listener
 * appends one line to events, and the tests compare that list's order and length.
 */
package com.rd.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Playing a media file: the native player stand-in gives no context, so AudioPlayer plays through
 * Android's MediaPlayer (Robolectric's, fed with registered media info).
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Prepared and completed lines record whether the callback's player argument is the
     * AudioPlayer itself.
     */
    private final List<String> events = new ArrayList<>();
    private AudioPlayer player;

    @Before
    public void setUp() {
        Context ctx = RuntimeEnvironment.getApplication();
        RecorderManager.getInstance().initialize(ctx, "key", "secret", tmp.getRoot().getAbsolutePath(), "licence");
        player = new AudioPlayer();
        player.setOnPreparedListener(mp -> events.add("prepared " + (mp == player)));
        player.setOnCompletionListener(mp -> events.add("completed " + (mp == player)));
        // ArrayList.add returns true, so the && false makes this listener return false and report
        // the error as not handled.
        player.setOnErrorListener((mp, what, extra) -> events.add("error " + what + "," + extra) && false);
        player.setProgressListener(position -> events.add("progress " + position));
    }

    /**
     * Runs main-looper tasks due within ms of simulated time; progress reports and the shadow
     * player's clock move only when this is called.
     */
    private void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void preparesPlaysPausesSeeksAndCompletes() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/song.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The path has spaces around it yet matches the info registered for the trimmed path.
        player.setDataSource(" /music/song.mp3 ");
        player.prepareAsync();
        idle(0);
        assertEquals("[prepared true]", events.toString());
        assertEquals(1000, player.getDuration());

        player.start();
        assertTrue(player.isPlaying());
        // After 100 ms of play one progress line follows the prepared line, reporting position
        // 100.
        idle(100);
        assertEquals("progress 100", events.get(1));
        player.pause();
        assertFalse(player.isPlaying());
        // A full paused second adds no event, so progress reports stop on pause.
        idle(1000);
        assertEquals(2, events.size());

        player.seekTo(900);
        idle(0);
        assertEquals(900, player.getCurrentPosition());
        player.start();
        // From 900 ms, 200 ms of play passes the 1000 ms end, so completion is the last event; the
        // following second adds nothing more.
        idle(200);
        assertEquals("completed true", events.get(events.size() - 1));
        int count = events.size();
        idle(1000);
        assertEquals(count, events.size());
    }

    @Test
    public void aPlaybackErrorReachesTheListenerAndEndsTheProgressReports() throws Exception {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 0);
        info.scheduleErrorAtOffset(200, 1, -1004);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/broken.mp3"), info);
        player.setDataSource("/music/broken.mp3");
        player.prepareAsync();
        idle(0);
        player.start();
        idle(250);
        // AudioPlayer reports the error unhandled, so MediaPlayer completes after it
        assertEquals("[error 1,-1004, completed true]", events.subList(events.size() - 2, events.size()).toString());
        int count = events.size();
        idle(1000);
        assertEquals(count, events.size());
        // before any data source a player has no position
        assertEquals(-1, new AudioPlayer().getCurrentPosition());
    }
}
