/*
 * Makes the base RecorderConfig accessors available inside the package by overriding them with
 * plain super calls, and adds setSize, which writes width and height into the current video
 * config.
 */
package com.rd.recorder;

import com.rd.recorder.api.RecorderConfig;
import com.rd.xpk.editor.modal.AudioConfig;

class RecorderConfigAdapter extends RecorderConfig {
    @Override
    public RecorderConfig setVideoConfig(VideoConfig value) {
        return super.setVideoConfig(value);
    }

    @Override
    public VideoConfig getVideoConfig() {
        return super.getVideoConfig();
    }

    @Override
    public AudioConfig getAudioConfig() {
        return super.getAudioConfig();
    }

    @Override
    public void copyFrom(RecorderConfig value) {
        super.copyFrom(value);
    }

    void setSize(int w, int h) {
        getVideoConfig().setSize(w, h);
    }
}
