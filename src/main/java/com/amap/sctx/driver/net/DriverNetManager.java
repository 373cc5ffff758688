/*
 * Driver-side network layer: it uploads the driver's position, route track, vehicle position and
 * order info, queries routes, passenger info and render overlays, and turns incoming push messages
 * into messages for the route controller. Most results go back through the inherited sendResponse
 * with a numeric code: 3000 to 3006 for request results and 1100 to 1108 for push types. The
 * controller and its DriverParams are shared state set by setDriverManager, and most methods
 * return early while the controller is null. buildOrderInfo and uploadTrack read params without a
 * null check, so setDriverManager should come before them. Blocking requests run either on the
 * caller's thread or inside TaskExecutor tasks started by the async wrappers.
 */
package com.amap.sctx.driver.net;

import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.maps.utils.SpatialRelationUtil;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.sctx.CarInfo;
import com.amap.sctx.SCTXConfig;
import com.amap.sctx.SCTXRelayOrderInfo;
import com.amap.sctx.alclog.SExceptionLog;
import com.amap.sctx.alclog.SLogCore;
import com.amap.sctx.alclog.util.ALCLogUtils;
import com.amap.sctx.core.CoreConfig;
import com.amap.sctx.core.SctxException;
import com.amap.sctx.core.routeinfo.RouteState;
import com.amap.sctx.core.routeinfo.RouteStateCache;
import com.amap.sctx.core.routeinfo.RouteTrafficInfo;
import com.amap.sctx.core.waypoint.WayPoint;
import com.amap.sctx.core.waypoint.WayPointQuery;
import com.amap.sctx.core.waypoint.PassengerWayPoint;
import com.amap.sctx.driver.DriverRouteController;
import com.amap.sctx.driver.location.UploadPositionManager;
import com.amap.sctx.driver.location.UploadPositionStatistics;
import com.amap.sctx.driver.params.DriverParams;
import com.amap.sctx.driver.status.DriverStatusManager;
import com.amap.sctx.driver.waypoint.WayPointManager;
import com.amap.sctx.location.LocationData;
import com.amap.sctx.log.CallLog;
import com.amap.sctx.log.LogRecord;
import com.amap.sctx.log.LogUploadTask;
import com.amap.sctx.log.OrderLogInfo;
import com.amap.sctx.log.SdkLogger;
import com.amap.sctx.request.OrderRequestSender;
import com.amap.sctx.request.BaseRequest;
import com.amap.sctx.request.aosUserInfo.AosUserInfoResult;
import com.amap.sctx.request.aosUserInfo.UserInfoRequest;
import com.amap.sctx.request.orderinfo.OrderInfoUploadParams;
import com.amap.sctx.request.orderinfo.OrderInfoParcel;
import com.amap.sctx.request.orderinfo.OrderInfoUploadHandler;
import com.amap.sctx.request.push.PushPayload;
import com.amap.sctx.request.push.WebSocketPushClient;
import com.amap.sctx.request.push.exchange.ExchangeMessageUtil;
import com.amap.sctx.request.renders.RenderData;
import com.amap.sctx.request.renders.DrivingRendersRequest;
import com.amap.sctx.request.renders.RendersRequestParam;
import com.amap.sctx.request.renders.RendersResult;
import com.amap.sctx.request.renders.correlation.CorrelationParser;
import com.amap.sctx.request.renders.correlation.RouteCorrelation;
import com.amap.sctx.request.selectroute.query.RouteQueryParams;
import com.amap.sctx.request.selectroute.query.RouteQueryResult;
import com.amap.sctx.request.selectroute.query.RouteQueryTask;
import com.amap.sctx.request.track.upload.RouteTrackUploadRequest;
import com.amap.sctx.request.track.upload.TrackUploadInfo;
import com.amap.sctx.request.track.upload.TrackUploadParcel;
import com.amap.sctx.request.track.upload.TrackUploadResult;
import com.amap.sctx.request.trsearch.TrSearchResult;
import com.amap.sctx.request.userinfo.query.QueryIds;
import com.amap.sctx.request.userinfo.query.QueryUserInfoRequest;
import com.amap.sctx.request.userinfo.query.UserInfoQueryResult;
import com.amap.sctx.request.vehicle.VehicleGroup;
import com.amap.sctx.request.vehicle.VehicleHolder;
import com.amap.sctx.request.vehicle.VehicleInfo2;
import com.amap.sctx.request.vehicle.VehicleUploadRequest;
import com.amap.sctx.request.vehicle.VehicleResponse;
import com.amap.sctx.trace.SCTXTrace;
import com.amap.sctx.trace.SCTXTraceLocation;
import com.amap.sctx.trace.SCTXTraceResult;
import com.amap.sctx.utils.SCTXUtil;
import com.amap.sctx.utils.TaskExecutor;
import com.cynetia.log.SLog;
import com.cynetia.log.SRLog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CryptoUtils;
import unnamed.ErrorReporter;

/**
 * One shared instance is reached through getManager. The members context, orderId, orderProperty,
 * pushClient, pushChannel and pushCallback are not declared here, so they come from
 * OrderRequestSender.
 */
public class DriverNetManager extends OrderRequestSender {
    /**
     * Copied from the controller in setDriverManager. It supplies orderId and pendingCount for log
     * records, plus the order fields and upload flags (navigating, arrived, paused, finished,
     * lastUpdateTime) that uploadTrack reads and writes.
     */
    private DriverParams params;
    /**
     * Passed as the enable flag to most SdkLogger calls. Some calls pass a literal true and log
     * whatever this holds.
     */
    private boolean debugEnabled;
    /**
     * Null until setDriverManager runs. Route queries, user-info queries and push dispatch return
     * or skip work while it is null.
     */
    private DriverRouteController driverManager = null;

    /**
     * Returns the instance created once by the JVM when InstanceHolder is first initialized, so
     * every caller shares the same fields.
     */
    public static DriverNetManager getManager() {
        return InstanceHolder.getInstance();
    }

    public DriverNetManager() {
        debugEnabled = true;
    }

    /**
     * Unlike reconnect, this does not require a non-empty orderId before connecting.
     */
    public void connect(String driverId) {
        connectPush(driverId, false);
    }

    /**
     * Reconnect takes the driver id from DriverStatusManager rather than from a caller. It refuses
     * to run while the inherited orderId is empty, because the push link is keyed on the order as
     * well.
     */
    public void reconnect() {
        String driverId = DriverStatusManager.getStatusTag();
        if (TextUtils.isEmpty(orderId)) {
            SLog.e("sctxApush", "reconnectError", "orderIdNull", "mOrderId: " + orderId);
            return;
        }
        connectPush(driverId, true);
    }

    /**
     * The two try blocks are independent, so a failure while connecting the push client still lets
     * the websocket channel be created, and the reverse. Without a context neither is attempted.
     */
    private void connectPush(String driverId, boolean isReconnect) {
        if (context == null) {
            return;
        }

        try {
            if (pushClient == null) {
                initPushClient();
            }

            SLog.i(
                    "sctxApush",
                    isReconnect ? "reconnect" : "connect",
                    "driverId: " + driverId + " | orderId: " + orderId
            );

            // 1 identifies the driver side
            pushClient.connect(driverId, orderId, 1);
        } catch (Throwable e) {
            SLog.e(
                    "sctxApush",
                    "connectError",
                    "connectException",
                    "driverId: " + driverId + " | orderId: " + orderId + " | Throwable: " + ALCLogUtils.getExceptionMessage(e)
            );
        }

        try {
            // When no driver id is given, the websocket is keyed by the order id instead. The
            // channel is built only once, so later calls with a different id keep the first one.
            String pushUserId = TextUtils.isEmpty(driverId) ? orderId : driverId;
            if (pushChannel == null) {
                pushChannel = new WebSocketPushClient(context, pushCallback, pushUserId, true);
            }
        } catch (Throwable th) {
            SLog.e(
                    "sctxWebsocket",
                    "connectError",
                    "connectException",
                    "driverId: " + driverId + " | orderId: " + orderId + " | Throwable: " + ALCLogUtils.getExceptionMessage(th)
            );
        }
    }

    /** The driver's push link follows the duty state (OrderState reconnects it), not the order property. */
    @Override
    public void onExchangeResult(String newOrderId) {
    }

    /**
     * The argument is dereferenced at once, so a null controller throws here. The params reference
     * is taken at this moment, and buildLog and buildOrderInfo read that object.
     */
    public void setDriverManager(DriverRouteController driverManager) {
        this.driverManager = driverManager;
        this.params = this.driverManager.getParams();
    }

    /**
     * Builds a one-vehicle group from a system location and posts it synchronously. It needs a
     * location, an order id, car info and a vehicle id, and returns silently if any is missing.
     */
    private void uploadVehiclePosition(Location location) {
        CarInfo carInfo = orderProperty.getCarInfo();
        if (location == null || TextUtils.isEmpty(orderProperty.getOrderId()) || carInfo == null || TextUtils.isEmpty(carInfo.getVehicleID())) {
            return;
        }
        VehicleGroup vehicleGroup = new VehicleGroup();
        // The device id is the default key. A non-empty CoreConfig.customDeviceId replaces it.
        vehicleGroup.key = CryptoUtils.getDeviceId(context);
        if (!TextUtils.isEmpty(CoreConfig.customDeviceId)) {
            vehicleGroup.key = CoreConfig.customDeviceId;
        }

        vehicleGroup.msgId = UUID.randomUUID().toString();
        vehicleGroup.time = System.currentTimeMillis();
        vehicleGroup.type = "vehicles";
        List<VehicleInfo2> vehicles = new ArrayList<>();
        VehicleInfo2 vehiclePoint = new VehicleInfo2();
        vehiclePoint.vehicleId = carInfo.getVehicleID();
        // The int cast truncates toward zero at six decimals rather than rounding. For example,
        // 39.9087659 becomes 39908765.9, then 39908765, then 39.908765, and -116.3974569 becomes
        // -116.397456. A full-range latitude or longitude times 1e6 stays well inside int range.
        double lat = ((int) (location.getLatitude() * 1e6)) / 1e6;
        double lon = ((int) (location.getLongitude() * 1e6)) / 1e6;
        vehiclePoint.location = new LatLng(lat, lon);
        vehiclePoint.orderId = orderProperty.getOrderId();
        vehiclePoint.accuracy = location.getAccuracy();
        vehiclePoint.speed = location.getSpeed();
        vehiclePoint.direction = location.getBearing();
        // The state is always 1 for these uploads.
        vehiclePoint.state = 1;
        vehiclePoint.timestamp = location.getTime();
        vehiclePoint.vehicleType = carInfo.getVehicleType();
        vehicles.add(vehiclePoint);
        vehicleGroup.vehicles = vehicles;
        VehicleUploadRequest vehicleRequest = new VehicleUploadRequest(context, new VehicleHolder(vehicleGroup));
        // Upload errors are dropped. There is no retry, and the next location simply sends a fresh
        // point.
        try {
            sendVehicleUpload(vehicleRequest);
        } catch (SctxException ignored) {
        }

    }

    /**
     * Rejects a null request with an SctxException. Otherwise it runs the request on the calling
     * thread and returns its response.
     */
    private VehicleResponse sendVehicleUpload(VehicleUploadRequest vehicleRequest) throws SctxException {
        if (vehicleRequest == null) {
            throw new SctxException("无效的参数 - IllegalArgumentException");
        }
        return vehicleRequest.execute();
    }

    /**
     * Returns the already-driven track, cut where it meets the start of the current navi path.
     * This happens only when the order status from getOrderId2 is 3, passed-trace drawing is
     * enabled and there is an order property; every other case returns null.
     */
    public List<LatLng> getHistoryTrackPoints() {
        if (this.driverManager == null || this.driverManager.getNaviEngine() == null) {
            return null;
        }
        AMapNaviPath path = this.driverManager.getNaviEngine().getNaviPath();
        if (path == null) {
            return null;
        }
        long currentTime = System.currentTimeMillis();
        if (this.driverManager.getOrderId2() == 3 && this.driverManager.getRouteOverlayOptions().isDrawPassedTrace() && orderProperty != null) {
            try {
                if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(orderProperty.getServiceId())) {
                    return null;
                }
                // The current time, upload interval and service id go into the track query. An
                // empty order id or service id returns null before any request.
                TrSearchResult trSearch = SCTXUtil.queryTrackPoints(context, orderId, this.driverManager.getOrderId2(), orderProperty.getServiceId(), this.driverManager.getUploadInterval(), currentTime, true);
                if (trSearch != null) {
                    SCTXTraceResult traceResult = trSearch.traceResult;
                    if (traceResult != null) {
                        List<SCTXTrace> tracks = traceResult.tracks;
                        if (tracks != null && tracks.size() > 0) {
                            List<SCTXTraceLocation> locations = traceResult.tracks.get(0).getPoints();
                            if (locations != null && locations.size() > 0) {
                                List<LatLng> trackPoints = SCTXUtil.extractLocations(locations);
                                // The bearing needs the first two route coordinates. A path with
                                // fewer throws, the outer catch logs it, and the method falls
                                // through to null.
                                NaviLatLng start = path.getCoordList().get(0);
                                NaviLatLng next = path.getCoordList().get(1);
                                LatLng initLatLng = new LatLng(start.getLatitude(), start.getLongitude());
                                double head = SCTXUtil.calculateBearing(initLatLng, new LatLng(next.getLatitude(), next.getLongitude()));
                                // Cut the passed trace at the point nearest to the start of the current route
                                Pair<Integer, LatLng> pair = SpatialRelationUtil.calShortestDistancePoint(trackPoints, initLatLng, (float) head, 2.0);
                                // The cut keeps the matched point. With ten points and pair.first
                                // of 4, indices 0 to 4 are returned, and Math.min stops an index
                                // past the end. Without a match, the whole track is returned.
                                return pair != null
                                        ? trackPoints.subList(0, Math.min(pair.first + 1, trackPoints.size()))
                                        : trackPoints;
                            }
                            SdkLogger.logWarn(true, "司机端, 查询历史轨迹，轨迹中没有位置点！！", buildLog("requestHistoryPointsAsync", null));
                            return null;
                        }
                    }
                    // Reached when the query returned a result but without trace data or with an
                    // empty track list.
                    SdkLogger.logWarn(true, "司机端, 查询历史轨迹，没有轨迹数据！！", buildLog("requestHistoryPointsAsync", null));
                }
            } catch (Throwable e) {
                SdkLogger.logError(true, "查询历史轨迹 异常！", buildLog("requestHistoryPointsAsync", null), e);
            }
        }
        return null;
    }

    /**
     * Sends only the current position state from the RouteStateCache driver state, with no track
     * points or traffic. It goes through uploadDriverPosition, which may use the push link.
     */
    public void uploadDriverPositionOnly() {
        try {
            RouteState routeInfo = RouteStateCache.getDriverState();
            if (routeInfo.getPosition() == null) {
                SdkLogger.logInfo(debugEnabled, "司机位置为空，不上传司机位置", buildLog("uploadDriverPositionOnly", "carPositionIsNull"));
                return;
            }
            TrackUploadInfo positionData = new TrackUploadInfo();
            positionData.id = orderId;
            DriverRouteController currentManager = this.driverManager;
            // The status is 0 when no controller is set, so a position can still be sent before
            // setDriverManager.
            positionData.orderStatus = currentManager == null ? 0 : currentManager.getOrderId2();
            positionData.driverId = DriverStatusManager.getStatusTag();
            positionData.position = routeInfo.getPosition();
            positionData.direction = routeInfo.getBearing();
            DriverRouteController latestManager = this.driverManager;
            // The route id is attached only in order status 3, matching uploadTrack.
            if (latestManager != null && latestManager.getOrderId2() == 3) {
                positionData.pathId = this.driverManager.getRouteId();
            }
            positionData.distance = routeInfo.getRemainingDistance();
            positionData.matchRoute = routeInfo.isMatchNaviPath() ? 1 : 0;
            // The raw location from UploadPositionManager is attached only when it allows
            // empty-car uploads. Otherwise the field is cleared explicitly.
            if (UploadPositionManager.getInstance().isEmptyCarUploadAllowed()) {
                positionData.originLocation = UploadPositionManager.getInstance().getLocationInfo();
            } else {
                positionData.originLocation = null;
            }
            uploadDriverPosition(new TrackUploadParcel(positionData));
        } catch (Throwable e) {
            DriverParams params = this.params;
            String logOrderId = params != null ? params.orderId : null;
            SdkLogger.logError(debugEnabled, "uploadDriverPositionOnly 异常！",
                    LogRecord.create(new OrderLogInfo(DriverStatusManager.getStatusTag(), logOrderId, params == null ? 0 : params.pendingCount),
                            new CallLog(false, "DriverNetManager", "uploadDriverPositionOnly")), e);
        }
    }

    /**
     * Blocking route query keyed on the order. stateCode 112 adds the order status, 102 selects
     * query type 1, and 110 selects type 2. The result goes out as 3006 for 113 and as 3001 for
     * any other code. For 111 that means no query type, a 3001 response and a bundle with
     * p_dataType "0_5".
     */
    public void queryRoute(String callerName, int stateCode, String logRequestId) {
        try {
            if (driverManager == null) {
                return;
            }
            RouteQueryParams routeParam = new RouteQueryParams();
            routeParam.setOrderId(orderId);
            if (stateCode == 112) {
                routeParam.setOrderStatus(String.valueOf(driverManager.getOrderId2()));
            }
            if (stateCode == 102) {
                routeParam.setQueryType(1);
            } else if (stateCode == 110) {
                routeParam.setQueryType(2);
            }

            AMapNavi naviEngine = driverManager.getNaviEngine();
            if (naviEngine == null) {
                return;
            }

            // The calculateLog entry uses the request id passed in, which sendResponse also
            // receives, so the request and its response share that id.
            if (this.params != null) {
                SLogCore.getInstance().calculateLog(this.params.orderId, this.params.pendingCount, "queryAllRequest", logRequestId);
            }
            routeParam.setRouteSdkVersion(naviEngine.getRouteSdkVersion());
            routeParam.setRouteVersion(naviEngine.getRouteVersion());
            // The caller name is what goes into the route id field.
            routeParam.setRouteId(callerName);
            routeParam.setPushDataNaviVersion(naviEngine.getPushDataNaviVersion());
            // This local shadows the inherited orderId field. It holds the order status from
            // before the request so the finally block can compare against it.
            int orderId = driverManager.getOrderId2();
            LogRecord log = buildLog("queryRouteBinByOrderId", null);
            RouteQueryResult result = null;
            try {
                SdkLogger.logInfo(debugEnabled, "根据订单号查询路线", log);
                // The request runs on the calling thread. An SctxException becomes a result
                // carrying its code and message, while any other Throwable leaves the result null,
                // and null is still sent.
                result = new RouteQueryTask(context, routeParam).execute();
            } catch (SctxException sCTXRequestException) {
                result = new RouteQueryResult();
                result.code = sCTXRequestException.getErrorCode();
                result.message = sCTXRequestException.getErrorMessage();
                SdkLogger.logWarn(debugEnabled, "根据订单号查询路线失败，错误码：" + sCTXRequestException.getErrorCode(), log);
            } catch (Throwable th2) {
                SdkLogger.logWarn(debugEnabled, "根据订单号查询路线失败，异常信息：" + th2.getMessage(), log);
            } finally {
                // Drop the result if the order status changed while querying
                if (orderId == driverManager.getOrderId2()) {
                    // Code 113 is answered as 3006 without a bundle. The bundle below marks codes
                    // 110 to 112 as data types "0_4" to "0_6", and other codes get an empty
                    // bundle.
                    if (113 == stateCode) {
                        sendResponse(3006, result, false, 0L, null, logRequestId);
                    } else {
                        Bundle bundle = new Bundle();
                        switch (stateCode) {
                            case 110:
                                bundle.putString("p_dataType", "0_4");
                                break;

                            case 111:
                                bundle.putString("p_dataType", "0_5");
                                break;

                            case 112:
                                bundle.putString("p_dataType", "0_6");
                                break;

                            default:
                                break;
                        }
                        sendResponse(3001, result, false, 0L, bundle, logRequestId);
                    }
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, "DriverNetManager", "queryRouteBinByOrderId");
        }

    }

    /**
     * Blocking query for the shared passenger user info. The finally block always sends a 3005
     * response, with a null result when a non-SctxException throwable was caught.
     */
    public void queryAosUserInfo() {
        try {
            if (driverManager == null) {
                return;
            }
            AosUserInfoResult result = null;
            LogRecord log = buildLog("queryAosUserInfoSync", null);
            try {
                SdkLogger.logInfo(debugEnabled, "查询共享乘客adiu", log);
                result = new UserInfoRequest(context, orderId).execute();
            } catch (SctxException sCTXRequestException) {
                result = new AosUserInfoResult();
                result.code = sCTXRequestException.getErrorCode();
                result.message = sCTXRequestException.getErrorMessage();
                SdkLogger.logWarn(debugEnabled, "查询共享乘客adiu失败，错误码：" + sCTXRequestException.getErrorCode(), log);
            } catch (Throwable th2) {
                SdkLogger.logWarn(debugEnabled, "查询共享乘客adiu出现异常，异常信息：" + th2.getMessage(), log);
            } finally {
                sendResponse(3005, result, false, 0L, "queryAosUserInfoSync");
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, "DriverNetManager", "queryRouteBinByOrderId");
        }
    }

    /**
     * Builds the upload body for one kind of order-info change. Type 4 sends the relay order with
     * type 0, status 1 and only its start position. Types 0 to 3 send the current order with
     * params.lastIndex as type and params.pendingCount as status. Type 0 adds start, end and
     * waypoints, type 1 waypoints only, type 2 position details only in status 3, and type 3 start
     * and end. Any other type sends just the base fields.
     */
    public void buildOrderInfo(int type) {
        OrderInfoUploadParams orderInfoUploadParams = new OrderInfoUploadParams();
        if (type == 4) {
            if (this.driverManager == null) {
                return;
            }
            // The relay order is read from the controller's route info, and nothing is uploaded
            // when either is absent.
            if (this.driverManager.getRouteInfo() == null || this.driverManager.getRouteInfo().getRelayOrderInfo() == null) {
                return;
            }
            SCTXRelayOrderInfo orderInfo = this.driverManager.getRouteInfo().getRelayOrderInfo();
            orderInfoUploadParams.orderId = orderInfo.getOrderId();
            orderInfoUploadParams.orderType = 0;
            orderInfoUploadParams.orderStatus = 1;
            Poi start = new Poi(null, orderInfo.getStartPosition(), null);
            orderInfoUploadParams.startPoi = start;
        } else {
            orderInfoUploadParams.orderId = orderId;
            orderInfoUploadParams.orderType = params.lastIndex;
            orderInfoUploadParams.orderStatus = params.pendingCount;
            switch (type) {
                case 0:
                    orderInfoUploadParams.startPoi = params.startPoi;
                    orderInfoUploadParams.endPoi = params.endPoi;
                    orderInfoUploadParams.viaPoints = driverManager.getWayPointManager().getAllWayPoints();
                    break;

                case 1:
                    orderInfoUploadParams.viaPoints = driverManager.getWayPointManager().getAllWayPoints();
                    break;

                case 2:
                    if (orderInfoUploadParams.orderStatus == 3) {
                        AMapNaviLocation location = driverManager.getNaviLocation();
                        if (location != null) {
                            orderInfoUploadParams.direction = location.getBearing();
                            orderInfoUploadParams.accuracy = location.getAccuracy();
                            // Dividing by 3.6 turns a km/h value into m/s, so 54 becomes 15.
                            orderInfoUploadParams.speed = location.getSpeed() / 3.6f;
                            orderInfoUploadParams.positionType = location.getLocationType();
                        }

                        // The ori fields carry the raw location from UploadPositionManager, next
                        // to the values from the navi location above.
                        LocationData loc = UploadPositionManager.getInstance().getLocationInfo();
                        if (loc != null) {
                            orderInfoUploadParams.oriDriverPosition = new LatLng(loc.getLatitude(), loc.getLongitude());
                            orderInfoUploadParams.oriDirection = loc.getBearing();
                            orderInfoUploadParams.oriSpeed = loc.getSpeed();
                            orderInfoUploadParams.oriAccuracy = loc.getAccuracy();
                            orderInfoUploadParams.oriPositionType = loc.getLocationType();
                        }
                    }
                    break;

                case 3:
                    orderInfoUploadParams.startPoi = params.startPoi;
                    orderInfoUploadParams.endPoi = params.endPoi;
                    break;
            }
        }
        // This runs for every type, including 4, so params must be set even for relay uploads.
        orderInfoUploadParams.driverPosition = params.lastLocation;
        orderInfoUploadParams.timestamp = SCTXUtil.currentCompactTime();
        uploadOrderInfo(orderInfoUploadParams);
    }

    /**
     * Builds the log context on the calling thread and does the upload on TaskExecutor. Failures
     * are only logged, and the caller gets no result.
     */
    public void uploadOrderInfo(final OrderInfoUploadParams orderParams) {
        final OrderLogInfo logInfo = new OrderLogInfo(orderParams.orderId, orderParams.orderStatus);
        final CallLog logSource = new CallLog(false, "DriverNetManager", "uploadOrderInfo");
        try {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        logSource.setDetail(orderParams.toString());
                        SdkLogger.logInfo(debugEnabled, "上传订单信息", LogRecord.create(logInfo, logSource));
                        OrderInfoParcel uploadRequest = new OrderInfoParcel(orderParams);
                        new OrderInfoUploadHandler(context, uploadRequest).uploadOrder();
                    } catch (SctxException e) {
                        SdkLogger.logError(debugEnabled, "上传订单信息, 失败！！", LogRecord.create(logInfo, logSource), e);
                    } catch (Throwable th) {
                        SdkLogger.logError(debugEnabled, "上传订单信息, 出现异常！！", LogRecord.create(logInfo, logSource), th);
                    }
                }
            });
        } catch (Throwable e) {
            SdkLogger.logError(debugEnabled, "uploadOrderInfo Exception!!!", LogRecord.create(logInfo, logSource), e);
        }
    }

    /**
     * Blocking fetch of overlay render data for the current order, with the scene type in id. It
     * asks for 10 items when no update time is given and 20 otherwise. org.json drops a key whose
     * value is null, so a null time leaves out updateTime while an empty string sends it empty.
     */
    private void queryDrivingRenders(String upadteTime, int id) {
        int count = TextUtils.isEmpty(upadteTime) ? 10 : 20;

        RendersRequestParam renderRequest = new RendersRequestParam();
        renderRequest.setOrderId(orderId);
        renderRequest.setSceneType(id);
        try {
            renderRequest.setExtParams(new JSONObject().put("updateTime", upadteTime).put("count", count).toString());
        } catch (JSONException e) {
            return;
        }

        BaseRequest<RendersRequestParam, RendersResult> engine = new DrivingRendersRequest(context, renderRequest);
        try {
            SdkLogger.logInfo(true, "开始拉取下一步动作纹理数据：" + renderRequest, buildLog("queryDrivingRenders", null));
            // The response is used without a null check, so a null one ends up in the Throwable
            // catch below.
            RendersResult response = engine.execute();
            if (response.renderData != null) {
                SdkLogger.logInfo(true, "获取到纹理数据：" + response.renderData.getData(), buildLog("queryDrivingRenders", null));
                // Render data that came back is drawn right away through handleRenders. Drawing
                // errors are caught and logged by the same catch as request errors.
                handleRenders(response.renderData.getRouteCorrelations());
            } else {
                SdkLogger.logInfo(true, "获取到纹理数据失败：" + response.errCode + "|" + response.errMsg, buildLog("queryDrivingRenders", null));
            }

        } catch (Throwable e) {
            SdkLogger.logError(true, "获取纹理数据失败：" + e.getMessage() + "\n" + Log.getStackTraceString(e), buildLog("queryDrivingRenders", null), e);
        }
    }

    /**
     * Passes each overlay name from every correlation with items to the controller. A return value
     * other than 1 is logged as a failed draw. The controller is not null-checked here, so a
     * missing one throws to queryDrivingRenders.
     */
    private void handleRenders(ArrayList<RouteCorrelation> correlations) throws Throwable {
        if (correlations == null) {
            return;
        }

        for (RouteCorrelation correlation : correlations) {
            RouteCorrelation.OverlayData overlayData = correlation.overlayData;
            if (overlayData == null) {
                continue;
            }
            ArrayList<RouteCorrelation.OverlayItem> items = overlayData.items;
            if (items == null) {
                continue;
            }
            for (String value : CorrelationParser.extractNames(items)) {
                SdkLogger.logInfo(debugEnabled, "绘制纹理：" + value.trim(), buildLog("handleRenders", null));
                int result = driverManager.setCommonOverlayData(value);
                if (result != 1) {
                    SdkLogger.logWarn(true, "绘制纹理失败：" + result, buildLog("handleRenders", null));
                }
            }
        }
    }

    /**
     * Runs the passenger query on TaskExecutor. A 3000 response is always sent, holding the error
     * code and message on SctxException and null on other throwables.
     */
    private void doQueryUserInfo(final String logRequestId, final QueryIds queryRequest) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                UserInfoQueryResult result = null;
                try {
                    result = new QueryUserInfoRequest(context, queryRequest).execute();
                } catch (SctxException e) {
                    result = new UserInfoQueryResult();
                    result.errorCode = e.getErrorCode();
                    result.errorMessage = e.getErrorMessage();
                    SdkLogger.logWarn(
                            debugEnabled,
                            "司机端，请求乘客位置失败，错误码：" + e.getErrorCode(),
                            buildLog(logRequestId, null)
                    );
                } catch (Throwable th2) {
                    SdkLogger.logWarn(
                            debugEnabled,
                            "司机端，请求乘客位置失败， 异常信息：" + th2.getMessage(),
                            buildLog(logRequestId, null)
                    );
                } finally {
                    sendResponse(
                            3000,
                            result,
                            false,
                            0L,
                            "doQueryUserInfo"
                    );
                }
            }
        });
    }

    /**
     * For order type 1, it queries only when there is an order id and at least one waypoint user
     * id, and sends those ids as sub-order ids. For other types, it queries only while the order
     * status from getOrderId2 is 2 or lower.
     */
    public void queryUserInfo() {
        QueryIds baserequest;
        if (driverManager == null) {
            return;
        }
        try {
            if (1 == driverManager.getOrderType()) {
                if (TextUtils.isEmpty(orderId) || driverManager.getWayPointUserIds() == null || driverManager.getWayPointUserIds().size() <= 0) {
                    return;
                }
                baserequest = new QueryIds(orderId);
                fillOrderList(baserequest);
                doQueryUserInfo("queryUserInfo", baserequest);
                return;
            }
            if (TextUtils.isEmpty(orderId) || driverManager.getOrderId2() > 2) {
                return;
            }
            baserequest = new QueryIds(orderId);
            doQueryUserInfo("queryUserInfo", baserequest);
        } catch (Throwable e) {
            SdkLogger.logError(debugEnabled, "queryUserInfo 异常！", buildLog("queryUserInfo", null), e);
        }

    }

    /**
     * Joins the waypoint user ids with commas and no spaces, so ["a","b","c"] becomes "a,b,c". The
     * caller has already rejected a null or empty list.
     */
    private void fillOrderList(QueryIds baserequest) {
        if (driverManager == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        List<String> ids = driverManager.getWayPointUserIds();
        int count = ids.size();
        for (int i = 0; i < count; i++) {
            if (i != 0) {
                sb.append(",");
            }
            sb.append(ids.get(i));
        }
        baserequest.setSubOrderIds(sb.toString());
    }

    /**
     * Blocking track upload that returns true only when the server's errCode is 10000. That value
     * is mapped to 0, while a null response or any exception keeps the default 1000. The response
     * code is 3003 when track points are present, 3004 when only traffic status is, and 3002
     * otherwise.
     */
    public boolean uploadRouteTrack(TrackUploadParcel uploadRequest) {
        CallLog logSource = new CallLog(false, "DriverNetManager", "uploadRouteTrackSync");
        TrackUploadResult response = null;
        int what = 3002;
        int resultCode = 1000;
        String result = "";
        OrderLogInfo info = null;
        try {
            if (uploadRequest == null) {
                SdkLogger.logWarn(debugEnabled, "上传轨迹数据, 内容为空", LogRecord.create(null, logSource));
                throw new SctxException("无效的参数 - IllegalArgumentException");
            }
            if (uploadRequest.getInfo() != null) {
                info = new OrderLogInfo(uploadRequest.getInfo().id, uploadRequest.getInfo().orderStatus);
            }
            if (uploadRequest.getInfo().points != null && uploadRequest.getInfo().points.size() > 0) {
                result = "上传轨迹数据";
                what = 3003;
            } else if (uploadRequest.getInfo().trafficStatus != null) {
                result = "上传路况数据";
                what = 3004;
            }
            TextUtils.isEmpty(result);
            // The request runs on the calling thread. uploadTrack relies on this to know the
            // outcome before updating its flags.
            response = new RouteTrackUploadRequest(context, uploadRequest).execute();
            if (response != null) {
                resultCode = response.errCode == 10000 ? 0 : response.errCode;
            }
        } catch (SctxException e) {
            response = new TrackUploadResult();
            response.errCode = 1000;
            response.errMsg = e.getErrorMessage();
            SdkLogger.logWarn(debugEnabled, result + "失败！错误码：" + e.getErrorCode(), LogRecord.create(info, logSource));
        } catch (Throwable th2) {
            ErrorReporter.report(th2, "DriverNetManager", "uploadRouteTrackSync");
        } finally {
            // The response is sent even on failure. It carries the synthetic 1000 result on
            // SctxException and is null on other throwables.
            sendResponse(what, response, false, 0L, "uploadRouteTrackSync");
        }
        if (resultCode == 0) {
            return true;
        }
        SdkLogger.logWarn(debugEnabled, result + "失败！错误码：" + resultCode, LogRecord.create(info, logSource));
        return false;
    }

    /**
     * Records statistics sample 0 on every call, 1 when the push link accepts the data and 2 on
     * HTTP success. When long connections are enabled and connected, it tries the push channel
     * first and falls back to HTTP if sendPushData returns false.
     */
    private void uploadDriverPosition(TrackUploadParcel uploadRequest) {
        UploadPositionStatistics.getInstance().recordSample(0);
        if (uploadRequest == null) {
            return;
        }
        int code = 1000;
        RouteTrackUploadRequest client = new RouteTrackUploadRequest(context, uploadRequest);
        if (WebSocketPushClient.longConnectionEnabled && isPushConnected()) {
            if (SdkLogger.logEnabled) {
                SdkLogger.logDebug(debugEnabled, "通过长链接上传司机位置", buildLog("uploadDriverPosition", null));
            }
            // The same request object is reused for both routes, with isSecure true for the push
            // JSON and false for the HTTP call.
            client.isSecure = true;
            if (sendPushData(client.buildDebugJson())) {
                UploadPositionStatistics.getInstance().recordSample(1);
                // A push send produces no response here. onCommand reports the receipt under the
                // same 3002 code.
                return;
            }
            SdkLogger.logWarn(debugEnabled, "通过长链接上传司机位置失败", buildLog("uploadDriverPosition", null));
        }
        TrackUploadResult response = null;
        try {
            client.isSecure = false;
            response = client.execute();
            if (response != null) {
                code = response.errCode == 10000 ? 0 : response.errCode;
            }
        } catch (SctxException e) {
            response = new TrackUploadResult();
            response.errCode = 1000;
            response.errMsg = e.getErrorMessage();
            SdkLogger.logWarn(debugEnabled, "上传司机位置，失败！错误码：" + e.getErrorCode(), buildLog("uploadDriverPosition", null));
        } catch (Throwable th2) {
            ErrorReporter.report(th2, "DriverNetManager", "uploadRouteTrackSync");
        } finally {
            // Only the HTTP route reaches this 3002 response, which holds null when a
            // non-SctxException throwable was caught.
            sendResponse(3002, response, false, 0L, "uploadDriverPosition");
        }
        if (code != 0) {
            SdkLogger.logWarn(true, "上传司机位置，失败！错误码：" + code, buildLog("uploadDriverPosition", null));
        } else {
            UploadPositionStatistics.getInstance().recordSample(2);
        }
    }

    /**
     * Async wrapper that runs queryDrivingRenders on TaskExecutor, so the blocking request stays
     * off the caller's thread.
     */
    public void queryRenders(final String upadteTime, final int id) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                DriverNetManager.this.queryDrivingRenders(upadteTime, id);
            }
        });

    }

    /**
     * Wraps a command result into a TrackUploadResult, with the third argument as errDetail, and
     * reports it as 3002 like an HTTP position upload.
     */
    @Override
    public void onCommand(int result, String message, String driverId) {
        TrackUploadResult response = new TrackUploadResult();
        response.errCode = result;
        response.errMsg = message;
        response.errDetail = driverId;
        sendResponse(3002, response, false, 0L, "onWebSocketUploadPositionReceipt");
    }

    /**
     * Same as sendPushWithData with no trigger mode, which leaves dataType null in the bundle.
     */
    public void sendPush(int statusCode, String msgId, int infoType, boolean needFeedback, boolean selectByPassengerSelf) {
        sendPushWithData(statusCode, msgId, infoType, needFeedback, selectByPassengerSelf, null);
    }

    /**
     * Tells the controller about the status code and its SCTXConfig detail text before posting the
     * select-route exchange message. An empty msgId gets a random UUID and request flag 0, while a
     * supplied one is reused with flag 1.
     */
    public void sendPushWithData(int statusCode, String msgId, int infoType, boolean needFeedback, boolean selectByPassengerSelf, String triggerMode) {
        int requestId;
        String content = SCTXConfig.getErrorDetail(statusCode);
        if (this.driverManager != null) {
            this.driverManager.onError(statusCode, content);
        }
        String msg;

        if (TextUtils.isEmpty(msgId)) {
            msg = UUID.randomUUID().toString();
            requestId = 0;
        } else {
            msg = msgId;
            requestId = 1;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("selectRouteOnBoardByPassengerSelf", selectByPassengerSelf);
        bundle.putString("dataType", triggerMode);
        postExchangeMessage(ExchangeMessageUtil.buildSelectRouteJson("", msg, requestId, statusCode, content, null, needFeedback, infoType, bundle));
    }

    /**
     * Like sendPush, it reports the code to the controller first. It then posts with a fresh UUID,
     * flag 0, no feedback and no bundle.
     */
    public void sendErrorCode(int code, int type) {
        String errorMessage = SCTXConfig.getErrorDetail(code);
        if (this.driverManager != null) {
            this.driverManager.onError(code, errorMessage);
        }
        String requestId = UUID.randomUUID().toString();
        int isDriverPush = 0;
        postExchangeMessage(ExchangeMessageUtil.buildSelectRouteJson("", requestId, isDriverPush, code, errorMessage, null, false, type));

    }

    /**
     * Moves the vehicle upload onto TaskExecutor. It skips when there is no order property, and
     * any error is only printed.
     */
    public void onLocation(final Location location) {
        try {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (orderProperty == null) {
                            return;
                        }
                        uploadVehiclePosition(location);
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                }
            });
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Builds one track payload from the cached driver state and sends it either as a full track
     * upload or as a position upload. It does nothing in order status 0 or without an order id or
     * position. An async call made less than 1000 ms after the last upload is deferred instead, so
     * a call 400 ms after the last one reschedules message 104 with a 600 ms delay.
     */
    public void uploadTrack(boolean useSync, boolean isDrawToNextPath) {
        try {
            int status = driverManager.getOrderId2();
            RouteState routeInfo = RouteStateCache.getDriverState();
            DriverParams params = driverManager.getParams();
            if (status == 0) {
                SdkLogger.logInfo(debugEnabled, "订单状态为 0， 不上传路线", buildLog("uploadTrack", null));
                return;
            }

            boolean orderIdIsEmpty = SCTXUtil.isBlankString(orderId);
            boolean carPositionIsNull = routeInfo.getPosition() == null;
            if (orderIdIsEmpty || carPositionIsNull) {
                StringBuffer buffer = new StringBuffer();
                buffer.append("mOrderId isEmpty :" + orderIdIsEmpty).append(", carPositionIsNull :" + carPositionIsNull);
                SdkLogger.logInfo(debugEnabled, "有信息为空， 不上传路线", buildLog("uploadTrack", buffer.toString()));
                return;
            }
            long now = System.currentTimeMillis();
            if (!useSync) {
                long interval = now - params.lastUpdateTime;
                if (interval < 1000) {
                    long delay = 1000 - interval;
                    driverManager.sendUploadWhat(104, delay, "uploadTrack");
                    return;
                }
            }

            // Full route data is wanted for every async call and for sync calls while
            // params.navigating is false.
            boolean status2 = !params.navigating || !useSync;
            TrackUploadInfo pathPayload = new TrackUploadInfo();
            pathPayload.id = orderId;
            pathPayload.orderStatus = status;
            pathPayload.driverId = DriverStatusManager.getStatusTag();
            // After the negation, isArrived is false only in status 2 with params.paused set. In
            // that case track points, version and paths are left out even when status2 holds.
            boolean isArrived = status == 2 && params.paused;
            isArrived = !isArrived;
            List<RouteTrafficInfo> routes = routeInfo.getTrafficInfos();
            if (status2 && isArrived) {
                pathPayload.dataVersion = String.valueOf(routeInfo.getRouteVersion());
                pathPayload.points = routeInfo.getTrackPoints();
                pathPayload.navPaths = routes;
            }

            // Traffic status is added for full-data calls or draw-to-next-path calls, but only
            // when there is at least one traffic segment.
            if ((status2 || isDrawToNextPath) && routeInfo.getTrafficSegments() != null && routeInfo.getTrafficSegments().size() > 0) {
                pathPayload.trafficStatus = SCTXUtil.trafficStatusToString(routeInfo.getTrafficSegments());
            }

            // Order type 1 sends encoded passenger waypoint states. Other types send a waypoint
            // query, and it is only serialized when it has content.
            if (driverManager.getOrderType() == 1) {

                List<PassengerWayPoint> poiStates = driverManager.getPassengerWayPoints();
                if (poiStates != null && poiStates.size() > 0) {
                    pathPayload.userInfos = SCTXUtil.encodeWayPointStates(poiStates);
                    SdkLogger.logInfo(true, "拼接拼车单途经点信息：" + pathPayload.userInfos, buildLog("uploadTrack", null));
                }
            } else {

                List<WayPoint> pois = null;
                WayPointManager wayPointManager = driverManager.getWayPointManager();
                if (wayPointManager != null) {
                    pois = wayPointManager.getAllWayPoints();
                }
                WayPointQuery validWayPoints = new WayPointQuery();

                boolean isPoisValid = pois != null && pois.size() > 0;
                if (isPoisValid) {
                    validWayPoints.setWaypoints(pois);
                }

                boolean isStartValid = false;
                // The pick-up point is added only when params.finished is set and there are
                // waypoints or full data is being sent.
                if (params.finished && (isPoisValid || status2)) {
                    isStartValid = true;
                }
                if (isStartValid) {
                    validWayPoints.setStartPoi(driverManager.getPickUpPoi());
                }

                if (validWayPoints.hasContent()) {
                    pathPayload.userInfos = SCTXUtil.wayPointQueryToJson(validWayPoints);
                }
            }

            pathPayload.position = routeInfo.getPosition();
            pathPayload.direction = routeInfo.getBearing();
            // As in the position-only upload, the route id is attached only in status 3.
            if (driverManager.getOrderId2() == 3) {
                pathPayload.pathId = driverManager.getRouteId();
            }
            pathPayload.distance = routeInfo.getRemainingDistance();


            pathPayload.matchRoute = routeInfo.isMatchNaviPath() ? 1 : 0;
            pathPayload.duration = routeInfo.getRemainingTime();
            pathPayload.navPathsInst = SCTXUtil.routesToJsonArray(routes);
            if (UploadPositionManager.getInstance().isEmptyCarUploadAllowed()) {
                pathPayload.originLocation = UploadPositionManager.getInstance().getLocationInfo();
            } else {
                pathPayload.originLocation = null;
            }
            // Relay order info is attached when present, and isFirst is set to 1 while
            // params.arrived is true. isArrive records whether a relay order exists, so only then
            // is the arrived flag cleared after success.
            SCTXRelayOrderInfo order = routeInfo.getRelayOrderInfo();
            boolean isArrive = true;
            if (order != null) {
                pathPayload.relayOrderInfo = order;
                if (params.arrived) {
                    pathPayload.isFirst = 1;
                }
            } else {
                isArrive = false;
            }

            TrackUploadParcel uploadRequest = new TrackUploadParcel(pathPayload);
            // navigating is cleared before the upload and restored only on success. A failed full
            // upload therefore makes the next sync call send full route data again.
            if (status2) {
                params.navigating = false;
            }
            // Async calls, draw-to-next-path calls and the first relay report go through the
            // blocking uploadRouteTrack and move the throttle clock even if they fail. Other sync
            // calls go through uploadDriverPosition, which may use the push link.
            if (!useSync || isDrawToNextPath || pathPayload.isFirst == 1) {
                params.lastUpdateTime = now;
                boolean uploadSuccess = uploadRouteTrack(uploadRequest);
                if (uploadSuccess) {
                    if (status2) {
                        params.navigating = true;
                    }
                    if (isArrive) {
                        // Clearing arrived only after success keeps isFirst set to 1 until one
                        // upload succeeds.
                        params.arrived = false;
                    }
                }
            } else {
                uploadDriverPosition(uploadRequest);
            }
        } catch (Throwable th) {
            DriverParams params = this.params;
            SdkLogger.logError(debugEnabled, "uploadTrack 异常！",
                    LogRecord.create(new OrderLogInfo(params.orderId, params.pendingCount),
                            new CallLog(false, "DriverNetManager", "uploadTrack")), th);
        }
    }

    /**
     * Maps known push data types to codes 1100 to 1108, logs each known message as JSON and
     * ignores unknown types. 1100 is answered directly. 1103 to 1105 become controller action
     * messages 110 to 112, the same numbers queryRoute maps to data types "0_4" to "0_6". 1106
     * becomes task message 20003, 1107 becomes action 114 and 1108 becomes upload message 115.
     * Only 1101, 1102 and 1108 reach the final response.
     */
    @Override
    public void onPushMessage(PushPayload message) {
        if (message == null) {
            return;
        }
        int msgType = -1;
        String dataType = message.getMessageType();
        LogRecord log = buildLog("onReceiveAPushMessage", null);
        if ("0_0".equals(dataType)) {
            SdkLogger.logInfo(debugEnabled, "司机端，收到途经点push消息", log);
            msgType = 1100;
        } else if ("dt_selectpath".equals(dataType)) {
            SdkLogger.logInfo(debugEnabled, "司机端，收到选路push消息", log);
            msgType = 1101;
        } else if ("0_3".equals(dataType)) {
            SdkLogger.logInfo(debugEnabled, "司机端，收到push的UserInfo消息", log);
            msgType = 1102;
        } else if ("0_4".equals(dataType)) {
            SdkLogger.logInfo(debugEnabled, "司机端，收到push乘客通过服务端选路消息", log);
            msgType = 1103;
        } else if ("0_5".equals(dataType)) {
            SdkLogger.logInfo(debugEnabled, "司机端，收到push 乘客自主（行中算路选路而非依赖司机端的备选路）选路消息", log);
            msgType = 1104;
        } else if ("0_6".equals(dataType)) {
            SdkLogger.logInfo(debugEnabled, "司机端，收到push行前通过服务算路进行接驾路线选路", log);
            msgType = 1105;
        } else if ("dt_applog".equals(dataType)) {
            SdkLogger.logInfo(debugEnabled, "司机端，收到APPLOG消息", log);
            msgType = 1106;
        } else if ("0_8".equals(dataType)) {
            SdkLogger.logInfo(debugEnabled, "司机端，收到拉取绘制图层元素命令", log);
            msgType = 1107;
        } else if ("0_7".equals(dataType)) {
            SLog.i("uploadPosition", "eventRateChange", "");
            msgType = 1108;
        }
        if (msgType != -1) {

            try {
                JSONObject jSONObject = new JSONObject();
                // The message's extra info is logged as cmdid, and the same value is passed as obj
                // for the route-selection actions.
                jSONObject.put("cmdid", message.getExtraInfo());
                jSONObject.put("dataType", dataType);
                if (message.getPayload() != null) {
                    jSONObject.put("data", message.getPayload().toString());
                }
                SRLog.i("sctxApush", "message", jSONObject.toString());
            } catch (Throwable e) {
                SExceptionLog.e("sctxApush", e);
            }

            if (msgType == 1100) {
                // Unlike the final response, this one passes false for the boolean flag. Both use
                // a 100 ms delay.
                sendResponse(msgType, message.getPayload(), false, 100L, "onReceiveAPushMessage7");
                return;
            }
            if (msgType == 1103) {
                if (driverManager != null) {
                    Message actionMessage = Message.obtain();
                    actionMessage.what = 110;
                    actionMessage.obj = message.getExtraInfo();
                    driverManager.sendActionMessage(actionMessage, 0L, true, "onReceiveAPushMessage1");
                }
                return;
            }
            if (msgType == 1104) {
                if (driverManager != null) {
                    Message actionMessage = Message.obtain();
                    actionMessage.what = 111;
                    actionMessage.obj = message.getExtraInfo();
                    driverManager.sendActionMessage(actionMessage, 0L, true, "onReceiveAPushMessage2");
                }
                return;
            }
            if (msgType == 1105) {
                if (driverManager != null) {
                    Message actionMessage = Message.obtain();
                    actionMessage.what = 112;
                    actionMessage.obj = message.getExtraInfo();
                    driverManager.sendActionMessage(actionMessage, 0L, true, "onReceiveAPushMessage3");
                }
                return;
            }
            if (msgType == 1106) {
                if (driverManager != null) {
                    try {
                        Message taskMessage = Message.obtain();
                        taskMessage.what = 20003;
                        // The payload is cast to LogUploadTask. A payload of another type throws,
                        // and the catch below only prints it, so no task is queued.
                        LogUploadTask task = (LogUploadTask) message.getPayload();
                        task.setExtraInfo(message.getExtraInfo());
                        taskMessage.obj = task;
                        driverManager.sendTaskMessage(taskMessage, 0L, true, "onReceiveAPushMessage6");
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                }
                return;
            }
            if (msgType == 1107) {
                if (driverManager != null) {
                    try {
                        Message renderMessage = Message.obtain();
                        renderMessage.what = 114;
                        renderMessage.obj = message.getPayload();
                        driverManager.sendActionMessage(renderMessage, 0L, true, "onReceiveAPushMessage4");
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                }
                return;
            }
            // Without a controller, 1108 still goes on to the final response, unlike the action
            // types that return early.
            if (msgType == 1108 && driverManager != null) {
                try {
                    Message renderMessage = Message.obtain();
                    renderMessage.what = 115;
                    renderMessage.obj = message.getPayload();
                    driverManager.sendUploadMessage(renderMessage, 0L, true, "onReceiveAPushMessage5");
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
            sendResponse(msgType, message.getPayload(), true, 100L, "onReceiveAPushMessage8");
        }
    }

    /**
     * Builds the log record shared by this class's log calls. The order info is null until params
     * is set, and an empty detail is not attached.
     */
    private LogRecord buildLog(String method, String detail) {
        DriverParams params = this.params;
        OrderLogInfo info = params != null ? new OrderLogInfo(params.orderId, params.pendingCount) : null;
        CallLog source = new CallLog(false, "DriverNetManager", method);
        if (!TextUtils.isEmpty(detail)) {
            source.setDetail(detail);
        }
        return LogRecord.create(info, source);
    }


    /**
     * The instance is created eagerly when this holder class is initialized, which the JVM does
     * once on first use through getManager.
     */
    public static class InstanceHolder {
        private static final DriverNetManager instance = new DriverNetManager();

        public static DriverNetManager getInstance() {
            return instance;
        }
    }
}
