/*
 * Adapts the system SensorManager to ISensorManager. Each registration wraps the
 * AmapSensorEventListener in a platform SensorEventListener that forwards type, accuracy,
 * timestamp and values. The adapters are stored by listener, then by sensor type, so registering
 * the same pair again first removes the old adapter, and unregistering can find the platform
 * listener to remove. Registering and unregistering are synchronized on the instance, which guards
 * that map.
 */
package com.amap.location.signal.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import com.amap.location.runtime.ContextProvider;
import com.amap.location.support.bean.sensor.AmapSensor;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.signal.sensor.AmapSensorEventListener;
import com.amap.location.support.signal.sensor.ISensorManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The system SensorManager: each (listener, sensor type) pair is one registration.
 */
public class SensorManagerImpl implements ISensorManager {
    /**
     * An inner map is dropped as soon as it empties, so a listener present here always has at
     * least one recorded registration.
     */
    private final Map<AmapSensorEventListener, Map<Integer, SensorEventListener>> registrations =
            new HashMap<AmapSensorEventListener, Map<Integer, SensorEventListener>>();

    /**
     * Looked up from the current context on every call instead of being held.
     */
    private static SensorManager manager() {
        return (SensorManager) ContextProvider.getContext().getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public AmapSensor getDefaultSensor(int type) {
        SensorManager sm = manager();
        Sensor sensor = sm == null ? null : sm.getDefaultSensor(type);
        if (sensor == null) {
            return null;
        }
        // Copies plain values into an AmapSensor, so the platform Sensor object is not held.
        return new AmapSensor(sensor.getType(), sensor.getName(), sensor.getVendor(), sensor.getMaximumRange(),
                sensor.getResolution(), sensor.getMinDelay());
    }

    @Override
    public synchronized boolean registerListener(final AmapSensorEventListener listener, int type,
            int samplingPeriod, int maxReportLatencyUs, AmapHandler handler) {
        SensorManager sm = manager();
        Sensor sensor = sm == null ? null : sm.getDefaultSensor(type);
        if (sensor == null || listener == null) {
            return false;
        }
        // Clears any earlier registration of this listener for this type first, so at most one
        // adapter per pair is active; if the new registration then fails, the pair is left with
        // none.
        unregisterListener(listener, type);
        SensorEventListener adapter = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                listener.onSensorChanged(event.sensor.getType(), event.accuracy, event.timestamp, event.values);
            }

            @Override
            public void onAccuracyChanged(Sensor s, int accuracy) {
                listener.onAccuracyChanged(s.getType(), accuracy);
            }
        };
        // With no handler the platform delivers events on its default thread.
        Handler h = handler == null ? null : (Handler) handler.getAndroidHandlerObject();
        // Only a successful registration is recorded, so unregistering never asks the platform to
        // remove an adapter that was never added.
        boolean ok = sm.registerListener(adapter, sensor, samplingPeriod, maxReportLatencyUs, h);
        if (ok) {
            Map<Integer, SensorEventListener> byType = registrations.get(listener);
            if (byType == null) {
                byType = new HashMap<Integer, SensorEventListener>();
                registrations.put(listener, byType);
            }
            byType.put(type, adapter);
        }
        return ok;
    }

    @Override
    public synchronized void unregisterListener(AmapSensorEventListener listener) {
        // Removes every sensor type the listener registered; an unknown listener is a no-op.
        Map<Integer, SensorEventListener> byType = registrations.remove(listener);
        if (byType != null) {
            for (SensorEventListener adapter : byType.values()) {
                manager().unregisterListener(adapter);
            }
        }
    }

    @Override
    public synchronized void unregisterListener(AmapSensorEventListener listener, int type) {
        Map<Integer, SensorEventListener> byType = registrations.get(listener);
        if (byType == null) {
            return;
        }
        // A type that was never registered finds no adapter, and the platform is not called.
        SensorEventListener adapter = byType.remove(type);
        if (adapter != null) {
            manager().unregisterListener(adapter);
        }
        if (byType.isEmpty()) {
            registrations.remove(listener);
        }
    }

    @Override
    public float getOrientationFromAccAndMag(float[] accelerometer, float[] magnetic) {
        float[] r = new float[9];
        // When getRotationMatrix cannot build a matrix it returns false, and this method returns
        // 0, which cannot be told apart from a real azimuth of 0.
        if (!SensorManager.getRotationMatrix(r, null, accelerometer, magnetic)) {
            return 0;
        }
        float[] orientation = new float[3];
        SensorManager.getOrientation(r, orientation);
        // orientation[0] is the azimuth in radians, from -π to π.
        return orientation[0];
    }
}
