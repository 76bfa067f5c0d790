package com.rd.recorder.api;

/**
 * 音频滤镜。native 层按 ordinal() 识别，顺序不能改变。
 */
public enum AudioFilter {
    /**
     * 无效果
     */
    NONE
}
