/*
 * Registers an accelerometer listener on a handler bound to the given looper. Any reading whose
 * magnitude strays more than 1.5 from standard gravity sets a sticky moved flag. start and stop
 * are synchronized, so a second start or a stop while idle does nothing; stop logs the flag.
 */
package com.amap.location.fusion.iod;

import com.amap.location.support.AmapContext;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.signal.sensor.AmapSensorEventListener;

/**
 * While GNSS is lost, watches the accelerometer (5 Hz) and notes whether the phone moved (a reading
 * more than 1.5 m/s2 off gravity); the note is logged when GNSS is back.
 */
public class SensorMonitor {
    private static final float GRAVITY = 9.80665f;
    private final AmapHandler handler;
    private boolean running;
    private volatile boolean moved;

    private final AmapSensorEventListener listener = new AmapSensorEventListener() {
        @Override
        public void onSensorChanged(int sensorType, int accuracy, long timestamp, float[] values) {
            // (0,0,9.8) is about 0 off gravity. (6,0,9.8) has a magnitude of 11.49, which is 1.69
            // off, so it counts as moved.
            if (sensorType == 1 && values != null && values.length >= 3) {
                double magnitude = Math.sqrt(values[0] * values[0] + values[1] * values[1] + values[2] * values[2]);
                if (Math.abs(magnitude - GRAVITY) > 1.5) {
                    moved = true;
                }
            }
        }
    };

    public SensorMonitor(AmapLooper looper) {
        handler = AmapContext.getHandlerThreadManager().createHandler(looper, null);
    }

    public synchronized void start() {
        if (running) {
            return;
        }
        // Cleared at each start, so each stop reports only its own run.
        moved = false;
        // The arguments are sensor type 1 and a 200000 µs period, which is 5 Hz. running becomes
        // true only if registration succeeds, so a stop after a failed start does nothing.
        running = AmapContext.getSignalManager().getSensor().registerListener(listener, 1, 200000, 0, handler);
    }

    public synchronized void stop() {
        if (!running) {
            return;
        }
        AmapContext.getSignalManager().getSensor().unregisterListener(listener);
        running = false;
        ALLog.i("sensormonitor", "moved while gnss lost:" + moved);
    }
}
