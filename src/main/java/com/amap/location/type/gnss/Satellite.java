package com.amap.location.type.gnss;

/**
 * One satellite in view, as the location SDK hands it to its callers.
 */
public class Satellite {
    public int constellation;
    public int svid;
    public float cn0;
    public boolean usedInFix;
    public float elevation;
    public float azimuth;
}
