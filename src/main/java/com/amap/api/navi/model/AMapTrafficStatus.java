package com.amap.api.navi.model;

/**
 * Traffic of one stretch of a route: its length in metres and its status as the engine rates it.
 */
public class AMapTrafficStatus {
    private final int length;
    private final int status;

    public AMapTrafficStatus(int length, int status) {
        this.length = length;
        this.status = status;
    }

    public int getLength() { return length; }
    public int getStatus() { return status; }
}
