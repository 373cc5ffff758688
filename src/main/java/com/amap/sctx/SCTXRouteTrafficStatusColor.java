/*
 * Maps one traffic status code (0 to 6) to day and night highlight and backup colors.
 */
package com.amap.sctx;

public class SCTXRouteTrafficStatusColor {
    public static final int TRAFFIC_STATUS_Amble = 4;
    public static final int TRAFFIC_STATUS_Congested = 6;
    public static final int TRAFFIC_STATUS_Default = 1;
    public static final int TRAFFIC_STATUS_FineOpen = 2;
    public static final int TRAFFIC_STATUS_Jam = 5;
    public static final int TRAFFIC_STATUS_Open = 3;
    /**
     * Status codes run from 0 (unknown) to 6; this class does not check that status lies in that
     * range.
     */
    public static final int TRAFFIC_STATUS_UNKNOWN = 0;
    /**
     * The four color fields stay null until a caller sets them.
     */
    public SCTXEyrieColor backupDay;
    public SCTXEyrieColor backupNight;
    public SCTXEyrieColor highlightDay;
    public SCTXEyrieColor highlightNight;
    /**
     * Defaults to TRAFFIC_STATUS_UNKNOWN.
     */
    public int status = 0;
}
