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
import com.amap.sctx.core.SCTXException;
import com.amap.sctx.core.routeinfo.RouteData;
import com.amap.sctx.core.routeinfo.RouteInfo;
import com.amap.sctx.core.routeinfo.RouteInfoManager;
import com.amap.sctx.core.waypoint.WayPoint;
import com.amap.sctx.core.waypoint.WayPointQuery;
import com.amap.sctx.core.waypoint.WayPointState;
import com.amap.sctx.driver.DriverRouteController;
import com.amap.sctx.driver.location.UploadPositionManager;
import com.amap.sctx.driver.location.UploadPositionStatistics;
import com.amap.sctx.driver.params.DriverParams;
import com.amap.sctx.driver.status.DriverStatusManager;
import com.amap.sctx.driver.waypoint.WayPointManager;
import com.amap.sctx.location.LocationData;
import com.amap.sctx.log.LogEntry;
import com.amap.sctx.log.LogSource;
import com.amap.sctx.log.LogUploadTask;
import com.amap.sctx.log.OrderLogInfo;
import com.amap.sctx.log.SdkLogger;
import com.amap.sctx.request.BaseResponse;
import com.amap.sctx.request.OrderRequestSender;
import com.amap.sctx.request.RequestTask;
import com.amap.sctx.request.aosUserInfo.AosUserInfoResult;
import com.amap.sctx.request.aosUserInfo.AosUserInfoTask;
import com.amap.sctx.request.orderinfo.OrderInfoUploadParams;
import com.amap.sctx.request.orderinfo.OrderInfoUploadRequest;
import com.amap.sctx.request.orderinfo.OrderInfoUploadTask;
import com.amap.sctx.request.push.PushMessage;
import com.amap.sctx.request.push.PushWebSocketClient;
import com.amap.sctx.request.push.exchange.ExchangeMessageUtil;
import com.amap.sctx.request.renders.RenderData;
import com.amap.sctx.request.renders.RenderQueryParams;
import com.amap.sctx.request.renders.RenderQueryResult;
import com.amap.sctx.request.renders.RenderQueryTask;
import com.amap.sctx.request.renders.correlation.CorrelationParser;
import com.amap.sctx.request.renders.correlation.RouteCorrelation;
import com.amap.sctx.request.selectroute.query.RouteQueryParams;
import com.amap.sctx.request.selectroute.query.RouteQueryResult;
import com.amap.sctx.request.selectroute.query.RouteQueryTask;
import com.amap.sctx.request.track.upload.TrackUploadData;
import com.amap.sctx.request.track.upload.TrackUploadRequest;
import com.amap.sctx.request.track.upload.TrackUploadResult;
import com.amap.sctx.request.track.upload.TrackUploadTask;
import com.amap.sctx.request.trsearch.TrSearchResult;
import com.amap.sctx.request.userinfo.query.UserInfoQueryRequest;
import com.amap.sctx.request.userinfo.query.UserInfoQueryResult;
import com.amap.sctx.request.userinfo.query.UserInfoQueryTask;
import com.amap.sctx.request.vehicle.VehicleInfo;
import com.amap.sctx.request.vehicle.VehicleUploadData;
import com.amap.sctx.request.vehicle.VehicleUploadRequest;
import com.amap.sctx.request.vehicle.VehicleUploadResult;
import com.amap.sctx.request.vehicle.VehicleUploadTask;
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

import org.json.JSONObject;

import unnamed.CryptoUtils;
import unnamed.ErrorReporter;

public class DriverNetManager extends OrderRequestSender {
    private DriverParams params;
    private DriverRouteController driverManager = null;

    public static DriverNetManager getManager() {
        return InstanceHolder.getInstance();
    }

    public DriverNetManager() {
        debugEnabled = true;
    }

    @Override
    public void connect(String driverId) {
        connectPush(driverId, false);
    }

    public void reconnect() {
        String driverId = DriverStatusManager.getStatusTag();
        if (TextUtils.isEmpty(orderId)) {
            SLog.e("sctxApush", "reconnectError", "orderIdNull", "mOrderId: " + orderId);
            return;
        }
        connectPush(driverId, true);
    }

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
            String pushUserId = TextUtils.isEmpty(driverId) ? orderId : driverId;
            if (webSocketClient == null) {
                webSocketClient = new PushWebSocketClient(context, pushListener, pushUserId, true);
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

    public void setDriverManager(DriverRouteController driverManager) {
        this.driverManager = driverManager;
        this.params = this.driverManager.getParams();
    }

    private void uploadVehiclePosition(Location location) {
        CarInfo carInfo = orderProperty.getCarInfo();
        if (location == null || TextUtils.isEmpty(orderProperty.getOrderId()) || carInfo == null || TextUtils.isEmpty(carInfo.getVehicleID())) {
            return;
        }
        VehicleUploadData vehiclerequest = new VehicleUploadData();
        vehiclerequest.deviceId = CryptoUtils.getDeviceId(context);
        if (!TextUtils.isEmpty(CoreConfig.customDeviceId)) {
            vehiclerequest.deviceId = CoreConfig.customDeviceId;
        }

        vehiclerequest.requestId = UUID.randomUUID().toString();
        vehiclerequest.timestamp = System.currentTimeMillis();
        vehiclerequest.type = "vehicles";
        List<VehicleInfo> vehicles = new ArrayList<>();
        VehicleInfo vehiclePoint = new VehicleInfo();
        vehiclePoint.city = TextUtils.isEmpty(carInfo.getCity()) ? "010" : carInfo.getCity();
        vehiclePoint.vehicleId = carInfo.getVehicleID();
        double lat = ((int) (location.getLatitude() * 1e6)) / 1e6;
        double lon = ((int) (location.getLongitude() * 1e6)) / 1e6;
        vehiclePoint.position = new LatLng(lat, lon);
        vehiclePoint.orderId = orderProperty.getOrderId();
        vehiclePoint.accuracy = location.getAccuracy();
        vehiclePoint.speed = location.getSpeed();
        vehiclePoint.bearing = location.getBearing();
        vehiclePoint.status = 1;
        vehiclePoint.locationTime = location.getTime();
        vehiclePoint.vehicleType = carInfo.getVehicleType();
        vehicles.add(vehiclePoint);
        vehiclerequest.vehicles = vehicles;
        VehicleUploadRequest vehicleRequest = new VehicleUploadRequest(vehiclerequest);
        try {
            sendVehicleUpload(vehicleRequest);
        } catch (SCTXException ignored) {
        }

    }

    private VehicleUploadResult sendVehicleUpload(VehicleUploadRequest vehicleRequest) throws SCTXException {
        if (vehicleRequest == null) {
            throw new SCTXException("无效的参数 - IllegalArgumentException");
        }
        return new VehicleUploadTask(context, vehicleRequest).execute();
    }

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
                TrSearchResult trSearch = SCTXUtil.queryTrackPoints(context, orderId, this.driverManager.getOrderId2(), orderProperty.getServiceId(), this.driverManager.getUploadInterval(), currentTime, true);
                if (trSearch != null) {
                    SCTXTraceResult traceResult = trSearch.traceResult;
                    if (traceResult != null) {
                        List<SCTXTrace> tracks = traceResult.tracks;
                        if (tracks != null && tracks.size() > 0) {
                            List<SCTXTraceLocation> locations = traceResult.tracks.get(0).getPoints();
                            if (locations != null && locations.size() > 0) {
                                List<LatLng> trackPoints = SCTXUtil.extractLocations(locations);
                                NaviLatLng start = path.getCoordList().get(0);
                                NaviLatLng next = path.getCoordList().get(1);
                                LatLng initLatLng = new LatLng(start.getLatitude(), start.getLongitude());
                                double head = SCTXUtil.calculateBearing(initLatLng, new LatLng(next.getLatitude(), next.getLongitude()));
                                // Cut the passed trace at the point nearest to the start of the current route
                                Pair<Integer, LatLng> pair = SpatialRelationUtil.calShortestDistancePoint(trackPoints, initLatLng, head, 2.0);
                                return pair != null
                                        ? trackPoints.subList(0, Math.min((Integer) pair.first + 1, trackPoints.size() - 1))
                                        : trackPoints;
                            }
                            SdkLogger.logWarn(true, "司机端, 查询历史轨迹，轨迹中没有位置点！！", buildLog("requestHistoryPointsAsync", null));
                            return null;
                        }
                    }
                    SdkLogger.logWarn(true, "司机端, 查询历史轨迹，没有轨迹数据！！", buildLog("requestHistoryPointsAsync", null));
                }
            } catch (Throwable e) {
                SdkLogger.logError(true, "查询历史轨迹 异常！", buildLog("requestHistoryPointsAsync", null), e);
            }
        }
        return null;
    }

    public void uploadDriverPositionOnly() {
        try {
            RouteInfo routeInfo = RouteInfoManager.getRouteInfo();
            if (routeInfo.getCarPosition() == null) {
                SdkLogger.logInfo(debugEnabled, "司机位置为空，不上传司机位置", buildLog("uploadDriverPositionOnly", "carPositionIsNull"));
                return;
            }
            TrackUploadData positionData = new TrackUploadData();
            positionData.orderId = orderId;
            DriverRouteController currentManager = this.driverManager;
            positionData.orderStatus = currentManager == null ? 0 : currentManager.getOrderId2();
            positionData.driverState = String.valueOf(DriverStatusManager.getInstance().getStateCode());
            positionData.driverStatusTag = DriverStatusManager.getStatusTag();
            positionData.carPosition = routeInfo.getCarPosition();
            positionData.carBearing = routeInfo.getCarBearing();
            DriverRouteController latestManager = this.driverManager;
            if (latestManager != null && latestManager.getOrderId2() == 3) {
                positionData.routeId = this.driverManager.getRouteId();
            }
            positionData.remainingDistance = routeInfo.getRemainingDistance();
            positionData.offRoute = routeInfo.isOffRoute() ? 1 : 0;
            if (UploadPositionManager.getInstance().isEmptyCarUploadAllowed()) {
                positionData.emptyCarLocation = UploadPositionManager.getInstance().getLocationInfo();
            } else {
                positionData.emptyCarLocation = null;
            }
            uploadDriverPosition(new TrackUploadRequest(positionData));
        } catch (Throwable e) {
            DriverParams params = this.params;
            String logOrderId = params != null ? params.orderId : null;
            SdkLogger.logError(debugEnabled, "uploadDriverPositionOnly 异常！",
                    LogEntry.create(new OrderLogInfo(DriverStatusManager.getStatusTag(), logOrderId, params == null ? 0 : params.pendingCount),
                            new LogSource(false, "DriverNetManager", "uploadDriverPositionOnly")), e);
        }
    }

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

            if (this.params != null) {
                SLogCore.getInstance().calculateLog(this.params.orderId, this.params.pendingCount, "queryAllRequest", logRequestId);
            }
            routeParam.setRouteSdkVersion(naviEngine.getRouteSdkVersion());
            routeParam.setRouteVersion(naviEngine.getRouteVersion());
            routeParam.setRouteId(callerName);
            routeParam.setPushDataNaviVersion(naviEngine.getPushDataNaviVersion());
            int orderId = driverManager.getOrderId2();
            LogEntry log = buildLog("queryRouteBinByOrderId", null);
            RouteQueryResult result = null;
            try {
                SdkLogger.logInfo(debugEnabled, "根据订单号查询路线", log);
                result = new RouteQueryTask(context, routeParam).executeQuery();
            } catch (SCTXException sCTXRequestException) {
                result = new RouteQueryResult();
                result.code = sCTXRequestException.getErrorCode();
                result.message = sCTXRequestException.getErrorMessage();
                SdkLogger.logWarn(debugEnabled, "根据订单号查询路线失败，错误码：" + sCTXRequestException.getErrorCode(), log);
            } catch (Throwable th2) {
                SdkLogger.logWarn(debugEnabled, "根据订单号查询路线失败，异常信息：" + th2.getMessage(), log);
            } finally {
                // Drop the result if the order status changed while querying
                if (orderId == driverManager.getOrderId2()) {
                    if (113 == stateCode) {
                        sendMessage(3006, result, false, 0L, null, logRequestId);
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
                        sendMessage(3001, result, false, 0L, bundle, logRequestId);
                    }
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, "DriverNetManager", "queryRouteBinByOrderId");
        }

    }

    public void queryAosUserInfo() {
        try {
            if (driverManager == null) {
                return;
            }
            AosUserInfoResult result = null;
            LogEntry log = buildLog("queryAosUserInfoSync", null);
            try {
                SdkLogger.logInfo(debugEnabled, "查询共享乘客adiu", log);
                result = (AosUserInfoResult) new AosUserInfoTask(context, orderId).execute();
            } catch (SCTXException sCTXRequestException) {
                result = new AosUserInfoResult();
                result.code = sCTXRequestException.getErrorCode();
                result.message = sCTXRequestException.getErrorMessage();
                SdkLogger.logWarn(debugEnabled, "查询共享乘客adiu失败，错误码：" + sCTXRequestException.getErrorCode(), log);
            } catch (Throwable th2) {
                SdkLogger.logWarn(debugEnabled, "查询共享乘客adiu出现异常，异常信息：" + th2.getMessage(), log);
            } finally {
                sendMessage(3005, result, false, 0L, "queryAosUserInfoSync");
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, "DriverNetManager", "queryRouteBinByOrderId");
        }
    }

    public void buildOrderInfo(int type) {
        OrderInfoUploadParams orderInfoUploadParams = new OrderInfoUploadParams();
        if (type == 4) {
            if (this.driverManager == null) {
                return;
            }
            if (this.driverManager.getRouteInfo() == null || this.driverManager.getRouteInfo().getRelayOrderInfo() == null) {
                return;
            }
            SCTXRelayOrderInfo orderInfo = this.driverManager.getRouteInfo().getRelayOrderInfo();
            orderInfoUploadParams.orderId = orderInfo.getOrderId();
            orderInfoUploadParams.lastIndex = 0;
            orderInfoUploadParams.orderStatus = 1;
            Poi start = new Poi(null, orderInfo.getStartPosition(), null);
            orderInfoUploadParams.startPoi = start;
        } else {
            orderInfoUploadParams.orderId = orderId;
            orderInfoUploadParams.lastIndex = params.lastIndex;
            orderInfoUploadParams.orderStatus = params.pendingCount;
            switch (type) {
                case 0:
                    orderInfoUploadParams.startPoi = params.startPoi;
                    orderInfoUploadParams.endPoi = params.endPoi;
                    orderInfoUploadParams.wayPoints = driverManager.getWayPointManager().getAllWayPoints();
                    break;

                case 1:
                    orderInfoUploadParams.wayPoints = driverManager.getWayPointManager().getAllWayPoints();
                    break;

                case 2:
                    if (orderInfoUploadParams.orderStatus == 3) {
                        AMapNaviLocation location = driverManager.getNaviLocation();
                        if (location != null) {
                            orderInfoUploadParams.bearing = location.getBearing();
                            orderInfoUploadParams.accuracy = location.getAccuracy();
                            orderInfoUploadParams.speed = location.getSpeed() / 3.6f;
                            orderInfoUploadParams.locationType = location.getLocationType();
                        }

                        LocationData loc = UploadPositionManager.getInstance().getLocationInfo();
                        if (loc != null) {
                            orderInfoUploadParams.gpsPosition = new LatLng(loc.getLatitude(), loc.getLongitude());
                            orderInfoUploadParams.gpsBearing = loc.getBearing();
                            orderInfoUploadParams.gpsSpeed = loc.getSpeed();
                            orderInfoUploadParams.gpsAccuracy = loc.getAccuracy();
                            orderInfoUploadParams.gpsLocationType = loc.getLocationType();
                        }
                    }
                    break;

                case 3:
                    orderInfoUploadParams.startPoi = params.startPoi;
                    orderInfoUploadParams.endPoi = params.endPoi;
                    break;
            }
        }
        orderInfoUploadParams.lastLocation = params.lastLocation;
        orderInfoUploadParams.uploadTime = SCTXUtil.currentCompactTime();
        uploadOrderInfo(orderInfoUploadParams);
    }

    public void uploadOrderInfo(final OrderInfoUploadParams orderParams) {
        final OrderLogInfo logInfo = new OrderLogInfo(orderParams.orderId, orderParams.orderStatus);
        final LogSource logSource = new LogSource(false, "DriverNetManager", "uploadOrderInfo");
        try {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        logSource.setDetail(orderParams.toString());
                        SdkLogger.logInfo(debugEnabled, "上传订单信息", LogEntry.create(logInfo, logSource));
                        OrderInfoUploadRequest uploadRequest = new OrderInfoUploadRequest(orderParams);
                        new OrderInfoUploadTask(context, uploadRequest).upload();
                    } catch (SCTXException e) {
                        SdkLogger.logError(debugEnabled, "上传订单信息, 失败！！", LogEntry.create(logInfo, logSource), e);
                    } catch (Throwable th) {
                        SdkLogger.logError(debugEnabled, "上传订单信息, 出现异常！！", LogEntry.create(logInfo, logSource), th);
                    }
                }
            });
        } catch (Throwable e) {
            SdkLogger.logError(debugEnabled, "uploadOrderInfo Exception!!!", LogEntry.create(logInfo, logSource), e);
        }
    }

    private void queryDrivingRenders(String upadteTime, int id) {
        int count = TextUtils.isEmpty(upadteTime) ? 10 : 20;

        RenderQueryParams renderRequest = new RenderQueryParams(orderId, id, count, upadteTime);

        RequestTask<RenderQueryParams, RenderQueryResult> engine = new RenderQueryTask(context, renderRequest);
        try {
            SdkLogger.logInfo(true, "开始拉取下一步动作纹理数据：" + renderRequest, buildLog("queryDrivingRenders", null));
            BaseResponse response = engine.execute();
            if (response.data != null) {
                SdkLogger.logInfo(true, "获取到纹理数据：" + ((RenderData) response.data).getData(), buildLog("queryDrivingRenders", null));
                handleRenders(((RenderData) response.data).getRouteCorrelations());
            } else {
                SdkLogger.logInfo(true, "获取到纹理数据失败：" + response.code + "|" + response.message, buildLog("queryDrivingRenders", null));
            }

        } catch (Throwable e) {
            SdkLogger.logError(true, "获取纹理数据失败：" + e.getMessage() + "\n" + Log.getStackTraceString(e), buildLog("queryDrivingRenders", null), e);
        }
    }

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

    private void doQueryUserInfo(final String logRequestId, final UserInfoQueryRequest queryRequest) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                UserInfoQueryResult result = null;
                try {
                    result = new UserInfoQueryTask(context, queryRequest).execute();
                } catch (SCTXException e) {
                    result = new UserInfoQueryResult();
                    result.code = e.getErrorCode();
                    result.message = e.getErrorMessage();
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
                    sendMessage(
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

    public void queryUserInfo() {
        UserInfoQueryRequest baserequest;
        if (driverManager == null) {
            return;
        }
        try {
            if (1 == driverManager.getOrderType()) {
                if (TextUtils.isEmpty(orderId) || driverManager.getWayPointUserIds() == null || driverManager.getWayPointUserIds().size() <= 0) {
                    return;
                }
                baserequest = new UserInfoQueryRequest(orderId);
                fillOrderList(baserequest);
                doQueryUserInfo("queryUserInfo", baserequest);
                return;
            }
            if (TextUtils.isEmpty(orderId) || driverManager.getOrderId2() > 2) {
                return;
            }
            baserequest = new UserInfoQueryRequest(orderId);
            doQueryUserInfo("queryUserInfo", baserequest);
        } catch (Throwable e) {
            SdkLogger.logError(debugEnabled, "queryUserInfo 异常！", buildLog("queryUserInfo", null), e);
        }

    }

    private void fillOrderList(UserInfoQueryRequest baserequest) {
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
        baserequest.setOrderIds(sb.toString());
    }

    public boolean uploadRouteTrack(TrackUploadRequest uploadRequest) {
        LogSource logSource = new LogSource(false, "DriverNetManager", "uploadRouteTrackSync");
        TrackUploadResult response = null;
        int what = 3002;
        int resultCode = 1000;
        String result = "";
        OrderLogInfo info = null;
        try {
            if (uploadRequest == null) {
                SdkLogger.logWarn(debugEnabled, "上传轨迹数据, 内容为空", LogEntry.create(null, logSource));
                throw new SCTXException("无效的参数 - IllegalArgumentException");
            }
            if (uploadRequest.getData() != null) {
                info = new OrderLogInfo(uploadRequest.getData().orderId, uploadRequest.getData().orderStatus);
            }
            if (uploadRequest.getData().trackPoints != null && uploadRequest.getData().trackPoints.size() > 0) {
                result = "上传轨迹数据";
                what = 3003;
            } else if (uploadRequest.getData().trafficStatus != null) {
                result = "上传路况数据";
                what = 3004;
            }
            TextUtils.isEmpty(result);
            response = new TrackUploadTask(context, uploadRequest).execute();
            if (response != null) {
                resultCode = response.code;
            }
        } catch (SCTXException e) {
            response = new TrackUploadResult();
            response.code = 1000;
            response.message = e.getErrorMessage();
            SdkLogger.logWarn(debugEnabled, result + "失败！错误码：" + e.getErrorCode(), LogEntry.create(info, logSource));
        } catch (Throwable th2) {
            ErrorReporter.report(th2, "DriverNetManager", "uploadRouteTrackSync");
        } finally {
            sendMessage(what, response, false, 0L, "uploadRouteTrackSync");
        }
        if (resultCode == 0) {
            return true;
        }
        SdkLogger.logWarn(debugEnabled, result + "失败！错误码：" + resultCode, LogEntry.create(info, logSource));
        return false;
    }

    private void uploadDriverPosition(TrackUploadRequest uploadRequest) {
        UploadPositionStatistics.getInstance().recordSample(0);
        if (uploadRequest == null) {
            return;
        }
        int code = 1000;
        RequestTask client = new TrackUploadTask(context, uploadRequest);
        if (isLongConnectionEnabled()) {
            if (SdkLogger.logEnabled) {
                SdkLogger.logDebug(debugEnabled, "通过长链接上传司机位置", buildLog("uploadDriverPosition", null));
            }
            client.useLongConnection = true;
            if (sendOverLongConnection(client.buildParams())) {
                UploadPositionStatistics.getInstance().recordSample(1);
                return;
            }
            SdkLogger.logWarn(debugEnabled, "通过长链接上传司机位置失败", buildLog("uploadDriverPosition", null));
        }
        TrackUploadResult response = null;
        try {
            client.useLongConnection = false;
            response = (TrackUploadResult) client.execute();
            if (response != null) {
                code = response.code;
            }
        } catch (SCTXException e) {
            response = new TrackUploadResult();
            response.code = 1000;
            response.message = e.getErrorMessage();
            SdkLogger.logWarn(debugEnabled, "上传司机位置，失败！错误码：" + e.getErrorCode(), buildLog("uploadDriverPosition", null));
        } catch (Throwable th2) {
            ErrorReporter.report(th2, "DriverNetManager", "uploadRouteTrackSync");
        } finally {
            sendMessage(3002, response, false, 0L, "uploadDriverPosition");
        }
        if (code != 0) {
            SdkLogger.logWarn(true, "上传司机位置，失败！错误码：" + code, buildLog("uploadDriverPosition", null));
        } else {
            UploadPositionStatistics.getInstance().recordSample(2);
        }
    }

    public void queryRenders(final String upadteTime, final int id) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                DriverNetManager.this.queryDrivingRenders(upadteTime, id);
            }
        });

    }

    @Override
    public void onUploadPositionReceipt(int result, String message, String driverId) {
        TrackUploadResult response = new TrackUploadResult();
        response.code = result;
        response.message = message;
        response.detail = driverId;
        sendMessage(3002, response, false, 0L, "onWebSocketUploadPositionReceipt");
    }

    public void sendPush(int statusCode, String msgId, int infoType, boolean needFeedback, boolean selectByPassengerSelf) {
        sendPushWithData(statusCode, msgId, infoType, needFeedback, selectByPassengerSelf, null);
    }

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
        sendExchangeMessage(ExchangeMessageUtil.buildSelectRouteJson("", msg, requestId, statusCode, content, null, needFeedback, infoType, bundle));
    }

    public void sendErrorCode(int code, int type) {
        String errorMessage = SCTXConfig.getErrorDetail(code);
        if (this.driverManager != null) {
            this.driverManager.onError(code, errorMessage);
        }
        String requestId = UUID.randomUUID().toString();
        int isDriverPush = 0;
        sendExchangeMessage(ExchangeMessageUtil.buildSelectRouteJson("", requestId, isDriverPush, code, errorMessage, null, false, type));

    }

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

    public void uploadTrack(boolean useSync, boolean isDrawToNextPath) {
        try {
            int status = driverManager.getOrderId2();
            RouteInfo routeInfo = RouteInfoManager.getRouteInfo();
            DriverParams params = driverManager.getParams();
            if (status == 0) {
                SdkLogger.logInfo(debugEnabled, "订单状态为 0， 不上传路线", buildLog("uploadTrack", null));
                return;
            }

            boolean orderIdIsEmpty = SCTXUtil.isBlankString(orderId);
            boolean carPositionIsNull = routeInfo.getCarPosition() == null;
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

            boolean status2 = !params.navigating || !useSync;
            TrackUploadData pathPayload = new TrackUploadData();
            pathPayload.orderId = orderId;
            pathPayload.orderStatus = status;
            pathPayload.driverState = String.valueOf(DriverStatusManager.getInstance().getStateCode());
            pathPayload.driverStatusTag = DriverStatusManager.getStatusTag();
            boolean isArrived = status == 2 && params.paused;
            isArrived = !isArrived;
            List<RouteData> routes = routeInfo.getRoutes();
            if (status2 && isArrived) {
                pathPayload.routeVersion = String.valueOf(routeInfo.getRouteVersion());
                pathPayload.trackPoints = routeInfo.getTrackPoints();
                pathPayload.routes = routes;
            }

            if ((status2 || isDrawToNextPath) && routeInfo.getTrafficStatuses() != null && routeInfo.getTrafficStatuses().size() > 0) {
                pathPayload.trafficStatus = SCTXUtil.trafficStatusToString(routeInfo.getTrafficStatuses());
            }

            if (driverManager.getOrderType() == 1) {

                List<WayPointState> poiStates = driverManager.getPassengerWayPoints();
                if (poiStates != null && poiStates.size() > 0) {
                    pathPayload.wayPointInfo = SCTXUtil.encodeWayPointStates(poiStates);
                    SdkLogger.logInfo(true, "拼接拼车单途经点信息：" + pathPayload.wayPointInfo, buildLog("uploadTrack", null));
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
                    validWayPoints.setWayPoints(pois);
                }

                boolean isStartValid = false;
                if (params.finished && (isPoisValid || status2)) {
                    isStartValid = true;
                }
                if (isStartValid) {
                    validWayPoints.setPickUpPoi(driverManager.getPickUpPoi());
                    validWayPoints.setDriverPosition(driverManager.getDriverPosition());
                }

                if (validWayPoints.hasData()) {
                    pathPayload.wayPointInfo = SCTXUtil.wayPointQueryToJson(validWayPoints);
                }
            }

            pathPayload.carPosition = routeInfo.getCarPosition();
            pathPayload.carBearing = routeInfo.getCarBearing();
            if (driverManager.getOrderId2() == 3) {
                pathPayload.routeId = driverManager.getRouteId();
            }
            pathPayload.remainingDistance = routeInfo.getRemainingDistance();


            pathPayload.offRoute = routeInfo.isOffRoute() ? 1 : 0;
            pathPayload.remainingTime = routeInfo.getRemainingTime();
            pathPayload.routesJson = SCTXUtil.routesToJsonArray(routes);
            pathPayload.travelledDistance = routeInfo.getTravelledDistance();
            pathPayload.travelledTime = routeInfo.getTravelledTime();
            pathPayload.routeStrategy = routeInfo.getRouteStrategy();
            pathPayload.routeTag = routeInfo.getRouteTag();
            if (UploadPositionManager.getInstance().isEmptyCarUploadAllowed()) {
                pathPayload.emptyCarLocation = UploadPositionManager.getInstance().getLocationInfo();
            } else {
                pathPayload.emptyCarLocation = null;
            }
            SCTXRelayOrderInfo order = routeInfo.getRelayOrderInfo();
            boolean isArrive = true;
            if (order != null) {
                pathPayload.relayOrderInfo = order;
                if (params.arrived) {
                    pathPayload.relayArrived = 1;
                }
            } else {
                isArrive = false;
            }

            TrackUploadRequest uploadRequest = new TrackUploadRequest(pathPayload);
            if (status2) {
                params.navigating = false;
            }
            if (!useSync || isDrawToNextPath || pathPayload.relayArrived == 1) {
                params.lastUpdateTime = now;
                boolean uploadSuccess = uploadRouteTrack(uploadRequest);
                if (uploadSuccess) {
                    if (status2) {
                        params.navigating = true;
                    }
                    if (isArrive) {
                        params.arrived = false;
                    }
                }
            } else {
                uploadDriverPosition(uploadRequest);
            }
        } catch (Throwable th) {
            DriverParams params = this.params;
            SdkLogger.logError(debugEnabled, "uploadTrack 异常！",
                    LogEntry.create(new OrderLogInfo(params.orderId, params.pendingCount),
                            new LogSource(false, "DriverNetManager", "uploadTrack")), th);
        }
    }

    @Override
    public void onPushMessage(PushMessage message) {
        if (message == null) {
            return;
        }
        int msgType = -1;
        String dataType = message.getDataType();
        LogEntry log = buildLog("onReceiveAPushMessage", null);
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
                jSONObject.put("cmdid", message.getCmdId());
                jSONObject.put("dataType", dataType);
                if (message.getData() != null) {
                    jSONObject.put("data", message.getData().toString());
                }
                SRLog.i("sctxApush", "message", jSONObject.toString());
            } catch (Throwable e) {
                SExceptionLog.e("sctxApush", e);
            }

            if (msgType == 1100) {
                sendMessage(msgType, message.getData(), false, 100L, "onReceiveAPushMessage7");
                return;
            }
            if (msgType == 1103) {
                if (driverManager != null) {
                    Message actionMessage = Message.obtain();
                    actionMessage.what = 110;
                    actionMessage.obj = message.getCmdId();
                    driverManager.sendActionMessage(actionMessage, 0L, true, "onReceiveAPushMessage1");
                }
                return;
            }
            if (msgType == 1104) {
                if (driverManager != null) {
                    Message actionMessage = Message.obtain();
                    actionMessage.what = 111;
                    actionMessage.obj = message.getCmdId();
                    driverManager.sendActionMessage(actionMessage, 0L, true, "onReceiveAPushMessage2");
                }
                return;
            }
            if (msgType == 1105) {
                if (driverManager != null) {
                    Message actionMessage = Message.obtain();
                    actionMessage.what = 112;
                    actionMessage.obj = message.getCmdId();
                    driverManager.sendActionMessage(actionMessage, 0L, true, "onReceiveAPushMessage3");
                }
                return;
            }
            if (msgType == 1106) {
                if (driverManager != null) {
                    try {
                        Message taskMessage = Message.obtain();
                        taskMessage.what = 20003;
                        LogUploadTask task = (LogUploadTask) message.getData();
                        task.setExtraInfo(message.getCmdId());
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
                        renderMessage.obj = message.getData();
                        driverManager.sendActionMessage(renderMessage, 0L, true, "onReceiveAPushMessage4");
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                }
                return;
            }
            if (msgType == 1108 && driverManager != null) {
                try {
                    Message renderMessage = Message.obtain();
                    renderMessage.what = 115;
                    renderMessage.obj = message.getData();
                    driverManager.sendUploadMessage(renderMessage, 0L, true, "onReceiveAPushMessage5");
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
            sendMessage(msgType, message.getData(), true, 100L, "onReceiveAPushMessage8");
        }
    }

    private LogEntry buildLog(String method, String detail) {
        DriverParams params = this.params;
        OrderLogInfo info = params != null ? new OrderLogInfo(params.orderId, params.pendingCount) : null;
        LogSource source = new LogSource(false, "DriverNetManager", method);
        if (!TextUtils.isEmpty(detail)) {
            source.setDetail(detail);
        }
        return LogEntry.create(info, source);
    }


    public static class InstanceHolder {
        private static final DriverNetManager instance = new DriverNetManager();

        public static DriverNetManager getInstance() {
            return instance;
        }
    }
}
