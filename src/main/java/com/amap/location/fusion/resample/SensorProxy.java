/*
 * Process-wide bridge that registers platform sensors on its own handler thread and forwards
 * readings to one ISensorListener. Mode 1 reports headings from the orientation sensor, or from
 * accelerometer plus magnetometer when none exists, plus pressure. Mode 2 also registers gyroscope
 * and temperature at a cloud-configured rate. It resamples accelerometer and gyroscope by window
 * averaging and magnetometer by interpolation to 40 ms steps, with throttled orientation
 * callbacks. start must run first: until its looper is ready, updateLocationMode only stores the
 * mode, which the looper callback then applies. Later calls post switchMode to the handler.
 */
package com.amap.location.fusion.resample;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Process;

import com.amap.location.support.AmapContext;
import com.amap.location.support.cloud.AmapCloudManager;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapHandlerThread;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.handler.OnLooperPrepared;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.signal.sensor.AmapSensorEventListener;
import com.amap.location.support.signal.sensor.ISensorListener;

public class SensorProxy {

    /**
     * Built at class load, so the constructor's sensor lookup through AmapContext runs on first
     * use of the class.
     */
    private static final SensorProxy INSTANCE = new SensorProxy();

    /**
     * Fixed at construction; chooses whether headings come from the orientation sensor or are
     * computed from stored accelerometer and magnetic readings.
     */
    private final boolean hasOrientationSensor;

    private final SampleQueue accelSampler;
    private final SampleQueue gyroSampler;
    private final PairResampler magneticSampler;

    private ISensorListener listener;
    /**
     * Elapsed-realtime value of the last heading, shared by both branches of handleSensor to keep
     * headings at least 100 apart on that clock.
     */
    private long lastUpdateTime;
    private AmapHandlerThread handlerThread;
    private AmapHandler handler;
    /**
     * Current registration mode (0, 1 or 2), written by switchMode and read in the sensor
     * callback, hence volatile.
     */
    private volatile int mode = 0;
    /**
     * Mode requested while handler was still null; 0 means none is pending.
     */
    private volatile int locationMode = 0;

    private final AmapSensorEventListener sensorListener = new AmapSensorEventListener() {
        // Holds pitch, roll and heading in degrees, in the order passed to onSetOrientation.
        private final float[] orientation = new float[]{0F, 0F, 0F};
        private long lastOrientationTime = 0;
        // Latest raw readings used by computeOrientation; clones keep them from sharing the
        // caller's event array.
        private float[] accel = new float[3];
        private float[] magnetic = new float[3];
        private final float[] degrees = new float[3];
        private final float[] radians = new float[3];
        // Reused on each event; the resamplers copy values into their own storage, so overwriting
        // these buffers does not alter stored samples.
        private final float[] accelBuf = new float[6];
        private final float[] gyroBuf = new float[6];
        private final float[] magBuf = new float[6];
        // Wall-clock time of the previous orientation callback; the gap to the next one is sent as
        // that callback's accuracy argument.
        private long lastCallbackMillis = System.currentTimeMillis();

        // Without a native orientation sensor, this keeps the latest accelerometer and magnetic
        // values, turning uncalibrated magnetic readings into calibrated ones by subtracting the
        // bias in values[3..5]. It recomputes the heading when the throttle allows. The throttle
        // check runs for every event type that reaches here, so any event can trigger a recompute
        // from the stored pair.
        private void handleSensor(int type, float[] values, long timestamp) {
            if (!hasOrientationSensor) {
                if (type == Sensor.TYPE_ACCELEROMETER) {
                    accel = values.clone();
                } else if (type == Sensor.TYPE_MAGNETIC_FIELD) {
                    magnetic = values.clone();
                } else if (type == Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED &&
                        magnetic != null && magnetic.length >= 3 && values != null) {
                    magnetic[0] = values[0] - values[3];
                    magnetic[1] = values[1] - values[4];
                    magnetic[2] = values[2] - values[5];
                }
                // Example: with the last heading at 1000, an event at 1080 is skipped and one at
                // 1100 emits; a zero lastUpdateTime lets the first event through.
                long delta = timestamp - lastUpdateTime;
                if (lastUpdateTime == 0 || delta >= 100) {
                    computeOrientation();
                    // degrees holds heading, pitch and roll; they are rotated into orientation's
                    // pitch, roll, heading order.
                    float orien = degrees[0];
                    orientation[0] = degrees[1];
                    orientation[1] = degrees[2];
                    orientation[2] = orien;
                    if (listener != null) {
                        listener.onSetHeading(timestamp, 100, orien);
                    }
                    lastUpdateTime = timestamp;
                }
            } else {
                if (type == Sensor.TYPE_ORIENTATION) {
                    long delta = timestamp - lastUpdateTime;
                    if (lastUpdateTime == 0 || delta >= 100) {
                        // Orientation-sensor values are azimuth, pitch and roll, stored in the
                        // same rotated order as the computed branch.
                        float orien = values[0];
                        if (listener != null) {
                            listener.onSetHeading(timestamp, 100, orien);
                        }
                        lastUpdateTime = timestamp;
                        orientation[0] = values[1];
                        orientation[1] = values[2];
                        orientation[2] = orien;
                    }
                }
            }
        }

        private void handleTemperature(int type, float[] values, long timestamp) {
            // Either temperature type is forwarded on every event without throttling, with -1 as
            // the accuracy argument.
            if (type == Sensor.TYPE_TEMPERATURE || type == Sensor.TYPE_AMBIENT_TEMPERATURE) {
                if (listener != null) {
                    listener.onSetTemperature(timestamp, -1, values[0]);
                }
            }
        }

        private void handlePressure(int type, float[] values, long timestamp) {
            // Pressure is also forwarded unthrottled, whatever the mode, whenever a pressure event
            // arrives.
            if (type == Sensor.TYPE_PRESSURE) {
                if (listener != null) {
                    listener.onSetPressure(timestamp, -1, values[0]);
                }
            }
        }

        @Override
        public void onSensorChanged(int sensorType, int accuracy, long timestamp, float[] values) {
            try {
                long mts = AmapContext.getPlatformStatus().getElapsedRealtime();
                if (SensorProxy.this.mode != 0) {
                    handleSensor(sensorType, values, mts);
                }
                if (SensorProxy.this.mode == 2) {
                    handleOrientationSensor(sensorType, timestamp, values, mts);
                }
                handleTemperature(sensorType, values, mts);
                handlePressure(sensorType, values, mts);
            } catch (Exception e) {
                ALLog.d(e);
            }
        }

        // Heading comes from the platform helper. Pitch and roll come from the rotation matrix; if
        // getRotationMatrix fails, radians keeps its previous values.
        private void computeOrientation() {
            try {
                float azimuth = AmapContext.getSignalManager().getSensor().getOrientationFromAccAndMag(accel, magnetic);
                float[] rotation = new float[9];
                if (android.hardware.SensorManager.getRotationMatrix(rotation, null, accel, magnetic)) {
                    android.hardware.SensorManager.getOrientation(rotation, radians);
                }
                degrees[0] = (float) Math.toDegrees(azimuth);

                // Wraps heading into 0–360: −30 becomes 330, and values above 360 are clamped to
                // 360.
                if (degrees[0] < 0) {
                    degrees[0] += 360.0f;
                } else if (degrees[0] > 360) {
                    degrees[0] = 360.0f;
                }

                // When accel[2] > 0, pitch is reflected about ±π, and the next step reflects
                // again. Example: radians[1] = 0.5 gives 28.6° with accel[2] > 0 but 151.4°
                // otherwise; −0.5 gives −28.6° or −151.4°.
                if (radians[1] > 0) {
                    if (accel[2] > 0) {
                        radians[1] = (float) (Math.PI - radians[1]);
                    }
                } else {
                    if (accel[2] > 0) {
                        radians[1] = (float) (-Math.PI - radians[1]);
                    }
                }
                degrees[1] = (float) Math.toDegrees(
                        radians[1] > 0 ? (Math.PI - radians[1]) : (-Math.PI - radians[1]));
                // Clamps pitch to the range −180 to 180.
                if (degrees[1] < -180) {
                    degrees[1] = -180.0f;
                } else if (degrees[1] > 180) {
                    degrees[1] = 180.0f;
                }
                // Roll is negated, then folded into ±90: 120 becomes 60 and −130 becomes −50. The
                // clamp below catches anything still outside.
                degrees[2] = -(float) Math.toDegrees(radians[2]);

                if (degrees[2] > 90) {
                    degrees[2] = 180 - degrees[2];
                } else if (degrees[2] < -90) {
                    degrees[2] = -180 - degrees[2];
                }
                if (degrees[2] < -90) {
                    degrees[2] = -90.0f;
                } else if (degrees[2] > 90) {
                    degrees[2] = 90;
                }
            } catch (Exception e) {
                ALLog.d(e);
            }
        }

        private void handleOrientationSensor(int type, long sensorTimestamp, float[] values, long timestamp) {
            // Uncalibrated gyroscope events need six values, and non-gyroscope events with
            // all-zero x, y and z are dropped; a dropped event also skips the orientation
            // callback.
            if (!isValid(type, values)) {
                return;
            }
            // ===== 传感器分类 =====
            switch (type) {
                case Sensor.TYPE_ACCELEROMETER:
                    // Converts m/s² to g using standard gravity; 1000 in slots 3–5 fills the
                    // places where the uncalibrated types put raw readings.
                    accelBuf[0] = values[0] / 9.80665f;
                    accelBuf[1] = values[1] / 9.80665f;
                    accelBuf[2] = values[2] / 9.80665f;
                    accelBuf[3] = 1000;
                    accelBuf[4] = 1000;
                    accelBuf[5] = 1000;
                    accelSampler.addSample(sensorTimestamp, accelBuf); // 滑动平均
                    break;

                case Sensor.TYPE_GYROSCOPE:
                    gyroBuf[0] = values[0];
                    gyroBuf[1] = values[1];
                    gyroBuf[2] = values[2];
                    gyroBuf[3] = 1000;
                    gyroBuf[4] = 1000;
                    gyroBuf[5] = 1000;
                    gyroSampler.addSample(sensorTimestamp, gyroBuf);
                    break;

                // Slots 0–2 get the reading minus its bias and slots 3–5 the raw reading.
                case Sensor.TYPE_GYROSCOPE_UNCALIBRATED:
                    // gyro delta
                    gyroBuf[0] = values[0] - values[3];
                    gyroBuf[1] = values[1] - values[4];
                    gyroBuf[2] = values[2] - values[5];
                    // gyro raw (带偏移)
                    gyroBuf[3] = values[0];
                    gyroBuf[4] = values[1];
                    gyroBuf[5] = values[2];
                    gyroSampler.addSample(sensorTimestamp, gyroBuf);
                    break;

                case Sensor.TYPE_MAGNETIC_FIELD:
                    magBuf[0] = values[0];
                    magBuf[1] = values[1];
                    magBuf[2] = values[2];
                    magBuf[3] = 1000;
                    magBuf[4] = 1000;
                    magBuf[5] = 1000;
                    magneticSampler.addSample(sensorTimestamp, magBuf);
                    break;

                // Same layout as the uncalibrated gyroscope: bias-removed values first, raw values
                // after.
                case Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED:
                    // magnetic delta
                    magBuf[0] = values[0] - values[3];
                    magBuf[1] = values[1] - values[4];
                    magBuf[2] = values[2] - values[5];
                    // magnetic raw (带偏移)
                    magBuf[3] = values[0];
                    magBuf[4] = values[1];
                    magBuf[5] = values[2];
                    magneticSampler.addSample(sensorTimestamp, magBuf);
                    break;
            }

            // ===== 方向回调（节流） =====
            if (lastOrientationTime == 0 || (timestamp - lastOrientationTime) >= 37) {
                lastOrientationTime = timestamp;
                // The accuracy argument is the wall-clock gap in milliseconds since the previous
                // orientation callback.
                final int accuracyInt = (int) (System.currentTimeMillis() - lastCallbackMillis);
                lastCallbackMillis = System.currentTimeMillis();
                if (listener != null) {
                    listener.onSetOrientation(timestamp, accuracyInt,
                            orientation[0], orientation[1], orientation[2]);
                }
            }

        }

        private boolean isValid(int type, float[] values) {
            if (type == Sensor.TYPE_GYROSCOPE_UNCALIBRATED && values.length < 6) {
                return false;
            }
            // 陀螺仪不判断数值
            return type == Sensor.TYPE_GYROSCOPE || type == Sensor.TYPE_GYROSCOPE_UNCALIBRATED
                    || (values[0] != 0 || values[1] != 0 || values[2] != 0);
        }

        @Override
        public void onAccuracyChanged(int sensorType, int accuracy) {

        }
    };

    /**
     * Each callback reads listener once into a local, so a concurrent setListener cannot null it
     * between the check and the call. Timestamps are divided by 1,000,000, and 1000 / 25 = 40 is
     * passed as the interval argument.
     */
    private SensorProxy() {
        accelSampler = new SampleQueue(new SampleQueue.OutputCallback() {
            @Override
            public void onWindow(long timestamp, float[] avg) {
                if (avg != null && avg.length == 6) {
                    ISensorListener l = listener;
                    if (l != null) {
                        l.onSetAccelerometer(timestamp / 1000_000L, 1000 / 25, avg[0], avg[1], avg[2],
                                avg[3], avg[4], avg[5]);
                    }
                }
            }
        });
        gyroSampler = new SampleQueue(new SampleQueue.OutputCallback() {
            @Override
            public void onWindow(long timestamp, float[] avg) {
                if (avg != null && avg.length == 6) {
                    ISensorListener l = listener;
                    if (l != null) {
                        l.onSetGyroscope(timestamp / 1000_000L, 1000 / 25, avg[0], avg[1], avg[2],
                                avg[3], avg[4], avg[5]);
                    }
                }
            }
        });
        magneticSampler = new PairResampler(new PairResampler.InterpolationCallback() {
            @Override
            public void onInterpolated(long timestamp, float[] values) {
                if (values != null && values.length == 6) {
                    ISensorListener l = listener;
                    if (l != null) {
                        l.onSetMagnetic(timestamp / 1000_000L, 1000 / 25, values[0], values[1], values[2],
                                values[3], values[4], values[5]);
                    }
                }
            }
        });
        // Checked once here; later switchMode calls reuse this answer.
        hasOrientationSensor = AmapContext.getSignalManager().getSensor()
                .getDefaultSensor(Sensor.TYPE_ORIENTATION) != null;
    }

    /**
     * freq is the platform sampling-delay argument. Registration needs handler, which is set
     * before switchMode, the only caller of these methods, can run.
     */
    private void registerAccelerometer(int freq) {
        AmapContext.getSignalManager().getSensor().registerListener(sensorListener,
                Sensor.TYPE_ACCELEROMETER, freq, 0, handler);
    }

    /**
     * Prefers the uncalibrated gyroscope when present, which lets handleOrientationSensor report
     * both bias-removed and raw rates.
     */
    private void registerGyroscope(int freq) {
        if (AmapContext.getSignalManager().getSensor()
                .getDefaultSensor(Sensor.TYPE_GYROSCOPE_UNCALIBRATED) == null) {
            AmapContext.getSignalManager().getSensor().registerListener(sensorListener,
                    Sensor.TYPE_GYROSCOPE, freq, 0, handler);
        } else {
            AmapContext.getSignalManager().getSensor().registerListener(sensorListener,
                    Sensor.TYPE_GYROSCOPE_UNCALIBRATED, freq, 0, handler);
        }
    }

    /**
     * Same preference for the uncalibrated magnetometer.
     */
    private void registerMagnetometer(int freq) {
        if (AmapContext.getSignalManager().getSensor()
                .getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED) == null) {
            AmapContext.getSignalManager().getSensor().registerListener(sensorListener,
                    Sensor.TYPE_MAGNETIC_FIELD, freq, 0, handler);
        } else {
            AmapContext.getSignalManager().getSensor().registerListener(sensorListener,
                    Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED, freq, 0, handler);
        }
    }

    /**
     * Does nothing once handlerThread exists. The handler is created in the looper callback under
     * the same lock as updateLocationMode, so a mode stored while handler was null is applied
     * there.
     */
    public synchronized void start() {
        if (handlerThread == null) {
            handlerThread = AmapContext.getHandlerThreadManager().createHandlerThread("sensorpxy",
                    Process.THREAD_PRIORITY_DEFAULT, new OnLooperPrepared() {
                @Override
                public void onAmapLooperPrepared(AmapLooper amapLooper) {
                    synchronized (SensorProxy.this) {
                        handler = AmapContext.getHandlerThreadManager().createHandler(
                                handlerThread.getAmapLooper(), null);
                        ALLog.i("sensorpxy", "sensor init");
                        if (locationMode != 0) {
                            switchMode(locationMode);
                        }
                    }
                }
            });
            handlerThread.start();
        }
    }

    /**
     * Returns whether the native orientation sensor was registered, which mode 1 uses to choose
     * the accelerometer-plus-magnetometer fallback.
     */
    private boolean registerOrientation() {
        if (hasOrientationSensor) {
            AmapContext.getSignalManager().getSensor().registerListener(sensorListener,
                    Sensor.TYPE_ORIENTATION, SensorManager.SENSOR_DELAY_UI, 0, handler);
            return true;
        }
        return false;
    }

    public static SensorProxy getInstance() {
        return INSTANCE;
    }

    private void switchMode(int mode) {
        // Registrations change only on a real mode change: everything is unregistered first, then
        // mode 1 or 2 registers its set, and any other value leaves nothing registered.
        if (mode != this.mode) {
            AmapContext.getSignalManager().getSensor().unregisterListener(sensorListener);
            if (mode == 1) {
                if (!registerOrientation()) {
                    registerAccelerometer(SensorManager.SENSOR_DELAY_UI);
                    registerMagnetometer(SensorManager.SENSOR_DELAY_UI);
                }
                registerPressure();
            } else if (mode == 2) {
                // A negative sensorfreq, including the -1 default argument, falls back to
                // SENSOR_DELAY_GAME.
                int cloudFreq = AmapCloudManager.getInstance().getCloud("sensorfreq", -1);
                if (cloudFreq < 0) {
                    cloudFreq = SensorManager.SENSOR_DELAY_GAME;
                }
                registerAccelerometer(cloudFreq);
                registerGyroscope(cloudFreq);
                registerMagnetometer(cloudFreq);
                registerOrientation();
                registerTemperature();
                registerPressure();
            }
        }
        // Stored even when unchanged; the sensor callback gates handleSensor and
        // handleOrientationSensor on this value.
        this.mode = mode;
    }

    /**
     * Registers at most one temperature type, preferring TYPE_TEMPERATURE over
     * TYPE_AMBIENT_TEMPERATURE.
     */
    private void registerTemperature() {
        if (AmapContext.getSignalManager().getSensor()
                .getDefaultSensor(Sensor.TYPE_TEMPERATURE) != null) {
            AmapContext.getSignalManager().getSensor().registerListener(sensorListener,
                    Sensor.TYPE_TEMPERATURE, SensorManager.SENSOR_DELAY_UI, 0, handler);
        } else if (AmapContext.getSignalManager().getSensor()
                .getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE) != null) {
            AmapContext.getSignalManager().getSensor().registerListener(sensorListener,
                    Sensor.TYPE_AMBIENT_TEMPERATURE, SensorManager.SENSOR_DELAY_UI, 0, handler);
        }
    }

    private void registerPressure() {
        // Registered without first looking up a default pressure sensor, at the normal delay.
        AmapContext.getSignalManager().getSensor().registerListener(sensorListener,
                Sensor.TYPE_PRESSURE, SensorManager.SENSOR_DELAY_NORMAL, 0, handler);
    }

    public void setListener(ISensorListener listener) {
        // Plain field; the resampler callbacks copy it into a local before use.
        this.listener = listener;
    }

    public synchronized void updateLocationMode(final int mode) {
        ALLog.i("sensorpxy", "updateLocationSensor,mode:" + mode + " init:" + (handler != null));
        // Once the handler exists, the pending mode is cleared and the switch is posted to the
        // handler's thread. Before that, only the latest requested mode is kept for start's looper
        // callback.
        if (handler != null) {
            locationMode = 0;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    switchMode(mode);
                }
            });
        } else {
            locationMode = mode;
        }
    }

}
