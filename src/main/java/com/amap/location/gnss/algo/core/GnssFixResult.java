package com.amap.location.gnss.algo.core;

import com.amap.location.support.bean.location.AmapLocation;

/**
 * A solution from raw measurements: the fix (null when none), status flags (0 position ok, 1 velocity ok),
 * the solver's result type, the reference used (0 chip fix, 1 other), satellites used and speed spread.
 */
public class GnssFixResult {
    public AmapLocation location;
    public int[] statusFlags = new int[2];
    public int resultType;
    public int refSource;
    public int satCount;
    public double speedConfidence;
}
