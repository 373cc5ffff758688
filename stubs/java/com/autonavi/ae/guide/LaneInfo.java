// Stand-in for the navigation engine's LaneInfo record (passed through).
package com.autonavi.ae.guide;

public class LaneInfo {
}
