package com.rd.recorder.api;

/**
 * 带截图结果的录制回调
 */
public interface IRecorderCallBackShot extends IRecorderCallBack {
    /**
     * 截图完成
     *
     * @param result  1 成功，其它失败
     * @param picPath 图片路径
     */
    void onScreenShot(int result, String picPath);
}
