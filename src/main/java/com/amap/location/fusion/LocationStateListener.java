package com.amap.location.fusion;

/**
 * Told of the state of the fused location; FusionLocationProvider holds one for its host.
 */
public interface LocationStateListener {
}
