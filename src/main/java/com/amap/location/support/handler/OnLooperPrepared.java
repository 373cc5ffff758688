/*
 * Receives a new handler thread's looper once it is ready.
 */
package com.amap.location.support.handler;

public interface OnLooperPrepared {
    void onAmapLooperPrepared(AmapLooper looper);
}
