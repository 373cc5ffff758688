/*
 * Finds sensors by type and registers event listeners with a sampling period and a maximum report
 * latency. Events are delivered on a given handler.
 */
package com.amap.location.support.signal.sensor;

import com.amap.location.support.bean.sensor.AmapSensor;
import com.amap.location.support.handler.AmapHandler;

/**
 * The phone's sensors.
 */
public interface ISensorManager {
    AmapSensor getDefaultSensor(int type);

    /**
     * Events reach the listener on the given handler.
     */
    boolean registerListener(AmapSensorEventListener listener, int type, int samplingPeriod,
            int maxReportLatencyUs, AmapHandler handler);

    void unregisterListener(AmapSensorEventListener listener);

    /**
     * Removes the listener for one sensor type only. The one-argument form has no type.
     */
    void unregisterListener(AmapSensorEventListener listener, int type);

    /** Azimuth in radians from accelerometer and magnetometer values. */
    float getOrientationFromAccAndMag(float[] accelerometer, float[] magnetic);
}
