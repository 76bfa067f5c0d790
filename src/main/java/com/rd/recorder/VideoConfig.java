/*
 * Keeps every video setting in one 15-slot int array that the getters and setters index directly.
 * getConfiguration hands out that same array rather than a copy, so later setter calls change what
 * its holder sees. Setting the preview size also sets the video size, and setSize with output true
 * also sets the output size. Slots that are never set stay 0, such as quality, key frame time and
 * the surface and view sizes after construction.
 */
package com.rd.recorder;

/**
 * 视频参数：采集（预览）尺寸、输出尺寸、帧率、码率等，以 int[] 交给 native 层
 */
public class VideoConfig {
    /**
     * Slots, in order: 0/1 size, 2/3 preview size, 4/5 output size, 6 frame rate, 7 bitrate,
     * 8 quality, 9 key frame time, 10 front camera, 11/12 surface size, 13/14 view size.
     */
    private int[] config = new int[15];

    /**
     * 默认 640x480，30 帧，1024×1024 码率
     */
    public VideoConfig() {
        // setPreviewSize also writes the video size, so after these two calls slots 0 to 5 all
        // hold 640x480, and the front-camera slot stays 0.
        setPreviewSize(640, 480);
        setOutputSize(640, 480);
        setFrameRate(30);
        // 1024 * 1024 = 1048576.
        setBitrate(1024 * 1024);
    }

    public void setSize(int width, int height) {
        setSize(width, height, false);
    }

    /**
     * @param output true 时同时作为输出尺寸
     */
    public void setSize(int width, int height, boolean output) {
        config[0] = width;
        config[1] = height;
        if (output) {
            setOutputSize(width, height);
        }
    }

    public int getWidth() {
        return config[0];
    }

    public int getHeight() {
        return config[1];
    }

    /**
     * The camera's chosen preview size; the video size follows it.
     */
    public void setPreviewSize(int width, int height) {
        config[2] = width;
        config[3] = height;
        // This overwrites any earlier setSize value, so setSize must be called after
        // setPreviewSize when the two sizes must differ.
        setSize(width, height);
    }

    public int getPreviewWidth() {
        return config[2];
    }

    public int getPreviewHeight() {
        return config[3];
    }

    public void setOutputSize(int width, int height) {
        config[4] = width;
        config[5] = height;
    }

    public int getOutputWidth() {
        return config[4];
    }

    public int getOutputHeight() {
        return config[5];
    }

    public void setFrameRate(int fps) {
        config[6] = fps;
    }

    public int getFrameRate() {
        return config[6];
    }

    public void setBitrate(int bitrate) {
        config[7] = bitrate;
    }

    public int getBitrate() {
        return config[7];
    }

    public void setQualityAndBitrate(int quality, int bitrate) {
        config[8] = quality;
        setBitrate(bitrate);
    }

    public int getQuality() {
        return config[8];
    }

    /**
     * @param keyFrameTime 关键帧间隔
     */
    public void setKeyFrameTime(int keyFrameTime) {
        config[9] = keyFrameTime;
    }

    public int getKeyFrameTime() {
        return config[9];
    }

    public void setFrontCamera(boolean front) {
        // Stored as 1 or 0 because the array holds only ints, and isFrontCamera treats any value
        // other than 1 as false.
        config[10] = front ? 1 : 0;
    }

    public boolean isFrontCamera() {
        return config[10] == 1;
    }

    public void setSurfaceSize(int width, int height) {
        config[11] = width;
        config[12] = height;
    }

    public void setViewSize(int width, int height) {
        config[13] = width;
        config[14] = height;
    }

    public int[] getConfiguration() {
        return config;
    }
}
