/*
 * Collects game rotation vector samples in short bursts on a dedicated handler thread. initThread
 * creates that thread only when grvModelType is 1 and the sensor exists, and running turns true
 * once the looper is ready; until then startSampling, stopSampling and drainSamples do nothing.
 * startSampling registers the listener at 5 Hz and each call postpones the automatic stop to 2
 * seconds later. Samples build up to 100 until drainSamples takes them, and release cancels
 * pending work and quits the thread.
 */
package com.amap.location.gnss.algo.motion;

import com.amap.location.gnss.algo.GnssAlgoConfig;
import com.amap.location.support.AmapContext;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapHandlerThread;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.handler.OnLooperPrepared;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.signal.sensor.AmapSensorEventListener;
import com.amap.location.support.uptunnel.UpTunnel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class GameRotationSensor {

    private AmapHandler handler;
    private boolean running = false;
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private boolean listening = false;
    private AmapHandlerThread handlerThread;
    private final int maxSamples = 100;
    /**
     * 200000 microseconds between samples, which requests 5 Hz.
     */
    private int samplingPeriodUs = 1000000 / 5;
    /**
     * Buffer shared between the sensor callback and drainSamples, with access going through lock.
     */
    private List<SensorSample> samples = new ArrayList<>();
    private AmapSensorEventListener sensorListener = new AmapSensorEventListener() {

        @Override
        public void onSensorChanged(int sensorType, int accuracy, long timestamp, float[] values) {
            // 15: game rotation vector
            if (sensorType != 15) {
                return;
            }
            // A reading needs at least four components; shorter ones are dropped.
            if (values.length < 4) {
                return;
            }
            lock.readLock().lock();
            try {
                SensorSample sample = new SensorSample(timestamp, values);
                // Once 100 samples are buffered, new readings are discarded rather than replacing
                // old ones. At 5 Hz that is 20 seconds of data.
                if (samples.size() < maxSamples) {
                    samples.add(sample);
                }
            } finally {
                lock.readLock().unlock();
            }
        }

        @Override
        public void onAccuracyChanged(int sensorType, int accuracy) {
            //不实现
        }
    };

    public GameRotationSensor() {
    }

    private Runnable stopTask = new Runnable() {
        @Override
        public void run() {
            stopSampling();
        }
    };

    /**
     * The change is posted to the handler so that registration and the listening flag are only
     * touched on the sensor thread. The method also runs as stopTask 2 seconds after the latest
     * startSampling.
     */
    public void stopSampling() {
        if (!running) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listening) {
                    AmapContext.getSignalManager().getSensor().unregisterListener(sensorListener);
                    ALLog.i("gnssalgo", "GameRotationVector stop");
                }
                listening = false;
            }
        });
    }

    public void startSampling() {
        if (!running) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The buffer is cleared only on a fresh registration, so repeated calls during one
                // burst keep the samples already taken.
                if (!listening) {
                    AmapContext.getSignalManager().getSensor().
                            registerListener(sensorListener, 15, samplingPeriodUs, 0, handler);
                    lock.writeLock().lock();
                    try {
                        samples.clear();
                    } finally {
                        lock.writeLock().unlock();
                    }
                    ALLog.i("gnssalgo", "GameRotationVector start");
                }
                //去除之前的任务，更新一个任务，确定结束是多长时间之后退出
                handler.removeCallbacks(stopTask);
                handler.postDelayed(stopTask, 2000);
                listening = true;
            }
        });
    }

    /**
     * Returns a copy of the buffer and empties it, so each sample is returned by at most one call.
     * An empty list comes back when the thread is not running.
     */
    public List<SensorSample> drainSamples() {
        List<SensorSample> res = new ArrayList<>();
        if (!running) {
            return res;
        }
        lock.writeLock().lock();
        try {
            res.addAll(samples);
            samples.clear();
        } finally {
            lock.writeLock().unlock();
        }
        return res;
    }

    /**
     * When no default game rotation sensor exists, block data 100225 is reported and nothing is
     * created. The thread is created once, and running turns true asynchronously in
     * onAmapLooperPrepared, so calls made right after initThread may still be ignored.
     */
    public void initThread() {
        if (GnssAlgoConfig.grvModelType != 1) {
            return;
        }
        // 15: game rotation vector
        if (AmapContext.getSignalManager().getSensor().getDefaultSensor(15) == null) {
            UpTunnel.reportBlockData(100225, "no grv".getBytes());
            return;
        }

        ALLog.i("gnssalgo", "模型加载类型:" + GnssAlgoConfig.grvModelType);
        if (handlerThread == null || handler == null) {
            // 10: background thread priority
            handlerThread = AmapContext.getHandlerThreadManager().createHandlerThread(
                    "GameRotationVectorSensor", 10, new OnLooperPrepared() {
                        @Override
                        public void onAmapLooperPrepared(AmapLooper amapLooper) {
                            handler = AmapContext.getHandlerThreadManager().createHandler(amapLooper, null);
                            running = true;
                        }
                    });
            handlerThread.start();
        }
    }

    /**
     * Removes all pending posts, including a scheduled stopTask, before unregistering the listener
     * and quitting the thread. Exceptions are logged.
     */
    public void release() {
        try {
            if (handlerThread != null && handler != null) {
                handler.removeCallbacksAndMessages(null);
                if (listening) {
                    AmapContext.getSignalManager().getSensor().unregisterListener(sensorListener);
                    listening = false;
                }
                handlerThread.quitThread();
            }
        } catch (Exception e) {
            ALLog.e("gnssalgo", e);
        }
    }
}
