package com.amap.sctx.core.mapregion;

/**
 * What the camera must show: each flag puts one thing into the bounds that the overlay fits.
 */
public class MapRegion {
    public boolean includeStart;
    public boolean includeEnd;
    public boolean includeCar;
    public boolean includeRoute;
    public boolean includeCenter;
}
