package com.amap.sctx.request.vehicle;

/**
 * Reply of a fleet vehicle upload.
 */
public class VehicleResponse {
    public int code;
    public String message;
    public String detail;
}
