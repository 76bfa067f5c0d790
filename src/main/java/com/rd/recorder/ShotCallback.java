package com.rd.recorder;

import com.rd.recorder.api.IRecorderCallBackShot;

/**
 * 拍摄照片回调
 */
public interface ShotCallback extends IRecorderCallBackShot {
    /**
     * 拍摄照片回调
     */
    void onResult(int result, String info);
}
