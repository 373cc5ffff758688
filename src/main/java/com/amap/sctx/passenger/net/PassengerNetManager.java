/*
 * Handles the passenger side's network work: driver track queries with optional history backfill,
 * waypoint and position uploads, route calculation for route selection, uploading the chosen route
 * id, and drive/walk route planning. Each public entry point hands a Runnable to the shared
 * TaskExecutor, so the network call runs off the caller's thread. Each task builds a LogRecord,
 * runs one request object, and passes either its result or a hand-built error result to the
 * inherited sendResponse under a numeric code. Push messages arrive through onPushMessage and are
 * turned into the same response codes, so listeners get polled and pushed data through one path.
 * init must run before requestRoute does anything, and onExchangeResult opens or reopens the push
 * connections for an order id.
 */
package com.amap.sctx.passenger.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.utils.SpatialRelationUtil;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.sctx.SCTXConfig;
import com.amap.sctx.core.SctxException;
import com.amap.sctx.log.CallLog;
import com.amap.sctx.log.LogRecord;
import com.amap.sctx.log.LogUploadTask;
import com.amap.sctx.log.OrderLogInfo;
import com.amap.sctx.log.SdkLogger;
import com.amap.sctx.request.BaseRequest;
import com.amap.sctx.request.OrderRequestSender;
import com.amap.sctx.request.push.PushPayload;
import com.amap.sctx.request.push.WebSocketPushClient;
import com.amap.sctx.request.push.alert.PushAlert;
import com.amap.sctx.request.push.route.PushRouteInfo;
import com.amap.sctx.request.route.RouteRequester;
import com.amap.sctx.request.selectroute.query.RouteCalcParams;
import com.amap.sctx.request.selectroute.query.RouteCalcRequest;
import com.amap.sctx.request.selectroute.query.RouteCalcResult;
import com.amap.sctx.request.selectroute.upload.RouteIdUploadParams;
import com.amap.sctx.request.selectroute.upload.RouteIdUploadRequest;
import com.amap.sctx.request.selectroute.upload.RouteIdUploadResult;
import com.amap.sctx.request.track.query.TrackQuery;
import com.amap.sctx.request.track.query.TrackQueryParams;
import com.amap.sctx.request.track.query.TrackQueryRequest;
import com.amap.sctx.request.track.query.TrackQueryResult;
import com.amap.sctx.request.trsearch.TrSearchResult;
import com.amap.sctx.request.userinfo.upload.LocationReport;
import com.amap.sctx.request.userinfo.upload.UploadLocationRequest;
import com.amap.sctx.request.userinfo.upload.UploadResult;
import com.amap.sctx.request.waypoints.upload.TrackRefreshRequest;
import com.amap.sctx.request.waypoints.upload.TrackUploadParam;
import com.amap.sctx.request.waypoints.upload.WaypointsUploadResult;
import com.amap.sctx.utils.SCTXUtil;
import com.amap.sctx.utils.TaskExecutor;

import java.util.List;

import unnamed.ErrorReporter;

public class PassengerNetManager extends OrderRequestSender {
    /**
     * Stays null until init runs, and requestRoute checks for that, so route planning does nothing
     * before init.
     */
    private RouteRequester routeRequester;

    public PassengerNetManager() {
        // offlineMode is passed as the first argument to most SdkLogger calls in this class, and
        // this constructor starts it at false.
        offlineMode = false;
    }

    public void init(Context context) {
        routeRequester = new RouteRequester(context);
        // Drive and walk results from the requester come back through this callback as responses
        // 2005 and 2001.
        routeRequester.setCallback(new RouteResultCallback());
    }

    public class RouteResultCallback implements RouteRequester.RouteCallback {

        private RouteResultCallback() {
        }

        @Override
        public void onDriveRouteResult(DriveRouteResult routeResult) {
            // A null drive result is dropped, so no 2005 is sent, while the walk path below
            // forwards its result even when it is null.
            if (routeResult != null) {
                PassengerNetManager.this.sendResponse(2005, routeResult, false, 0, "");
            }
        }

        @Override
        public void onWalkRouteResult(WalkRouteResult routeResult) {
            PassengerNetManager.this.sendResponse(2001, routeResult, false, 0, "");
        }
    }

    @Override
    public void onCommand(int errorCode, String detail, String orderId) {
        // Codes 0 and 10000 count as success and log nothing; any other code is logged as an
        // error, keyed by the manager's orderId field.
        if(errorCode != 0 && errorCode != 10000) {
            LogRecord record = LogRecord.create(new OrderLogInfo(this.orderId, 0), new CallLog(false, "PassengerNetManager", "onReceiveAPushMessage"));
            SdkLogger.logError(offlineMode, "通过websocket上传位置失败，错误码：" + errorCode, record, null);
        }
    }

    /**
     * 请求路线计划
     */
    public void requestRoute(LatLng departure, LatLng dest, boolean isDrive) {
        // Before init, routeRequester is null and the call returns without sending any response.
        if (routeRequester != null) {
            routeRequester.request(departure, dest, isDrive);
        }
    }

    /**
     * 查询历史轨迹
     */
    public synchronized void queryRouteTrack(final TrackQueryParams params) {
        // Without a context no task is queued, so callers receive no 2000 response at all for this
        // query.
        if (context == null) {
            return;
        }

        // The synchronized lock covers only handing the task to the executor; the query itself
        // runs later on an executor thread without the lock.
        try {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    LogRecord record = LogRecord.create(new OrderLogInfo(params.getId(), params.getOrderStatus()), new CallLog(false, "PassengerNetManager", "queryRouteTrack "));
                    StringBuffer sb = new StringBuffer();
                    sb.append("开始查询历史轨迹");
                    SdkLogger.logInfo(false, sb.toString(), record);

                    TrackQueryResult queryResult = null;
                    try {
                        TrackQueryRequest request = new TrackQueryRequest(context, params);
                        // If execute throws SctxException, queryResult is still null, and the
                        // catch below builds an error result from the exception.
                        queryResult = request.execute();

                        TrackQuery trackQuery = queryResult.trackQuery;

                        // 额外查询历史轨迹进行补充
                        if (params.isEnabled() && trackQuery != null && orderProperty != null && trackQuery.getOrderStatus() == 3) {

                            // The history backfill runs only when params is enabled, orderProperty
                            // is set and the returned track has order status 3, and then only if
                            // the live track holds at least one point.
                            if (trackQuery.getPoints() != null && trackQuery.getPoints().size() > 0) {

                                String viaPointsTime = trackQuery.getViaPointsTime();
                                long toTimeMillis = 0L;
                                // The end of the history window is the parsed viaPointsTime, or
                                // the current time when that string is blank.
                                if (SCTXUtil.isBlankString(viaPointsTime)) {
                                    toTimeMillis = System.currentTimeMillis();
                                } else {
                                    toTimeMillis = SCTXUtil.parseCompactTime(viaPointsTime);
                                }

                                long startTime = params.getTimeMillis();
                                // A start time of 0 from params falls back to the track's
                                // extraInfo; if that is blank too, the window starts at 0.
                                if (startTime == 0) {
                                    String extraInfo = trackQuery.extraInfo;
                                    if (!SCTXUtil.isBlankString(extraInfo)) {
                                        startTime = SCTXUtil.parseCompactTime(extraInfo);
                                    }
                                }

                                // Fetches stored track points for this order and service between
                                // startTime and toTimeMillis.
                                TrSearchResult lastTrackResult = SCTXUtil.queryTrackPoints(context, orderProperty.getOrderId(), params.getOrderStatus(), orderProperty.getServiceId(),
                                        startTime, toTimeMillis, false);

                                if (lastTrackResult != null) {
                                    if (lastTrackResult.traceResult != null
                                            && lastTrackResult.traceResult.tracks != null && lastTrackResult.traceResult.tracks.size() > 0) {

                                        // Only the first returned track is used; any further
                                        // tracks are ignored.
                                        List points = lastTrackResult.traceResult.tracks.get(0).getPoints();
                                        if (points != null && points.size() > 0) {
                                            if (SdkLogger.logEnabled) {
                                                SdkLogger.logDebug(false, sb.append(", 查询历史轨迹结束，历史轨迹点个数：" + points.size()).toString(), record);
                                            }

                                            List<LatLng> completeLocations = SCTXUtil.extractLocations(points);
                                            // The first two live points give the current position
                                            // and the heading; both are passed, with the value
                                            // 2.0, to calShortestDistancePoint to find the
                                            // matching history point.
                                            LatLng tempCur = trackQuery.getPoints().get(0);

                                            LatLng next = trackQuery.getPoints().size() > 1 ? trackQuery.getPoints().get(1) : tempCur;

                                            // 在历史轨迹中找出离当前位置最近的点
                                            Pair shortestDistancePointIndex =
                                                    SpatialRelationUtil.calShortestDistancePoint(completeLocations, tempCur, SCTXUtil.calculateBearing(tempCur, next), 2.0d);

                                            if (shortestDistancePointIndex != null) {
                                                // The history is cut just after the matched index.
                                                // With 10 points and a match at index 4, offset is 5
                                                // and subList(0, 5) keeps indices 0 to 4. With a
                                                // match at index 9, offset 10 keeps all ten
                                                // points.
                                                int offset = ((Integer) shortestDistancePointIndex.first).intValue() + 1;
                                                if (offset > completeLocations.size()) {
                                                    offset = completeLocations.size();
                                                }
                                                trackQuery.historyPoints = completeLocations.subList(0, offset) ;
                                            } else {
                                                // With no match found, the whole fetched history is
                                                // attached.
                                                trackQuery.historyPoints = completeLocations;
                                            }
                                        } else {
                                            SdkLogger.logWarn(offlineMode, "乘客端, 查询历史轨迹，轨迹中没有位置点！！", record);
                                        }
                                    } else {
                                        SdkLogger.logWarn(offlineMode, "查询到的历史轨迹为空！", record);
                                    }
                                }
                            }
                        }
                    } catch (SctxException e2) {
                        // An error result is built only when execute itself failed. If the
                        // exception came later, during the backfill, the real result is kept and
                        // sent unchanged.
                        if (queryResult == null) {
                            queryResult = new TrackQueryResult();
                            queryResult.errorCode = e2.getCode();
                            queryResult.errorMessage = e2.getMessage();
                        }
                        SdkLogger.logWarn(false, "查询路线数据失败！错误信息【" + e2.getDetail() + ":" + e2.getDetail() + "】", record);
                    } catch (Throwable e) {
                        SdkLogger.logError(false, "查询路线数据发生异常", record, e);
                    } finally {
                        // Runs on every path, so listeners always get a 2000 response. If a
                        // non-SctxException is thrown before execute returns, the value sent is
                        // null.
                        sendResponse(2000, queryResult, false, 0L, "");
                    }
                }
            });
        } catch (Throwable throwable) {
            // Catches only failures while submitting the task; failures inside the task are
            // handled by its own catch blocks.
            ErrorReporter.report(throwable, "PassengerNetManager", "queryRouteTrack ");
        }
    }

    /**
     * 上传途经点
     */
    public synchronized void uploadWayPoints(final TrackUploadParam uploadParam) {
        try {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    LogRecord callLog = LogRecord.create(new OrderLogInfo(uploadParam.getInfo().orderId, 0), new CallLog(false, "PassengerNetManager", "uploadWayPoints"));
                    try {
                        TrackRefreshRequest request = new TrackRefreshRequest(context, uploadParam);
                        // The result is only logged. Waypoint uploads send no response code to
                        // listeners, whether they succeed or fail.
                        WaypointsUploadResult uploadResult = request.execute();

                        SdkLogger.logInfo(offlineMode, "上传途经点结果==> errorCode:" + uploadResult.errorCode + ", detail:" + SCTXConfig.getErrorDetail(uploadResult.errorCode), callLog);
                    } catch (SctxException e2) {
                        SdkLogger.logError(offlineMode, "上传途经点失败，错误码：" + e2.getCode(), callLog, e2);
                    } catch (Throwable e) {
                        SdkLogger.logError(offlineMode, "上传途经点发生异常：" + e.getMessage(), callLog, e);
                    }
                }
            });
        } catch (Throwable throwable) {
            ErrorReporter.report(throwable, "PassengerNetManager", "uploadWayPoints");
        }
    }

    /**
     * 上传乘客位置到服务端
     *
     * @param locationReport 乘客位置信息
     */
    public synchronized void uploadPassengerPosition(final LocationReport locationReport, final String tq) {
        try {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    LogRecord record = LogRecord.create(new OrderLogInfo(orderId, 0), new CallLog(false, "PassengerNetManager", "uploadPassengerPosition"));
                    try {
                        BaseRequest request = new UploadLocationRequest(context, locationReport);
                        // There are three paths. A non-empty tq always sends the report by direct
                        // request. Otherwise the report goes over the push channel when it is
                        // connected, and falls back to a direct request when it is not.
                        if (!TextUtils.isEmpty(tq)) {
                            request.isSecure = false;
                            UploadResult uploadResult = (UploadResult) request.execute();
                        } else {
                            if (isPushConnected()) {
                                request.isSecure = true;
                                // On the push path the request is not executed; its buildDebugJson
                                // output is sent as push data, with isSecure set to true first.
                                sendPushData(request.buildDebugJson());
                            } else {
                                request.isSecure = false;
                                // The upload result is discarded; position uploads send no
                                // response to listeners on any path.
                                UploadResult uploadResult = (UploadResult) request.execute();
                            }
                        }
                    } catch (SctxException e1) {
                        // Failures are only logged, so a failed position upload is not retried or
                        // reported to listeners.
                        SdkLogger.logWarn(offlineMode, "上传乘客位置失败！！错误信息："
                                + e1.getCode() + ", "
                                + e1.getDetail(), record);
                    } catch (Throwable e) {
                        SdkLogger.logError(offlineMode, "上传乘客位置异常！", record, e);
                    }
                }
            });
        } catch (Throwable throwable) {
            ErrorReporter.report(throwable, "PassengerNetManager", "uploadPassengerPosition");
        }
    }

    /**
     * 查询路线，用于选路
     */
    public void calcRouteForSelect(final RouteCalcParams params) {
        try {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    LogRecord record = LogRecord.create(new OrderLogInfo(params.getOrderId(), 0), new CallLog(false, "PassengerNetManager", "calcRouteForSelect"));
                    RouteCalcResult result = null;
                    try {
                        SdkLogger.logInfo(offlineMode, "乘客端，查询路线，用于行前/行中选路", record);
                        RouteCalcRequest request = new RouteCalcRequest(context, params);
                        result = request.execute();
                    } catch (SctxException e) {
                        // The error result carries the exception's detail as errorMessage and
                        // SCTXConfig's text for the code as errorDetail.
                        if (result == null) {
                            result = new RouteCalcResult();
                            result.errorCode = e.getCode();
                            result.errorMessage = e.getDetail();
                            result.errorDetail = SCTXConfig.getErrorDetail(e.getCode());
                        }

                        SdkLogger.logError(offlineMode, "乘客端，行前/行中算路失败！", record, e);
                    } catch (Throwable e) {
                        SdkLogger.logError(offlineMode, "乘客端，行前/行中算路出现异常！！", record, e);
                    } finally {
                        // Always sends 2002. After a non-SctxException thrown before execute
                        // returns, the value sent is null.
                        sendResponse(2002, result, false, 0L, "");
                    }
                }
            });
        } catch (Throwable throwable) {
            ErrorReporter.report(throwable, "PassengerNetManager", "calcRouteForSelect");
        }
    }

    /**
     * 上传路线ID
     */
    public void uploadSelectedRouteId(final RouteIdUploadParams params) {
        try {
            TaskExecutor.getInstance().execute(new Runnable() {
                public RouteIdUploadResult cachedResult = null;

                @Override
                public void run() {
                    LogRecord record = LogRecord.create(new OrderLogInfo(params.getOrderId(), params.getStatus()), new CallLog(false, "PassengerNetManager", "uploadSelectedRouteId"));
                    RouteIdUploadResult result = null;
                    try {
                        SdkLogger.logInfo(offlineMode, "上传选中的路线ID", record);
                        RouteIdUploadRequest request = new RouteIdUploadRequest(context, params);
                        // execute either returns a result or throws; the catch blocks below rely
                        // on result still being null when it throws.
                        result = request.execute();
                    } catch (SctxException e1) {
                        if (result == null) {
                            result = new RouteIdUploadResult();
                            result.errorCode = e1.getCode();
                            result.errorMessage = e1.getDetail();
                        }

                        SdkLogger.logError(offlineMode, "乘客端，上传选中的路线失败！！" + e1.getDetail(), record, e1);
                    } catch (Throwable e) {
                        SdkLogger.logError(offlineMode, "乘客端，上传选中的路线出现异常！" + e.getMessage(), record, e);
                    } finally {
                        // Always sends 2003, with null when a non-SctxException was thrown before
                        // execute returned.
                        sendResponse(2003, result, false, 0L, "");
                    }
                }
            });
        } catch (Throwable throwable) {
            ErrorReporter.report(throwable, "PassengerNetManager", "uploadSelectedRouteId");
        }
    }

    @Override
    public void onPushMessage(PushPayload payload) {
        // A null payload is ignored, and no response is sent.
        if (payload == null) {
            return;
        }
        CallLog log = new CallLog(false, "PassengerNetManager", "onReceiveAPushMessage");
        LogRecord record = LogRecord.create(new OrderLogInfo(orderId, 0), log);
        String messageType = payload.getMessageType();
        // The message types are checked in separate if blocks, not else-if. A payload has one
        // type, so at most one block runs.
        if ("0_1".equals(messageType)) {
            if (SdkLogger.logEnabled) {
                SdkLogger.logDebug(offlineMode, "乘客端收到push消息，司机位置更新", record);
            }
            TrackQuery trackQuery = (TrackQuery) payload.getPayload();
            if (trackQuery != null) {
                // Builds a successful query result by hand, so pushed driver positions reach the
                // same 2000 handler as polled results from queryRouteTrack.
                TrackQueryResult queryResult = new TrackQueryResult();
                queryResult.errorCode = 0;
                queryResult.trackQuery = trackQuery;
                queryResult.status = 1;
                sendResponse(2000, queryResult, true, 100, "");
            }
            // 1002 is sent for every 0_1 message, even when the payload held no track.
            sendEmptyMessage(1002, 100, "onReceiveAPushMessage");
        }

        if ("dt_selectpath".equals(messageType)) {
            SdkLogger.logInfo(offlineMode, "乘客端收到push消息，司机端切换路线结果", record);
            // dt_selectpath and 0_5 both forward the pushed route info as 1003, so listeners
            // cannot tell them apart by code.
            sendResponse(1003, (PushRouteInfo) payload.getPayload(), true, 0, "");
        }

        if ("0_5".equals(messageType)) {
            SdkLogger.logInfo(offlineMode, "乘客端行中自主选路收到push消息，司机端切换路线结果", record);
            sendResponse(1003, (PushRouteInfo) payload.getPayload(), true, 0, "");
        }

        if ("0_2".equals(messageType)) {
            SdkLogger.logInfo(offlineMode, "乘客端收到push消息，通知进行路线更新", record);
            // 1004 carries no data; it only signals that the route should be refreshed.
            sendResponse(1004, null, true, 100, "");
        }

        if ("dt_alert".equals(messageType)) {
            PushAlert pushAlert = (PushAlert) payload.getPayload();
            SdkLogger.logInfo(offlineMode, "乘客端收到pushAlert消息，errorCode:" + pushAlert.getErrorCode() + ", detail: " + pushAlert.getDetail(), record);
            // The alert's code and detail are logged before the alert is forwarded as 1005.
            sendResponse(1005, pushAlert, true, 100, "");
        }
        if ("dt_applog".equals(messageType)) {
            SdkLogger.logInfo(offlineMode, "乘客端行中自主选路收到push消息，司机端切换路线结果", record);
            // The pushed log upload task is forwarded as 1106.
            sendResponse(1106, (LogUploadTask) payload.getPayload(), true, 0, "");
        }
    }

    @Override
    public void onExchangeResult(String newOrderId) {
        CallLog callLog = new CallLog(false, "PassengerNetManager", "connect");
        LogRecord record = LogRecord.create(new OrderLogInfo(newOrderId, 0), callLog);

        // Any Throwable from either connection step is caught and ignored, so this method never
        // throws, and a failed first step does not stop the second.
        try {
            if (pushClient != null) {
                // A new push connection is made unless the client is already connected for this
                // same order id.
                if (connected && !TextUtils.isEmpty(orderId) && orderId.equals(newOrderId)) {
                    SdkLogger.logInfo(false, "push已连接, 且订单号没有改变, 不需要重新建立push连接", record);
                } else {
                    SdkLogger.logInfo(false, "开始建立push连接", record);
                    pushClient.connect(null, newOrderId, 0);
                }
            }
        } catch (Throwable tw) {
        }

        try {
            // pushChannel is created on first use. When the order id changes, the old channel is
            // destroyed before its replacement is built, so only one channel per manager stays
            // open.
            if (pushChannel == null) {
                pushChannel = new WebSocketPushClient(context, pushCallback, newOrderId, false);
            } else if (!orderId.equals(newOrderId)) {
                SdkLogger.logWarn(false, "订单号由：" + orderId + " 改变为: " + newOrderId + " 重新建立websocket连接", record);
                pushChannel.destroy();
                pushChannel = new WebSocketPushClient(context, pushCallback, newOrderId, false);
            }
        } catch (Throwable tw) {
        }
    }
}
