// Stand-in for the navigation engine's cruise time and distance record.
package com.autonavi.ae.guide;

public class CruiseTimeAndDistInfo {
    public int driveTime;
    public int driveDist;
}
