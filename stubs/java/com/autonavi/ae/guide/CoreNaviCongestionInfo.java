// Stand-in for the navigation engine's CoreNaviCongestionInfo record (passed through).
package com.autonavi.ae.guide;

public class CoreNaviCongestionInfo {
}
