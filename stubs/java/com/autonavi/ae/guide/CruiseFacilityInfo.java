// Stand-in for the navigation engine's CruiseFacilityInfo record (passed through).
package com.autonavi.ae.guide;

public class CruiseFacilityInfo {
}
