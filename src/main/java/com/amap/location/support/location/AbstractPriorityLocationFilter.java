package com.amap.location.support.location;

import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;

/**
 * Chooses among sources by priority: a fix goes out unless a source of higher priority has reported
 * within the timeout. When no fix went out for the timeout, onTimeoutReport() runs (and again each
 * timeout) until the next fix or pauseFilter().
 */
public abstract class AbstractPriorityLocationFilter {
    private final long timeoutMs;
    private final AmapHandler handler;
    private int lastPriority = -1;
    private long lastReportTime;

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            onTimeoutReport();
            handler.postDelayed(this, timeoutMs);
        }
    };

    public AbstractPriorityLocationFilter(long timeoutMs, AmapLooper looper) {
        this.timeoutMs = timeoutMs;
        this.handler = AmapContext.getHandlerThreadManager().createHandler(looper, null);
    }

    /** A fix from the source of that priority. */
    public void onLocation(int priority, AmapLocation location) {
        long now = AmapContext.getPlatformStatus().getElapsedRealtime();
        synchronized (this) {
            if (lastPriority > priority && now - lastReportTime < timeoutMs) {
                return;
            }
            lastPriority = priority;
            lastReportTime = now;
        }
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, timeoutMs);
        onLocationReport(location);
    }

    public synchronized void pauseFilter() {
        lastPriority = -1;
        lastReportTime = 0;
        handler.removeCallbacks(timeoutTask);
    }

    public abstract void onLocationReport(AmapLocation location);

    public abstract void onSubLocationReport(AmapLocation location);

    public abstract void onTimeoutReport();
}
