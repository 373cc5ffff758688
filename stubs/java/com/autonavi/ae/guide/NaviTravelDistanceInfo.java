// Stand-in for the navigation engine's NaviTravelDistanceInfo record (passed through).
package com.autonavi.ae.guide;

public class NaviTravelDistanceInfo {
}
