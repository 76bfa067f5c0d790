package com.rd.xpk.editor.modal;

/**
 * Supplies the playback aspect ratio for the display area.
 */
public interface AspectRatioProvider {

    /**
     * 获取显示区域播放比例
     *
     * @param mCustomRatio 应用中自定义的比例
     */
    float getDisAspectRatio(float mCustomRatio);
}
