// Stand-in for the navigation engine's CruiseCongestionInfo record (passed through).
package com.autonavi.ae.guide;

public class CruiseCongestionInfo {
}
