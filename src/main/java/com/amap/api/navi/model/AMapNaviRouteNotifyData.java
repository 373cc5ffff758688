/*
 * Plain mutable record of one route notice, filled field by field through setters.
 */
package com.amap.api.navi.model;

/**
 * A notice about the route, such as a road closure ahead.
 */
public class AMapNaviRouteNotifyData {
    /**
     * Starts at 0.
     */
    private int notifyType;
    /**
     * Starts at false until set.
     */
    private boolean success;
    private int distance;
    /**
     * The position is held as two separate doubles, latitude and longitude.
     */
    private double latitude;
    private double longitude;
    /**
     * roadName, reason and subTitle start as null, not as empty strings, so readers must handle
     * null.
     */
    private String roadName;
    private String reason;
    private String subTitle;

    public int getNotifyType() { return notifyType; }
    public void setNotifyType(int notifyType) { this.notifyType = notifyType; }
    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }
    public int getDistance() { return distance; }
    public void setDistance(int distance) { this.distance = distance; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public String getRoadName() { return roadName; }
    public void setRoadName(String roadName) { this.roadName = roadName; }
    public String getReason() { return reason; }
    public void setReason(String reason) { this.reason = reason; }
    public String getSubTitle() { return subTitle; }
    public void setSubTitle(String subTitle) { this.subTitle = subTitle; }
}
