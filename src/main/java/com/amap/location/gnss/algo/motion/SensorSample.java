package com.amap.location.gnss.algo.motion;

/**
 * One game-rotation-vector reading: its time and quaternion (x, y, z, w).
 */
public class SensorSample {
    public final long timestamp;
    public final float[] quaternion;

    public SensorSample(long timestamp, float[] values) {
        this.timestamp = timestamp;
        this.quaternion = new float[4];
        System.arraycopy(values, 0, quaternion, 0, Math.min(4, values.length));
    }
}
