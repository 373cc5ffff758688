package com.amap.sctx.request.waypoints.upload;

/**
 * Reply of a waypoint upload.
 */
public class WaypointsUploadResult {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;
}
