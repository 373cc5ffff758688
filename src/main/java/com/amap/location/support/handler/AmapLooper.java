package com.amap.location.support.handler;

/**
 * A message loop the location SDK runs its work on, independent of the platform's looper type.
 */
public interface AmapLooper {
    boolean isQuit();

    void quit();

    Object getAndroidLooperObject();
}
