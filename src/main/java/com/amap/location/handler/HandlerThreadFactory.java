/*
 * Builds the Android-backed handler objects: LooperThread instances for new threads and
 * HandlerWrapper instances over existing loopers. It also caches AmapLooper wrappers, one shared
 * instance for the main looper and one per calling thread. Raw Looper objects are returned
 * unwrapped where callers ask for the platform object.
 */
package com.amap.location.handler;

import android.os.Looper;

import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapHandlerThread;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.handler.HandlerThreadManager;
import com.amap.location.support.handler.OnHandleMessage;
import com.amap.location.support.handler.OnLooperPrepared;

public class HandlerThreadFactory implements HandlerThreadManager {

    /**
     * Per-thread cache used only by getMyAmapLooper.
     */
    public static final ThreadLocal<AmapLooper> threadLocalLooper = new ThreadLocal<AmapLooper>();
    private volatile AmapLooperImpl mainLooper;

    public LooperThread newLooperThread(String threadName, int priority, OnLooperPrepared prepared) {
        return new LooperThread(threadName, priority, prepared);
    }

    @Override
    public AmapHandler createHandler(AmapLooper lp, OnHandleMessage listener) {
        return new HandlerWrapper(lp, listener);
    }

    /**
     * Any non-Looper argument, null included, yields null rather than a handler.
     */
    @Override
    public AmapHandler createHandlerBySystemLooper(Object lp, OnHandleMessage listener) {
        if (lp instanceof Looper) {
            return new HandlerWrapper((Looper) lp, listener);
        }
        return null;
    }

    @Override
    public AmapHandlerThread createHandlerThread(String threadName, int priority, OnLooperPrepared prepared) {
        return newLooperThread(threadName, priority, prepared);
    }

    @Override
    public AmapLooper getMainAmapLooper() {
        // Double-checked under the class lock with a volatile field, so every caller gets the same
        // main-looper wrapper.
        if (mainLooper == null) {
            synchronized (HandlerThreadFactory.class) {
                if (mainLooper == null) {
                    mainLooper = new AmapLooperImpl(Looper.getMainLooper());
                }
            }
        }
        return mainLooper;
    }

    @Override
    public Object getMainLooperObject() {
        return Looper.getMainLooper();
    }

    @Override
    public AmapLooper getMyAmapLooper() {
        // The first call on each thread caches a wrapper around Looper.myLooper(), even when that
        // is null because the thread has no looper yet. Later calls on that thread return the same
        // cached wrapper.
        if (threadLocalLooper.get() == null) {
            AmapLooper looper = new AmapLooperImpl(Looper.myLooper());
            threadLocalLooper.set(looper);
            return looper;
        }
        return threadLocalLooper.get();
    }

    @Override
    public Object getMyLooperObject() {
        return Looper.myLooper();
    }

}
