/*
 * Detects shakes from the accelerometer and reports each finished burst to a single ShakeListener.
 * One shared instance is created on the first getInstance call and dropped by release.
 * onSensorChanged compares each reading with the one before it. A change above the threshold marks
 * a shake in progress. Once readings calm down, the listener fires on a later calm reading more
 * than 500 ms after the shake ended. start resets the state and registers for events; stop
 * unregisters.
 */
package com.rd.recorder;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import java.util.Calendar;

class ShakeSensorController implements SensorEventListener {
    private SensorManager sensorManager;
    private Sensor sensor;
    private static ShakeSensorController instance;
    private ShakeListener listener;
    private long lastShakeTime = 0;
    private Calendar calendar;
    /**
     * While true, each sensor event resets the detector and nothing fires.
     */
    boolean paused = false;
    boolean pendingShake = false, registered = false;
    private int lastX;
    private int lastY;
    private int lastZ;
    /**
     * SATE_NONE until the first reading after a reset, then SATE_LAST_SHAKED while calm and
     * SATE_CURRENT_SHAKED while the change exceeds the threshold.
     */
    private int state = SATE_NONE;
    private static final int SATE_NONE = 0;
    private static final int SATE_LAST_SHAKED = 1;
    private static final int SATE_CURRENT_SHAKED = 2;
    private int mode = REGULAR_MODE;
    private static final int REGULAR_MODE = 1; // 常规模式

    private ShakeSensorController(Context context) {
        // With a null context the manager stays null, and start and stop need it, so the first
        // getInstance call must pass a context.
        if (context == null)
            return;
        sensorManager = (SensorManager) context
                .getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    /**
     * 获取单例对象
     */
    public static ShakeSensorController getInstance(Context context) {
        // Once the instance exists, later contexts are ignored.
        if (instance == null)
            instance = new ShakeSensorController(context);
        return instance;
    }

    public void release() {
        if (sensorManager != null)
            stop();
        sensor = null;
        sensorManager = null;
        instance = null;
        Log.d("SensorControler", "onPause");
    }

    /**
     * 设置摇晃监听
     */
    public void setListener(ShakeListener listener) {
        this.listener = listener;
    }

    /**
     * 启动感应器监听
     */
    public void start() {
        reset();
        registered = true;
        sensorManager.registerListener(this, sensor,
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * 停止感应器监听
     */
    public void stop() {
        sensorManager.unregisterListener(this, sensor);
        registered = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor == null)
            return;
        if (paused) {
            reset();
            return;
        }
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            int x = (int) event.values[SensorManager.DATA_X];
            int y = (int) event.values[SensorManager.DATA_Y];
            int z = (int) event.values[SensorManager.DATA_Z];
            calendar = Calendar.getInstance();
            long timestamp = calendar.getTimeInMillis();

            // The first reading after a reset has nothing to compare with, so it only records the
            // baseline.
            if (state != SATE_NONE) {
                int deltaX = Math.abs(lastX - x);
                int deltaY = Math.abs(lastY - y);
                int deltaZ = Math.abs(lastZ - z);
                // Axis values are truncated to int first. A jump from (0, 9, 0) to (1, 9, 1) gives
                // sqrt(2), about 1.41, just over the 1.4 threshold. A one-unit change on a single
                // axis gives 1 and does not count.
                double magnitude = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);
                // 计算前后三个方向加速度变化的模值
                if (magnitude > 1.4) {
                    state = SATE_CURRENT_SHAKED;
                } else {
                    if (state == SATE_CURRENT_SHAKED) { // 如果之前是摇晃过程, 现在已经停止了
                        lastShakeTime = timestamp;
                        pendingShake = true;
                    }
                    // Fires once per burst: pendingShake is cleared here, and a new shake sets it
                    // again.
                    if (pendingShake
                            && timestamp - lastShakeTime > 500
                            && !paused) { // 完成了一连串的摇晃，通知监听器处理
                        pendingShake = false;
                        if (listener != null)
                            listener.onShake();
                    }
                    state = SATE_LAST_SHAKED;
                }

            } else {
                lastShakeTime = timestamp;
                state = SATE_LAST_SHAKED;
            }

            lastX = x;
            lastY = y;
            lastZ = z;

        }
    }

    /**
     * Returns the detector to its first-reading state. lastShakeTime is kept, but the next first
     * reading overwrites it.
     */
    private void reset() {
        state = SATE_NONE;
        pendingShake = false;
        lastX = 0;
        lastY = 0;
        lastZ = 0;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface ShakeListener {
        void onShake();
    }
}
