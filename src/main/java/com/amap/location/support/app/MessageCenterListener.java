package com.amap.location.support.app;

/**
 * App-state changes; getAction() is the bit mask wanted (1 foreground, 2 scene, 4 navigation,
 * 32 city), onChange gets the one bit that changed.
 */
public interface MessageCenterListener {
    long getAction();

    void onChange(int action);
}
