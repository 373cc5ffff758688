// Stand-in for the navigation engine's route notification record.
package com.autonavi.ae.guide;

public class RouteNotifyData {
    public int notifyType;
    public boolean success;
    public int distance;
    public double latitude, longitude;
    public String roadName, reason, subTitle;
}
