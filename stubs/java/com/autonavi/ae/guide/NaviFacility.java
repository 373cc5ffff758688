// Stand-in for the navigation engine's service-area record.
package com.autonavi.ae.guide;

public class NaviFacility {
    public String name;
    public int type, remainDist;
    public double lat, lon;
}
