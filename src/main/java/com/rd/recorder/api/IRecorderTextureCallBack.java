package com.rd.recorder.api;

/**
 * 自定义处理摄像头纹理
 */
public interface IRecorderTextureCallBack {
    /**
     * @param textureId 摄像头纹理（OES）
     * @param matrix    纹理变换矩阵
     * @return 处理后的纹理；返回 textureId 本身表示不处理
     */
    int onDrawFrame(int textureId, float[] matrix, int mode);
}
