/*
 * A HandlerThread that exposes its Looper as one lazily created AmapLooper and hands it to an
 * optional callback once the looper is ready on the new thread.
 */
package com.amap.location.handler;

import android.os.HandlerThread;

import com.amap.location.support.handler.AmapHandlerThread;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.handler.OnLooperPrepared;

public class LooperThread extends HandlerThread implements AmapHandlerThread {

    private Object lock = new Object();
    public volatile AmapLooper looper;

    public OnLooperPrepared prepared;

    public LooperThread(String threadName, int priority, OnLooperPrepared prepared) {
        super(threadName, priority);
        this.prepared = prepared;
    }

    @Override
    public AmapLooper getAmapLooper() {
        // Double-checked creation under lock, with a volatile field, so concurrent callers share a
        // single wrapper. HandlerThread.getLooper blocks until the thread has prepared its looper.
        if (looper == null) {
            synchronized (lock) {
                if (looper == null) {
                    looper = new AmapLooperImpl(getLooper());
                }
            }
        }
        return looper;
    }

    @Override
    public void onLooperPrepared() {
        // Runs on the new thread before its loop starts, so the callback receives the looper from
        // that thread.
        looper = getAmapLooper();
        if (prepared != null) {
            prepared.onAmapLooperPrepared(looper);
        }
    }

    @Override
    public boolean quitThread() {
        return super.quit();
    }

    @Override
    public void start() {
        super.start();
    }
}
