/*
 * Mutable route model built by setters. The lists start empty, and wayPointIndex starts as an
 * empty array, so a fresh path never returns null from them. Its steps hold AMapNaviStep objects,
 * each with its own AMapNaviLink list.
 */
package com.amap.api.navi.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A route: its points, steps, way points, length (m) and time (s).
 */
public class AMapNaviPath {
    private int pathid;
    private int allLength;
    private int allTime;
    private int strategy;
    /**
     * tollCost has no setter, so it stays 0.
     */
    private int tollCost;
    /**
     * labels has no setter, so it stays an empty string.
     */
    private String labels = "";
    private String labelId = "";
    private NaviLatLng startPoint;
    private NaviLatLng endPoint;
    /**
     * The setters store the caller's list itself, and the getters return the live list, so changes
     * made through either side show up in the path.
     */
    private List<NaviLatLng> coordList = new ArrayList<>();
    /**
     * Must stay non-null, because getStepsCount calls size on it.
     */
    private List<AMapNaviStep> steps = new ArrayList<>();
    private List<NaviLatLng> wayPoint = new ArrayList<>();
    /**
     * Starts as an empty array. setWayPointIndex stores the given array as it is.
     */
    private int[] wayPointIndex = new int[0];
    /**
     * Has no setter, so it stays the empty list created here unless a caller adds to the list that
     * getLightList returns.
     */
    private List<NaviLatLng> lightList = new ArrayList<>();

    public int getPathid() { return pathid; }
    public void setPathid(int pathid) { this.pathid = pathid; }
    public int getAllLength() { return allLength; }
    public void setAllLength(int allLength) { this.allLength = allLength; }
    public int getAllTime() { return allTime; }
    public void setAllTime(int allTime) { this.allTime = allTime; }
    public int getStrategy() { return strategy; }
    public void setStrategy(int strategy) { this.strategy = strategy; }
    public int getTollCost() { return tollCost; }
    public String getLabels() { return labels; }
    public String getLabelId() { return labelId; }
    public void setLabelId(String labelId) { this.labelId = labelId; }
    public NaviLatLng getStartPoint() { return startPoint; }
    public void setStartPoint(NaviLatLng startPoint) { this.startPoint = startPoint; }
    public NaviLatLng getEndPoint() { return endPoint; }
    public void setEndPoint(NaviLatLng endPoint) { this.endPoint = endPoint; }
    public List<NaviLatLng> getCoordList() { return coordList; }
    public void setCoordList(List<NaviLatLng> coordList) { this.coordList = coordList; }
    public List<AMapNaviStep> getSteps() { return steps; }
    public void setSteps(List<AMapNaviStep> steps) { this.steps = steps; }
    /**
     * Reads the current list size, so it follows any changes made through getSteps.
     */
    public int getStepsCount() { return steps.size(); }
    public List<NaviLatLng> getWayPoint() { return wayPoint; }
    public void setWayPoint(List<NaviLatLng> wayPoint) { this.wayPoint = wayPoint; }
    public int[] getWayPointIndex() { return wayPointIndex; }
    public void setWayPointIndex(int[] wayPointIndex) { this.wayPointIndex = wayPointIndex; }
    public List<NaviLatLng> getLightList() { return lightList; }
}
