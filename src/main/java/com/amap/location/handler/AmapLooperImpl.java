package com.amap.location.handler;

import android.os.Looper;

import com.amap.location.support.handler.AmapLooper;

/**
 * An Android Looper as an AmapLooper; it reports quit once quit() was called on it or its thread
 * has ended.
 */
public class AmapLooperImpl implements AmapLooper {
    private final Looper looper;
    private volatile boolean quit;

    public AmapLooperImpl(Looper looper) {
        this.looper = looper;
    }

    public Looper getLooper() {
        return looper;
    }

    @Override
    public boolean isQuit() {
        if (quit) {
            return true;
        }
        Thread thread = looper == null ? null : looper.getThread();
        return thread != null && thread.getState() == Thread.State.TERMINATED;
    }

    @Override
    public void quit() {
        quit = true;
        if (looper != null && looper != Looper.getMainLooper()) {
            looper.quitSafely();
        }
    }

    @Override
    public Object getAndroidLooperObject() {
        return looper;
    }
}
