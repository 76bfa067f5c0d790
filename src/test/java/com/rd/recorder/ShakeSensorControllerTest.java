/*
 * Drives the shake controller with synthetic accelerometer events through Robolectric's sensor
 * manager shadow and counts the onShake calls it makes. It checks that movement alone fires
 * nothing, that one still event after the wait fires exactly one shake, and that stop removes the
 * controller from the sensor manager.
 */
package com.rd.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** Shake-to-focus: accelerometer bursts become one onShake once the device has been still 500 ms. */
@RunWith(RobolectricTestRunner.class)
public class ShakeSensorControllerTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Incremented by the listener lambda; the assertions read it after each event.
     */
    private int shakes;

    /**
     * Runs before and after every test because getInstance hands back the same controller, so each
     * test starts from a released one.
     */
    @Before
    @After
    public void releaseTheSingleton() {
        ShakeSensorController.getInstance(ctx).release();
    }

    /**
     * Only x varies while y and z stay at 0 and 9, so a step in x is the only movement the
     * controller can see.
     */
    private void send(ShadowSensorManager sensors, Sensor sensor, float x) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(new float[]{x, 0, 9}).build());
    }

    @Test
    public void aShakeThenStillnessFocusesOnceAndStopEndsListening() throws Exception {
        ShadowSensorManager sensors = shadowOf((SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.addSensor(accelerometer);
        ShakeSensorController controller = ShakeSensorController.getInstance(ctx);
        controller.setListener(() -> shakes++);
        controller.start();
        assertTrue(sensors.hasListener(controller, accelerometer));

        send(sensors, accelerometer, 0);  // baseline
        send(sensors, accelerometer, 5);  // moving
        send(sensors, accelerometer, 5);  // still: the shake waits 500 ms
        send(sensors, accelerometer, 5);
        assertEquals(0, shakes);
        // Waits past the 500 ms still period; the next still event then yields exactly one shake.
        Thread.sleep(520);
        send(sensors, accelerometer, 5);
        assertEquals(1, shakes);
        // A further still event must not fire again, so one burst gives one shake.
        send(sensors, accelerometer, 5);
        assertEquals(1, shakes);

        // hasListener without a sensor argument checks every sensor, so stop must unregister the
        // controller entirely.
        controller.stop();
        assertFalse(sensors.hasListener(controller));
    }
}
