/*
 * createHandler binds a listener to an AmapLooper. The get methods return the main thread's or the
 * current thread's looper, either wrapped or as the platform object.
 */
package com.amap.location.support.handler;

/**
 * Creates the SDK's threads, loopers and handlers on the platform.
 */
public interface HandlerThreadManager {
    AmapHandler createHandler(AmapLooper looper, OnHandleMessage listener);

    AmapHandler createHandlerBySystemLooper(Object looper, OnHandleMessage listener);

    AmapHandlerThread createHandlerThread(String threadName, int priority, OnLooperPrepared prepared);

    AmapLooper getMainAmapLooper();

    Object getMainLooperObject();

    AmapLooper getMyAmapLooper();

    Object getMyLooperObject();
}
