/*
 * Feeds a fixed sequence of broadcasts to one RecorderMessageReceiver and checks, in order, which
 * callback each reaches and with which result code and info. The anonymous subclass turns every
 * callback into a text entry in a shared list, so one list comparison covers both routing and the
 * values passed. Intents come from the receiver's own static builders, plus hand-built ones for
 * message types that have no builder.
 */
package com.rd.recorder;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecorderMessageReceiverTest {
    /**
     * Filled by the callbacks in arrival order and compared whole at the end, so a missing, extra
     * or reordered call fails the test.
     */
    final List<String> got = new ArrayList<>();
    /**
     * Context parameters are ignored; each entry keeps only the callback name and its numbers and
     * text, so absent info shows up as "null".
     */
    final RecorderMessageReceiver receiver = new RecorderMessageReceiver() {
        public void onRecorderReady(Context c) { got.add("ready"); }
        public void onStartError(int r, String i) { got.add("startError " + r + " " + i); }
        public void onStarted(Context c, int r, String i) { got.add("started " + r + " " + i); }
        public void onVideoStarted(Context c, int r, String i) { got.add("videoStarted " + r + " " + i); }
        public void onAudioStarted(Context c, int r, String i) { got.add("audioStarted " + r + " " + i); }
        public void onRecordingComplete() { got.add("complete"); }
        public void onRecordError(Context c, int r, String i) { got.add("recordError " + r + " " + i); }
        public void onVideoStopped(Context c, int r, String i) { got.add("videoStopped " + r + " " + i); }
        public void onAudioStopped(Context c, int r, String i) { got.add("audioStopped " + r + " " + i); }
        public void onStopError(int r, String i) { got.add("stopError " + r + " " + i); }
        public void onPrepared(Context c, int w, int h) { got.add("prepared " + w + " " + h); }
        public void onVideoError(Context c, int r, String i) { got.add("videoError " + r + " " + i); }
        public void onAudioError(Context c, int r, String i) { got.add("audioError " + r + " " + i); }
        public void onWarning(int r, String i) { got.add("warning " + r + " " + i); }
        public void onScreenShot(Context c, int r, String i) { got.add("shot " + r + " " + i); }
    };

    /**
     * Builds an intent for a message type without a builder, carrying result and result_info
     * extras; the info is always "x", which is why the expected list holds "stopError -3 x".
     */
    static Intent typed(int type, int result) {
        return new Intent(RecorderMessageReceiver.ACTION_RECORDER_MESSAGE)
                .putExtra(RecorderMessageReceiver.MESSAGE_TYPE, type).putExtra("result", result).putExtra("result_info", "x");
    }

    @Test
    public void eachBroadcastReachesItsCallbackWithItsValues() {
        // The first 16 intents map one to one onto the 16 expected entries; the last four must
        // produce none. Record type 2 routes to the video callbacks and 1 to the audio ones, so
        // buildSourceIntent(0, 2) yields "videoStarted -1 null".
        Intent[] sent = {
                RecorderMessageReceiver.buildStartIntent(),
                RecorderMessageReceiver.buildSourceIntent(0, 2),
                RecorderMessageReceiver.buildSourceIntent(0, 1),
                RecorderMessageReceiver.buildErrorIntent(0, 2, -1, "file"),
                RecorderMessageReceiver.buildErrorIntent(0, 1, -10, "push"),
                RecorderMessageReceiver.buildStopIntent(0, 2, 1, "a"),
                RecorderMessageReceiver.buildStopIntent(0, 1, 4, "b"),
                RecorderMessageReceiver.buildRecordErrorIntent(-5, "e"),
                RecorderMessageReceiver.buildRecordFailedIntent(),
                RecorderMessageReceiver.buildScreenShotIntent(1, "/s.jpg"),
                RecorderMessageReceiver.buildStartErrorIntent("s"),
                RecorderMessageReceiver.buildWarningIntent("w"),
                RecorderMessageReceiver.buildProgressIntent("p"),
                typed(RecorderMessageReceiver.TYPE_ON_RECORDER_READY, 0),
                typed(RecorderMessageReceiver.TYPE_ON_STOP_ERROR, -3),
                typed(RecorderMessageReceiver.TYPE_ON_RECORDING_COMPLETE, 0),
                // Dropped: a record type other than 1/2, type 4, an unknown type, another action.
                RecorderMessageReceiver.buildSourceIntent(0, 3),
                typed(RecorderMessageReceiver.TYPE_ON_STOP, 0),
                typed(99, 0),
                new Intent("other").putExtra(RecorderMessageReceiver.MESSAGE_TYPE, 2),
        };
        // Intents go straight to onReceive rather than through the system, so callbacks run in
        // exactly the array order.
        for (Intent intent : sent) {
            receiver.onReceive(RuntimeEnvironment.getApplication(), intent);
        }
        // Builders fill in fixed codes where none is passed: start and source give -1 with no
        // info, record failure gives recordError -1, start error -2, warning -23, and a progress
        // message arrives as warning 2.
        assertEquals(Arrays.asList("started -1 null", "videoStarted -1 null", "audioStarted -1 null",
                "videoError -1 file", "audioError -10 push", "videoStopped 1 a", "audioStopped 4 b",
                "recordError -5 e", "recordError -1 null", "shot 1 /s.jpg", "startError -2 s", "warning -23 w",
                "warning 2 p", "ready", "stopError -3 x", "complete"), got);
    }
}
