/*
 * Mutable fix object. updateLocation fills every field from the engine's LocInfo, stores it as the
 * last location and passes it to listeners.
 */
package com.amap.api.navi.model;

/**
 * A fix matched to the route: coordinate, speed (km/h), bearing and the step and link it lies on.
 */
public class AMapNaviLocation {
    /**
     * Null until set.
     */
    private NaviLatLng coord;
    private float speed;
    private float bearing;
    private float accuracy;
    /**
     * Taken from NaviUtil rather than from the engine record.
     */
    private double altitude;
    /**
     * Copied from the engine's ticktime.
     */
    private long time;
    private int locationType;
    /**
     * Copied from the engine's curSegIdx, and curLinkIndex from curLinkIdx.
     */
    private int curStepIndex;
    private int curLinkIndex;
    /**
     * Copied from the engine's onGuideRoad flag.
     */
    private boolean matchNaviPath;

    public NaviLatLng getCoord() { return coord; }
    public void setCoord(NaviLatLng coord) { this.coord = coord; }
    public float getSpeed() { return speed; }
    public void setSpeed(float speed) { this.speed = speed; }
    public float getBearing() { return bearing; }
    public void setBearing(float bearing) { this.bearing = bearing; }
    public float getAccuracy() { return accuracy; }
    public void setAccuracy(float accuracy) { this.accuracy = accuracy; }
    public double getAltitude() { return altitude; }
    public void setAltitude(double altitude) { this.altitude = altitude; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    public int getLocationType() { return locationType; }
    public void setLocationType(int locationType) { this.locationType = locationType; }
    public int getCurStepIndex() { return curStepIndex; }
    public void setCurStepIndex(int curStepIndex) { this.curStepIndex = curStepIndex; }
    public int getCurLinkIndex() { return curLinkIndex; }
    public void setCurLinkIndex(int curLinkIndex) { this.curLinkIndex = curLinkIndex; }
    public boolean isMatchNaviPath() { return matchNaviPath; }
    public void setMatchNaviPath(boolean matchNaviPath) { this.matchNaviPath = matchNaviPath; }
}
