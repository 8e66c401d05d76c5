package com.fenvovel.sdk.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.fenvovel.foundation.log.LogEnum;
import com.fenvovel.sdk.logging.Log;

/**
 * Smooths Sensor.TYPE_ORIENTATION azimuth readings and forwards each result to the SensorListener.
 */
public class OrientationSensor implements SensorEventListener {

    private SensorManager sensorManager;
    private Sensor orientationSensor;

    private static final float SMOOTH_FACTOR_COMPASS = 0.1f;

    /**
     * Starts at 0, so early updates ease up from 0.
     */
    private float currentAzimuthValue;

    private SensorListener sensorListener;
    private int orientationSensorDelay = SensorManager.SENSOR_DELAY_NORMAL;

    public OrientationSensor() {
    }

    public void setSensorListener(SensorListener listener) {
        sensorListener = listener;
    }

    /**
     * Nothing is registered without a listener, and onSensorChanged calls it without a null check.
     * The delay is read only here, so later changes need a restart.
     */
    public void startRecording(Context context) {
        if (sensorListener == null || context == null) {
            return;
        }
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

        sensorManager.registerListener(this, orientationSensor, orientationSensorDelay);
    }

    public int getOrientationSensorDelay(){
        return orientationSensorDelay;
    }

    public void setOrientationSensorDelay(int orientationSensorDelay){
        this.orientationSensorDelay = orientationSensorDelay;
    }

    /**
     * Clearing both fields makes repeated calls harmless and lets startRecording register again.
     */
    public void stopRecording() {
        if (sensorManager != null && orientationSensor != null) {
            try {
                sensorManager.unregisterListener(this, orientationSensor);
            } catch(IllegalArgumentException e) {
                Log.log(LogEnum.LogPriority.error, Log.MODULE_SDK, OrientationSensor.class, "Exception when unregister sensor listener ; exception = ", e);
            }
            sensorManager = null;
            orientationSensor = null;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION
                && event.values != null) {
            float azimuth = event.values[0];
            // A reading of exactly 0 is dropped and never reaches the listener.
            if (azimuth != 0.0f) {
                //To make sure orientation sensor value is between 0 to 360
                applySmoothAlgorithm(azimuth);
                sensorListener.onOrientationSensorUpdate(currentAzimuthValue);
            }
        }
    }

    /**
     * Moves the azimuth 10% of the way along the shorter arc: 10 toward 30 gives 12.
     */
    private void applySmoothAlgorithm(float newAzimuthValue) {
        //To make the compass smooth, move the current value a fraction of the way toward the new one.

        //check the old and new azimuth value difference, we should chose the smaller difference in the two direction

        //if the old and new azimuth value difference is less than 180, do a direct smooth
        if(Math.abs(newAzimuthValue - currentAzimuthValue) < 180){
            currentAzimuthValue = currentAzimuthValue + SMOOTH_FACTOR_COMPASS * (newAzimuthValue - currentAzimuthValue);
        }else{
            // 350 toward 10 goes clockwise by 20 to 352; 5 toward 355 goes anti-clockwise by 10 to
            // 4.
            if(currentAzimuthValue > newAzimuthValue){
                //as the old value is greater than new value,
                // we should do smooth in clockwise direction
                float clockWise = (360 + newAzimuthValue - currentAzimuthValue) % 360;
                currentAzimuthValue = currentAzimuthValue + SMOOTH_FACTOR_COMPASS * clockWise;
                // 359 toward 20 gives 361.1, which is stored as 1.1.
                currentAzimuthValue = (currentAzimuthValue + 360) % 360;
            }else{
                //we should do smooth in anti-clockwise direction
                float antiClockWise = (360 - newAzimuthValue +  currentAzimuthValue) % 360;
                currentAzimuthValue = currentAzimuthValue - SMOOTH_FACTOR_COMPASS * antiClockWise;
                currentAzimuthValue = (currentAzimuthValue + 360) % 360;
            }
        }
    }
}
