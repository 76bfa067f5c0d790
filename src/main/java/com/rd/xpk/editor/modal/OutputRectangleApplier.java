package com.rd.xpk.editor.modal;

import com.rd.xpk.editor.EnhanceVideoEditor;

/**
 * Receives the output width and height in the container and applies them to the editor.
 */
public interface OutputRectangleApplier {

    /**
     * 应用输出宽高（导出画面尺寸）
     *
     * @param videoWidth  应用容器中的输出宽度
     * @param videoHeight 应用容器中的输出高度
     * @param videoEditor 视频编辑器
     */
    void applyOutputRectangle(int videoWidth, int videoHeight, EnhanceVideoEditor videoEditor);
}
