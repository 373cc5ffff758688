package com.amap.location.support.handler;

/**
 * A thread with its own {@link AmapLooper}.
 */
public interface AmapHandlerThread {
    AmapLooper getAmapLooper();

    void onLooperPrepared();

    boolean quitThread();

    void start();
}
