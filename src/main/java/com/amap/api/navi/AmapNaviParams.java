/*
 * Holds the options a packaged navigation page is opened with. The five route and page values are
 * fixed by the constructor; the rest are mutable flags, an optional car description and a strategy
 * number, which the page reads through the getters.
 */
package com.amap.api.navi;

import com.amap.api.maps.model.Poi;
import com.amap.api.navi.model.AMapCarInfo;

import java.util.List;

/**
 * What the packaged navigation page is opened with: start (null = here), way points, end, mode,
 * page and the options of the guidance.
 */
public class AmapNaviParams {
    private final Poi start;
    /**
     * Stored as passed, not copied, so later changes to the caller's list show through
     * getWayPoints.
     */
    private final List<Poi> wayPoints;
    private final Poi end;
    private final AmapNaviType naviType;
    private final AmapPageType pageType;
    /**
     * Starts null until setCarInfo is called.
     */
    private AMapCarInfo carInfo;
    /**
     * Six of the flags start true; only useInnerVoice and multipleRouteNaviMode start false,
     * Java's boolean default.
     */
    private boolean showRouteStrategyPreferenceView = true;
    private boolean needCalculateRouteWhenPresent = true;
    private boolean trafficEnabled = true;
    private boolean useInnerVoice;
    private boolean showExitNaviDialog = true;
    private boolean drawBackUpOverlay = true;
    private boolean multipleRouteNaviMode;
    private boolean needDestroyDriveManagerInstanceWhenNaviExit = true;
    /**
     * Stays -1 until setRouteStrategy is called.
     */
    private int routeStrategy = -1;

    /**
     * No argument is checked, so any of them may be null.
     */
    public AmapNaviParams(Poi start, List<Poi> wayPoints, Poi end, AmapNaviType naviType, AmapPageType pageType) {
        this.start = start;
        this.wayPoints = wayPoints;
        this.end = end;
        this.naviType = naviType;
        this.pageType = pageType;
    }

    public Poi getStart() { return start; }
    public List<Poi> getWayPoints() { return wayPoints; }
    public Poi getEnd() { return end; }
    public AmapNaviType getNaviType() { return naviType; }
    public AmapPageType getPageType() { return pageType; }
    public AMapCarInfo getCarInfo() { return carInfo; }
    public void setCarInfo(AMapCarInfo carInfo) { this.carInfo = carInfo; }
    public boolean isShowRouteStrategyPreferenceView() { return showRouteStrategyPreferenceView; }
    public void setShowRouteStrategyPreferenceView(boolean show) { showRouteStrategyPreferenceView = show; }
    public boolean isNeedCalculateRouteWhenPresent() { return needCalculateRouteWhenPresent; }
    public void setNeedCalculateRouteWhenPresent(boolean need) { needCalculateRouteWhenPresent = need; }
    public boolean isTrafficEnabled() { return trafficEnabled; }
    public void setTrafficEnabled(boolean enabled) { trafficEnabled = enabled; }
    public boolean isUseInnerVoice() { return useInnerVoice; }
    public void setUseInnerVoice(boolean use) { useInnerVoice = use; }
    public boolean isShowExitNaviDialog() { return showExitNaviDialog; }
    public void setShowExitNaviDialog(boolean show) { showExitNaviDialog = show; }
    public boolean isDrawBackUpOverlay() { return drawBackUpOverlay; }
    public void setDrawBackUpOverlay(boolean draw) { drawBackUpOverlay = draw; }
    public boolean isMultipleRouteNaviMode() { return multipleRouteNaviMode; }
    public void setMultipleRouteNaviMode(boolean enable) { multipleRouteNaviMode = enable; }
    public boolean isNeedDestroyDriveManagerInstanceWhenNaviExit() { return needDestroyDriveManagerInstanceWhenNaviExit; }
    public void setNeedDestroyDriveManagerInstanceWhenNaviExit(boolean need) { needDestroyDriveManagerInstanceWhenNaviExit = need; }
    public int getRouteStrategy() { return routeStrategy; }
    public void setRouteStrategy(int strategy) { routeStrategy = strategy; }
}
