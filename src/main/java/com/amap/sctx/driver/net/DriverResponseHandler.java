/*
 * Processes network results and server pushes for a driver-side route session on its own
 * background looper, and applies them to the controller and the DriverParams it holds. Callers
 * post messages through getHandler or sendDelayedMessage, and ResponseHandler.handleMessage sends
 * each one, by its what code, to a processing method. Each method reads a Parcelable from the
 * bundle key "p_result", updates params, reports outcomes through the controller's onError, and
 * schedules follow-up work with sendActionWhat or sendUploadWhat. The largest path puts a route
 * sent by the server into the navigation engine, checking waypoints and destination first and
 * sending a select-route error through sendRouteErrorPush when a check fails. release quits the
 * looper; messages posted after that are not delivered.
 */
package com.amap.sctx.driver.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.NaviPoi;
import com.amap.sctx.DriverRouteManager;
import com.amap.sctx.RouteConfig;
import com.amap.sctx.RouteOverlayOptions;
import com.amap.sctx.SCTXConfig;
import com.amap.sctx.alclog.SHandlerLog;
import com.amap.sctx.alclog.SLogCore;
import com.amap.sctx.alclog.SWayPointsLog;
import com.amap.sctx.alclog.util.ALCLogUtils;
import com.amap.sctx.core.routeinfo.RouteState;
import com.amap.sctx.core.statistic.StatisticReporter;
import com.amap.sctx.core.waypoint.WayPoint;
import com.amap.sctx.core.waypoint.WayPointInfo2;
import com.amap.sctx.driver.DriverRouteController;
import com.amap.sctx.driver.navi.SctxNaviUtil;
import com.amap.sctx.driver.params.DriverParams;
import com.amap.sctx.driver.waypoint.WayPointManager;
import com.amap.sctx.log.CallLog;
import com.amap.sctx.log.LogRecord;
import com.amap.sctx.log.OrderLogInfo;
import com.amap.sctx.log.SdkLogger;
import com.amap.sctx.overlay.OverlayManager;
import com.amap.sctx.request.aosUserInfo.AosUserInfoResult;
import com.amap.sctx.request.push.exchange.ExchangeMessageUtil;
import com.amap.sctx.request.push.route.PushRouteInfo;
import com.amap.sctx.request.selectroute.query.RouteQueryResult;
import com.amap.sctx.request.selectroute.query.SelectRouteQueryParams;
import com.amap.sctx.request.track.upload.TrackUploadResult;
import com.amap.sctx.request.userinfo.query.UserInfoItem;
import com.amap.sctx.request.userinfo.query.UserInfoQuery;
import com.amap.sctx.request.userinfo.query.UserInfoQueryResult;
import com.amap.sctx.request.waypoints.query.WayPointsQuery;
import com.amap.sctx.utils.SCTXUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 回调处理
 */
public class DriverResponseHandler {

    /**
     * Thread whose looper runs every handleMessage call. It is created and started in the
     * constructor and quit by release, so all processing methods run one at a time on it.
     */
    private HandlerThread handlerThread = null;
    /**
     * Handler bound to that thread's looper. It is the target for getHandler and
     * sendDelayedMessage.
     */
    private ResponseHandler responseHandler = null;

    /** 核心参数信息 */
    private DriverParams params = null;
    /**
     * Source of the navigation engine, overlay, waypoint manager and listeners, and the receiver
     * of onError, sendActionWhat, sendUploadWhat and setUserInfo calls made from every processing
     * method.
     */
    private DriverRouteController driverController = null;
    private List<UserInfoItem> userInfos = null;

    /**
     * The thread must be started before getLooper is called, because HandlerThread.getLooper
     * returns null for a thread that was never started. params is taken once from the controller
     * here, and every method below reads and writes that object.
     */
    public DriverResponseHandler(DriverRouteController controller) {
        handlerThread = new HandlerThread("DriverControllerResponseHandlerThread");
        handlerThread.start();
        responseHandler = new ResponseHandler(handlerThread.getLooper());
        this.driverController = controller;
        this.params = controller.getParams();
    }


    /**
     * 处理轨迹上传结果
     */
    private void processRouteUploadResult(Message msg) {
        // The do/while(false) block lets each null guard break straight to the end of the method
        // with no nested ifs.
        do {
            if(null == msg) {
                break;
            }
            Bundle data = msg.getData();
            if(null == data) {
                break;
            }
            // Setting the class loader lets getParcelable unmarshal TrackUploadResult; without it
            // Android's default loader may fail to find the class.
            data.setClassLoader(TrackUploadResult.class.getClassLoader());
            TrackUploadResult result = data.getParcelable("p_result");
            if(null == result) {
                break;
            }

            // The server code 10000 becomes 0, so both 10000 and 0 count as success in the checks
            // below.
            int errorCode = result.errCode == 10000 ? 0 : result.errCode;
            String errorMessage = result.errMsg;

            try {

                if (errorCode != 0) {

                    // Only what 3003 counts toward the retry counter. A failed 3002 result skips
                    // the counter, restores the threshold and reports its own error below.
                    if(msg.what == 3003) {

                        // Trace: after nine failed 3003 uploads in a row retryTimes is 9; the
                        // tenth makes it 10, so the threshold becomes 60000, the counter returns
                        // to 0 and error 1000 is reported. The break then skips the restore below,
                        // so 60000 stays until the next upload result is handled.
                        params.retryTimes++;
                        //失败10次之后，改为60s一次
                        if (params.retryTimes >= 10) {

                            params.distanceThreshold = 60000;
                            params.retryTimes = 0;

                            SdkLogger.logWarn(true, "司机端，连续多次轨迹上传失败",
                                    LogRecord.create(new OrderLogInfo(params.orderId, params.pendingCount),
                                             new CallLog(false, "DriverResponseHandler", "processRouteUploadResult")));

                            if (driverController != null) {
                                driverController.onError(1000, SCTXConfig.getErrorDetail(1000));
                            }
                            break;
                        }
                    }
                }

                // Each result that does not take the ten-failure break restores the threshold from
                // the overlay options, or to 10000 when no options are set.
                RouteOverlayOptions routeOverlayOptions = driverController.getRouteOverlayOptions();
                params.distanceThreshold = routeOverlayOptions != null ? routeOverlayOptions.getIntervalUploadDriverPosition() : 10000;
                // Only success clears the counter. A failure leaves it where the branch above put
                // it, so failures must come one after another to reach 10.
                if (errorCode == 0) {
                    params.retryTimes = 0;
                }

                // The wait start time is stamped after every result that gets this far, whether it
                // succeeded or failed.
                params.waitStartTime = System.currentTimeMillis();

                // Non-zero codes go to the caller with the server's message. The ten-failure case
                // reported 1000 above and does not reach this point.
                if (driverController != null && errorCode != 0) {
                    driverController.onError(errorCode, errorMessage);
                }

            }catch (Throwable e) {
                // Any exception is logged and swallowed, so one bad result does not end processing
                // on the looper.
                SdkLogger.logError(true, "doProcessRouteUploadResult", LogRecord.create
                        (new OrderLogInfo(params.orderId, params.pendingCount),
                                new CallLog(false, "DriverResponseHandler", "processRouteUploadResult")), e);
            }

        } while (false);
    }


    /**
     * 处理推送的途径点及起终点变更
     */
    private void processPushWayPointResult(Message msg) {

        // The compound |= always evaluates its right side, so the via-point push and the start/end
        // push are both processed even when the first one already reports a change.
        boolean isChange = false;
        do {
            if(null == msg) {
                break;
            }
            Bundle data = msg.getData();
            if(null == data) {
                break;
            }
            data.setClassLoader(WayPointsQuery.class.getClassLoader());
            WayPointsQuery result = data.getParcelable("p_result");
            if(null == result) {
                break;
            }

            // Via points and start/end points carry separate timestamps. Each part is handled only
            // when its time string is present.
            if (!TextUtils.isEmpty(result.getViaPointsTime())) {
                isChange |= processWayPointsPush(result);
            }

            if (!TextUtils.isEmpty(result.getStartEndTime())) {
                isChange |= processPositionChange(result);
            }

        }while (false);

        // One action 106 is posted at once when either part changed, even if both did.
        if(isChange) {
            driverController.sendActionWhat(106, 0, "processPushWayPointResult");
        }
    }

    public void processQueryAosUserInfoResult(Message msg) {
        do {
            // Built before the guards so every logging branch below shares the same order and call
            // details.
            LogRecord logRecord = LogRecord.create(new OrderLogInfo(params.orderId, params.pendingCount),
                                    new CallLog(false, "DriverResponseHandler", "processQueryAosUserInfoResult"));
            if(null == msg) {
                break;
            }
            Bundle data = msg.getData();
            if(null == data) {
                break;
            }
            data.setClassLoader(AosUserInfoResult.class.getClassLoader());
            AosUserInfoResult result = data.getParcelable("p_result");
            if(null == result) {
                break;
            }


            StringBuffer sbInfo = new StringBuffer();
            sbInfo.append("获取共享乘客Adiu");
            // Success needs a code of 10000 or 0 and a non-empty adiu. Anything else goes to the
            // retry branch.
            if((result.code == 10000 || result.code == 0) && !TextUtils.isEmpty(result.adiu)) {
                // params.status is reset on success, so a later failure gets a full set of retries
                // again.
                params.status = 0;
                params.dirty = true;
                String publicAdiu = result.adiu;

                AMapNavi naviEngine = driverController.getNaviEngine();
                if (null != naviEngine) {
                    SdkLogger.logDebug(true, "设置是否共享adiu！" + publicAdiu, logRecord);
                    naviEngine.setSCTXPassangerAdiu(publicAdiu);
                }

                sbInfo.append("成功！");
                SdkLogger.logInfo(true, sbInfo.toString(), logRecord);
            }else {
                sbInfo.append(", 失败！");
                // params.status serves as the retry counter here. Trace: failures with status 0, 1
                // and 2 each schedule upload 108 after 5000 ms and raise status, giving three
                // retries; the fourth failure in a row finds status 3 and gives up.
                if (params.status < 3) {
                    driverController.sendUploadWhat(108, 5000, "processQueryAosUserInfoResult");
                    sbInfo.append("5秒后重新尝试一次。");
                    SdkLogger.logInfo(true, sbInfo.toString(), logRecord);
                    params.status ++;
                    // The break skips setting dirty, so only a success or a final give-up marks
                    // params dirty.
                    break;
                }else {
                    SdkLogger.logInfo(true, sbInfo.toString(), logRecord);
                    // On give-up the engine's passenger adiu is cleared by passing null.
                    params.dirty = true;
                    AMapNavi naviEngine = driverController.getNaviEngine();
                    if (null != naviEngine) {
                        naviEngine.setSCTXPassangerAdiu(null);
                    }

                }
            }
        }while (false);
    }

    /**
     * 处理起终点变更
     **/
    private boolean processPositionChange(final WayPointsQuery queryResult) {

        // Long.parseLong throws on a non-numeric value; the exception reaches the catch in
        // handleMessage, and the via-point part already handled in the same push stays applied.
        long downTime = Long.parseLong(queryResult.startEndTime);
        //比上次处理的时间晚才处理
        if(downTime <= params.endTime) {
            // params.endTime holds the time of the last applied start/end change. A push with the
            // same or an older time is ignored; e.g. endTime 1000 and a push time of 1000 returns
            // false.
            return false;
        }

        // The last point is always read as the end. The first point is read as the start only when
        // there are at least two points, so a one-point list can change only the end.
        List<LatLng> wayPoints = queryResult.startEnd;
        LatLng start = null;
        LatLng end = null;
        if (null != wayPoints) {
            int size = wayPoints.size();
            if(size > 0) {
                end = wayPoints.get(size - 1);
                if(size > 1) {
                    start = wayPoints.get(0);
                }
            }
        }

        boolean isChange = false;
        do {

            // A new start is applied only while pendingCount is 1, and only when it differs
            // exactly, by LatLng.equals, from the stored start. The new Poi keeps only the
            // coordinate, with no name or id.
            if(null != start && params.pendingCount == 1) {
                Poi startPoi = params.startPoi;
                if(null != startPoi && !start.equals(startPoi.getCoordinate())) {
                    params.startPoi = new Poi(null, start, null);
                    params.endTime = downTime;
                    params.cancelled = true;
                    driverController.setPickUpPoi(params.startPoi);
                    if(driverController != null) {
                        // 起点变更
                        driverController.onError(1011, SCTXConfig.getErrorDetail(1011));
                    }
                    isChange = true;
                    // After a start change the end check is skipped, so at most one change is
                    // applied per push.
                    break;
                }
            }


            // A new end is applied only while pendingCount is 3. Unlike the start case, the
            // controller's pickup POI is not touched.
            if(null != end && params.pendingCount == 3) {
                Poi endPoi = params.endPoi;
                if(null != endPoi && !end.equals(endPoi.getCoordinate())) {
                    params.endPoi = new Poi(null, end, null);
                    params.endTime = downTime;
                    params.cancelled = true;

                    if(driverController != null) {
                        // 终点变更
                        driverController.onError(1005, SCTXConfig.getErrorDetail(1005));
                    }
                    isChange = true;
                    break;
                }
            }
        }while (false);

        // Order info type 3 is uploaded only when one of the two branches applied a change.
        if(isChange) {
            driverController.uploadOrderInfo(3);
        }

        return isChange;
    }


    /**
     * 处理途径点变更
     */
    private boolean processWayPointsPush(final WayPointsQuery queryResult) {
        boolean isChange = false;
        // params.intervalMillis holds the time of the last via-point push that was handled. A push
        // with the same or an older time returns false at once.
        long downTime = Long.parseLong(queryResult.viaPointsTime);
        if(downTime <= params.intervalMillis) {
            return false;
        }

        WayPointManager wayPointManager = driverController.getWayPointManager();
        final List<LatLng> wayPoints = queryResult.viaPoints;
        if(null != wayPointManager) {
            // The push time is recorded before the comparison, so an unchanged waypoint list still
            // uses up this time and is not checked again for it.
            params.intervalMillis = downTime;
            // An unchanged list returns false without onError or any upload.
            if(SCTXUtil.isSamePath(wayPoints, wayPointManager.getActivePositions())) {
                return false;
            }
            // The waypoints are rebuilt from the pushed coordinates with source tag "push", then
            // order info type 1 is uploaded.
            wayPointManager.initWayPointsByLatLngs(params.orderId, wayPoints, "push");

            isChange = true;
            driverController.uploadOrderInfo(1);
        }else {
            // Without a waypoint manager the push is still reported as a change, but its time is
            // not recorded, so a repeat of the same push is handled again.
            isChange = true;
        }

        // Error 1004 is reported on every path that reaches this point, so a change is reported
        // with or without a waypoint manager.
        if(driverController != null) {
            // 途径点变更
            driverController.onError(1004, SCTXConfig.getErrorDetail(1004));
        }

        return isChange;
    }

    /**
     * isAtHand is true for pushed passenger info (what 1102) and false for a polled result (what
     * 3000); it chooses the bundle format and the next polling delay.
     */
    private void processUserInfoResult(Message msg, boolean isAtHand) {

        RouteOverlayOptions routeOverlayOptions = driverController.getRouteOverlayOptions();
        OverlayManager routeOverlay = driverController.getRouteOverlay();
        // The overlay shows passenger positions only when the options exist and make user location
        // visible.
        boolean isDisplay = (routeOverlayOptions!=null && routeOverlayOptions.isUserLocationVisible());
        // For order type 1 the full info goes to handlePassengerInfo and may update several
        // passengers on the overlay. Other order types update a single passenger location, and
        // only while pendingCount is 2 or less.
        if(1 == driverController.getOrderType()) {

            UserInfoQuery info = extractUserInfo(msg, isAtHand);
            if(null != info) {
                driverController.handlePassengerInfo(info);
                if(routeOverlay != null && (isDisplay)) {
                    updateOverlay(isAtHand, routeOverlayOptions, routeOverlay, info);
                }
            }

        }else {
            if (params.pendingCount <= 2) {
                UserInfoQuery info = extractUserInfo(msg, isAtHand);
                if (null != info) {
                    driverController.updatePassengerInfo(info);
                    if(routeOverlay != null && (isDisplay)) {
                        routeOverlay.updateUserLocation(info.location);
                    }
                }
            }
        }
        // The next query 101 is scheduled whatever the result was, even when no info could be
        // read, which keeps the polling loop alive: 30000 ms after pushed info and 10000 ms after
        // a polled result.
        long delayTime = isAtHand ? 30000L : 10000L;
        driverController.sendUploadWhat(101, delayTime, "processUserInfoResult");
    }


    /**
     * Returns null for a missing message, bundle or parcel. Pushed data holds a UserInfoQuery
     * directly, while polled data wraps it in UserInfoQueryResult.
     */
    private UserInfoQuery extractUserInfo(Message msg, boolean isAtHand) {

        if(null != msg) {
            Bundle data = msg.getData();
            if(null != data) {
                if (isAtHand) {
                    data.setClassLoader(UserInfoQuery.class.getClassLoader());
                    return data.getParcelable("p_result");
                } else {
                    data.setClassLoader(UserInfoQueryResult.class.getClassLoader());
                    UserInfoQueryResult result = data.getParcelable("p_result");
                    return null == result ? null : result.userInfoQuery;
                }
            }
        }

        return null;
    }

    /**
     * 绑路失败的处理
     */
    private void handleBindRouteFailed(Message msg, String token) {
        // Acts only on a what 3006 message with one of the two tokens. In that case it sends the
        // 3029 select-route error marked with the fake-push data type; every other message is
        // ignored.
        if(msg == null) {
            return;
        }

        if(msg.what == 3006 && ("bindRouteRestoreFailed".equals(token)
                || "bindRouteInfoNull".equals(token))) {
            //发个伪失败推送
            sendRouteErrorPush(3029, "", false, 0, "",
                    false, "fake_push_dt_restoreroute_changepoint");
        }
    }


    /**
     * The queue callers post results to. Messages run one at a time on the response thread.
     */
    public Handler getHandler() {
        return responseHandler;
    }

    /**
     * Exceptions from the overlay are swallowed, so a drawing failure cannot stop
     * processUserInfoResult from scheduling its next query.
     */
    private void updateOverlay(boolean isAtHand, RouteOverlayOptions routeOverlayOptions, OverlayManager routeOverlay, UserInfoQuery info) {
        try {
            routeOverlay.updateUserLocations(isAtHand, routeOverlayOptions.getVerMixPassengerPositionDisplayRule(), info,
                    driverController.getPassengerUserIds());
        }catch (Throwable e) {
        }
    }

    /**
     * 推送还原选择路线
     */
    private void processPushSelectRouteInfo(Message msg) {

        if(msg == null) {
            return;
        }
        Bundle data = msg.getData();
        if(null == data) {
            return;
        }
        // Decides whether 3007 or 3008 is reported once the select attempt below is done.
        boolean isSelectSucc = false;
        CallLog callLog = new CallLog(false, "DriverResponseHandler", "processPushSelectRouteInfo");
        LogRecord logRecord = LogRecord.create(new OrderLogInfo(params.orderId, params.pendingCount), callLog);
        String routeId = null;

        do {

            // Before pendingCount 2 the push is ignored: no bundle is read and no error or message
            // is sent.
            if (params.pendingCount < 2) {
                SdkLogger.logInfo(true, "司机端，等客状态之前不需要还原乘客选择的路线", logRecord);
                break;
            }

            // At pendingCount 2, only stepIndex 1 with driver config open posts action 102. Either
            // way the method ends here without reporting a result.
            if (2 == params.pendingCount) {
                if(params.stepIndex == 1 && driverController.isDriverConfigOpen()) {
                    SdkLogger.logInfo(true, "司机端，等客状态下同步乘客端选择路线", logRecord);
                    driverController.sendActionWhat(102, 0L, "processPushSelectRouteInfo");
                }
                break;
            }

            // From here pendingCount is above 2, but the route is selected only at exactly 3.
            // Other states fall through and report 3008.
            data.setClassLoader(PushRouteInfo.class.getClassLoader());
            PushRouteInfo info = data.getParcelable("p_result");

            AMapNavi naviEngine = driverController.getNaviEngine();
            DriverRouteManager.OnSelectRouteListener selectRouteListener = driverController.getOnSelectRouteListener();

            if(null != info) {
                routeId = info.getRouteId();
                if (params.pendingCount == 3 && null != naviEngine) {

                    String routeIdTemp = routeId;
                    // The pushed id must match one of the engine's calculated routes (index 0 or
                    // more). The id is then parsed as a long to select the main path.
                    if (SctxNaviUtil.findRouteIndexById(naviEngine, routeIdTemp) >= 0) {

                        naviEngine.selectMainPathID(Long.parseLong(routeIdTemp));

                        if (selectRouteListener != null) {
                            try {
                                // Listener exceptions are caught so the upload and the result
                                // report still run.
                                selectRouteListener.onSelectRouteId(routeIdTemp, 0);
                            }catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                        // A new request id from the current compact time tags the upload of the
                        // passenger's choice together with the pushed end position.
                        String requestId = SCTXUtil.currentCompactTime();
                        uploadPassengerSelectRoute(routeIdTemp, requestId, info.getEndPosition());

                        isSelectSucc = true;
                    } else {
                        SdkLogger.logWarn(true, "司机端，收到push选择路线，routeId不存在：" + routeId, logRecord);
                    }
                }
            }


            // Trace: pendingCount 4, a null parcel or an unknown route id leaves isSelectSucc
            // false, so 3008 is logged as a warning and reported.
            int errorCode = isSelectSucc ? 3007 : 3008;
            String errMsg = SCTXConfig.getErrorDetail(errorCode);
            if (errorCode != 3007) {
                SdkLogger.logWarn(true,  "processSelectRouteInfo 失败!" + errMsg, logRecord);
            }

            if(driverController != null) {
                driverController.onError(errorCode, errMsg);
            }


            if(driverController != null) {

                // The result JSON has jsonType 1 and is not from the passenger. routeId and
                // requestId are null when the parcel was missing.
                String requestId = null != info ? info.getRequestId() : null;
                int jsonType = 1;
                boolean isFromPassenger = false;
                String userInfo = ExchangeMessageUtil.buildSelectRouteJson(routeId, requestId, jsonType, errorCode, errMsg, null, isFromPassenger, params.pendingCount);
                driverController.setUserInfo(userInfo);
            }
        }while (false);

    }

    /**
     * Wraps the chosen route in a what 105 message whose obj holds parameters built from params
     * with the true flag, and passes it to the controller's upload queue.
     */
    private void uploadPassengerSelectRoute(String tempRouteId, String tempRequestId, LatLng selectRouteEndPosition) {
        Message msg = Message.obtain();
        msg.what = 105;
        msg.obj = DriverRouteController.buildSelectRouteUploadParams(params, true, tempRouteId, tempRequestId, selectRouteEndPosition);
        driverController.sendUploadMessage(msg, 100, false, "uploadPassengerSelectRouteActionInfo");
    }

    /**
     * Handles what 3001 and what 3006 results. Each failure ends in onQueryRouteFailed, which
     * posts action 106, unless the data type is "0_6" or the engine accepted the restored route.
     */
    private void processQueryRouteIDByOrderIDResult(Message msg, String handleToken) {

        OrderLogInfo orderLogInfo = null;
        if(params != null) {
            orderLogInfo = new OrderLogInfo(params.orderId, params.pendingCount);
            // Logs the arrival under handleToken so the outcome logged later can be matched to it.
            SLogCore.getInstance().calculateLog(params.orderId, params.pendingCount,
                    "queryAllResponse", handleToken);
        }

        LogRecord logRecord = LogRecord.create(orderLogInfo, new CallLog(false, "DriverResponseHandler", "processQueryRouteIDByOrderIDResult"));
        if(null == msg) {
            SdkLogger.logWarn(true, "根据订单id请求路线返回结果的msg为空，进行重新算路！", logRecord);
            // A missing message still counts as a failed query, and intersectionHit is set so the
            // caller moves on.
            onQueryRouteFailed(handleToken, "msgNull");
            params.intersectionHit = true;
            return;
        }
        SdkLogger.logInfo(true, "处理订单还原路线结果！", logRecord);

        Bundle data = msg.getData();
        if(null == data) {
            SdkLogger.logWarn(true, "根据订单id请求路线返回结果的bundle为空，进行重新算路！", logRecord);
            onQueryRouteFailed(handleToken, "bundleNull");
            params.intersectionHit = true;
            // handleBindRouteFailed acts only when msg.what is 3006.
            handleBindRouteFailed(msg, "bindRouteInfoNull");
            return;
        }

        data.setClassLoader(RouteQueryResult.class.getClassLoader());
        RouteQueryResult response = data.getParcelable("p_result");
        // The data type picks the branches below. Only "0_4", "0_5" and "0_6" are compared, and a
        // null value matches none of them.
        String pushDataType = data.getString("p_dataType");

        boolean isStarted = false;
        String failReason;
        AMapNavi naviEngine = driverController.getNaviEngine();
        DriverRouteManager.OnSelectRouteListener selectRouteListener = driverController.getOnSelectRouteListener();
        DriverRouteManager.OnRestoreRouteListener restoreRouteListener = driverController.getOnRestoreRouteListener();
        WayPointManager wayPointManager = driverController.getWayPointManager();

        SdkLogger.logInfo(true, "处理订单还原路线结果！", logRecord);

        // A null response leaves isStarted false, so the final check reports the failure unless
        // the data type is "0_6".
        if(null == response) {
            SdkLogger.logInfo(true, "请求选路数据返回内容为空，不进行还原操作！", logRecord);
            handleBindRouteFailed(msg, "bindRouteInfoNull");
            failReason = "responseNull";
        } else {

            int errorCode = response.code;
            SelectRouteQueryParams selectRouteData = response.getData();
            SdkLogger.logInfo(true, "处理订单还原路线结果 response 不为空 errorCode is " + errorCode, logRecord);

            // Server codes other than 10000 or 0 end the restore attempt.
            if (errorCode != 10000 && errorCode != 0) {
                SdkLogger.logInfo(true, "请求选路数据失败，不还原！", logRecord);
                handleBindRouteFailed(msg, "bindRouteInfoNull");
                failReason = "responseFail";
            } else {

                if(null != selectRouteData) {
                    String requestId = selectRouteData.requestId;
                    String selectRouteJson = selectRouteData.bin;
                    LatLng endPoiPosition = selectRouteData.endPoint;
                    int selectSource = selectRouteData.selectSource;
                    int disableFerry = selectRouteData.ferry;
                    int routeUserType = selectRouteData.routeUserType;
                    int bizScene = selectRouteData.bizScene;
                    int disableEndDispatch = selectRouteData.disableEndDispatch;

                    int selectRouteType = selectRouteData.type;
                    // A type 2 route is refused when params.uploading is false and the data is not
                    // "0_6": error 3017 is sent and the query is failed directly. The return skips
                    // the final check, so the failure is not reported twice.
                    if(!params.uploading && selectRouteType == 2 && !"0_6".equals(pushDataType)){
                        //路线来自于共享服务绑路，但是不是来自于共享的订单，不处理
                        SdkLogger.logWarn(true, "根据订单id请求路线，返回结果，路线来自于共享服务绑路，但是不是来自于共享的订单，不处理！", logRecord);
                        sendRouteErrorPush(3017, selectRouteData.routeId, true, 1, requestId, false);
                        onQueryRouteFailed(handleToken, "restoreRouteNotFromAmap");
                        params.intersectionHit = true;
                        return;
                    }

                    SdkLogger.logInfo(true, "送驾路线还原 pushDataType  " + pushDataType, logRecord);

                    // For data other than "0_6", a route picked with selectSource 1 or 2 has its
                    // id written into tsElement, and tsElement is handed to the engine before the
                    // restore.
                    if(!"0_6".equals(pushDataType)) {
                        SdkLogger.logInfo(true, "送驾路线还原 进入  ", logRecord);
                        //上传驾车路由信息
                        if ((selectSource == 1 || selectSource == 2) && null != naviEngine) {
                            if (null != params.tsElement) {
                                params.tsElement.setRouteId(selectRouteData.routeId);
                                naviEngine.setOnlineCarHailingXML(params.tsElement.toString());
                            }
                        }
                    }


                    //批量还原路线
                    if (!TextUtils.isEmpty(selectRouteJson)) {

                        // Only selectSource 1 maps to source 1; 0, 2 and any other value map to 0,
                        // and the listener receives this value on success.
                        int source = selectRouteData.selectSource == 1 ? 1 : 0;
                        SdkLogger.logInfo(true, "路线还原 pushDataJson 不为空  source is " + source, logRecord);

                        StatisticReporter.reportRouteStrategy(driverController.getContext(), params.orderId, params.pendingCount, params.lastLocation, selectRouteData.routeId, selectRouteData.selectSource);

                        // Trace: selectSource 2 with autoReroute false and type 1 gives source 0,
                        // so restoring is refused. No route is pushed and the final check fails
                        // the query.
                        boolean isCanSelectRoute = (params.autoReroute && source == 0) || source == 1 || selectRouteType == 2;
                        SdkLogger.logInfo(true, "客户端 允许选路  isAllowSelectRoute is " + isCanSelectRoute, logRecord);

                        if(isCanSelectRoute) {

                            if(!"0_6".equals(pushDataType)){
                                SdkLogger.logInfo(true, "送驾路线还原检查 ", logRecord);

                                // Server routing options are compared with the local RouteConfig.
                                // A server value of -1 means not set and is skipped. Each
                                // difference is stored as {local, server} strings, and the
                                // listener is only told; the restore carries on.
                                if(null != restoreRouteListener) {
                                    RouteConfig routeConfig = driverController.getRouteConfig();
                                    HashMap<String, String[]> diffParams = new HashMap<String, String[]>();
                                    if(disableFerry != -1 && disableFerry != (routeConfig.isDisableFerry()? 1 : 0)) {
                                        diffParams.put("disableFerry", new String[]{
                                                String.valueOf(routeConfig.isDisableFerry()? 1 : 0), String.valueOf(disableFerry)
                                        });
                                    }
                                    if(routeUserType != -1 && routeUserType != routeConfig.getRouteUserType()) {
                                        diffParams.put("routeUserType", new String[]{
                                                String.valueOf(routeConfig.getRouteUserType()), String.valueOf(routeUserType)
                                        });
                                    }

                                    if(disableEndDispatch != -1 && disableEndDispatch != (routeConfig.isDisableEndDispatch()? 1 : 0)) {
                                        diffParams.put("disableEndDispatch", new String[]{
                                                String.valueOf(routeConfig.isDisableEndDispatch()? 1 : 0), String.valueOf(disableEndDispatch)
                                        });
                                    }

                                    // bizScene compares a local boolean with a server number that
                                    // counts as enabled when non-zero. Trace: local enabled and
                                    // server 0 stores {"1", "0"}; local disabled and server 2
                                    // stores {"0", "1"}.
                                    if(bizScene != -1 && ((routeConfig.isEnableBizScene() && bizScene == 0)
                                            || (!routeConfig.isEnableBizScene() && bizScene != 0))) {
                                        diffParams.put("bizScene", new String[]{
                                                String.valueOf(routeConfig.isEnableBizScene() == true ? 1 : 0), String.valueOf(bizScene != 0 ? 1 : 0)
                                        });
                                    }
                                    if(diffParams.size() > 0) {
                                        restoreRouteListener.onParamDiffWhenRestoreRoute(diffParams);
                                    }
                                }

                                //途经点变化才取消还原
                                List<WayPoint> oldWayPoints = new ArrayList<WayPoint>();

                                // With no waypoint manager the local list stays empty, so it
                                // matches only when isSamePath accepts the server's list as equal
                                // to it.
                                if (null != wayPointManager) {
                                    oldWayPoints = wayPointManager.getAllWayPoints();
                                }
                                List<LatLng> oldList = new ArrayList<LatLng>(oldWayPoints.size());

                                for (WayPoint wayPoint : oldWayPoints) {
                                    oldList.add(wayPoint.getPosition());
                                }
                                // newList stays null when the server sends no via infos;
                                // isSamePath decides how that compares with the local list.
                                List<LatLng> newList = null;
                                if (null != selectRouteData.viaInfos) {
                                    newList = new ArrayList<LatLng>(selectRouteData.viaInfos.size());

                                    for (WayPointInfo2 w : selectRouteData.viaInfos) {
                                        newList.add(w.getLocation());
                                    }
                                }

                                boolean match = true;
                                if (!SCTXUtil.isSamePath(oldList, newList)) {
                                    match = false;
                                }
                                // On a waypoint mismatch the error is chosen as follows: type 2
                                // sends 3023 flagged as from the passenger; otherwise what 3006
                                // sends 3031 with the fake-push data type, and anything else sends
                                // 3023, marked on board when the data type is "0_5".
                                if (!match) {
                                    SdkLogger.logWarn(true, "司机端还原行前选路失败！！途经点不一致！需要重新算路！", logRecord);

                                    if (selectRouteType == 2) {
                                        sendRouteErrorPush(3023, selectRouteData.routeId,
                                                true, 1, requestId, false);
                                    } else {
                                        if (msg.what == 3006) {
                                            sendRouteErrorPush(3031, selectRouteData.routeId,
                                                    false, 0, requestId, false, "fake_push_dt_restoreroute_changepoint");
                                        } else {

                                            sendRouteErrorPush(3023, selectRouteData.routeId,
                                                    false, 0, requestId, "0_5".equals(pushDataType));
                                        }
                                    }

                                    onQueryRouteFailed(handleToken, "wayPointsNotMatch");
                                    params.intersectionHit = true;
                                    return;
                                }

                                // The destination check uses isNearlySameLatLng, so small
                                // differences pass, unlike the exact equals in
                                // processPositionChange. It needs params.endPoi to be set whenever
                                // the server returns an end point.
                                if (endPoiPosition != null && !SCTXUtil.isNearlySameLatLng(endPoiPosition, params.endPoi.getCoordinate())) {
                                    // End-change errors: type 2 sends 3016; otherwise "0_5" sends
                                    // 3021, what 3006 sends 3030 with the fake-push data type, and
                                    // anything else sends 3012 with no route id.
                                    if (selectRouteType == 2) {
                                        SdkLogger.logWarn(true, "路线还原失败！！目的地有变更！无法进行路线还原！需要重新算路！", logRecord);

                                        sendRouteErrorPush(3016, selectRouteData.routeId,
                                                true, 1, requestId, false);
                                    } else {
                                        if("0_5".equals(pushDataType)) {
                                            SdkLogger.logWarn(true, "乘客端自主选路-路线还原失败！！目的地有变更！乘客端无法行程中选路！需要重新算路！", logRecord);

                                            sendRouteErrorPush(3021, selectRouteData.routeId,
                                                    false, 0, requestId, true);
                                        } else {
                                            if(msg.what == 3006) {
                                                sendRouteErrorPush(3030, selectRouteData.routeId,
                                                        false, 0, requestId, false, "fake_push_dt_restoreroute_changepoint");
                                            } else {
                                                SdkLogger.logWarn(true, "路线还原失败！！目的地有变更！乘客端无法行程前选路！需要重新算路！", logRecord);
                                                sendRouteErrorPush(3012,
                                                        "", false, 0, null, false);
                                            }
                                        }
                                    }

                                    onQueryRouteFailed(handleToken, "endPositionChanged");
                                    params.intersectionHit = true;
                                    return;
                                }
                            }

                            // Start and end NaviPois come from params and stay null when those
                            // POIs are unset.
                            NaviPoi startPoint = null;
                            if (null != params.startPoi) {
                                startPoint = new NaviPoi(params.startPoi.getName(), params.startPoi.getCoordinate(), params.startPoi.getPoiId());
                            }

                            NaviPoi endPoint = null;
                            if (null != params.endPoi) {
                                endPoint = new NaviPoi(params.endPoi.getName(), params.endPoi.getCoordinate(), params.endPoi.getPoiId());
                            }

                            // For "0_6" the list stays null and no waypoints are used; otherwise a
                            // missing server list becomes an empty list.
                            List<NaviPoi> wayPointList = null;
                            if(!"0_6".equals(pushDataType)) {
                                if(null != selectRouteData.viaInfos) {
                                    wayPointList = new ArrayList<NaviPoi>(selectRouteData.viaInfos.size());
                                    if (selectRouteData.viaInfos.size() > 0) {
                                        for (WayPointInfo2 way : selectRouteData.viaInfos) {
                                            wayPointList.add(new NaviPoi(way.getName(), way.getLocation(), way.getPoiId()));
                                        }
                                    }

                                } else{
                                    wayPointList = new ArrayList<NaviPoi>();
                                }
                            }

                            // Without an engine nothing is restored, and the generic fail reason
                            // goes to onQueryRouteFailed through the final check.
                            if(null != naviEngine) {

                                JSONObject obj = null;
                                String routeData = selectRouteJson;
                                SdkLogger.logInfo(true, "解析路线还原数据  " + routeData, logRecord);

                                try {
                                    // The route data must parse as a JSON object. On a parse error
                                    // obj is left null and the catch sends an error chosen by
                                    // route type, data type and msg.what.
                                    obj = new JSONObject(routeData);
                                }catch (Throwable e) {
                                    SdkLogger.logError(true, "解析路线还原数据出错，无法进行路线数据还原！", logRecord, e);
                                    // Parse and push failures share one code table: type 2 sends
                                    // 3027 for "0_6" and 3014 otherwise; other types send 3019 for
                                    // "0_5", 3029 with the fake-push data type for what 3006, and
                                    // 3006 with no route id otherwise.
                                    if (selectRouteType == 2) {

                                        if("0_6".equals(pushDataType)) {
                                            sendRouteErrorPush(3027, selectRouteData.routeId,
                                                    true, 1, requestId, false, "0_6");
                                        } else {
                                            sendRouteErrorPush(3014, selectRouteData.routeId,
                                                    true, 1, requestId, false);
                                        }

                                    } else {
                                        if("0_5".equals(pushDataType)) {
                                            sendRouteErrorPush(3019, selectRouteData.routeId,
                                                    false, 0, requestId, true);
                                        } else {
                                            if (msg.what == 3006) {
                                                sendRouteErrorPush(3029, selectRouteData.routeId,
                                                        false, 0, requestId, false, "fake_push_dt_restoreroute_changepoint");
                                            } else {
                                                sendRouteErrorPush(3006,
                                                        "", false, 0, null, false);
                                            }
                                        }
                                    }
                                    obj = null;
                                }

                                if (obj != null) {
                                    // Any running navigation is stopped before the restored route
                                    // is pushed.
                                    naviEngine.stopNavi();

                                    boolean result = false;
                                    // The request JSON is built only for the calculation logs, on
                                    // both the success and the failure path.
                                    String requestParams = SctxNaviUtil.buildRouteRequestJson(startPoint, endPoint, wayPointList, params.maxRetries);
                                    SLogCore.getInstance().calculateLog(params.orderId, params.pendingCount, "pushRouteGuideWithData",
                                            handleToken, requestParams);
                                    if(wayPointList !=null && wayPointList.size()>0){
                                        SWayPointsLog.calculateWithWayPoints(params.orderId,  "pushRouteGuideWithData",  handleToken,  wayPointList);

                                    }

                                    // For "0_6" the route starts at the driver's current
                                    // navigation location, ends at the server end point or, when
                                    // that is missing, at the pickup start, and has no waypoints.
                                    if("0_6".equals(pushDataType)) {
                                        NaviLatLng driverPos = driverController.getNaviLocation().getCoord();
                                        NaviPoi driverNaviPos = new NaviPoi("", new LatLng(driverPos.getLatitude(), driverPos.getLongitude()), "");
                                        NaviPoi targetPos = selectRouteData.endPoint == null ? startPoint : new NaviPoi("", selectRouteData.endPoint, "");

                                        result = naviEngine.pushRouteGuideWithData(obj, driverNaviPos, targetPos, null, params.maxRetries);
                                    } else {
                                        result = naviEngine.pushRouteGuideWithData(obj, startPoint, endPoint, wayPointList, params.maxRetries);
                                    }
                                    // A true result marks the restore as started, which stops the
                                    // final check from failing the query.
                                    isStarted = result;

                                    SdkLogger.logInfo(true, "送驾路线还原 结果 is " + result, logRecord);

                                    if (!result) {
                                        SdkLogger.logWarn(true, "路线还原失败！！", logRecord);

                                        if (selectRouteType == 2) {

                                            if("0_6".equals(pushDataType)) {
                                                sendRouteErrorPush(3027, selectRouteData.routeId,
                                                        true, 1, requestId, false, "0_6");
                                            } else {
                                                sendRouteErrorPush(3014, selectRouteData.routeId,
                                                        true, 1, requestId, false);
                                            }
                                        } else {
                                            if("0_5".equals(pushDataType)) {
                                                sendRouteErrorPush(3019, selectRouteData.routeId,
                                                        false, 0, requestId, true);

                                            } else {
                                                if (msg.what == 3006) {
                                                    sendRouteErrorPush(3029, selectRouteData.routeId,
                                                            false, 0, requestId, false, "fake_push_dt_restoreroute_changepoint");
                                                } else {
                                                    sendRouteErrorPush(3006,
                                                            "", false, 0, null, false);
                                                }
                                            }
                                        }
                                        SLogCore.getInstance().calculateLog(params.orderId, params.pendingCount, "pushRouteGuideWithDataFail",
                                                handleToken, requestParams);

                                        failReason = "apiReturnFalse";

                                    } else {
                                        SdkLogger.logInfo(true, "送驾路线还原 成功 回调业务 " + result, logRecord);
                                        if(selectRouteListener != null) {
                                            try {
                                                // Listener exceptions are ignored so the state flags
                                                // below are still set.
                                                selectRouteListener.onSelectRouteId(selectRouteData.routeId, source);
                                            }catch (Throwable e) {
                                            }
                                        }


                                        // Success flags: type 2 with "0_6" sets emergencyRestored
                                        // and with "0_4" sets refreshing; other types set synced
                                        // for "0_5" and otherwise closed for what 3006. Any other
                                        // combination sets no flag.
                                        if (selectRouteType == 2) {
                                            if("0_6".equals(pushDataType)) {
                                                params.emergencyRestored = true;
                                            } else if("0_4".equals(pushDataType)) {
                                                params.refreshing = true;
                                            }

                                        } else {

                                            if("0_5".equals(pushDataType)) {
                                                params.synced = true;

                                            } else if (msg.what == 3006) {
                                                params.closed = true;
                                            }
                                        }

                                        // The restored route's request id is kept in params.token.
                                        params.token = selectRouteData.requestId;
                                        failReason = "processQueryRouteIDByOrderIDResult";
                                    }
                                }else {
                                    SdkLogger.logWarn(true, "解析路线还原数据失败！无还原数据", logRecord);
                                    if(selectRouteType == 2) {

                                        if("0_6".equals(pushDataType)) {
                                            sendRouteErrorPush(3027, selectRouteData.routeId,
                                                    true, 1, requestId, false, "0_6");
                                        } else {
                                            sendRouteErrorPush(3014, selectRouteData.routeId,
                                                    true, 1, requestId, false);
                                        }

                                    } else {
                                        if("0_5".equals(pushDataType)) {
                                            sendRouteErrorPush(3019, selectRouteData.routeId,
                                                    false, 0, requestId, true);
                                        } else {
                                            if(msg.what == 3006) {
                                                sendRouteErrorPush(3029, selectRouteData.routeId,
                                                        false, 0, requestId, false, "fake_push_dt_restoreroute_changepoint");
                                            } else {
                                                sendRouteErrorPush(3006,
                                                        "", false, 0, null, false);
                                            }
                                        }

                                    }
                                    failReason = "pushDataJsonNull";
                                }
                            } else {
                                failReason = "processQueryRouteIDByOrderIDResult";
                            }
                        }else {
                            failReason = "processQueryRouteIDByOrderIDResult";
                        }
                    } else {
                        //无路线还原数据
                        handleBindRouteFailed(msg, "bindRouteInfoNull");
                        SdkLogger.logInfo(true, "无路线还原数据，不需要还原！", logRecord);
                        failReason = "routeBinByIDResultPushDataJsonNull";
                    }
                } else {
                    SdkLogger.logInfo(true, "路线信息为空，不还原！", logRecord);
                    handleBindRouteFailed(msg, "bindRouteInfoNull");
                    failReason = "routeBinByIDResultNull";
                }
                // Every outcome that reaches here inside the success-code branch, including a
                // successful restore, sets intersectionHit; the early-return branches set it
                // themselves.
                params.intersectionHit = true;
            }
        }

        // "0_6" results are never passed on as query failures, and a route the engine accepted is
        // not either.
        if(!"0_6".equals(pushDataType) && !isStarted) {
            onQueryRouteFailed(handleToken, failReason);
        }

    }

    /**
     * Logs the fail reason against the order, then posts action 106 at once with the handle token
     * as its tag.
     */
    private void onQueryRouteFailed(String handleToken, String extraInfo) {
        if(params != null) {
            SLogCore.getInstance().calculateLog(params.orderId, params.pendingCount,
                    "queryAllResponseFail", handleToken, extraInfo);
        }
        if(driverController != null) {
            driverController.sendActionWhat(106, 0, handleToken);
        }
    }

    /**
     * Same as the full overload with a null data type in the extras.
     */
    public void sendRouteErrorPush(int errorCode, String token, boolean isFromPassenger, int jsonType, String routeId, boolean isOnBoard) {
        sendRouteErrorPush(errorCode, token, isFromPassenger, jsonType, routeId, isOnBoard, null);
    }

    /**
     * 发送选路异常推送
     */
    public void sendRouteErrorPush(int errorCode, String token, boolean isFromPassenger, int jsonType, String routeId, boolean isOnBoard, String selectRouteDataType) {
        // Callers pass route ids in the parameter named token, and it fills the route-id slot of
        // the JSON; the parameter named routeId becomes the request id and is replaced by a random
        // UUID when empty. The error also goes to onError first.
        String errMsg = SCTXConfig.getErrorDetail(errorCode);

        //回调给用户
        if(driverController != null) {
            driverController.onError(errorCode, errMsg);
        }
        if(driverController != null) {
            String requestId = TextUtils.isEmpty(routeId) ? UUID.randomUUID().toString() : routeId;
            String message = errMsg;
            Bundle ext = new Bundle();
            // The extras carry the on-board flag and the data type, which is null from the short
            // overload.
            ext.putBoolean("selectRouteOnBoardByPassengerSelf", isOnBoard);
            ext.putString("dataType", selectRouteDataType);
            String userInfo = ExchangeMessageUtil.buildSelectRouteJson(token, requestId, jsonType, errorCode, message, null, isFromPassenger, params.pendingCount, ext);
            driverController.setUserInfo(userInfo);
        }
    }


    /**
     * Redraws the route with the controller's current route state, params.stepIndex and
     * params.running. A missing key falls back to 3000 for the duration and true for animating.
     */
    private void updateOverlayAnimation(Bundle bundle) {
        if(bundle == null) {
            return;
        }
        OverlayManager overlay = driverController.getRouteOverlay();
        int duration = bundle.getInt("animationDuration", 3000);
        boolean doAnimate = bundle.getBoolean("isDoAnimate", true);

        if(overlay != null) {
            RouteState routeInfo = driverController.getRouteInfo();
            overlay.updateRouteData(routeInfo, false, params.stepIndex, params.running, false,
                    duration, doAnimate);
        }
    }



    /**
     * Runs on the response thread. Each what code goes to exactly one processing method; unknown
     * codes are ignored.
     */
    public class ResponseHandler extends Handler {
        public ResponseHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // The handle token returned by the start log is passed to the route-restore path so
            // its calculation logs can be linked to this message.
            long startTime = System.currentTimeMillis();
            String handleToken = SHandlerLog.saveHandleLog(msg, "ResponseHandler", "handle", startTime);
            try {
                switch (msg.what) {

                    case 3006:
                    case 3001:
                        processQueryRouteIDByOrderIDResult(msg, handleToken);
                        break;
                    case 3002:
                    case 3003:
                        processRouteUploadResult(msg);
                        break;
                    case 3000:
                        processUserInfoResult(msg, false);
                        break;
                    case 3005:
                        processQueryAosUserInfoResult(msg);
                        break;
                    case 1102:
                        processUserInfoResult(msg, true);
                        break;
                    case 1100:
                        processPushWayPointResult(msg);
                        break;
                    case 1101:
                        processPushSelectRouteInfo(msg);
                        break;
                    case 10001:
                        updateOverlayAnimation(msg.getData());
                        break;
                }

                // Written only when processing finishes without an exception; the catch below
                // writes an error entry instead.
                SHandlerLog.saveHandleLog(msg, "ResponseHandler", "finish", startTime);
            }catch (Throwable e) {
                SHandlerLog.e(msg.what, "sctxHandler", "ResponseHandler", "error", "msg:"+msg.what+" | error:"+ ALCLogUtils.getExceptionMessage(e));
            }
        }
    }

    /**
     * With removeOldWhat, pending messages with the same what are dropped first, so only the
     * newest one is queued. A null bundle sends the message with no data.
     */
    public void sendDelayedMessage(int what, Bundle data, boolean removeOldWhat, long delay) {
        if(responseHandler == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = what;
        if(data != null) {
            msg.setData(data);
        }
        if(removeOldWhat) {
            responseHandler.removeMessages(what);
        }
        responseHandler.sendMessageDelayed(msg, delay);
    }

    /**
     * Quitting the looper drops pending messages. The handler field is kept, so later posts reach
     * a dead queue and are not delivered.
     */
    public void release() {
        if(handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }
    }
}
