/*
 * Keeps video encoder settings in a 25-slot int array that getConfiguration returns as is; each
 * setter writes fixed slots, such as 5 and 6 for the encoded size, 7 and 8 for the preview size
 * and 1 and 2 for the source size. Slot 12 packs the encoder type above a hardware-encoder bit, so
 * the type setter and the enable setter each keep the other part. Construction applies
 * setDefaultConfiguration, getProfileConfig layers a preset over it, and correctConfiguration
 * clamps size, bitrate and frame rate to the private caps; setters called after it are not
 * clamped.
 */
package com.rd.xpk.editor.modal;

import com.rd.lib.utils.DeviceSupportUtils;
import com.rd.lib.utils.CoreUtils;

public class EncoderConfig {
    public static final int CODER_TYPE_H264 = 0;
    public static final int CODER_TYPE_MPEG4_VISUAL = 1;
    public static final int CODER_TYPE_H265 = 2;

    public static final int PROFILE_LOW_QUALITY = 0;// 240p
    public static final int PROFILE_MEDIUM_QUALITY = 1;// 360p
    public static final int PROFILE_HIGH_QUALITY = 2;// 480p
    /**
     * Cap on the longer side, used only by correctConfiguration, like the two caps below.
     */
    private final int maxDimension = 480;
    /**
     * 512 × 1024 = 524288 bits per second.
     */
    private final int maxBitrate = 512 * 1024;
    private final int maxFrameRate = 30;
    /**
     * Slots 0, 23 and 24 are written only through the array constructor.
     */
    private int[] values = new int[25];// video's attributes.

    public EncoderConfig() {
        super();
        setDefaultConfiguration();
    }

    public EncoderConfig(int[] conf) {
        super();
        // Same length rule as the audio config: an array longer than 25 throws, and a shorter one
        // leaves later slots at zero.
        System.arraycopy(conf, 0, this.values, 0, conf.length);
    }

    private void setSourceSize(int width, int height) {
        values[1] = width;
        values[2] = height;
    }


    /**
     * 根据profile获取配置
     *
     * @param profile       PROFILE_LOW_QUALITY,PROFILE_MEDIUM_QUALITY,PROFILE_HIGH_QUALITY
     * @param isPhotoSquare 仅用于PROFILE_MEDIUM_QUALITY：true 时高度为320，否则为360
     * @return EncoderConfig
     */
    public static EncoderConfig getProfileConfig(int profile, boolean isPhotoSquare) {
        // The constructor already applied defaults, so the repeated setDefaultConfiguration gives
        // the same values, and an unknown profile returns them unchanged. Only bitrate, frame rate
        // and the three sizes are overridden, so hardware flags, key frame time and background
        // keep their defaults.
        EncoderConfig cfg = new EncoderConfig();
        cfg.setDefaultConfiguration();
        if (profile == PROFILE_LOW_QUALITY) {
            // 512 × 1024 = 524288 bits per second at 24 frames per second.
            cfg.setVideoEncodingBitRate(512 * 1024);
            cfg.setVideoFrameRate(24);
            cfg.setVideoSize(320, 240);
            cfg.setPreviewVideoSize(320, 240);
            cfg.setSourceSize(320, 240);
        } else if (profile == PROFILE_MEDIUM_QUALITY) {
            cfg.setVideoEncodingBitRate(512 * 1024);
            cfg.setVideoFrameRate(24);
            // A square photo gives 480×320, otherwise 480×360.
            cfg.setVideoSize(480, isPhotoSquare ? 320 : 360);
            cfg.setPreviewVideoSize(480, isPhotoSquare ? 320 : 360);
            cfg.setSourceSize(480, isPhotoSquare ? 320 : 360);
        } else if (profile == PROFILE_HIGH_QUALITY) {
            // 2 × 1024 × 1024 = 2097152 bits per second.
            cfg.setVideoEncodingBitRate(2 * 1024 * 1024);
            cfg.setVideoFrameRate(30);
            cfg.setVideoSize(640, 480);
            cfg.setPreviewVideoSize(640, 480);
            cfg.setSourceSize(640, 480);
        }
        return cfg;
    }

    /**
     * 是否允许硬解
     *
     * @return true 允许，false 不允许
     */
    public boolean HWDecoderEnabled() {
        return values[13] == 1;
    }

    /**
     * 是否允许硬编
     *
     * @return true 允许，false 不允许
     */
    public boolean HWEncoderEnabled() {
        // Bit 0 of slot 12 is the enable flag; the encoder type sits in the bits above it.
        return (values[12] & 1) == 1;
    }

    public void calcMaxInputBufferSize(int size) {
        // Uses three quarters of the encoded width × height, e.g. 640×360 = 230400 samples gives
        // 172800. The given size is used only when that product is 0 or less.
        int samples = getVideoWidth() * getVideoHeight();
        if (samples > 0) {
            setVideoMaxInputBufferSize(samples * 3 / 4);
        } else {

            setVideoMaxInputBufferSize(size);
        }
    }

    /**
     * 修正编码参数
     */
    public void correctConfiguration() {
        int width;
        // The preview size wins when set; the encoded size is the fallback, chosen for each side
        // separately.
        if (values[7] > 0) {
            width = values[7];
        } else {
            width = values[5];
        }
        int height;
        if (values[8] > 0) {
            height = values[8];
        } else {
            height = values[6];
        }
        // A size whose longer side is 480 or less is left alone; a larger one is scaled down
        // keeping its aspect ratio.
        if (Math.max(width, height) > maxDimension) {// 缩放尺寸
            float ra = width / (float) height;
            if (width >= height) {
                width = maxDimension;
                height = Math.round(width / ra);
                // Rounds an odd side up to even, e.g. 720×400 has ratio 1.8, 480 / 1.8 = 266.67
                // rounds to 267 and becomes 268, giving 480×268.
                if (height % 2 > 0) {
                    height += 1;
                }
            } else {
                height = maxDimension;
                width = Math.round(height * ra);
                if (width % 2 > 0) {
                    width += 1;
                }
            }
            // Writes the scaled size to both the preview and the encoded slots, so after scaling
            // they match even if they differed before.
            values[7] = width;
            values[5] = width;
            values[8] = height;
            values[6] = height;
        }
        // With the 4000000 default from setDefaultConfiguration, this lowers the bitrate to
        // 524288.
        if (getVideoEncodingBitRate() > maxBitrate) {
            setVideoEncodingBitRate(maxBitrate);
        }
        if (getVideoFrameRate() > maxFrameRate) {
            setVideoFrameRate(maxFrameRate);
        }
    }

    public void enableHWDecoder(boolean enable) {
        values[13] = enable ? 1 : 0;
    }

    public void enableHWEncoder(boolean enable) {
        int type = getEncoderType();
        // Keeps the current type and replaces bit 0, e.g. type 2 with enable true gives 2 << 1 | 1
        // = 5.
        values[12] = type << 1 | (enable ? 1 : 0);
    }

    /**
     * 是否允许预处理视频流程
     *
     * @param enable true 允许
     */
    public void enablePreprocess(boolean enable) {
        values[20] = enable ? 1 : 0;
    }

    /**
     * This overload compares only width, height, frame rate and rotation of the encoded video;
     * bitrate and the other slots are ignored, and a null cfg throws NullPointerException.
     */
    public boolean equals(EncoderConfig cfg) {
        return getVideoWidth() == cfg.getVideoWidth()
                && getVideoHeight() == cfg.getVideoHeight()
                && getVideoFrameRate() == cfg.getVideoFrameRate()
                && getVideoRotate() == cfg.getVideoRotate();
    }

    public int getBackgroundColor() {
        return values[19];
    }

    /**
     * 获取当前配置属性信息
     *
     * @return 配置属性信息
     */
    public int[] getConfiguration() {
        return this.values;
    }

    /**
     * 获取编码类型
     *
     * @return CODER_TYPE_H264 ／ CODER_TYPE_MPEG4_VISUAL ／ CODER_TYPE_H265
     */
    public int getEncoderType() {
        // Drops the enable bit, e.g. a slot value of 5 >> 1 gives 2.
        return values[12] >> 1;
    }

    /**
     * 获取导出视频Q，
     *
     * @return 0 ~ 100
     */
    public int getExportQuality() {
        return values[18];
    }

    /**
     * 获取关键帧间隔时间
     *
     * @return > 0 ,关键帧间隔时间；0 全部关键帧
     */
    public int getKeyFrameTime() {
        return values[16];
    }

    /**
     * 是否允许预处理视频流程
     *
     * @return true 默认允许
     */
    public boolean getPreprocessEnabled() {
        return values[20] == 1;
    }

    /**
     * 获取预览下宽高比
     *
     * @return 宽/高；高为0时返回0
     */
    public float getPreviewAspectRatio() {
        int previewWidth = values[7];
        int previewHeight = values[8];
        // A zero preview height returns 0 instead of dividing by it.
        if (previewHeight == 0) {
            return 0;
        }

        return previewWidth / (float) previewHeight;
    }

    /**
     * 获取编码比特率
     *
     * @return bit/秒
     */
    public int getVideoEncodingBitRate() {
        return values[3];
    }

    /**
     * 获取编码帧

     * @return 帧／秒
     */
    public int getVideoFrameRate() {
        return values[4];
    }

    /**
     * 获取编码视频的高
     *
     * @return pixel
     */
    public int getVideoHeight() {
        return values[6];
    }

    /**
     * 视频输出角度
     *
     * @return 0~360
     */
    public int getVideoRotate() {
        return values[9];
    }

    /**
     * 获取编码视频的宽度
     *
     * @return pixel
     */
    public int getVideoWidth() {
        return values[5];
    }

    /**
     * 是否有声音
     *
     * @return true  有声音
     */
    public boolean hasAudio() {
        return values[11] == 1;
    }

    /**
     * 是否针对网络优化
     *
     * @return true 优化
     */
    public boolean isOptimizeForNet() {
        return values[17] == 1;
    }

    /**
     * 设置背景颜色
     *
     * @param color 颜色
     */
    public void setBackgroundColor(int color) {
        values[19] = color;
    }

    /**
     * 默认 1024×1024--15--640×360--640×360--640×360
     */
    public void setDefaultConfiguration() {
        // 1 × 1024 × 1024 = 1048576 bits per second.
        setVideoEncodingBitRate(1 * 1024 * 1024);
        setVideoFrameRate(15);
        setVideoSize(640, 360);
        setPreviewVideoSize(640, 360);
        setSourceSize(640, 360);
        setKeyFrameTime(1);
        // When CoreUtils.hasJELLY_BEAN_MR2() is true, frame rate, bitrate and both hardware flags
        // are raised. Otherwise the hardware slots keep whatever they held, which is 0 on a new
        // object, and enableHWEncoder here keeps the stored type, 0 on a new object.
        if (CoreUtils.hasJELLY_BEAN_MR2()) {
            setVideoFrameRate(30);
            enableHWDecoder(true);
            enableHWEncoder(true);
            setVideoEncodingBitRate(4 * 1000 * 1000);
        }
        // Alpha byte 0xFF with red, green and blue all 0.
        setBackgroundColor(0xFF << 24);
        enablePreprocess(true);
    }

    public void setDuration(int duration) {
        values[10] = duration;
    }

    /**
     * 设置编码profile及level
     *
     * @param profile      //参考MediaCodecInfo.CodecProfileLevel 常量
     * @param profileLevel //参考MediaCodecInfo.CodecProfileLevel 常量
     */
    public void setEncoderProfileLevel(int profile, int profileLevel) {
        values[21] = profile;
        values[22] = profileLevel;
    }

    /**
     * 设置编码类型
     *
     * @param type CODER_TYPE_H264 ／ CODER_TYPE_MPEG4_VISUAL ／ CODER_TYPE_H265
     * @return true 成功，false 失败
     */
    public boolean setEncoderType(int type) {
        // Out-of-range types return false without touching slot 12.
        if (type < 0 || type > 2) {
            return false;
        }
        // Keeps the current enable bit while storing the new type.
        values[12] = type << 1 | (HWEncoderEnabled() ? 1 : 0);
        return true;
    }

    /**
     * 设置导出画面质量
     *
     * @param quality 0 ~ 100
     */
    public void setExportQuality(int quality) {
        // Clamps into 0 to 100, e.g. 150 becomes 100 and -5 becomes 0.
        quality = Math.max(0, quality);
        quality = Math.min(100, quality);
        values[18] = quality;
    }

    /**
     * 设置GIF是否重复
     *
     * @param value true 循环
     */
    public void setGifAutoRepeat(boolean value) {
        values[15] = value ? 1 : 0;
    }

    /**
     * 设置是否为有声文件
     *
     * @param has true 有声音；否 false
     */
    public void setHasAudio(boolean has) {
        values[11] = has ? 1 : 0;
    }

    /**
     * 设置关键帧间隔时间：负数时，为无需设置
     *
     * @param duration 0:全部关键帧（设备不支持时为1），1-N:间隔时间
     */
    public void setKeyFrameTime(int duration) {
        // Negative durations leave slot 16 unchanged.
        if (duration > 0) {
            values[16] = duration;
        } else if (duration == 0) {
            // 0 is kept only when DeviceSupportUtils.checkSupportAllKeyFrame() is true; otherwise
            // 1 is stored.
            values[16] = DeviceSupportUtils.checkSupportAllKeyFrame() ? duration : 1;
        }
    }

    /**
     * 是否针对网络优化
     *
     * @param optimize true 优化
     */
    public void setOptimizeForNet(boolean optimize) {
        values[17] = optimize ? 1 : 0;
    }

    /**
     * 设置编码预览的高度、宽带
     *
     * @param width  pixel
     * @param height pixel
     */
    public void setPreviewVideoSize(int width, int height) {
        values[7] = width;
        values[8] = height;
    }

    /**
     * 设置编码比特率
     *
     * @param bitrate bit/秒
     */
    public void setVideoEncodingBitRate(int bitrate) {
        values[3] = bitrate;
    }

    /**
     * 设置编码帧

     * @param framerate 帧／秒
     */
    public void setVideoFrameRate(int framerate) {
        values[4] = framerate;
    }

    /**
     * 最大输入量
     *
     * @param size 字节
     */
    public void setVideoMaxInputBufferSize(int size) {
        values[14] = size;
    }

    /**
     * 设置视频输出角度
     *
     * @param rotate 0～360
     */
    public void setVideoRotate(int rotate) {
        values[9] = rotate;
    }

    /**
     * 设置编码高度、宽带
     *
     * @param width  pixel
     * @param height pixel
     */
    public void setVideoSize(int width, int height) {
        values[5] = width;
        values[6] = height;
    }

    @Override
    public String toString() {
        return String.format("vw:%d,vh:%d,bitrate:%d,frame rate:%d", getVideoWidth(), getVideoHeight(), getVideoEncodingBitRate(), getVideoFrameRate());
    }
}
