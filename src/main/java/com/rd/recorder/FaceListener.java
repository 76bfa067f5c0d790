/*
 * Forwards each face-detection callback to the given Handler as a message whose what is 501 and
 * whose obj is the array of detected faces.
 */
package com.rd.recorder;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

class FaceListener implements Camera.FaceDetectionListener {
    private Handler handler;

    public FaceListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onFaceDetection(Camera.Face[] faces, Camera camera) {
        Message msg = handler.obtainMessage();
        msg.what = 501;
        msg.obj = faces;
        msg.sendToTarget();
    }
}
