/*
 * Draws and keeps in sync every overlay for one trip on the map: start and end markers, the route
 * polyline wrapper, the car marker state, waypoint markers and passenger location markers. Route
 * data comes in through updateRouteDataWithPosition, reached from updateRoute, updateRouteWithFlag
 * and updateRouteData. It stores the latest RouteState and track points, matches the car onto the
 * route, moves or animates the car, then queues follow-up work on a private handler thread. That
 * thread runs message 0 (rebuild from the stored state), 1 (periodic camera tick), 2 (history
 * redraw repeating every 120 ms) and 3 (zoom retry). This object's monitor guards routePoints
 * between the update, bounds and history code, and destroy must be called to quit the thread and
 * remove overlays.
 */
package com.amap.sctx.overlay;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BasePointOverlay;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.GL3DModelOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.sctx.RouteOverlayOptions;
import com.amap.sctx.core.LocationMatch2;
import com.amap.sctx.core.mapregion.MapRegion;
import com.amap.sctx.core.mapregion.MapRegionCalculator;
import com.amap.sctx.core.routeinfo.CongestionSegment;
import com.amap.sctx.core.routeinfo.RouteState;
import com.amap.sctx.core.routeinfo.RouteTrafficInfo;
import com.amap.sctx.core.waypoint.WayPoint;
import com.amap.sctx.core.waypoint.WayPointInfo2;
import com.amap.sctx.log.CallLog;
import com.amap.sctx.log.LogRecord;
import com.amap.sctx.log.SdkLogger;
import com.amap.sctx.overlay.carmarker.CarMarkerState;
import com.amap.sctx.overlay.routepolyline.RoutePolylineWrapper;
import com.amap.sctx.overlay.routepolyline.RouteSelectListener;
import com.amap.sctx.overlay.userlocation.UserLocationOverlay;
import com.amap.sctx.overlay.waypoint.WayPointOverlay;
import com.amap.sctx.request.userinfo.query.UserInfoItem;
import com.amap.sctx.request.userinfo.query.UserInfoQuery;
import com.amap.sctx.utils.SCTXUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.ErrorReporter;

/**
 * Registers itself as the map touch listener so that a touch held on the map pauses camera work in
 * the periodic tick until the finger is lifted.
 */
public class OverlayManager implements AMap.OnMapTouchListener {
    //高德地图的对象
    public AMap map;
    //自定义参数的option对象
    private RouteOverlayOptions options;

    /**
     * Start marker position; while null, no start marker is created, and setStartPoint creates it
     * on the first later call.
     */
    private LatLng startPoint;
    /**
     * End marker position, handled the same way as the start point by addEndMarker and
     * setEndPoint.
     */
    private LatLng endPoint;
    private Context context;
    private RouteSelectListener routeListener;
    /**
     * Table key for the passenger marker that is not tied to a sub-order;
     * removeUserLocationsExcept never removes it, and removeDefaultUserLocation removes only it.
     */
    private String defaultSubOrderId = "NO_SUB_ORDERID";

    //控制是否显示地图的 起点和终点
    private boolean showMarkers = true;
    //是否为上传轨迹
    private boolean uploadMode;
    //保存当前的路线状态
    private RouteState routeInfo = null;
    /**
     * Copy of the state's remaining points, filled only in the reset branch of
     * updateRouteDataWithPosition; created lazily and cleared whenever car and route are reset.
     */
    private List<LatLng> remainingPoints;
    /**
     * Passed with routeStatus, zoomType and routeProgress to MapRegionCalculator to decide what
     * the camera must show.
     */
    private int displayMode;
    /**
     * Besides choosing the map region, a value of at least 1 is required before a periodic tick
     * moves the camera.
     */
    private int routeStatus;

    //途经点管理器
    private WayPointOverlay waypointOverlay;

    /**
     * Created only when options are given, so every use is null-checked.
     */
    private RoutePolylineWrapper routePolylineOverlay;

    //车辆标记管理器
    private CarMarkerState carMarkerOverlay;

    //HandlerThread接收信息
    private HandlerThread handlerThread;
    /**
     * Set to null by destroy; sendDelayedMessage then drops every request.
     */
    private Handler eventHandler;

    public boolean drawPassedTrace = false;
    private boolean autoRefresh = true;
    /**
     * Delay in milliseconds between periodic ticks (message 1); setRefreshInterval keeps it at
     * 3000 or more.
     */
    private int refreshInterval = 10000;
    /**
     * scheduleRefresh draws the history line only while this is true; every route update and every
     * line removal clears it, and only setDataChanged sets it.
     */
    private boolean dataChanged = false;

    //乘客位置标记
    private UserLocationOverlay userLocationMarker = null;
    /**
     * Passenger markers keyed by sub-order id, plus the default key for a marker without one.
     */
    private Map<String, UserLocationOverlay> userLocationMarkers = new HashMap<>();

    /**
     * True between ACTION_DOWN and ACTION_UP; while set, periodic ticks skip camera work but keep
     * re-posting.
     */
    private boolean touching = false;
    private boolean alwaysShowEnd = false;
    /**
     * Set through setWaypointsDirty; refreshRouteFromInfo rebuilds lines from traffic infos only
     * when this is true.
     */
    private boolean redrawWithTraffic = false;

    /**
     * When false, periodic ticks only move the camera if the tick was posted with a positive
     * argument.
     */
    private boolean autoZoomEnabled = true;
    /**
     * The four margins are padding handed to calculateZoomToSpanLevel; initOverlays replaces them
     * only when the options' left margin is not -1.
     */
    private int marginLeft = 200;
    private int marginRight = 200;
    private int marginTop = 300;
    private int marginBottom = 100;

    private int updateCount = 0;
    /**
     * Copied from the userId argument of updateRouteDataWithPosition; a value of 0 also sends
     * updates into the reset branch there.
     */
    private int zoomType = 0;
    /**
     * Taken from the state's strategy value and used only for the map region calculation.
     */
    private int routeProgress;
    private boolean isNavigating = false;

    private Marker startMarker;
    private Marker endMarker;

    /**
     * Replaced with clear and addAll under this object's monitor; computeBounds and
     * scheduleRefresh read it under the same monitor.
     */
    private CopyOnWriteArrayList<LatLng> routePoints;
    /**
     * Included in the camera bounds only when the map region asks for the center.
     */
    private LatLng centerPoint;
    /**
     * Last matched car position, kept across updates so a car without an overlay can still be
     * placed when an update brings no track.
     */
    private LatLng lastCarPosition;
    private List<LatLng> passedPoints;


    /**
     * Lets the first update that reaches the end of updateRouteDataWithPosition start the periodic
     * tick; later updates rely on the tick re-posting itself.
     */
    private boolean firstUpdate = true;
    /**
     * When true, each server-requested rebuild also posts an immediate forced camera tick.
     */
    private boolean forceZoomToSpan = true;
    private boolean passengerLocationCalcZoom = true;
    /**
     * The three visibility flags are written by saveVisibilityAndHide and read back by
     * restoreVisibility.
     */
    public boolean startVisibleState = false;
    public boolean endVisibleState = false;
    public boolean carVisibleState = false;
    /**
     * True while a camera animation started by zoomToSpan is running; volatile because the map
     * callbacks and the handler thread both write it.
     */
    private volatile boolean zoomingToSpan = false;

    /**
     * Overlays are built before the handler thread exists; nothing in initOverlays posts messages,
     * and a post before initHandler would be dropped because eventHandler is still null.
     */
    public OverlayManager(Context context, AMap map, RouteOverlayOptions options, LatLng startPoint, LatLng endPoint, RouteSelectListener routeListener, boolean uploadMode, boolean isNavigating, boolean showMarkers) {
        this.map = map;
        this.options = options;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.context = context;
        this.routeListener = routeListener;
        this.uploadMode = uploadMode;
        this.isNavigating = isNavigating;
        this.showMarkers = showMarkers;
        initOverlays(uploadMode);
        initHandler();
    }

    /**
     * Returns the passenger marker table, recreating it if the field is null.
     */
    private Map<String, UserLocationOverlay> getUserLocationMarkers() {
        if (userLocationMarkers == null) {
            userLocationMarkers = new HashMap<>();
        }
        return userLocationMarkers;
    }

    /**
     * Compute bounds of points for camera update.
     *
     * @return bounds
     */
    private LatLngBounds computeBounds() {
        // MapRegionCalculator decides from mode, status, zoom type, progress and the passenger
        // flag which of start, end, car, remaining route and center enter the bounds; a null
        // region means there is nothing to fit, and the method returns null.
        MapRegion mapRegion = MapRegionCalculator.calculate(uploadMode, routeStatus, displayMode, zoomType, routeProgress, passengerLocationCalcZoom);
        if (mapRegion != null) {
            LatLngBounds.Builder builder = LatLngBounds.builder();

            if (mapRegion.includeStart) {
                builder.include(startMarker == null ? null : startMarker.getPosition());
            }

            if (mapRegion.includeEnd)  builder.include(endMarker != null ? endMarker.getPosition() : null);

            if (mapRegion.includeCar && carMarkerOverlay != null) builder.include(carMarkerOverlay.getPosition());

            if (mapRegion.includeRoute) {
                // Uses the same monitor as the update and history code so the list is not replaced
                // while it is being walked.
                synchronized (this) {
                    if (routePoints != null && routePoints.size() > 0) {
                        int index = 0;
                        if (carMarkerOverlay != null) {
                            // Starts one past the car's current index so only the part still ahead
                            // counts; with 10 points and index 3, points 4 to 9 are included.
                            // Without a car state the whole route is used.
                            index = carMarkerOverlay.getCurrentIndex() + 1;
                        }
                        for (int i = index; i < routePoints.size(); i++) {
                            builder.include(routePoints.get(i));
                        }
                    }
                }
            }

            if (mapRegion.includeCenter && centerPoint != null) builder.include(centerPoint);

            return builder.build();
        }

        return null;
    }

    private void initHandler() {
        handlerThread = new HandlerThread("RouteOverlay");
        handlerThread.start();
        // The handler runs on the RouteOverlay looper thread; any Throwable from a message is
        // printed and swallowed so the looper keeps serving later messages.
        eventHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case 0:
                            // Message 0 rebuilds lines from the stored RouteState; it is posted by
                            // server-requested updates.
                            runRouteUpdate(OverlayManager.this);
                            break;

                        case 1:
                            //轮询刷新地图
                            refreshOverlay(OverlayManager.this, msg.arg1);
                            break;
                        case 2:
                            // Message 2 calls scheduleRefresh, which posts message 2 again, so
                            // once started the history redraw repeats every 120 ms.
                            runScheduledRefresh(OverlayManager.this, false);
                            break;

                        case 3:
                            // Message 3 is the 50 ms retry queued by zoomToSpan while an earlier
                            // animation was still marked as running.
                            zoomToSpan();
                            break;
                        default:
                            break;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };
    }


    /**
     * Removes the default-keyed passenger marker from the map and the table; failures are ignored.
     */
    private void removeDefaultUserLocation() {
        try {
            UserLocationOverlay marker = getUserLocationMarkers().get(defaultSubOrderId);
            if (marker != null) {
                marker.removeMarker();
                getUserLocationMarkers().remove(defaultSubOrderId);
            }
        } catch (Throwable e) {
        }
    }


    /**
     * Fits the camera to computeBounds with the current margins, capped at the options' maximum
     * auto-zoom level, and resets bearing and tilt to 0. It runs on whichever thread calls it: the
     * handler thread for ticks and retries, the caller's thread for setDisplayMode and
     * applyOptions.
     */
    public void zoomToSpan() {
        if (map == null) {
            zoomingToSpan = false;
            return;
        }
        try {
            LatLngBounds bounds = computeBounds();
            if (SdkLogger.logEnabled) {
                SdkLogger.logDebug(this.uploadMode, "SCTXRouteOverlay zoomToSpan left:" + this.marginLeft + " right:" + this.marginRight + " top:" + this.marginTop + " bottom:" + this.marginBottom,
                        LogRecord.create(null, new CallLog(false, "SCTXRouteOverlay", "zoomToSpan")));
            }
            if (bounds == null) {
                zoomingToSpan = false;
            } else {
                Pair<Float, LatLng> calculateZoomToSpanLevel = this.map.calculateZoomToSpanLevel(this.marginLeft, this.marginRight, this.marginTop, this.marginBottom, bounds.southwest, bounds.northeast);
                if (calculateZoomToSpanLevel != null) {
                    // Cap used without options. If the span needs level 18.5 and the cap is 17,
                    // min picks 17, so a short route never zooms in past the cap.
                    float maxZoomLevel = 17.0f;
                    if (this.options != null) {
                        maxZoomLevel = this.options.getMaxZoomLevelForAutoZoomToSpan();
                    }
                    float min = Math.min(calculateZoomToSpanLevel.first.floatValue(), maxZoomLevel);
                    // When an earlier animation is still flagged, a retry is queued 50 ms later
                    // and no new animation starts now.
                    if (this.zoomingToSpan) {
                        this.sendDelayedMessage(3, 50, 0);
                        return;
                    }
                    this.zoomingToSpan = true;
                    this.map.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.builder().target(calculateZoomToSpanLevel.second).zoom(min).bearing(0.0f).tilt(0.0f).build()), new AMap.CancelableCallback() {
                        @Override
                        public void onCancel() {
                            // Both callbacks clear the flag through setZooming, so later calls
                            // stop queueing retries.
                            OverlayManager.this.zoomingToSpan = OverlayManager.setZooming(OverlayManager.this, false);
                        }

                        @Override
                        public void onFinish() {
                            OverlayManager.this.zoomingToSpan = OverlayManager.setZooming(OverlayManager.this, false);
                        }
                    });
                }
            }
        } catch (Throwable e) {
            // Clears the flag on any failure so it cannot stay true and keep queueing retries.
            this.zoomingToSpan = false;
            ErrorReporter.report(e, this.getClass().getSimpleName(), "zoomSCTXSpan");
        }
    }


    /**
     * A null or empty list is ignored and the segments already applied stay in place.
     */
    public void setRouteSegments(List<CongestionSegment> infos) {
        if (infos != null && infos.size() > 0) {
            if (routePolylineOverlay != null) {
                routePolylineOverlay.setRouteInfos(infos);
            }
        }
    }

    /**
     * 更新乘客位置
     *
     * @param point 位置坐标
     */
    public void updateUserLocation(LatLng point) {
        // Only exists in upload mode; otherwise the call does nothing.
        if (userLocationMarker != null) userLocationMarker.updatePosition(point);
    }

    /**
     * Passes false as the second argument, unlike the reset paths in updateRouteDataWithPosition,
     * which pass true.
     */
    public void updateCarPosition(LatLng point) {
        //设置车的位置信息
        if (this.carMarkerOverlay != null) this.carMarkerOverlay.setPosition(point, false);
    }

    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }

    public void setAlwaysShowEnd(boolean flag) {
        this.alwaysShowEnd = flag;
    }


    public BasePointOverlay getCarOverlay() {
        if (carMarkerOverlay == null) {
            return null;
        }
        return carMarkerOverlay.getOverlay();
    }


    public Marker getEndMarker() {
        return endMarker;
    }

    /**
     * Hide or show start position.
     *
     * @param visible {@code true} for show and false for hide
     */
    public void setStartMarkerVisible(boolean visible) {
        if (startMarker != null) {
            startMarker.setVisible(visible);
        }
    }

    public CopyOnWriteArrayList<LatLng> getRoutePoints() {
        return routePoints;
    }

    public Marker getStartMarker() {
        return startMarker;
    }

    @Override
    public void onTouch(MotionEvent event) {
        // ACTION_DOWN pauses camera work. ACTION_UP, when auto zoom is on, posts a tick after a
        // full refreshInterval and replaces any pending one, so the camera waits after the user
        // lets go. Other actions are ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                break;
            case MotionEvent.ACTION_UP:
                if (autoZoomEnabled){
                    sendDelayedMessage(1, refreshInterval, 0);
                }
                touching = false;
                break;
        }
    }

    public boolean isDrawPassedTrace() {
        return drawPassedTrace;
    }

    public boolean isAutoRefresh() {
        return autoRefresh;
    }

    /**
     * Undoes saveVisibilityAndHide; without a prior save the flags are still false, so this hides
     * the markers and the car.
     */
    public void restoreVisibility() {
        if (startMarker != null) {
            startMarker.setVisible(startVisibleState);
        }
        if (endMarker != null) {
            endMarker.setVisible(endVisibleState);
        }
        if (routePolylineOverlay != null) {
            routePolylineOverlay.refreshRoutes();
        }
        if (carMarkerOverlay != null) {
            carMarkerOverlay.setVisible(carVisibleState);
        }
    }

    /**
     * Records the current visibility of markers, lines and car before hiding them, so
     * restoreVisibility can put each back as it was.
     */
    public void saveVisibilityAndHide() {
        if (startMarker != null) {
            startVisibleState = startMarker.isVisible();
            startMarker.setVisible(false);
        }
        if (endMarker != null) {
            endVisibleState = endMarker.isVisible();
            endMarker.setVisible(false);
        }

        if (routePolylineOverlay != null) {
            routePolylineOverlay.saveVisibility();
        }
        if (carMarkerOverlay != null) {
            carVisibleState = carMarkerOverlay.isVisible();
            carMarkerOverlay.setVisible(false);
        }
    }

    /**
     * Removes every passenger marker, the default one included, and empties the table; failures
     * are ignored.
     */
    public void clearUserLocations() {
        try {
            if (userLocationMarkers != null && userLocationMarkers.size() > 0) {
                for (Map.Entry<String, UserLocationOverlay> next : userLocationMarkers.entrySet()) {
                    UserLocationOverlay value = next.getValue();
                    value.removeMarker();
                }
                userLocationMarkers.clear();
            }
        } catch (Throwable e) {

        }
    }

    public void clearRoute() {
        // Passes true as the check flag and "other" as the origin tag of the removal.
        removeRoutePolyline(true, "other");
    }

    public void resetRoutePolyline() {
        if (routePolylineOverlay != null) {
            routePolylineOverlay.resetLine();
        }
    }

    public void clearWaypoints() {
        if (waypointOverlay != null) {
            waypointOverlay.clearMarkers();
        }
    }

    public void clearUserLocation() {
        if (userLocationMarker != null) userLocationMarker.removeMarker();
    }

    public void updateRouteDrawing() {
        if (map != null && routePolylineOverlay != null) {
            routePolylineOverlay.updateMargins();
        }
    }


    /**
     * Builds overlays only when options exist; without options the manager keeps just the touch
     * listener and an empty point list, and most update methods return early on their null checks.
     */
    private void initOverlays(boolean uploadMode) {
        //表示新的路线点
        this.routePoints = new CopyOnWriteArrayList<>();

        if (map != null) {
            map.addOnMapTouchListener(this);
        }

        if (options != null) {
            //是否允许可以自动缩放
            autoZoomEnabled = options.isAutoZoomToSpanEnable();
            //创建RoutePolylineWrapper
            routePolylineOverlay = new RoutePolylineWrapper(map, options, this, routeListener, uploadMode, isNavigating);

            waypointOverlay = new WayPointOverlay(map, options);
            drawPassedTrace = options.isDrawPassedTrace();
            // In 3D mode without model options, a default car model built from the context is
            // stored in the options before CarMarkerState is created from them.
            if (this.options.is3DModeOpen() && options.getGl3DModelOptions() == null) {
                GL3DModelOptions modelOptions = SCTXUtil.buildCarModelOptions(context);
                options.setGL3DModelOptions(modelOptions);
            }

            // 初始化车
            carMarkerOverlay = new CarMarkerState(map, this, options);
            // A distance of zero or less leaves the car state's own setting.
            if (options.getIgnoreCarAnimationDistance() > 0) {
                setCarAnimationDistance(options.getIgnoreCarAnimationDistance());
            }
            // Upload mode animates the car at the upload interval, otherwise at the refresh
            // interval; later updates clamp the interval again.
            if (uploadMode) {
                carMarkerOverlay.setAnimationInterval((long) options.getIntervalUploadDriverPosition());
            } else {
                carMarkerOverlay.setAnimationInterval((long) options.getIntervalRefreshDriverPosition());
            }
            // A left margin of -1 means unset, so the default margins 200, 200, 300 and 100
            // remain.
            if (options.getMarginLeft() != -1) {
                setMargin(options.getMarginLeft(), options.getMarginRight(), options.getMarginTop(), options.getMarginBottom());
            }
            passengerLocationCalcZoom = options.isPassengerLocationCalcMapZoom();
            // Only upload mode gets the single passenger marker moved by updateUserLocation.
            if (uploadMode) {
                userLocationMarker = new UserLocationOverlay(this.map, this.options.getUserLocationIcon());
            }
            forceZoomToSpan = this.options.isForceZoomToSpanWhenRouteUpdate();

            addStartMarker();
            addEndMarker();
        }
    }

    /**
     * Runs on the handler thread for message 0. With redrawWithTraffic set and traffic infos
     * present, lines are rebuilt from them and the history loop is restarted only when the state
     * has a position; otherwise the loop always restarts. With forceZoomToSpan, an immediate tick
     * with argument 1 moves the camera even when auto zoom is off.
     */
    private void refreshRouteFromInfo() {
        if (routeInfo == null) return;
        List<RouteTrafficInfo> trafficInfos = routeInfo.getTrafficInfos();
        boolean updateRouteCenter = redrawWithTraffic && trafficInfos != null && trafficInfos.size() > 0;
        if (updateRouteCenter) {
            //设置路线的信息
            routePolylineOverlay.setRoutes(trafficInfos);
            if (routeInfo.getPosition() != null) {
                scheduleRefresh(true);
            }
        } else {
            scheduleRefresh(true);
        }
        if (forceZoomToSpan) {
            sendDelayedMessage(1, 0, 1);
        }
    }


    public CarMarkerState getCarMarkerOverlay() {
        return carMarkerOverlay;
    }

    public boolean isCarVisible() {
        return carMarkerOverlay != null && carMarkerOverlay.isVisible();
    }

    /**
     * The trace already driven before the current route; the history line joins it to the route.
     */
    public List<LatLng> getPassedPoints() {
        return passedPoints;
    }

    public void setPassedPoints(List<LatLng> passedPoints) {
        this.passedPoints = passedPoints;
    }

    /**
     * Sets the flag refreshRouteFromInfo checks before rebuilding lines from traffic infos.
     */
    public void setWaypointsDirty(boolean dataChanged) {
        this.redrawWithTraffic = dataChanged;
    }

    /**
     * Entry point for message 1; the type is the message argument, positive for a forced tick.
     */
    public static void refreshOverlay(OverlayManager overlayManager, int type) {
        overlayManager.handleRefreshTick(type);
    }

    public void removeRoute(String data) {
        removeRoutePolyline(true, data);
    }

    /**
     * 是否是绘制已经走的路线的标志
     * @param enable true-表示绘制走过的路线
     */
    public void setDrawPassedTrace(boolean enable) {
        this.drawPassedTrace = enable;
        if (routePolylineOverlay != null) {
            routePolylineOverlay.clearPassedLine(enable);
        }
    }

    public void setForceZoomToSpan(boolean enable) {
        this.forceZoomToSpan = enable;
    }

    public List<LatLng> getRemainingPoints() {
        return remainingPoints;
    }

    /**
     * Created only when markers are shown and an end point exists; a missing or invalid configured
     * icon falls back to the bundled end asset.
     */
    private void addEndMarker() {
        if (showMarkers && endPoint != null) {
            BitmapDescriptor endPointDescriptor = null;
            if (options != null) {
                endPointDescriptor = options.getEndPointDescriptor();
            }
            if (!SCTXUtil.isBitmapValid(endPointDescriptor)) {
                endPointDescriptor = BitmapDescriptorFactory.fromAsset("amap_sctx_end.png");
            }
            endMarker = map.addMarker(new MarkerOptions().position(endPoint).title("end").snippet("end point").icon(endPointDescriptor));
        }
    }

    /**
     * Puts the car back to its reset position, drops the remaining points and removes the route
     * lines, tagging the removal with the given origin.
     */
    private void resetCarAndRoute(String from) {
        if (this.carMarkerOverlay != null) {
            this.carMarkerOverlay.resetPosition();
        }
        if (remainingPoints != null) {
            remainingPoints.clear();
        }
        removeRoute(from);
    }

    /**
     * Set way point infos and remove old ones.
     *
     * @param waypoints  way point infos list
     */
    public void setWaypoints(List<WayPointInfo2> waypoints) {
        if (waypointOverlay != null) {
            waypointOverlay.clearMarkers();
            waypointOverlay.addWayPoints(waypoints);
        }
    }

    public void setAutoRefresh(boolean enable) {
        this.autoRefresh = enable;
    }


    /**
     * Same as setWaypointList with a false flag.
     */
    public void setWaypointInfos(List<WayPoint> waypoint) {
        setWaypointList(waypoint, false);
    }

    public void setRouteStatus(int status) {
        this.routeStatus = status;
    }

    public void setRouteTag(String routeTag) {
        //设置折线的标识 并选中指定折线
        if (routePolylineOverlay != null) {
            routePolylineOverlay.selectRoute(routeTag);
        }
    }

    /**
     * Show or hide the car.
     *
     * @param visible {@code true} for show
     */
    public void setOverlayVisible(boolean visible) {
        // Sets visibility on both the car overlay and the car state, so later car state updates
        // keep the same visibility.
        BasePointOverlay overlay = getCarOverlay();
        if (overlay != null) overlay.setVisible(visible);

        if (this.carMarkerOverlay != null) this.carMarkerOverlay.setVisible(visible);
    }


    /**
     * Creates the start marker lazily on the first call after construction without one, then moves
     * it to the point; errors are printed, not thrown.
     */
    public void setStartPoint(LatLng point) {
        try {
            this.startPoint = point;
            if (startMarker == null) {
                addStartMarker();
            }
            SdkLogger.logDebug(this.uploadMode, "RouteOverlay setStartPoint " + (point == null ? null : point.toString()),
                    LogRecord.create(null, new CallLog(false, "SCTXRouteOverlay", "setStartPoint")));
            if(startMarker != null){
                startMarker.setPosition(this.startPoint);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Zooms right away on the caller's thread using the new mode.
     */
    public void setDisplayMode(int type) {
        this.displayMode = type;
        zoomToSpan();
    }

    /**
     * Argument mapping through the chain: resetAfterZoom becomes requestFromServ, refreshTimes
     * becomes the zoom type, hasWaypoints becomes forceDrawAllRoute, and fixIntervalTime is always
     * false here.
     */
    public synchronized void updateRoute(RouteState info, boolean resetAfterZoom, int refreshTimes, boolean hasWaypoints) {
        updateRouteWithFlag(info, resetAfterZoom, refreshTimes, hasWaypoints, false);
    }


    public synchronized void updateRouteWithFlag(RouteState state, boolean requestFromServ, int updateTimes, boolean doUpdate, boolean showTrace) {
        // Interval used without options; with options, upload mode uses the upload interval and
        // otherwise the refresh interval.
        int carInterval = 10000;
        if (this.options != null) {
            carInterval = uploadMode ? this.options.getIntervalUploadDriverPosition() : this.options.getIntervalRefreshDriverPosition();
        }

        // Forwards with the driver location flag set to true; updateRouteDataWithPosition later
        // clamps the interval into 3000 to 10000 ms.
        updateRouteData(state, requestFromServ, updateTimes, doUpdate, showTrace, carInterval, true);
    }

    /**
     * Removes overlays while the wrappers still exist, then quits the looper, which drops pending
     * messages, and nulls the handler so later posts are ignored. The wrappers and markers are
     * released after that; failures are printed and reported.
     */
    public void destroy() {
        try {
            // 将界面地图元素移除
            removeFromMap("destroy");

            // 停止线程和Handler
            if (handlerThread != null) {
                handlerThread.getLooper().quit();
                eventHandler = null;
            }

            // 取消Map的Touch监听
            if (map != null) {
                map.removeOnMapTouchListener(this);
            }

            // 销毁路段绘制器
            if (routePolylineOverlay != null) {
                routePolylineOverlay.destroy();
                routePolylineOverlay = null;
            }

            // 销毁车图层
            if (carMarkerOverlay != null) {
                carMarkerOverlay.destroy();
                carMarkerOverlay = null;
            }

            // 移除Marker
            if (startMarker != null) {
                startMarker.remove();
                startMarker = null;
            }

            if (endMarker != null) {
                endMarker.remove();
                endMarker = null;
            }

            // 释放坐标列表内存
            if (routePoints != null) {
                routePoints.clear();
            }

            if (remainingPoints != null) {
                remainingPoints.clear();
            }

            if (waypointOverlay != null) {
                waypointOverlay.recycle();
            }

            clearUserLocations();
            clearUserLocation();
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorReporter.report(e, this.getClass().getSimpleName(), "destroy");
        }
    }

    /**
     * Requires non-null options. It shows the car, reloads both auto zoom flags from the options
     * and zooms immediately.
     */
    public void applyOptions() {
        setOverlayVisible(true);
        //获取配置中的自动缩放字段
        setAutoZoomEnabled(this.options.isAutoZoomToSpanEnable());
        setForceZoomToSpan(this.options.isForceZoomToSpanWhenRouteUpdate());
        zoomToSpan();
    }

    /**
     * Forwards with no explicit driver position, so matching relies on the position inside the
     * state.
     */
    public synchronized void updateRouteData(RouteState info, boolean refresh, int type, boolean redrawCar, boolean showAllDrawRoute, int intervaltime, boolean requestFromServ) {
        LatLng driverPosition = null;

        updateRouteDataWithPosition(info, refresh, type, redrawCar, showAllDrawRoute, intervaltime, requestFromServ, driverPosition);
    }

    /**
     * Core update, run under this object's monitor: checks inputs, stores state and points, then
     * either places the car directly (reset branch) or matches it onto the route and moves it, and
     * finally schedules handler work. userId acts as the zoom type, showTitle as the car animation
     * interval, and fixIntervalTime as a mode that skips all car handling.
     */
    public synchronized void updateRouteDataWithPosition(RouteState state, boolean requestFromServ, int userId, boolean forceDrawAllRoute, boolean fixIntervalTime, int showTitle, boolean fixDriverLocationFlag, LatLng position) {
        try {
            // 判断不能绘制的情况
            if (!fixIntervalTime) {
                if ((state == null) || (state.getPosition() == null) || (this.routePolylineOverlay == null) || (this.carMarkerOverlay == null)) {
                    return;
                }
            } else {
                if ((state == null) || (this.routePolylineOverlay == null)) {
                    return;
                }
            }

            //将最新的状态的 路径信息
            routeInfo = state;
            dataChanged = false;
            zoomType = userId;
            //获取交通信息状态
            List<CongestionSegment> congestionSegments = state.getTrafficSegments();
            // Segments are applied only when non-empty, so a state without them keeps the previous
            // colouring.
            if (congestionSegments != null && congestionSegments.size() > 0) {
                if (routePolylineOverlay != null) {
                    routePolylineOverlay.setRouteInfos(congestionSegments);
                }
            }
            //获取需要绘制的路线
            List<LatLng> list = state.getTrackPoints();

            // A null track list keeps the previous routePoints, while an empty one clears them.
            if (list != null) {
                //route 路径点信息
                routePoints.clear();
                routePoints.addAll(list);
            }

            int status = state.getStatus();
            this.routeStatus = status;
            this.routeProgress = state.getStrategy();
            if (carMarkerOverlay != null) {
                // Clamps the interval into 3000 to 10000 ms; 1000 becomes 3000 and 15000 becomes
                // 10000.
                int interval = Math.max(3000, Math.min(showTitle, 10000));
                carMarkerOverlay.setAnimationInterval((long) interval);
            }

            if (!fixIntervalTime) {
                // Reset branch conditions: no track, status 1 or 3, or zoom type 0. Here a server
                // request bringing at least two points stops the car and removes the lines, and
                // the remaining points are refreshed before matching continues below.
                if (list == null || state.getPosition() == null || status == 1 || status == 3 || userId == 0) {

                    if (list != null && list.size() > 1 && requestFromServ) {
                        if (carMarkerOverlay != null) {
                            carMarkerOverlay.stopAnimation();
                        }
                        resetCarAndRoute("updateData2");
                    }
                    List<LatLng> remaining = state.getRemainingPoints();
                    if (remaining != null) {
                        if (remainingPoints == null) {
                            remainingPoints = new ArrayList<>();
                        }
                        remainingPoints.clear();
                        remainingPoints.addAll(remaining);
                    }

                } else {
                    // Any other case places the car directly: type 1 redraws the route from the
                    // new track only on a server request, other types reset and also clear
                    // waypoints. The car then jumps to the reported position and no handler
                    // message is posted.
                    updateCount = 0;
                    if (userId == 1) {
                        if (requestFromServ) {
                            resetCarAndRoute("updateData0");
                            routePolylineOverlay.showPassedRoute(list);
                        }
                    } else {
                        resetCarAndRoute("updateData1");
                        clearWaypoints();
                    }
                    carMarkerOverlay.setPosition(state.getPosition(), true);
                    return;
                }
            }
            if (routePolylineOverlay != null) {
                routePolylineOverlay.setPendingRefresh(false);
            }

            // 计算车在路线上的匹配位置
            LocationMatch2 match;
            // A match comes from the state's own matched index when it reports being on route,
            // from the new track when it has two or more points, or else from the stored
            // routePoints, which also forces the driver location flag.
            if (!fixIntervalTime) {
                int matchedIndex = routeInfo.getSegmentIndex();
                if (routeInfo.isMatchNaviPath() && matchedIndex != -1) {
                    match = new LocationMatch2(routeInfo.getSegmentIndex(), routeInfo.getPosition(), true);
                    if (!SCTXUtil.isEmptyList(routePoints) && matchedIndex + 1 < routePoints.size()) {
                        // The bearing runs from the matched point to the next one; index 4 uses
                        // points 4 and 5.
                        match.setBearing(SCTXUtil.calculateBearing(routePoints.get(matchedIndex), routePoints.get(matchedIndex + 1)));
                    }
                } else if (list != null && list.size() > 1) {
                    match = SCTXUtil.matchLocationOnPath(list, state, requestFromServ, forceDrawAllRoute, position);
                    if (match != null) {
                        match.setBearing(routeInfo.getBearing());
                    }
                } else {
                    match = SCTXUtil.matchLocationOnPath(routePoints, state, requestFromServ, forceDrawAllRoute, position);
                    fixDriverLocationFlag = true;
                }
                // Without a match the update stops, unless alwaysShowEnd is set; then the car is
                // later put at the raw reported position.
                if (match == null && !alwaysShowEnd) {
                    return;
                }
                // When the car has no overlay yet and the update brought no track, the car is
                // placed at the last matched position, which is kept across calls, and nothing is
                // scheduled.
                if (carMarkerOverlay.getOverlay() == null && (list == null || list.size() == 0)) {
                    if (match != null) {
                        lastCarPosition = match.getPosition();
                    }
                    carMarkerOverlay.setPosition(lastCarPosition, fixDriverLocationFlag);
                    return;
                }
            } else {
                match = null;
            }

            if (!fixIntervalTime) {
                if (match != null) {
                    // Animates along the route when matched on it and either already following or
                    // on a server request; otherwise it jumps to the match, first removing lines
                    // and forcing the flag when forceDrawAllRoute is set.
                    if (match.isOnRoute() && (carMarkerOverlay.isFollowingRoute() || requestFromServ)) {
                        carMarkerOverlay.moveAlongRoute(routePoints, match, requestFromServ, status, fixDriverLocationFlag);
                    } else {
                        if (forceDrawAllRoute) {
                            removeRoutePolyline(false, "updateData");
                            fixDriverLocationFlag = true;
                        }
                        carMarkerOverlay.setPosition(match.getPosition(), fixDriverLocationFlag);
                    }
                } else if (alwaysShowEnd) {
                    carMarkerOverlay.setPosition(state.getPosition(), true);
                }
            }

            // A server request cancels the pending history redraw and runs message 0 immediately,
            // which restarts that loop; the first-update tick below is then skipped. Without a
            // handler, it falls through.
            if (requestFromServ) {
                Handler handler = this.eventHandler;
                if (handler != null) {
                    handler.removeMessages(2);
                    sendDelayedMessage(0, 0, 0);
                    return;
                }
            }
            if (firstUpdate) {
                // Starts the periodic tick immediately; the tick re-posts itself from then on.
                sendDelayedMessage(1, 0, 0);
                firstUpdate = false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorReporter.report(e, this.getClass().getSimpleName(), "updateData");
        }
    }

    public void setRefreshInterval(int interval) {
        // Values below 3000 are raised to 3000, so 1000 becomes 3000; the change applies to the
        // next tick that is posted.
        refreshInterval = interval < 3000 ? 3000 : interval;
    }

    public void setAutoZoomEnabled(boolean enable) {
        autoZoomEnabled = enable;
    }

    /**
     * Hides the car and turns off both zoom flags; ticks keep running but move the camera only
     * when forced with a positive argument.
     */
    public void disableAutoZoom() {
        setOverlayVisible(false);
        setAutoZoomEnabled(false);
        setForceZoomToSpan(false);
    }

    /**
     * Same rules as addEndMarker, using the start icon and the bundled start asset.
     */
    private void addStartMarker() {
        if (showMarkers && startPoint != null) {
            BitmapDescriptor startPointDescriptor = null;
            if (options != null) {
                startPointDescriptor = options.getStartPointDescriptor();
            }
            if (!SCTXUtil.isBitmapValid(startPointDescriptor)) {
                startPointDescriptor = BitmapDescriptorFactory.fromAsset("amap_sctx_start.png");
            }
            startMarker = map.addMarker(new MarkerOptions().position(startPoint).
                    title("start").snippet("start point").
                    icon(startPointDescriptor));
        }
    }


    /**
     * Resets the line wrapper's route state under the given origin tag, removes the car from the
     * map, then resets the lines; start, end and waypoint markers are left in place.
     */
    public void removeFromMap(String from) {
        try {
            dataChanged = false;
            if (this.routePolylineOverlay != null) {
                this.routePolylineOverlay.resetRoute(from);
            }

            if (this.carMarkerOverlay != null) {
                this.carMarkerOverlay.removeFromMap();
            }

            if (this.routePolylineOverlay != null) {
                routePolylineOverlay.resetLine();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ErrorReporter.report(e, this.getClass().getSimpleName(), "removeFromMap");
        }
    }

    /**
     * Creates the end marker lazily and then moves it, like setStartPoint.
     */
    public void setEndPoint(LatLng point) {
        try {
            this.endPoint = point;
            if (endMarker == null) {
                addEndMarker();
            }
            SdkLogger.logDebug(this.uploadMode, "RouteOverlay setEndPoint " + (point == null ? null : point.toString()),
                    LogRecord.create(null, new CallLog(false, "SCTXRouteOverlay", "setEndPoint")));
            if(endMarker != null){
                endMarker.setPosition(endPoint);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Removes every passenger marker whose key is absent from subOrderIds, except the default one.
     * Removal goes through the iterator so entries can be deleted while walking the map.
     * subOrderIds must be non-null when the table has entries; failures are swallowed.
     */
    public void removeUserLocationsExcept(List<String> subOrderIds) {
        try {
            Map<String, UserLocationOverlay> markers = getUserLocationMarkers();
            int size = markers.size();
            if (size > 0) {
                Iterator<Map.Entry<String, UserLocationOverlay>> iterator = userLocationMarkers.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, UserLocationOverlay> next = iterator.next();
                    String key = next.getKey();
                    if (defaultSubOrderId.equals(key)) continue;
                    if (!subOrderIds.contains(key)) {
                        UserLocationOverlay uo = next.getValue();
                        if (uo != null) {
                            uo.removeMarker();
                        }
                        iterator.remove();
                    }

                }
            }
        } catch (Throwable e) {

        }
    }

    public void setCarAnimationDistance(int distance) {
        if (carMarkerOverlay != null) {
            carMarkerOverlay.setIgnoreAnimationDistance(distance);
        }
    }

    /**
     * New margins take effect on the next zoomToSpan.
     */
    public void setMargin(int left, int right, int top, int bottom) {
        SdkLogger.logDebug(uploadMode, "SCTXRouteOverlay setMargin left:" + left + " right:" + right + " top:" + top + " bottom:" + bottom,
                LogRecord.create(null, new CallLog(false, "SCTXRouteOverlay", "setNavigationLineMargin")));
        marginLeft = left;
        marginRight = right;
        marginTop = top;
        marginBottom = bottom;
    }

    /**
     * 设置需要绘制的行程的路线
     */
    public void setRoutePath(List<LatLng> lat_long) {
        // Handed to the line wrapper as its passed points.
        if (routePolylineOverlay != null) {
            routePolylineOverlay.setPassedPoints(lat_long);

        }
    }

    /**
     * A null or empty id list clears all passenger markers. In selected mode the query's cityName
     * value serves as the selected sub-order id: when empty, the default marker is updated; when
     * listed, it gets its own marker. Otherwise the query location feeds the default marker, or
     * removes it when null, and each user info whose id is listed gets its own marker. With a
     * single id, the default marker is removed before a per-id marker is set.
     */
    public void updateUserLocations(boolean selectedInList, int type, UserInfoQuery userInfoQuery, List<String> subOrderIds) {
        try {
            if (subOrderIds == null || subOrderIds.size() == 0) {
                clearUserLocations();
                return;
            }
            if (selectedInList) {
                String selectedSubOrderId = userInfoQuery.cityName;
                LatLng selectedUserLocation = userInfoQuery.location;
                if (TextUtils.isEmpty(selectedSubOrderId)) {
                    updateSingleUserLocation(type, selectedUserLocation, subOrderIds);
                }

                if (!TextUtils.isEmpty(selectedSubOrderId) && subOrderIds.contains(selectedSubOrderId)) {
                    if (subOrderIds.size() == 1) {
                        removeDefaultUserLocation();
                    }
                    putUserLocation(selectedSubOrderId, selectedUserLocation);
                }

            } else {

                //更新每个人的位置
                LatLng userLocation = userInfoQuery.location;
                if (userLocation != null) {
                    updateSingleUserLocation(type, userLocation, subOrderIds);
                } else {
                    removeDefaultUserLocation();
                }
                List<UserInfoItem> userInfos = userInfoQuery.userInfos;
                if (userInfos != null && userInfos.size() > 0) {
                    for (UserInfoItem userInfo : userInfos) {
                        String subOrderId = userInfo.getSubOrderId();
                        LatLng location = userInfo.getLocation();
                        if (subOrderIds.contains(subOrderId)) {
                            if (subOrderIds.size() == 1) {
                                removeDefaultUserLocation();
                            }
                            putUserLocation(subOrderId, location);
                        }
                    }
                }
            }
        } catch (Throwable e) {
        }

    }

    /**
     * Type 0 sets the default marker when it already exists or when the table size differs from
     * the id count. With two ids, two per-id markers and no default, nothing is added. Any other
     * type removes the default marker.
     */
    private void updateSingleUserLocation(int type, LatLng userLocation, List<String> subOrderIds) {
        try {
            if (type == 0) {
                if (getUserLocationMarkers().containsKey(defaultSubOrderId) || getUserLocationMarkers().size() != subOrderIds.size()) {
                    putUserLocation(defaultSubOrderId, userLocation);
                }
            } else {
                removeDefaultUserLocation();
            }
        } catch (Throwable e) {

        }
    }

    /**
     * Moves an existing marker or creates one with the options' icon; a key mapped to null is left
     * untouched.
     */
    private void putUserLocation(String subOrderId, LatLng point) {
        if (getUserLocationMarkers() != null && userLocationMarkers.containsKey(subOrderId)) {
            UserLocationOverlay marker = userLocationMarkers.get(subOrderId);
            if (marker != null) {
                marker.updatePosition(point);
            }
        } else {
            UserLocationOverlay marker;
            marker = new UserLocationOverlay(map, options.getUserLocationIcon());
            marker.updatePosition(point);
            userLocationMarkers.put(subOrderId, marker);
        }
    }

    /**
     * Clears dataChanged so the history loop stops drawing, then asks the line wrapper to clear
     * its lines, forwarding the check flag and origin tag.
     */
    public void removeRoutePolyline(boolean checkTime, String from) {
        try {
            dataChanged = false;
            if (routePolylineOverlay != null) {
                routePolylineOverlay.clearRouteLines(checkTime, from);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass().getSimpleName(), "removeRoutePolyline");
        }
    }

    /**
     * Uses the sub-order id as the removal's origin tag and only hides the car, leaving it on the
     * map.
     */
    public void clearRouteBySubOrder(String subOrderId) {
        try {
            removeRoute(subOrderId);
            resetRoutePolyline();
            clearWaypoints();
            if (carMarkerOverlay != null) {
                carMarkerOverlay.setVisible(false);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Clears waypoint markers before adding, so the list replaces the old markers.
     */
    public void setWaypointList(List<WayPoint> waypointInfos1, boolean flag) {
        if (waypointOverlay != null) {
            waypointOverlay.clearMarkers();
            waypointOverlay.addMarkers(waypointInfos1, flag);
        }
    }

    /**
     * Periodic tick. When the map is not touched, the status is at least 1 and auto zoom is on or
     * the tick is forced, the line wrapper updates margins if it has routes; otherwise the camera
     * zooms to span when the car state exists. A forced tick with auto zoom off acts once, because
     * the re-posted tick carries argument 0.
     */
    private void handleRefreshTick(int type) {
        if (!touching) {
            if (routeStatus >= 1 && (autoZoomEnabled || type > 0)) {
                if (routePolylineOverlay != null && routePolylineOverlay.hasRoutes()) {
                    routePolylineOverlay.updateMargins();
                } else {
                    if (carMarkerOverlay != null) {
                        zoomToSpan();
                    }
                }

            }
        }

        // Always re-posts, so the tick runs until the handler is gone or the looper quits.
        sendDelayedMessage(1, refreshInterval, 0);
    }

    /**
     * Draws history under the monitor only when dataChanged is set and the route has points, then
     * posts itself again after 120 ms; the flag is only passed on to drawHistory, and the loop
     * passes false.
     */
    private void scheduleRefresh(boolean refresh) {
        synchronized (this) {
            if (dataChanged
                    && routePolylineOverlay != null) {
                if (routePoints.size() > 0) {
                    routePolylineOverlay.drawHistory(refresh);
                }
            }
        }

        sendDelayedMessage(2, 120, 0);
    }

    /**
     * Removes any queued message of the same kind before posting, so at most one of each is
     * pending; two quick ACTION_UP events leave a single tick. A null handler, as after destroy,
     * drops the request.
     */
    private void sendDelayedMessage(int msgWhat, long delayMillis, int msgArg1) {
        if (eventHandler == null) {
            return;
        }

        eventHandler.removeMessages(msgWhat);
        Message msg = eventHandler.obtainMessage();
        msg.what = msgWhat;
        msg.arg1 = msgArg1;
        eventHandler.sendMessageDelayed(msg, delayMillis);
    }

    public void setCenterPoint(LatLng centerPoint) {
        this.centerPoint = centerPoint;
    }

    public static void runRouteUpdate(OverlayManager r) {
        // Static entry for message 0.
        r.refreshRouteFromInfo();
    }

    public static void runScheduledRefresh(OverlayManager r, boolean refresh) {
        r.scheduleRefresh(refresh);
    }

    /**
     * Sets the flag and returns the same value, so callers can assign it in one expression.
     */
    public static boolean setZooming(OverlayManager r, boolean zooming) {
        r.zoomingToSpan = zooming;
        return zooming;
    }

}
