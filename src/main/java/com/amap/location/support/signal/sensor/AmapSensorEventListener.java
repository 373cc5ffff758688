/*
 * Receives raw sensor events. Only onSensorChanged must be implemented.
 */
package com.amap.location.support.signal.sensor;

public abstract class AmapSensorEventListener {
    public abstract void onSensorChanged(int sensorType, int accuracy, long timestamp, float[] values);

    /**
     * Does nothing by default, so listeners that ignore accuracy changes need not override it.
     */
    public void onAccuracyChanged(int sensorType, int accuracy) {
    }
}
