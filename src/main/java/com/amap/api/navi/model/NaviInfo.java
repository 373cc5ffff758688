/*
 * Mutable progress record. updateNaviInfo fills it from the first engine record only and sends it
 * to every listener through onNaviInfoUpdate.
 */
package com.amap.api.navi.model;

/**
 * Guidance progress: what is left of the route and where on it the vehicle is.
 */
public class NaviInfo {
    /**
     * Holds the engine's pathID as a long.
     */
    private long pathId;
    /**
     * Set from the engine record's type field.
     */
    private int naviType;
    private int curStep;
    private int curLink;
    private int curPoint;
    /**
     * Starts as an empty string. updateNaviInfo maps a null engine name to an empty string, but
     * the setter itself accepts null.
     */
    private String currentRoadName = "";
    /**
     * Set from routeRemainDist, and pathRetainTime from routeRemainTime.
     */
    private int pathRetainDistance;
    private int pathRetainTime;
    /**
     * Set from segmentRemainDist.
     */
    private int curStepRetainDistance;
    /**
     * Starts as an empty array. updateNaviInfo does not set it, so listeners see the empty array.
     */
    private AMapNaviToViaInfo[] toViaInfo = new AMapNaviToViaInfo[0];

    public long getPathId() { return pathId; }
    public void setPathId(long pathId) { this.pathId = pathId; }
    public int getNaviType() { return naviType; }
    public void setNaviType(int naviType) { this.naviType = naviType; }
    public int getCurStep() { return curStep; }
    public void setCurStep(int curStep) { this.curStep = curStep; }
    public int getCurLink() { return curLink; }
    public void setCurLink(int curLink) { this.curLink = curLink; }
    public int getCurPoint() { return curPoint; }
    public void setCurPoint(int curPoint) { this.curPoint = curPoint; }
    public String getCurrentRoadName() { return currentRoadName; }
    public void setCurrentRoadName(String currentRoadName) { this.currentRoadName = currentRoadName; }
    public int getPathRetainDistance() { return pathRetainDistance; }
    public void setPathRetainDistance(int pathRetainDistance) { this.pathRetainDistance = pathRetainDistance; }
    public int getPathRetainTime() { return pathRetainTime; }
    public void setPathRetainTime(int pathRetainTime) { this.pathRetainTime = pathRetainTime; }
    public int getCurStepRetainDistance() { return curStepRetainDistance; }
    public void setCurStepRetainDistance(int curStepRetainDistance) { this.curStepRetainDistance = curStepRetainDistance; }
    public AMapNaviToViaInfo[] getToViaInfo() { return toViaInfo; }
    public void setToViaInfo(AMapNaviToViaInfo[] toViaInfo) { this.toViaInfo = toViaInfo; }
}
