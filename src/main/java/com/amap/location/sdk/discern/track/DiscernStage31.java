package com.amap.location.sdk.discern.track;

import com.amap.location.api.define.VALocationResult;
import com.amap.location.sdk.discern.AbstractDiscern;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.util.GeoUtils;
import com.amap.location.type.location.Location;

/**
 * Track check: a fix that is further from the previous one than any vehicle could have gone in the
 * time between them (over 100 m/s) is taken for a jump of a faked position.
 */
public class DiscernStage31 extends AbstractDiscern {
    private static final double MAX_SPEED = 100;
    private Location last;

    public DiscernStage31(AmapLooper looper, int code, int discernType) {
        super(looper, code, discernType);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public VALocationResult discern(Location location) {
        VALocationResult result = new VALocationResult();
        Location previous = last;
        last = location;
        if (previous == null || location.getLocationUtcTime() <= previous.getLocationUtcTime()) {
            return result;
        }
        double distance = GeoUtils.distance(previous.getLatitude(), previous.getLongitude(),
                location.getLatitude(), location.getLongitude());
        double seconds = (location.getLocationUtcTime() - previous.getLocationUtcTime()) / 1000.0;
        double speed = distance / seconds;
        if (speed > MAX_SPEED) {
            fillResult(result, (int) Math.min(100, speed), (int) distance + "," + (int) seconds);
        }
        return result;
    }
}
