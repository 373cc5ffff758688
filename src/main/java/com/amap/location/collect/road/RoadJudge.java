package com.amap.location.collect.road;

import com.amap.location.support.app.MessageCenter;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.type.location.LocationMatch;

/**
 * Whether a fix is on a road: the last map match names a road class and the fix moves.
 */
public class RoadJudge {
    private final AmapLooper looper;

    public RoadJudge(AmapLooper looper) {
        this.looper = looper;
    }

    public boolean isOnRoad(AmapLocation location) {
        LocationMatch match = MessageCenter.getLastLocationMatch();
        return location != null && match != null && match.getRoadClass() >= 0 && location.getSpeed() > 1f;
    }
}
