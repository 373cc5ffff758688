// Stand-in for the navigation engine's CrossImageInfo record (passed through).
package com.autonavi.ae.guide;

public class CrossImageInfo {
}
