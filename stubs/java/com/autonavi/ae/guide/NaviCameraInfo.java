// Stand-in for the navigation engine's road camera record.
package com.autonavi.ae.guide;

public class NaviCameraInfo {
    public int type, speed, distance, roadClass, intervalLength, intervalRemainDistance, intervalAverageSpeed,
            intervalReasonableSpeedInRemainDist;
    public double lat, lon;
}
