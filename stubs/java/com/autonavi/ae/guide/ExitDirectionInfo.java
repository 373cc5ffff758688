// Stand-in for the navigation engine's ExitDirectionInfo record (passed through).
package com.autonavi.ae.guide;

public class ExitDirectionInfo {
}
