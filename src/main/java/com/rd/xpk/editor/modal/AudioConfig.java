/*
 * Stores audio encoding settings in a fixed seven-slot int array: slot 0 sample rate, 1 channels,
 * 2 quality, 3 mode, 4 bitrate, 5 bits per sample, 6 frame size per buffer, with one getter and
 * setter pair per slot. The no-argument constructor fills defaults, the array constructor copies
 * raw slots, and getConfiguration hands out the live array. isValid and setInvalidConfig act on
 * the same three slots (channels, sample rate and bitrate), so after setInvalidConfig isValid
 * returns false.
 */
package com.rd.xpk.editor.modal;

import java.util.Locale;

/**
 * 音频编码属性信息类，记录音频编码信息
 */
public class AudioConfig {

    private int[] config = new int[7];

    /**
     * 设置默认音频配置信息，44100hz，2channels，128kb
     */
    public AudioConfig() {
        setDefaultConfiguration();
    }

    public AudioConfig(int[] conf) {
        // Copies conf.length values. A longer array than seven throws IndexOutOfBoundsException,
        // and a shorter one leaves the remaining slots at zero with no defaults applied.
        System.arraycopy(conf, 0, this.config, 0, conf.length);
    }

    /**
     * 判断音频配置大小属性是否相等
     *
     * @param cfg     AudioConfig
     * @return true表示音频属性相等，false表示音频属性不相等。
     */
    public boolean equals(AudioConfig cfg) {
        // This overload compares only sample rate, channel count and frame size; bitrate, quality,
        // mode and bit depth are ignored, and a null cfg throws NullPointerException.
        return getInSamplerate() == cfg.getInSamplerate()
                && getNumChannels() == cfg.getNumChannels()
                && getFrameSizePerBuffer() == cfg.getFrameSizePerBuffer();
    }

    /**
     * 获取音频采样精度
     *
     * @return 8／16 位
     */
    public int getBitPerSample() {
        return config[5];
    }

    /**
     * 获取音频比特率
     *
     * @return 比特/秒
     */
    public int getBitrate() {
        return config[4];
    }

    /**
     * 获取音频属性信息
     *
     * @return 音频属性信息数组
     */
    public int[] getConfiguration() {
        // Returns the internal array itself, so writing to it changes this config.
        return config;
    }

    public int getFrameSizePerBuffer() {
        return config[6];
    }

    /**
     * 获取输入音频的采样率
     *
     * @return 单位是hz
     */
    public int getInSamplerate() {
        return config[0];
    }

    /**
     * 获取音频编码模式
     *
     * @return 编码模式
     */
    public int getMode() {
        return config[3];
    }

    /**
     * 获取音频声道数量
     *
     * @return 1:单声道，2:立体声
     */
    public int getNumChannels() {
        return config[1];
    }

    /**
     * 获取音频编码的质量
     *
     * @return 质量值
     */
    public int getQuality() {
        return config[2];
    }

    /**
     * 配置是否可以用
     *
     * @return true 有效的，false 无效
     */
    public boolean isValid() {
        int channel = getNumChannels();
        int samplerate = getInSamplerate();
        int bitrate = getBitrate();
        return channel > 0 && samplerate > 0 && bitrate > 0;
    }

    /**
     * 设置音频采样精度
     *
     * @param res 8／16 位
     */
    public void setBitPerSample(int res) {
        config[5] = res;
    }

    /**
     * 设置音频比特率
     *
     * @param bitrate 比特/秒
     */
    public void setBitrate(int bitrate) {
        config[4] = bitrate;
    }

    /**
     * 默认 44100hz，2声道，128×1024 比特率
     */
    public void setDefaultConfiguration() {
        setInSamplerate(44100);
        // 128 × 1024 = 131072 bits per second.
        setBitrate(128 * 1024);
        setQuality(100);
        setNumChannels(2);
        setBitPerSample(16);
        setMode(0);
        setFrameSizePerBuffer(192);
    }

    public void setFrameSizePerBuffer(int mFrameSizePerBuffer) {
        this.config[6] = mFrameSizePerBuffer;
    }

    /**
     * 设置输入音频的采样率
     *
     * @param samplerate 单位是hz;44100
     */
    public void setInSamplerate(int samplerate) {
        config[0] = samplerate;
    }

    public void setInvalidConfig() {
        // Writes slot 1 directly because setNumChannels ignores values of 0 or less.
        config[1] = 0;// channels
        config[0] = 0;//sample rate;
        config[4] = 0;//bit rate
    }

    /**
     * 设置音频编码模式
     *
     * @param mode 编码模式
     */
    public void setMode(int mode) {
        config[3] = mode;
    }

    /**
     * 设置音频声道数量
     *
     * @param numChannels 1:单声道，2:立体声
     */
    public void setNumChannels(int numChannels) {
        // A count of 0 or less is dropped and the previous count is kept.
        if (numChannels > 0) {
            config[1] = numChannels;
        }
    }

    /**
     * 设置音频编码的质量
     *
     * @param q 质量值
     */
    public void setQuality(int q) {
        config[2] = q;
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "bitrate:%d,sample rate:%d,channels:%d", getBitrate(), getInSamplerate(), getNumChannels());
    }
}
