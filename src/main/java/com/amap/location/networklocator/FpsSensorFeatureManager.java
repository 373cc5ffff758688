/*
 * Keeps the latest light and pressure sensor readings and copies them, with GNSS signal counts,
 * into an AmapFps snapshot on request. The single lazily created instance owns a dedicated handler
 * thread. initialize() starts that thread and marks the manager ready only once its looper is
 * prepared; after that, start() registers the sensor listener on the handler and stop()
 * unregisters it. Each sensor callback overwrites a cached value and its elapsed-realtime stamp,
 * and fillFpsData() copies a value only while that stamp is recent.
 */
package com.amap.location.networklocator;

import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.bean.sensor.AmapSensor;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapHandlerThread;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.handler.OnLooperPrepared;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.signal.sensor.AmapSensorEventListener;

public class FpsSensorFeatureManager {
    private static final String TAG = "FpsSensorFeatureManager";

    /**
     * A stamp of 0 means no reading has arrived yet, which isFresh treats as stale.
     */
    private float pressureValue;
    private long pressureTime;

    private float lightValue;
    private long lightTime;

    private AmapHandler handler;
    private AmapHandlerThread handlerThread;

    private boolean running;
    /**
     * Volatile because the looper callback sets it on the handler thread, while callers check it
     * on their own threads.
     */
    private volatile boolean initialized;
    private static volatile FpsSensorFeatureManager instance;

    private FpsSensorFeatureManager() {
    }

    public static FpsSensorFeatureManager getInstance() {
        // Double-checked locking: the volatile instance field makes the object published inside
        // the lock fully visible to threads that skip the lock.
        if (instance == null) {
            synchronized (FpsSensorFeatureManager.class) {
                if (instance == null) {
                    instance = new FpsSensorFeatureManager();
                }
            }
        }
        return instance;
    }

    private void setPressureValue(float value) {
        // Caps readings from above only, so 12000 is stored as 10000 and 950.5 is kept unchanged.
        pressureValue = value > 10000 ? 10000 : value;
        pressureTime = AmapContext.getPlatformStatus().getElapsedRealtime();
    }

    private void setLightValue(float value) {
        lightValue = value;
        lightTime = AmapContext.getPlatformStatus().getElapsedRealtime();
    }

    private boolean isFresh(long time, int delta) {
        // Unset stamps fail here, and Math.abs below accepts differences in either direction. For
        // example, a stamp of 10000 with the clock at 11200 gives 1200, which is within 1500 and
        // so fresh; at 11600 it gives 1600, which is stale.
        if (time <= 0) {
            return false;
        }
        return Math.abs(AmapContext.getPlatformStatus().getElapsedRealtime() - time) <= delta;
    }

    public void fillFpsData(AmapFps fps) {
        // Clearing every output first stops stale or failed inputs from leaving earlier values in
        // a reused AmapFps.
        fps.pressureSensorValue = 0f;
        fps.lightSensorValue = 0f;
        fps.cn0Count[0] = 0;
        fps.cn0Count[1] = 0;

        if (isFresh(pressureTime, 1500)) {
            fps.pressureSensorValue = pressureValue;
        }

        if (isFresh(lightTime, 1500)) {
            fps.lightSensorValue = lightValue;
        }

        // If a GNSS call throws, any count not yet filled stays at the 0 set above.
        try {
            fps.cn0Count[0] = AmapContext.getSignalManager().getGnss().getCn0Count(0, 1500);
            fps.cn0Count[1] = AmapContext.getSignalManager().getGnss().getCn0Count(20, 1500);
        } catch (Exception e) {
            ALLog.e(TAG, e);
        }
    }

    public boolean isRunning() {
        return running;
    }

    // Sensor types: 5 = light, 6 = pressure
    public void initialize() {
        // initialized becomes true only inside the looper callback, so start() is a no-op until
        // the thread is ready.
        if (initialized) {
            return;
        }

        AmapSensor lightSensor = AmapContext.getSignalManager().getSensor().getDefaultSensor(5);
        AmapSensor pressureSensor = AmapContext.getSignalManager().getSensor().getDefaultSensor(6);
        // With neither sensor present, no thread is created and the manager stays uninitialized.
        if (lightSensor == null && pressureSensor == null) {
            return;
        }

        // A null handler, as after release(), makes this build a fresh thread.
        if (handlerThread == null || handler == null) {
            handlerThread = AmapContext.getHandlerThreadManager().createHandlerThread(
                    "fpsSensor", 10, new OnLooperPrepared() {
                        @Override
                        public void onAmapLooperPrepared(AmapLooper looper) {
                            handler = AmapContext.getHandlerThreadManager().createHandler(looper, null);
                            initialized = true;
                            ALLog.i(TAG, "fps sensor init");
                        }
                    });
            handlerThread.start();
        }
    }

    public void start() {
        if (!initialized || running) {

            return;
        }
        // Set before registering, so a disabled feature flag or a failed registration still counts
        // as running until stop().
        running = true;
        try {
            if (SubLocationListener.fpsSensorEnabled) {
                if (hasSensor(5)) {
                    AmapContext.getSignalManager().getSensor()
                            .registerListener(sensorListener, 5, 3, 0, handler);
                }
                if (hasSensor(6)) {
                    AmapContext.getSignalManager().getSensor()
                            .registerListener(sensorListener, 6, 3, 0, handler);
                }
            }
        } catch (Exception e) {
            ALLog.e(TAG, e);
        }
    }

    public void stop() {
        if (!initialized || !running) {

            return;
        }
        running = false;

        try {
            if (SubLocationListener.fpsSensorEnabled) {
                if (hasSensor(5)) {
                    AmapContext.getSignalManager().getSensor().unregisterListener(sensorListener, 5);
                }
                if (hasSensor(6)) {
                    AmapContext.getSignalManager().getSensor().unregisterListener(sensorListener, 6);
                }
            }

            if (handler != null) {
                // Drops anything still queued on the handler thread, such as sensor deliveries
                // posted before unregistering.
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            ALLog.e(TAG, e);
        }
    }

    public void release() {
        stop();

        try {
            if (handlerThread != null) {
                handlerThread.quitThread();
            }
            if (handler != null) {
                handler = null;
            }
        } catch (Exception e) {
            ALLog.e(TAG, e);
        }

        // Cleared last, so a later initialize() goes through the full setup again.
        initialized = false;
        ALLog.i(TAG, "fps sensor stop");
    }

    private boolean hasSensor(int type) {
        return AmapContext.getSignalManager().getSensor().getDefaultSensor(type) != null;
    }

    private AmapSensorEventListener sensorListener = new AmapSensorEventListener() {

        @Override
        public void onSensorChanged(int type, int accuracy, long timestamp, float[] values) {
            // Only the first value of each event is kept, and event types other than 5 and 6 are
            // ignored.
            switch (type) {
                case 5: {
                    setLightValue(values[0]);
                    break;
                }

                case 6: {
                    setPressureValue(values[0]);
                    break;
                }
            }
        }

        @Override
        public void onAccuracyChanged(int sensor, int accuracy) {

        }
    };
}
