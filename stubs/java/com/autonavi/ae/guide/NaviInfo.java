// Stand-in for the navigation engine's guidance progress record.
package com.autonavi.ae.guide;

public class NaviInfo {
    public long pathID;
    public int type;
    public int curSegIdx, curLinkIdx, curPointIdx;
    public String curRouteName;
    public int routeRemainDist, routeRemainTime;
    public int segmentRemainDist;
}
