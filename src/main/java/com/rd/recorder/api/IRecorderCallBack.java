package com.rd.recorder.api;

/**
 * 录制回调
 */
public interface IRecorderCallBack {
    /**
     * 权限不足（如 -101）
     */
    void onPermissionFailed(int result, String info);

    /**
     * 预览准备完成（1 成功）
     */
    void onPrepared(int result, String info);

    void onRecordBegin(int result, String info);

    void onRecordEnd(int result, String info);

    void onRecordFailed(int result, String info);

    /**
     * 录制进度
     *
     * @param time      已录制时间
     * @param frameTime 帧时间
     * @param delay     延时
     */
    void onGetRecordStatus(int time, int frameTime, int delay);

    void onCamera(int result, String info);
}
