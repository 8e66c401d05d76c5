/*
 * Adds an orientation sensor to Robolectric's shadow SensorManager, then pushes azimuth readings
 * to the registered listeners. It checks the values OrientationSensor passes on to its own
 * listener, including smoothing across north and a dropped tiny change. It also checks that
 * stopRecording unregisters the sensor and that startRecording with no listener registers nothing.
 */
package com.fenvovel.sdk.sensors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrientationSensorTest {
    /**
     * Collects, in order, each value OrientationSensor hands to its listener.
     */
    private final List<Float> updates = new ArrayList<>();
    private ShadowSensorManager sensorManager;
    private Sensor sensor;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        sensorManager = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        sensor = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        // The sensor is added so that OrientationSensor finds an orientation sensor to register
        // with when recording starts.
        sensorManager.addSensor(sensor);
    }

    private void send(float azimuth) {
        // The azimuth goes in the first value; the other two axes stay at zero.
        sensorManager.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(new float[]{azimuth, 0, 0}).build());
    }

    @Test
    public void smoothsAcrossNorthAndStopsOnRequest() {
        OrientationSensor orientationSensor = new OrientationSensor();
        orientationSensor.setSensorListener(updates::add);
        orientationSensor.startRecording(RuntimeEnvironment.getApplication());

        send(350f); // from 0 anti-clockwise by 10: 359
        send(10f);  // from 359 clockwise by 11: 0.1
        send(0f);   // dropped
        send(30f);  // direct: 0.1 + 2.99
        // The three updates follow one rule: each moves a tenth of the shortest turn to the
        // reading, wrapped into 0 to 360. From 0 to 350 the shortest turn is -10, giving 359; from
        // 359 to 10 it is +11, giving 0.1. A move of 0.1 degrees produces no update.
        assertEquals(3, updates.size());
        assertEquals(359f, updates.get(0), 1e-3);
        assertEquals(0.1f, updates.get(1), 1e-3);
        assertEquals(3.09f, updates.get(2), 1e-3);

        orientationSensor.stopRecording();
        // After stopRecording, the shadow manager must hold no listener for it.
        assertFalse(sensorManager.hasListener(orientationSensor));
    }

    @Test
    public void registersNothingWithoutListener() {
        OrientationSensor orientationSensor = new OrientationSensor();
        orientationSensor.startRecording(RuntimeEnvironment.getApplication());
        assertFalse(sensorManager.hasListener(orientationSensor));
    }
}
