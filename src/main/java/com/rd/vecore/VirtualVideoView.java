package com.rd.vecore;

import android.content.Context;
import android.widget.FrameLayout;

import com.rd.xpk.editor.modal.CustomDrawM;
import com.rd.xpk.editor.modal.MGroup;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Preview view of the SDK's player.
 */
public class VirtualVideoView extends FrameLayout {
    /**
     * One playback view per preview view, made with it and kept for its life.
     */
    private final PlaybackView playbackView = new PlaybackView();

    public VirtualVideoView(Context context) {
        super(context);
    }

    public PlaybackView getPlaybackView() {
        return playbackView;
    }

    /**
     * Front of the native player: keeps the groups it is given to play, each with the object that
     * draws it.
     */
    public static class PlaybackView {
        /**
         * Insertion order is kept, so sources come back in the order first added. Adding a group
         * again replaces its draw object but keeps its place.
         */
        private final Map<MGroup, CustomDrawM> sources = new LinkedHashMap<>();

        public void addOrUpdateSource(MGroup group, CustomDrawM customDraw, boolean mainSource, boolean refresh) {
            sources.put(group, customDraw);
        }

        public void removePreparedSource(MGroup group, boolean refresh) {
            sources.remove(group);
        }

        public CustomDrawM getSource(MGroup group) {
            return sources.get(group);
        }
    }
}
