/*
 * Coordinates the route overlays for one map: a walking-route line and a DriveRoutePolyline, both
 * styled by one PolylineStyle built from the options. drawHistory pulls the route points, passed
 * points and car marker state from the OverlayManager and pushes them into the drive drawer.
 * Clearing sets pendingRefresh, which blocks those redraws until setPendingRefresh(false) is
 * called. saveVisibility and refreshRoutes hide the lines and later restore them. If the map or
 * manager is null, the constructor leaves the drawer and walk line null, and the methods that
 * check them do nothing.
 */
package com.amap.sctx.overlay.routepolyline;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.sctx.RouteOverlayOptions;
import com.amap.sctx.core.routeinfo.CongestionSegment;
import com.amap.sctx.core.routeinfo.RouteTrafficInfo;
import com.amap.sctx.log.CallLog;
import com.amap.sctx.log.LogRecord;
import com.amap.sctx.log.SdkLogger;
import com.amap.sctx.overlay.OverlayManager;
import com.amap.sctx.overlay.carmarker.CarMarkerState;
import com.amap.sctx.utils.SCTXUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RoutePolylineWrapper {
    private AMap map;
    private WalkRoutePolyline routeLine;
    private RouteOverlayOptions overlayOptions;
    private boolean hasRoutes = false;
    private DriveRoutePolyline drawer;
    private boolean debug = false;
    private PolylineStyle style;
    private List<CongestionSegment> routeInfos;
    /**
     * routeVisible stores the walk line's visibility and passedVisible that of the drive
     * polylines. This matches the argument order of setLinesVisible when refreshRoutes restores
     * them.
     */
    public boolean routeVisible = false, passedVisible = false;
    private OverlayManager overlayManager;
    /**
     * Set by clearRouteLines; while true, drawHistoryLine draws nothing.
     */
    private boolean pendingRefresh;
    private boolean readOnly = false;

    public RoutePolylineWrapper(AMap aMap, RouteOverlayOptions options, OverlayManager overlayManager, RouteSelectListener callback, boolean debug, boolean readOnly) {
        if (aMap == null || overlayManager == null) {
            return;
        }
        this.debug = debug;
        this.map = aMap;
        this.readOnly = readOnly;
        this.overlayOptions = options;
        this.style = new PolylineStyle(this.overlayOptions);
        this.routeLine = new WalkRoutePolyline(this.map, style, this.debug);
        this.drawer = new DriveRoutePolyline(this.map, style, callback, this.debug, readOnly);
        this.overlayManager = overlayManager;
    }

    /**
     * isRemovePassPolyline is passed as updatePolylines' limitUserLoc, so true rebuilds the passed
     * trace and redraws the route line. Without a car marker, the car location is null, the
     * segment index is 0 and ignoreUserLoc is false, so nothing is trimmed by car position.
     * Exceptions are logged, not thrown.
     */
    private void drawHistoryLine(boolean isRemovePassPolyline) {
        try {
            CarMarkerState carMarkerState = overlayManager.getCarMarkerOverlay();
            CopyOnWriteArrayList<LatLng> points = overlayManager.getRoutePoints();
            List<LatLng> passedPoints = overlayManager.getPassedPoints();
            //路线已清除时不再绘制
            if (pendingRefresh) {
                return;
            }
            if (carMarkerState != null) {
                LatLng carLoc = carMarkerState.getPosition();
                int carLinkIndex = carMarkerState.getLinkIndex();
                // With a car marker, an empty route is logged and nothing is drawn.
                if (points.size() == 0) {
                    SdkLogger.logWarn(this.debug, "绘制历史轨迹, points size is 0!!", LogRecord.create(null, new CallLog(false, "RoutePolylineWrapper", "drawHistoryLineTimerTick")));
                    return;
                }
                drawer.updatePolylines(points, carLoc, routeInfos, carLinkIndex, overlayManager.isCarVisible(), passedPoints, overlayManager.isDrawPassedTrace(), isRemovePassPolyline, carMarkerState.isIgnoreUserLoc());
            } else {
                drawer.updatePolylines(points, null, routeInfos, 0, overlayManager.isCarVisible(), passedPoints, overlayManager.isDrawPassedTrace(), isRemovePassPolyline, false);
            }
        } catch (Throwable e) {
            SdkLogger.logError(true, "drawHistoryLineTimerTick 异常！", LogRecord.create(null, new CallLog(false, "RoutePolylineWrapper", "drawHistoryLineTimerTick")), e);
        }
    }

    public void clearRoute(String from) {
        clearRouteLines(true, from);
    }

    public void clearPassedLine(boolean keepPassedLine) {
        if (!keepPassedLine) {
            if (drawer != null) {
                drawer.removePassedPolyline();
            }
        }
    }

    /**
     * Null or empty lists are ignored, so the last non-empty traffic data stays in use.
     */
    public void setRouteInfos(List<CongestionSegment> routeInfos) {
        if (routeInfos != null && routeInfos.size() > 0)
            this.routeInfos = routeInfos;
    }

    /**
     * Also re-registers the click listener. Does nothing in read-only mode.
     */
    public void refreshRoutes() {
        if (readOnly)
            return;
        setLinesVisible(routeVisible, passedVisible);
        if (this.drawer != null) {
            this.drawer.registerClickListener();
        }
    }

    /**
     * Records the current visibility, then hides every line; refreshRoutes restores it.
     */
    public void saveVisibility() {
        this.routeVisible = this.isCarVisible();
        this.passedVisible = this.isRouteVisible();
        setLinesVisible(false, false);
    }

    public void resetLine() {
        if (this.routeLine != null) {
            this.routeLine.removePolyline();
        }
    }

    public void updateMargins() {
        if (drawer != null) {
            drawer.zoomToRoute(this.overlayOptions.getMarginLeft(), this.overlayOptions.getMarginTop(), this.overlayOptions.getMarginRight(), this.overlayOptions.getMarginBottom());
        }
    }

    public boolean isRouteVisible() {
        if (drawer != null) {
            return this.drawer.hasVisiblePolyline();
        }
        return false;
    }

    public void setPassedPoints(List<LatLng> passedPoints) {
        if (routeLine != null)
            routeLine.drawPoints(passedPoints);
    }

    public void setPendingRefresh(boolean pendingRefresh) {
        this.pendingRefresh = pendingRefresh;
    }

    private boolean isCarVisible() {
        if (routeLine != null)
            return routeLine.isVisible();
        return false;
    }

    public void drawHistory(boolean isForceUpdate) {
        drawHistoryLine(isForceUpdate);//已走轨迹
    }

    /**
     * hasRoutes and the drawer's loaded flag change only when updateRoutes accepts a non-empty
     * list.
     */
    public void setRoutes(List<RouteTrafficInfo> list) {
        if (drawer != null && drawer.updateRoutes(list)) {
            hasRoutes = true;
            drawer.setRoutesLoaded(true);
        }
    }

    /**
     * Selection is skipped for ids the drawer has no entry for, so an unknown id does not clear
     * the current primary route.
     */
    public void selectRoute(String routeId) {
        if (drawer != null && drawer.containsRoute(routeId)) {
            drawer.selectRoute(routeId);
        }
    }

    public boolean hasRoutes() {
        return hasRoutes;
    }

    /**
     * Draws the given points as the single route line from point 0, with no car and no passed
     * trace, then fits the camera to them. Once entries are loaded, updatePolylines draws nothing
     * for this call and only the camera moves.
     */
    public void showPassedRoute(List<LatLng> linePoints) {
        if (readOnly)
            return;
        if (drawer != null && linePoints != null && linePoints.size() > 0) {
            CopyOnWriteArrayList<LatLng> polylinePoints = new CopyOnWriteArrayList<>();
            polylinePoints.addAll(linePoints);
            drawer.updatePolylines(polylinePoints, null, this.routeInfos, 0, false, null, false, true, false);
            SCTXUtil.moveCameraToBounds(map, linePoints, overlayOptions.getMarginLeft(), overlayOptions.getMarginTop(), overlayOptions.getMarginRight(), overlayOptions.getMarginBottom());
        }
    }

    /**
     * The passed trace is hidden and removed only when removeHistory is true. The route line and
     * entries are hidden (outside read-only mode) and always removed.
     */
    public void clearRouteLines(boolean removeHistory, String from) {
        if (drawer != null) {
            drawer.setVisibility(false, removeHistory);
            drawer.clearRoute(removeHistory, from);
            pendingRefresh = true;
            hasRoutes = false;
        }
    }

    public void resetRoute(String from) {
        resetLine();
        this.clearRoute(from);
    }

    /**
     * Unregisters the click listener first, then removes the walk line and all drive lines,
     * including the passed trace.
     */
    public void destroy() {
        if (drawer != null) {
            drawer.unregisterClickListener();
        }
        resetRoute("destroy");
    }

    /**
     * Passing true as the second argument makes the passed trace follow routeVisible too, along
     * with the route line and every entry.
     */
    private void setLinesVisible(boolean walkRouteVisible, boolean routeVisible) {
        if (routeLine != null) {
            routeLine.setVisible(walkRouteVisible);
        }
        if (drawer != null) {
            drawer.setVisibility(routeVisible, true);
        }
    }
}
