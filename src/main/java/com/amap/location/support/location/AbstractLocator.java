package com.amap.location.support.location;

import com.amap.location.support.bean.location.AmapLocation;

/**
 * A source of fixes: start() and stop() run startLocation() and stopLocation() once each way, and
 * report() hands a fix to the callback.
 */
public abstract class AbstractLocator {
    protected volatile AbstractLocationCallback mCallback;
    private volatile boolean started;
    private volatile long minTime = 1000L;

    public void setCallback(AbstractLocationCallback callback) {
        mCallback = callback;
    }

    public void init() {
    }

    public synchronized void start() {
        if (!started) {
            started = true;
            startLocation();
        }
    }

    public synchronized void stop() {
        if (started) {
            started = false;
            stopLocation();
        }
    }

    public abstract void startLocation();

    public abstract void stopLocation();

    public boolean hasStart() {
        return started;
    }

    public boolean isRunning() {
        return started;
    }

    public void release() {
        stop();
    }

    /** The interval asked of the source, in ms. */
    public long getMinTime() {
        return minTime;
    }

    public void setMinTime(long minTime) {
        this.minTime = minTime;
    }

    public void report(AmapLocation location) {
        AbstractLocationCallback callback = mCallback;
        if (callback != null) {
            callback.onLocationChanged(location);
        }
    }
}
