/*
 * Receives smoothed compass azimuth values, in degrees, pushed by OrientationSensor.
 */
package com.fenvovel.sdk.sensors;

public interface SensorListener {

    public void onOrientationSensorUpdate(float azimuth);
}
