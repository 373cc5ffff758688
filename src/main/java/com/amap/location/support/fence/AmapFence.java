package com.amap.location.support.fence;

/**
 * An area that a fix can lie in.
 */
public abstract class AmapFence {
    public abstract boolean isIn(double lat, double lon);
}
