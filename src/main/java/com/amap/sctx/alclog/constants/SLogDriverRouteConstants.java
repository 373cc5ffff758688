/*
 * Holds the single tag string "driverRoute", a log key for driver route entries.
 */
package com.amap.sctx.alclog.constants;

public class SLogDriverRouteConstants {
    public static final String TAG_DRIVER_ROUTE = "driverRoute";
}
