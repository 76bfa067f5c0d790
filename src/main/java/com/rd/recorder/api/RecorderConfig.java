/*
 * Holds every recording option in one mutable object whose setters return this so they chain, as
 * in new RecorderConfig().setEnableFront(true).setBeauitifyLevel(3). Video settings live in a
 * VideoConfig and audio settings in an AudioConfig, each made per instance, and several getters
 * read straight through to them. Some getters return fixed values (false, 0 or an empty string),
 * so those options cannot be changed through this class. copyFrom takes over another config's
 * whole state.
 */
package com.rd.recorder.api;

import com.rd.recorder.VideoConfig;
import com.rd.xpk.editor.modal.AudioConfig;

/**
 * 录制配置（RecorderManager.setConfig）
 */
public class RecorderConfig {
    /**
     * setVideoConfig and copyFrom replace this object rather than copying it, so changes made
     * through getVideoConfig reach everyone who shares it.
     */
    private VideoConfig videoConfig = new VideoConfig();
    private AudioConfig audioConfig = new AudioConfig();
    private boolean enableHW;
    private boolean enableFront;
    private boolean enableFrontMirror;
    private boolean enableBeautify;
    private boolean enableAutoFocus;
    private boolean enableAutoFocusRecording;
    private int exposureCompensation;
    private int beautifyLevel;

    public RecorderConfig() {
        // Audio is captured in mono.
        audioConfig.setNumChannels(1);
    }

    /**
     * Takes every setting of value; the video and audio config objects are shared, not copied.
     */
    public void copyFrom(RecorderConfig value) {
        // After this call both configs share the same VideoConfig and AudioConfig, so a later
        // setVideoSize or setAudioEncodingParameters on either one changes both.
        videoConfig = value.videoConfig;
        audioConfig = value.audioConfig;
        enableHW = value.enableHW;
        enableFront = value.enableFront;
        enableFrontMirror = value.enableFrontMirror;
        enableBeautify = value.enableBeautify;
        enableAutoFocus = value.enableAutoFocus;
        enableAutoFocusRecording = value.enableAutoFocusRecording;
        exposureCompensation = value.exposureCompensation;
        beautifyLevel = value.beautifyLevel;
    }

    public RecorderConfig setVideoConfig(VideoConfig value) {
        // A null value makes setVideoSize and getKeyFrameTime throw NullPointerException later.
        videoConfig = value;
        return this;
    }

    public VideoConfig getVideoConfig() {
        return videoConfig;
    }

    public AudioConfig getAudioConfig() {
        return audioConfig;
    }

    /**
     * 输出视频尺寸
     */
    public RecorderConfig setVideoSize(int width, int height) {
        // Only the output slots change, and the capture and preview sizes keep their values.
        videoConfig.setOutputSize(width, height);
        return this;
    }

    /**
     * 关键帧间隔，取自视频配置
     */
    public int getKeyFrameTime() {
        return videoConfig.getKeyFrameTime();
    }

    /**
     * @param channels   声道数
     * @param sampleRate 采样率
     * @param bitrate    码率
     */
    public RecorderConfig setAudioEncodingParameters(int channels, int sampleRate, int bitrate) {
        // Replaces the mono default set by the constructor.
        audioConfig.setNumChannels(channels);
        audioConfig.setInSamplerate(sampleRate);
        audioConfig.setBitrate(bitrate);
        return this;
    }

    public RecorderConfig setEnableHW(boolean enable) {
        enableHW = enable;
        return this;
    }

    public boolean isEnableHW() {
        return enableHW;
    }

    public RecorderConfig setEnableFront(boolean enable) {
        enableFront = enable;
        return this;
    }

    public boolean isEnableFront() {
        return enableFront;
    }

    public RecorderConfig setEnableFrontMirror(boolean enable) {
        enableFrontMirror = enable;
        return this;
    }

    public boolean isEnableFrontMirror() {
        return enableFrontMirror;
    }

    public RecorderConfig setEnableBeautify(boolean enable) {
        enableBeautify = enable;
        return this;
    }

    public boolean isEnableBeautify() {
        return enableBeautify;
    }

    /**
     * Always returns false whatever else is set, as do isEnableLowPreview, isEnableRecordingHint
     * and isToggleVideoStabilization.
     */
    public boolean isEnableLowBeautify() {
        return false;
    }

    public boolean isEnableLowPreview() {
        return false;
    }

    public RecorderConfig setEnableAutoFocus(boolean enable) {
        enableAutoFocus = enable;
        return this;
    }

    public boolean isEnableAutoFocus() {
        return enableAutoFocus;
    }

    public RecorderConfig setEnableAutoFocusRecording(boolean enable) {
        enableAutoFocusRecording = enable;
        return this;
    }

    public boolean isEnableAutoFocusRecording() {
        return enableAutoFocusRecording;
    }

    public boolean isEnableRecordingHint() {
        return false;
    }

    public boolean isToggleVideoStabilization() {
        return false;
    }

    public RecorderConfig setExposureCompensation(int value) {
        // Stored as given, with no range check at this point.
        exposureCompensation = value;
        return this;
    }

    public int getExposureCompensation() {
        return exposureCompensation;
    }

    public RecorderConfig setBeauitifyLevel(int level) {
        // Stored as given, with no range check.
        beautifyLevel = level;
        return this;
    }

    public int getBeautifyLevel() {
        return beautifyLevel;
    }

    /**
     * 直播缓冲时间
     */
    public int getBufferTime() {
        // Always 0, so no buffer time can be set through this class.
        return 0;
    }

    /**
     * 画面源地址，空表示摄像头
     */
    public String getSourceRTSPUrl() {
        return "";
    }
}
