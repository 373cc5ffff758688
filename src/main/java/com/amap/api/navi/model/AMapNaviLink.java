/*
 * Mutable value object for one link. It has getters and setters for the geometry, length, time and
 * road name, while road type and traffic status have getters only.
 */
package com.amap.api.navi.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One link of a route step.
 */
public class AMapNaviLink {
    /**
     * Starts as an empty list, never null. setCoords stores the given list itself, without copying
     * it.
     */
    private List<NaviLatLng> coords = new ArrayList<>();
    private int length;
    private int time;
    /**
     * Neither this field nor trafficStatus has a setter, so both start at 0.
     */
    private int roadType;
    private int trafficStatus;
    /**
     * Defaults to an empty string. setRoadName accepts null as given.
     */
    private String roadName = "";

    public List<NaviLatLng> getCoords() { return coords; }
    public void setCoords(List<NaviLatLng> coords) { this.coords = coords; }
    public int getLength() { return length; }
    public void setLength(int length) { this.length = length; }
    public int getTime() { return time; }
    public void setTime(int time) { this.time = time; }
    public int getRoadType() { return roadType; }
    public int getTrafficStatus() { return trafficStatus; }
    public String getRoadName() { return roadName; }
    public void setRoadName(String roadName) { this.roadName = roadName; }
}
