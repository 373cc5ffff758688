// Stand-in for the navigation engine's matched-position record.
package com.autonavi.ae.pos;

public class LocInfo {
    public double lat, lon, alt;
    public float speed, course, accuracy;
    public long ticktime;
    public int locType;
    public int curSegIdx, curLinkIdx;
    public boolean onGuideRoad;
}
