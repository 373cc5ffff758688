/*
 * Runs one driver trip through a fixed call order: construct, setOrderProperty, setStartAndEnd
 * (which creates the map overlay), setWayPoints, then setOrderState for each change of status, and
 * finally destroy. The DriverParams instance is shared with the navigation forwarder and
 * NaviServiceManager, so field writes here are seen there. Route data lives in the shared cache
 * behind getRouteInfo, which setOrderProperty resets. Repeating work such as the track upload
 * re-posts itself on the work thread while the order status stays between 1 and 3.
 */
package com.amap.sctx.driver;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.INaviInfoCallback;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.InnerNaviInfo;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviPath;
import com.amap.sctx.DriverRouteManager;
import com.amap.sctx.OrderProperty;
import com.amap.sctx.RouteConfig;
import com.amap.sctx.RouteOverlayOptions;
import com.amap.sctx.WaitPassengerGuideOverlayOptions;
import com.amap.sctx.SCTXConfig;
import com.amap.sctx.WayPointInfo;
import com.amap.sctx.alclog.SLogCore;
import com.amap.sctx.alclog.SLogManager;
import com.amap.sctx.alclog.constants.SLogCoreConstants;
import com.amap.sctx.alclog.constants.SLogPerfConstants;
import com.amap.sctx.core.routeinfo.RouteState;
import com.amap.sctx.core.routeinfo.RouteStateCache;
import com.amap.sctx.core.waypoint.PassengerWayPoint;
import com.amap.sctx.driver.forbidparkingarea.core.ForbidParkingAreaManager;
import com.amap.sctx.driver.historyaccident.core.HistoryAccidentCore;
import com.amap.sctx.driver.location.LocationPoint;
import com.amap.sctx.driver.location.UploadPositionManager;
import com.amap.sctx.driver.location.UploadPositionStatistics;
import com.amap.sctx.driver.navi.NaviCallbackForwarder;
import com.amap.sctx.driver.navi.NaviEventListener;
import com.amap.sctx.driver.navi.SctxNaviUtil;
import com.amap.sctx.driver.net.DriverNetManager;
import com.amap.sctx.driver.net.DriverResponseHandler;
import com.amap.sctx.driver.params.DriverParams;
import com.amap.sctx.driver.waitpsgguide.WaitPassengerGuideController;
import com.amap.sctx.driver.waypoint.WayPointManager;
import com.amap.sctx.location.LocationManager;
import com.amap.sctx.log.CallLog;
import com.amap.sctx.log.LogRecord;
import com.amap.sctx.log.LogUploadTask;
import com.amap.sctx.log.OrderLogInfo;
import com.amap.sctx.log.SdkLogger;
import com.amap.sctx.overlay.OverlayManager;
import com.amap.sctx.request.renders.RendersParam;
import com.amap.sctx.request.selectroute.upload.RouteIdUploadParams;
import com.amap.sctx.request.selectroute.upload.RouteIdUploadRequest;
import com.amap.sctx.request.userinfo.query.UserInfoQuery;
import com.amap.sctx.service.impl.NaviServiceManager;
import com.amap.sctx.utils.TaskExecutor;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Joins the driver side for one trip: the navigation engine's callbacks (through the forwarder),
 * the network manager and its response handler, the way points, the route overlay on the map, the
 * no-parking and accident parts and the wait-for-passenger guide. Work the other parts ask for
 * (uploads, queries, route restores, the log upload task) arrives as numbered messages and runs on
 * the controller's own thread.
 */
public class DriverRouteController implements NaviEventListener, WayPointManager.WayPointHost {
    /** Called on every location fix of the navigation engine. */
    public interface RouteTaskCallback {
        /**
         * Runs inside onLocationChange after params.currentLocation and the route state have taken
         * the new fix, and before the overlay is redrawn.
         */
        void onRouteTask();
    }

    /**
     * The application context is kept rather than the caller's, so the controller does not hold on
     * to an Activity.
     */
    private final Context context;
    private final AMap aMap;
    private final AMapNavi naviEngine;
    private final RouteOverlayOptions overlayOptions;
    private final RouteConfig routeConfig = new RouteConfig();
    /**
     * This one instance is handed to the forwarder and NaviServiceManager in the constructor.
     * Replacing it would leave those parts reading the old object.
     */
    private final DriverParams params = new DriverParams();
    private final WayPointManager wayPointManager = new WayPointManager(this);
    private final DriverNetManager netManager = DriverNetManager.getManager();
    private final DriverResponseHandler responseHandler;
    private final NaviCallbackForwarder naviForwarder;
    private final ForbidParkingAreaManager forbidParkingAreaManager;
    private final HistoryAccidentCore historyAccidentCore;
    /**
     * The method reference is stored in a field so that destroy can remove the same object it
     * added. A new netManager::onLocation written at removal time need not be equal to it.
     */
    private final LocationManager.LocationCallback deviceFixes = netManager::onLocation;
    /**
     * Copy-on-write lets a callback add or remove route tasks while onLocationChange is iterating,
     * without a ConcurrentModificationException.
     */
    private final List<RouteTaskCallback> routeTasks = new CopyOnWriteArrayList<>();
    /**
     * Collects the render element names accepted by setCommonOverlayData, duplicates included.
     */
    private final List<String> overlayNames = new ArrayList<>();
    private final HandlerThread workThread;
    private final Handler workHandler;
    private OverlayManager routeOverlay;
    private WaitPassengerGuideController guide;
    private DriverConfig driverConfig;
    /**
     * volatile, so a thread calling getNaviLocation sees the latest fix stored by
     * onLocationChange.
     */
    private volatile AMapNaviLocation naviLocation;
    private Poi pickUpPoi;
    private String routeId;
    private UserInfoQuery passengerInfo;
    private DriverRouteManager.OnSelectRouteListener selectRouteListener;
    private DriverRouteManager.OnRestoreRouteListener restoreRouteListener;
    private DriverRouteManager.OnErrorListener errorListener;

    /**
     * The work thread and its Handler are built before any collaborator is wired up, so the
     * handler exists before the net manager is registered. The no-parking part is created only
     * when a map is given. The device-location listener is registered last and removed first in
     * destroy.
     */
    public DriverRouteController(Context context, AMap aMap, RouteOverlayOptions options) {
        this.context = context.getApplicationContext();
        this.aMap = aMap;
        // A null argument falls back to default options, so overlayOptions is never null and
        // getUploadInterval can read it without a check.
        this.overlayOptions = options == null ? new RouteOverlayOptions() : options;
        this.naviEngine = navi(this.context);
        workThread = new HandlerThread("DriverRouteControllerThread");
        workThread.start();
        workHandler = new Handler(workThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Any throwable from a task is logged with its message code instead of escaping
                // handleMessage, so the looper survives and later messages still run.
                try {
                    handleWork(msg);
                } catch (Throwable e) {
                    SdkLogger.logError(true, "handleWork " + msg.what, buildLog("handleWork"), e);
                }
            }
        };
        responseHandler = new DriverResponseHandler(this);
        netManager.setDriverManager(this);
        netManager.setHandler(responseHandler.getHandler());
        naviForwarder = new NaviCallbackForwarder(naviEngine, this, params);
        forbidParkingAreaManager = aMap == null ? null : new ForbidParkingAreaManager(this.context, aMap, naviEngine);
        historyAccidentCore = new HistoryAccidentCore(this.context, naviEngine);
        NaviServiceManager.getInstance().setDriverParams(params);
        UploadPositionManager.getInstance().addLocationListener(deviceFixes);
    }

    /**
     * Any exception from getInstance is turned into an unchecked IllegalStateException, so
     * construction fails at once rather than keeping a null engine.
     */
    private static AMapNavi navi(Context context) {
        try {
            return AMapNavi.getInstance(context);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void handleWork(Message msg) throws Exception {
        switch (msg.what) {
            // Each case runs on the work thread. Its msg.obj, where one is read, must have the
            // type cast below, or the ClassCastException is caught and logged by handleMessage.
            case 101:
                netManager.queryUserInfo();
                break;
            case 102:
                netManager.queryRoute("selectRoute", 102, null);
                break;
            case 104:
                netManager.uploadTrack(false, false);
                // The upload re-posts itself only while the order status is 1, 2 or 3. With status
                // 2 and an upload interval of 5000, another 104 runs 5000 ms later; once status
                // becomes 4, the loop ends after the current upload.
                if (params.pendingCount >= 1 && params.pendingCount <= 3) {
                    sendUploadWhat(104, getUploadInterval(), "uploadTrack");
                }
                break;
            case 105:
                new RouteIdUploadRequest(context, (RouteIdUploadParams) msg.obj).execute();
                break;
            case 106:
                SctxNaviUtil.calculateDriveRoute(naviEngine, params, wayPointManager, this, true, false, null);
                break;
            case 108:
                netManager.queryAosUserInfo();
                break;
            case 110:
            case 111:
            case 112:
                // The three codes share one query. msg.what is passed through so the response can
                // tell them apart, and msg.obj must be a String or null.
                netManager.queryRoute("push", msg.what, (String) msg.obj);
                break;
            case 114:
                // The RendersParam value must be JSON text. A missing updateTime becomes "" and a
                // missing id becomes 0.
                JSONObject renders = new JSONObject(((RendersParam) msg.obj).getValue());
                netManager.queryRenders(renders.optString("updateTime"), renders.optInt("id"));
                break;
            case 115:
                UploadPositionManager.getInstance().onUploadRateChanged((LocationPoint) msg.obj);
                break;
            case 20003:
                LogUploadTask task = (LogUploadTask) msg.obj;
                SLogManager.getInstance().uploadLogsFrom(task.getStartTime(), task.getEndTime());
                break;
            default:
                break;
        }
    }

    public void setOrderProperty(OrderProperty orderProperty) {
        params.orderProperty = orderProperty;
        params.orderId = orderProperty.getOrderId();
        params.lastIndex = orderProperty.getOrderType();
        // Clears the shared driver route state so a previous order's route and progress are not
        // carried into this one. setOrderProperty should therefore come before any route
        // calculation.
        RouteStateCache.resetDriverState();
        netManager.setOrderProperty(orderProperty);
        if (forbidParkingAreaManager != null) {
            forbidParkingAreaManager.setOrderProperty(orderProperty);
        }
        historyAccidentCore.setOrderProperty(orderProperty);
    }

    /** Order status 1 to 3 keeps the track upload and the passenger query going; the others stop them. */
    public void setOrderState(int orderState) {
        // pendingCount holds the order status. The upload loop, the passenger query, the log type
        // chosen in logCalculateResult and getOrderId2 all read it.
        params.pendingCount = orderState;
        UploadPositionStatistics.getInstance().startRecord(params.orderId, orderState);
        if (routeOverlay != null) {
            routeOverlay.setRouteStatus(orderState);
        }
        // Removing queued 104 and 101 first means that statuses outside 1 to 3 stop both loops.
        // Statuses inside the range restart them below with delay 0.
        workHandler.removeMessages(104);
        workHandler.removeMessages(101);
        if (guide != null) {
            // The guide is started only on status 2, with the pick-up POI from setStartAndEnd, but
            // it receives every status through updateState.
            if (orderState == 2) {
                guide.setPoi(pickUpPoi);
                guide.start();
            }
            guide.updateState(orderState);
        }
        if (orderState >= 1 && orderState <= 3) {
            sendUploadWhat(104, 0, "setOrderState");
            sendUploadWhat(101, 0, "setOrderState");
            // A drive route is recalculated for status 1 (to the pick-up) and status 3 (on the
            // trip), but not while the driver waits at status 2.
            if (orderState != 2) {
                String behavior = orderState == 1 ? SLogCoreConstants.SUB_PICKUP : SLogCoreConstants.SUB_PASSENGER_ONBOARD;
                SLogCore.getInstance().calculateLog(params.orderId, orderState, behavior, "");
                SctxNaviUtil.calculateDriveRoute(naviEngine, params, wayPointManager, this, true, false, behavior);
            }
            if (orderState == 3 && overlayOptions.isDrawPassedTrace() && routeOverlay != null) {
                // The overlay is captured in a final local because destroy sets routeOverlay to
                // null. The background task keeps using the overlay that existed when it was
                // scheduled.
                final OverlayManager overlay = routeOverlay;
                TaskExecutor.getInstance().execute(() -> overlay.setPassedPoints(netManager.getHistoryTrackPoints()));
            }
        }
    }

    public void setStartAndEnd(Poi start, Poi end) {
        params.startPoi = start;
        params.endPoi = end;
        // The start POI also becomes the pick-up POI that the guide is given on status 2. Calling
        // setPickUpPoi afterwards replaces it.
        pickUpPoi = start;
        // The overlay is created only once, and only when a map exists. Later calls just move its
        // start and end points.
        if (aMap != null && routeOverlay == null) {
            routeOverlay = new OverlayManager(context, aMap, overlayOptions, start == null ? null : start.getCoordinate(),
                    end == null ? null : end.getCoordinate(), null, true, false, true);
            // The overlay picks up any status already set by setOrderState before it existed.
            routeOverlay.setRouteStatus(params.pendingCount);
        } else if (routeOverlay != null) {
            routeOverlay.setStartPoint(start == null ? null : start.getCoordinate());
            routeOverlay.setEndPoint(end == null ? null : end.getCoordinate());
        }
    }

    public void setWayPoints(List<WayPointInfo> wayPoints) {
        // If this runs before setStartAndEnd, routeOverlay is still null. The way points are then
        // kept by the manager, but the overlay does not get them.
        wayPointManager.setWayPoints(wayPoints, params, routeOverlay);
        if (routeOverlay != null) {
            routeOverlay.setWaypointInfos(wayPointManager.getActiveWayPoints());
        }
    }

    /** Shows the way to the passenger while the driver waits at the pick-up (order status 2). */
    public void setWaitPassengerGuide(WaitPassengerGuideOverlayOptions options, DriverRouteManager.DriverOnPickUpPointCallback callback) {
        if (aMap == null) {
            return;
        }
        // Any previous guide is sent state 0 before it is replaced, so only the new controller
        // follows later status changes.
        if (guide != null) {
            guide.updateState(0);
        }
        guide = new WaitPassengerGuideController(context, options, this);
        guide.setPickUpCallback(callback);
    }

    public void startNavi(INaviInfoCallback callback, DriverRouteManager.NaviParams naviParams) {
        // Passes the route id taken from the last successful calculation, which is null until
        // onCalculateRouteSuccess has run once.
        SctxNaviUtil.startNavi(context, callback, naviParams, naviEngine, params, wayPointManager, false, null, true, routeId);
    }

    public void destroy() {
        // The listener is removed first so no more device fixes reach the net manager while the
        // rest is torn down.
        UploadPositionManager.getInstance().removeLocationListener(deviceFixes);
        if (guide != null) {
            guide.updateState(0);
            guide.reset();
        }
        naviForwarder.destroy();
        if (forbidParkingAreaManager != null) {
            forbidParkingAreaManager.destroy();
        }
        historyAccidentCore.destroy();
        responseHandler.release();
        // The response handler is detached before the work thread quits. Quitting drops queued
        // messages, so pending uploads and queries do not run, and neither do messages posted
        // later.
        netManager.setHandler(null);
        workThread.quit();
        if (routeOverlay != null) {
            routeOverlay.destroy();
            // routeOverlay is set to null so later calls on this controller skip the overlay
            // instead of touching a destroyed one.
            routeOverlay = null;
        }
    }

    @Override
    public void onLocationChange(AMapNaviLocation location) {
        // Fixes without coordinates are ignored, so the last good position stays in naviLocation
        // and params.
        if (location == null || location.getCoord() == null) {
            return;
        }
        naviLocation = location;
        // Copying the fix into params.currentLocation is what getDriverPosition and the other
        // holders of params see.
        params.currentLocation = new LatLng(location.getCoord().getLatitude(), location.getCoord().getLongitude());
        RouteState state = getRouteInfo();
        state.updateFromLocation(location);
        if (guide != null) {
            guide.updateCurrentLocation(location);
        }
        for (RouteTaskCallback task : routeTasks) {
            task.onRouteTask();
        }
        if (routeOverlay != null) {
            // The upload interval in ms is cast to int for the overlay. The flags differ from the
            // redraw done after a route calculation.
            routeOverlay.updateRouteData(state, false, 1, false, false, (int) getUploadInterval(), false);
        }
    }

    @Override
    public void onCalculateRouteSuccess(AMapCalcRouteResult routeResult) {
        // The timing log is written even when no path follows.
        logCalculateResult(true, routeResult);
        AMapNaviPath path = naviEngine.getNaviPath();
        if (path == null) {
            return;
        }
        // routeId comes from the engine's path id. startNavi reuses it.
        routeId = String.valueOf(path.getPathid());
        RouteState state = getRouteInfo();
        // The steps run in this order: applyWayPointsToRoute reads the track points that
        // fillRouteRecord has just filled. Traffic and status are added before the overlay
        // redraws.
        SctxNaviUtil.fillRouteRecord(path, state);
        SctxNaviUtil.applyWayPointsToRoute(naviEngine, path, state.getTrackPoints(), params, wayPointManager, state);
        state.setTrafficInfos(SctxNaviUtil.buildRouteInfos(path, null));
        state.setStatus(params.pendingCount);
        if (routeOverlay != null) {
            routeOverlay.updateRouteData(state, true, 2, false, false, (int) getUploadInterval(), true);
        }
        // The track upload runs on TaskExecutor, off the navigation callback thread.
        TaskExecutor.getInstance().execute(() -> netManager.uploadTrack(true, true));
    }

    @Override
    public void onCalculateRouteFailure(AMapCalcRouteResult routeResult) {
        // A failed calculation reports error 1001 to the app listener, with the detail text from
        // SCTXConfig.
        onError(1001, SCTXConfig.getErrorDetail(1001));
        logCalculateResult(false, routeResult);
    }

    /** Ends the timing of the calculation that the order status started, and its timeout watch. */
    private void logCalculateResult(boolean ok, AMapCalcRouteResult routeResult) {
        // Status 1 logs as the pick-up calculation. Any other status, 0 and 2 included, logs as
        // trip driving.
        String type = params.pendingCount == 1 ? SLogPerfConstants.SUB_PICKUP_CALCULATE : SLogPerfConstants.SUB_TRIP_DRIVING;
        SLogCore.getInstance().calculateResultLog(params.orderId, type, ok, "{\"errorCode\":" + routeResult.getErrorCode() + "}",
                isCalculating -> { });
    }

    @Override
    public void onArrivedWayPoint(int wayId) {
    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
        // Way point progress is refreshed only while the engine has a path, using the current step
        // and the distance left in that step.
        if (naviInfo != null && naviEngine.getNaviPath() != null) {
            SctxNaviUtil.refreshWayPoints(naviEngine, naviInfo.getCurStep(), 0, naviInfo.getCurStepRetainDistance(),
                    wayPointManager, params, getRouteInfo());
        }
    }

    @Override
    public void onReCalculateRouteForYaw() {
    }

    @Override
    public void onInnerNaviInfoUpdate(InnerNaviInfo[] naviInfos) {
    }

    @Override
    public void onArriveDestination() {
    }

    @Override
    public void onGpsSignalWeak(boolean isWeak) {
    }

    @Override
    public void onStartNavi(int naviType) {
    }

    @Override
    public void onSelectRouteId(int index) {
    }

    @Override
    public void updateBackupPath(NaviPath[] backupPath) {
    }

    @Override
    public void onStopNavi() {
    }

    @Override
    public void onEndEmulatorNavi() {
    }

    @Override
    public void onTrafficStatusUpdate() {
    }

    @Override
    public void onUpdateNaviPath() {
    }

    @Override
    public void onUpdateNaviSpeedLimitSection(int speedLimit) {
    }

    public void onError(int code, String detail) {
        SdkLogger.logInfo(true, "onError " + code + " " + detail, buildLog("onError"));
        // The listener is read into a local once, so a concurrent setOnErrorListener(null) between
        // the check and the call cannot cause a NullPointerException.
        DriverRouteManager.OnErrorListener listener = errorListener;
        if (listener != null) {
            listener.onError(code, detail);
        }
    }

    public void notifyCalculateRouteFailure() {
        // Clears params.enabled, which the shared params carry to the other parts that hold them.
        params.enabled = false;
    }

    public void sendActionMessage(Message msg, long delay, boolean remove, String from) {
        // All send variants end in post on the single work thread, so every task runs in queue
        // order on that thread.
        post(msg, delay, remove);
    }

    public void sendTaskMessage(Message msg, long delay, boolean remove, String from) {
        post(msg, delay, remove);
    }

    public void sendUploadMessage(Message msg, long delay, boolean remove, String from) {
        post(msg, delay, remove);
    }

    public void sendActionWhat(int what, long delay, String from) {
        sendUploadWhat(what, delay, from);
    }

    public void sendUploadWhat(int what, long delay, String from) {
        // A pooled Message is used. Because remove is true, any queued message with the same code
        // is dropped first, so repeated calls collapse into one pending run after the given delay
        // in ms.
        Message msg = Message.obtain();
        msg.what = what;
        post(msg, delay, true);
    }

    private void post(Message msg, long delay, boolean remove) {
        if (remove) {
            // removeMessages matches on the code alone, whatever msg.obj holds. Posting with
            // remove true, for example code 110 with another payload, discards the earlier queued
            // one.
            workHandler.removeMessages(msg.what);
        }
        workHandler.sendMessageDelayed(msg, delay);
    }

    public void uploadOrderInfo(int type) {
        netManager.buildOrderInfo(type);
    }

    /** Car-pool passengers' positions. */
    public void handlePassengerInfo(UserInfoQuery info) {
        passengerInfo = info;
    }

    /** The one passenger's position. */
    public void updatePassengerInfo(UserInfoQuery info) {
        passengerInfo = info;
    }

    public UserInfoQuery getPassengerInfo() {
        return passengerInfo;
    }

    /** Render element names the server asks to draw; 1 when taken. */
    public int setCommonOverlayData(String name) {
        // A null or empty name returns 0 and is not stored. The same name sent twice is stored
        // twice.
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        overlayNames.add(name);
        return 1;
    }

    public List<String> getWayPointUserIds() {
        // Returns each distinct non-null user id in order of first appearance. A null way point
        // list gives an empty list, never null.
        List<String> ids = new ArrayList<>();
        if (params.passengerWayPoints != null) {
            for (PassengerWayPoint p : params.passengerWayPoints) {
                if (p.getUserId() != null && !ids.contains(p.getUserId())) {
                    ids.add(p.getUserId());
                }
            }
        }
        return ids;
    }

    public List<String> getPassengerUserIds() {
        return getWayPointUserIds();
    }

    public List<PassengerWayPoint> getPassengerWayPoints() {
        return params.passengerWayPoints;
    }

    public static RouteIdUploadParams buildSelectRouteUploadParams(DriverParams params, boolean byPassenger, String routeId,
                                                                   String requestId, LatLng end) {
        // Only the order id, route id and current order status are put into the upload parameters.
        RouteIdUploadParams upload = new RouteIdUploadParams();
        upload.setOrderId(params.orderId);
        upload.setRouteId(routeId);
        upload.setStatus(params.pendingCount);
        return upload;
    }

    public void addRouteTask(RouteTaskCallback callback) {
        // A null callback is ignored. Adding the same callback twice makes it run twice per fix.
        if (callback != null) {
            routeTasks.add(callback);
        }
    }

    public void removeRouteTask(RouteTaskCallback callback) {
        routeTasks.remove(callback);
    }

    private LogRecord buildLog(String method) {
        return LogRecord.create(new OrderLogInfo(params.orderId, params.pendingCount), new CallLog(false, "DriverRouteController", method));
    }

    public DriverParams getParams() {
        return params;
    }

    public AMapNavi getNaviEngine() {
        return naviEngine;
    }

    /** The order status (0 none, 1 to the pick-up, 2 waiting, 3 on the trip). */
    public int getOrderId2() {
        return params.pendingCount;
    }

    /** 0 a normal order, 1 a car-pool order. */
    public int getOrderType() {
        return params.lastIndex;
    }

    public RouteOverlayOptions getRouteOverlayOptions() {
        return overlayOptions;
    }

    public long getUploadInterval() {
        // This value in ms is the re-post delay of the upload loop and is also passed to the
        // overlay as an int.
        return overlayOptions.getIntervalUploadDriverPosition();
    }

    public String getRouteId() {
        return routeId;
    }

    public RouteState getRouteInfo() {
        // Returns the shared cached driver state rather than a copy. setOrderProperty replaces it
        // through resetDriverState.
        return RouteStateCache.getDriverState();
    }

    public WayPointManager getWayPointManager() {
        return wayPointManager;
    }

    public AMapNaviLocation getNaviLocation() {
        return naviLocation;
    }

    public Poi getPickUpPoi() {
        return pickUpPoi;
    }

    public void setPickUpPoi(Poi poi) {
        this.pickUpPoi = poi;
    }

    public LatLng getDriverPosition() {
        return params.currentLocation;
    }

    public OverlayManager getRouteOverlay() {
        return routeOverlay;
    }

    public boolean isDriverConfigOpen() {
        // "Open" only means a config has been set. setDriverConfig(null) makes this false again.
        return driverConfig != null;
    }

    public void setDriverConfig(DriverConfig config) {
        this.driverConfig = config;
    }

    /** A route choice's result or error, posted to the order's passenger as an exchange message. */
    public void setUserInfo(String userInfo) {
        netManager.postExchangeMessage(userInfo);
    }

    public DriverRouteManager.OnSelectRouteListener getOnSelectRouteListener() {
        return selectRouteListener;
    }

    public void setOnSelectRouteListener(DriverRouteManager.OnSelectRouteListener listener) {
        this.selectRouteListener = listener;
    }

    public DriverRouteManager.OnRestoreRouteListener getOnRestoreRouteListener() {
        return restoreRouteListener;
    }

    public void setOnRestoreRouteListener(DriverRouteManager.OnRestoreRouteListener listener) {
        this.restoreRouteListener = listener;
    }

    public void setOnErrorListener(DriverRouteManager.OnErrorListener listener) {
        this.errorListener = listener;
    }

    public Context getContext() {
        return context;
    }

    public RouteConfig getRouteConfig() {
        return routeConfig;
    }

    /** The no-parking area part; off until the app enables it. */
    public ForbidParkingAreaManager getForbidParkingAreaManager() {
        return forbidParkingAreaManager;
    }

    public HistoryAccidentCore getHistoryAccidentCore() {
        return historyAccidentCore;
    }

    public AMap getAMap() {
        return aMap;
    }
}
