package com.rd.ireader;

/**
 * 图像读取的 native 部分（LiveRecorder 库）
 */
public class ExImageReader {
    /**
     * 初始化 native 层；RecorderManager.initialize 在 API 19 起调用
     */
    public static native void native_init();
}
