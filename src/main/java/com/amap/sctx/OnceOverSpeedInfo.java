/*
 * Public fields describing one over-speed episode: start and end points, start time, duration and
 * average speed.
 */
package com.amap.sctx;

import com.amap.api.maps.model.LatLng;

public class OnceOverSpeedInfo {
    public float averageSpeed;
    public LatLng endLatlng;
    public long overSpeedDuration;
    public LatLng startLatlng;
    public long startOverSpeedTime;
}
