/*
 * Mutable step model. It groups its AMapNaviLink objects and its own coordinates, along with
 * length, time, start and end indexes, an icon type and a way-point flag.
 */
package com.amap.api.navi.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One step of a route: its links, points, length (m) and time (s).
 */
public class AMapNaviStep {
    /**
     * Starts as an empty list. setLinks stores the given list itself, so later changes to that
     * list show up here.
     */
    private List<AMapNaviLink> links = new ArrayList<>();
    /**
     * Also starts as an empty list and is stored as given.
     */
    private List<NaviLatLng> coords = new ArrayList<>();
    private int length;
    private int time;
    /**
     * startIndex and endIndex both start at 0 until set.
     */
    private int startIndex;
    private int endIndex;
    /**
     * Starts at 0.
     */
    private int iconType;
    /**
     * Starts at false until set.
     */
    private boolean arriveWayPoint;

    public List<AMapNaviLink> getLinks() { return links; }
    public void setLinks(List<AMapNaviLink> links) { this.links = links; }
    public List<NaviLatLng> getCoords() { return coords; }
    public void setCoords(List<NaviLatLng> coords) { this.coords = coords; }
    public int getLength() { return length; }
    public void setLength(int length) { this.length = length; }
    public int getTime() { return time; }
    public void setTime(int time) { this.time = time; }
    public int getStartIndex() { return startIndex; }
    public void setStartIndex(int startIndex) { this.startIndex = startIndex; }
    public int getEndIndex() { return endIndex; }
    public void setEndIndex(int endIndex) { this.endIndex = endIndex; }
    public int getIconType() { return iconType; }
    public void setIconType(int iconType) { this.iconType = iconType; }
    public boolean isArriveWayPoint() { return arriveWayPoint; }
    public void setArriveWayPoint(boolean arriveWayPoint) { this.arriveWayPoint = arriveWayPoint; }
}
