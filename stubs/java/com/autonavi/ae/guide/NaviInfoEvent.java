// Stand-in for the navigation engine's NaviInfoEvent record (passed through).
package com.autonavi.ae.guide;

public class NaviInfoEvent {
}
