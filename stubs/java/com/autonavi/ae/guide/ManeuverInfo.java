// Stand-in for the navigation engine's ManeuverInfo record (passed through).
package com.autonavi.ae.guide;

public class ManeuverInfo {
}
