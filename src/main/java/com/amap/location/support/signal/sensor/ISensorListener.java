/*
 * Receives processed sensor data, each value with a timestamp and either an interval or an
 * accuracy. Heading and environment readings come as single values, orientation as three angles,
 * and the motion sensors as three axes plus three bias terms.
 */
package com.amap.location.support.signal.sensor;

/**
 * Receives resampled sensor data: heading, environment readings and the motion sensors.
 */
public interface ISensorListener {
    void onSetHeading(long timestamp, int interval, float heading);

    void onSetTemperature(long timestamp, int accuracy, float temperature);

    void onSetPressure(long timestamp, int accuracy, float pressure);

    void onSetOrientation(long timestamp, int accuracy, float pitch, float roll, float azimuth);

    /**
     * The three bias values come alongside the x, y and z readings.
     */
    void onSetAccelerometer(long timestamp, int interval, float x, float y, float z, float biasX, float biasY, float biasZ);

    void onSetGyroscope(long timestamp, int interval, float x, float y, float z, float biasX, float biasY, float biasZ);

    void onSetMagnetic(long timestamp, int interval, float x, float y, float z, float biasX, float biasY, float biasZ);
}
