package com.amap.location.support.app;

/**
 * A part of the SDK with its own life cycle.
 */
public interface IModule {
    void init();

    void start();

    void stop();

    void release();

    boolean isRunning();
}
