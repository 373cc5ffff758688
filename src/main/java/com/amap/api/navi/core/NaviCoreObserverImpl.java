/*
 * Connects the navigation engine's observer callbacks to the SDK's route and display layers.
 * Almost every callback only wraps its arguments (in a small holder class when there are several)
 * and posts them with a message ID to a Handler on a dedicated HandlerThread. That Handler's
 * handleMessage casts them back and passes them to the RouteManager or the UiDispatcher, so the
 * engine's thread returns at once and events are handled one at a time in posting order. Network
 * requests from the engine follow a separate path: onRequestSend may rewrite the URL and
 * parameters through a network proxy, then runs a RouteTask or GuideTask on the task executor, and
 * the task posts the reply back to the same Handler, which returns it to the engine through
 * receiveNetworkData. destroy clears the queue and nulls the Handler, after which postMessage
 * drops every new event.
 */
package com.amap.api.navi.core;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.amap.api.col.nightmode.AppInfo;
import com.amap.api.col.nightmode.AuthHelper;
import com.amap.api.col.nightmode.DeviceHelper;
import com.amap.api.col.nightmode.LogUtil;
import com.amap.api.col.nightmode.NetworkHelper;
import com.amap.api.col.nightmode.NetworkResponse;
import com.amap.api.col.nightmode.NetworkTask;
import com.amap.api.col.nightmode.PlayState;
import com.amap.api.col.nightmode.ResourceReader;
import com.amap.api.col.nightmode.TaskExecutor;
import com.amap.api.col.nightmode.TbtOptUtil;
import com.amap.api.navi.AMapNaviNetWorkProxy;
import com.amap.api.navi.core.network.HttpClient;
import com.amap.api.navi.core.network.HttpRequest;
import com.amap.api.navi.core.network.ParsedResult;
import com.amap.api.navi.core.network.ResultParser;
import com.amap.api.navi.model.AMapNaviGuide;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPathGroup;
import com.amap.api.navi.model.NaviPath;
import com.autonavi.ae.guide.CalcRouteInfo;
import com.autonavi.ae.guide.CoreNaviCongestionInfo;
import com.autonavi.ae.guide.CrossImageInfo;
import com.autonavi.ae.guide.CruiseCongestionInfo;
import com.autonavi.ae.guide.CruiseFacilityInfo;
import com.autonavi.ae.guide.CruiseTimeAndDistInfo;
import com.autonavi.ae.guide.DynamicInfo;
import com.autonavi.ae.guide.ExitDirectionInfo;
import com.autonavi.ae.guide.LaneInfo;
import com.autonavi.ae.guide.ManeuverInfo;
import com.autonavi.ae.guide.NaviCameraInfo;
import com.autonavi.ae.guide.NaviFacility;
import com.autonavi.ae.guide.NaviInfo;
import com.autonavi.ae.guide.NaviInfoEvent;
import com.autonavi.ae.guide.NaviNetworkRequest;
import com.autonavi.ae.guide.NaviTravelDistanceInfo;
import com.autonavi.ae.guide.RouteNotifyData;
import com.autonavi.ae.guide.ServerErrorInfo;
import com.autonavi.ae.guide.SoundInfo;
import com.autonavi.ae.pos.LocInfo;
import com.autonavi.ae.pos.LocParallelRoads;
import com.autonavi.ae.pos.PosSignalDriveComfort;
import com.autonavi.ae.pos.PosSignalDriveEvent;
import com.autonavi.amap.navicore.AMapNaviCoreManager;
import com.autonavi.amap.navicore.AMapNaviCoreObserver;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收算路结果业务类
 *
 */
public final class NaviCoreObserverImpl implements AMapNaviCoreObserver {
    /**
     * Message IDs posted by postMessage and matched in ObserverHandler.handleMessage. Each ID
     * fixes the type its case casts message.obj to, so a callback and its case must agree on that
     * type. Only IDs 1 and 2 carry ResponseData and fall through to the step that sends the
     * network reply to the engine; every other case returns from the switch.
     */
    private static final int MSG_ROUTE_RESPONSE = 1;
    private static final int MSG_GUIDE_RESPONSE = 2;
    private static final int MSG_LOCATION = 3;
    private static final int MSG_PARALLEL_ROAD = 4;
    private static final int MSG_NEW_ROUTE_ERROR_INFO = 5;
    private static final int MSG_NOTIFY_DATA = 6;
    private static final int MSG_SOUND = 7;
    private static final int MSG_RING = 8;
    private static final int MSG_NAVI_INFO = 9;
    private static final int MSG_CROSS_IMAGE = 10;
    private static final int MSG_HIDE_CROSS = 11;
    private static final int MSG_LANE_INFO = 12;
    private static final int MSG_HIDE_LANE = 13;
    private static final int MSG_NAVI_MANEUVER = 14;
    private static final int MSG_HAS_TMCLIGHT_BAR = 15;
    private static final int MSG_SAPA_INFO = 16;
    private static final int MSG_NAVI_STOP = 17;
    private static final int MSG_UPDATE_VIA_PASS = 18;
    private static final int MSG_CAMERAS = 19;
    private static final int MSG_SHOW_INTERVAL_CAMERA = 20;
    private static final int MSG_TMC_CONGESTION = 21;
    private static final int MSG_REROUTE = 22;
    private static final int MSG_ROUTE_CHANGE = 23;
    private static final int MSG_CRUISE_FACILITIES = 24;
    private static final int MSG_CRUISE_DIST_TIME = 25;
    private static final int MSG_CRUISE_TMC_CONGESTION = 26;
    private static final int MSG_ELEC_CAMERAS = 27;
    private static final int MSG_CURRENT_ROUTE_INDEX = 28;
    private static final int MSG_BACKUP_ROUTE = 29;
    private static final int MSG_MUTI_ROUTE_INFO = 30;
    private static final int MSG_ROUTE_CHANGE_INFO = 31;
    private static final int MSG_LOCATION_SIGNAL_STRENGTH = 32;

    /**
     * The range continues here. A new ID needs both a posting callback and a case in
     * handleMessage, otherwise the default case drops the message without any trace.
     */
    private static final int MSG_SERVER_ERROR = 33;
    private static final int MSG_TRAVEL_INFO = 34;
    private static final int MSG_DRIVE_WAY = 35;
    private static final int MSG_MANUAL_REROUTE = 36;
    private static final int MSG_DRIVE_EVENT = 37;
    private static final int MSG_DRIVE_COMFORT = 38;

    /**
     * SDK上下文
     */
    private Context context;

    /**
     * 引擎句柄
     */
    private NaviEngine naviCore;

    /**
     * observer静态处理线程
     */
    private HandlerThread observerThread;

    /**
     * observer线程消息处理对象
     */
    private ObserverHandler observerHandler;

    // 处理对象
    private RouteManager routeManager;

    /**
     * Display-side target for most queued events; the private handlers null-check it, while
     * getLastLocation, startNavi and stopNavi call it directly.
     */
    private UiDispatcher uiDispatcher;

    /**
     * Both managers are built from the same context and engine before the thread exists, so
     * callbacks arriving during construction cannot reach a half-built object through the Handler.
     */
    public NaviCoreObserverImpl(Context context, NaviEngine naviCore) {
        this.context = context;
        this.naviCore = naviCore;
        this.routeManager = new RouteManager(context, naviCore);
        this.uiDispatcher = new UiDispatcher(naviCore);
        this.observerThread = new HandlerThread("AMapNaviCoreObserverImpl Thread");
        // The thread must be started before getLooper: on a thread that is not alive getLooper
        // returns null, and the Handler constructor would then fail. On a started thread getLooper
        // waits until the Looper is ready.
        this.observerThread.start();
        this.observerHandler = new ObserverHandler(observerThread.getLooper());
    }

    /**
     * Runs on the observer thread for MSG_HIDE_LANE and asks the UI dispatcher to hide the lane
     * display.
     */
    private void startGuide() {
        if (uiDispatcher != null) {
            uiDispatcher.hideLaneInfo();
        }
    }

    /**
     * Runs on the observer thread for MSG_HAS_TMCLIGHT_BAR and asks the UI dispatcher to refresh
     * the TMC light bar.
     */
    private void stopGuide() {
        if (uiDispatcher != null) {
            uiDispatcher.updateTmcLightBar();
        }
    }

    /**
     * 获取导航引导信息列表
     */
    public final List<AMapNaviGuide> getNaviGuides() {
        // Delegates without a null check and runs on the caller's thread, not the observer thread.
        return routeManager.getNaviGuides();
    }

    @Override
    public final boolean isPlaying() {
        // Answers the engine from the static PlayState flags: when customTts is set, the custom
        // player's flag is reported, otherwise the built-in player's. It is read on the calling
        // thread, not queued.
        return PlayState.customTts ? PlayState.customPlaying : PlayState.innerPlaying;
    }

    @Override
    public final void onDriveInterceptRecalculateResponse(String response) {
        // Like most callbacks below, this only queues its argument, so the engine's thread is not
        // held up by UI or route work.
        postMessage(MSG_DRIVE_WAY, response);
    }

    @Override
    public final void onHasUpdateTMCLightBar() {
        postMessage(MSG_HAS_TMCLIGHT_BAR, null);
    }

    @Override
    public final void onHideCrossImage(int type) {
        // The int is boxed into message.obj; the matching case unboxes it with an Integer cast.
        postMessage(MSG_HIDE_CROSS, type);
    }

    @Override
    public final void onHideNaviLaneInfo() {
        postMessage(MSG_HIDE_LANE, null);
    }

    @Override
    public final void onLocInfoUpdate(LocInfo locInfo) {
        postMessage(MSG_LOCATION, locInfo);
    }

    @Override
    public final void onNaviStop(int type, int reason) {
        // Only the reason is queued; the type argument is not forwarded anywhere.
        postMessage(MSG_NAVI_STOP, reason);
    }

    @Override
    public final void onNewRouteError(CalcRouteInfo calcRouteInfo) {
        postMessage(MSG_NEW_ROUTE_ERROR_INFO, calcRouteInfo);
    }

    @Override
    public final void onNewRouteNotifyData(RouteNotifyData notifyData) {
        postMessage(MSG_NOTIFY_DATA, notifyData);
    }

    @Override
    public final void onNotRouteRestServerError(ServerErrorInfo serverErrorInfo) {
        postMessage(MSG_SERVER_ERROR, serverErrorInfo);
    }

    @Override
    public final void onParallelRoadUpdate(LocParallelRoads locParallelRoads) {
        postMessage(MSG_PARALLEL_ROAD, locParallelRoads);
    }

    @Override
    public final void onPlayRing(int soundID) {
        postMessage(MSG_RING, soundID);
    }

    @Override
    public final void onPlayTTS(SoundInfo info) {
        // The speech event is queued first, and then an optional record is written on the engine's
        // thread.
        postMessage(MSG_SOUND, info);

        // When either recording switch is on, a fixed JSON record (type 1, owner 200, is_playing
        // 0) is logged with the current time. A put failure only prints the trace, and the record
        // is still sent with the fields set before the failure.
        if (TbtOptUtil.isEnabled() || NaviEngine.isInnerOptRecordEnabled()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("type", 1);
                jsonObject.put("owner", 200);
                jsonObject.put("is_playing", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            AMapNaviCoreManager.recordTbtOptMsg(System.currentTimeMillis(), 5, 4, jsonObject.toString());
        }
    }

    @Override
    public final void onRequestDynamicInfo(DynamicInfo info) {
        // Runs synchronously on the caller's thread. It builds a JSON body from the start and end
        // point fields, vehicle and navigation fields and the app key, posts it over HTTPS, and
        // passes the "tbt" object inside the reply's "data" back to the engine. Any exception,
        // including a missing reply or malformed JSON, is reported and swallowed, and the engine
        // then gets no update.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("dynamic_scene", info.dynamic_scene);
            jsonObject.put("s_poiid", info.s_poiid);
            jsonObject.put("s_typecode", info.s_typecode);
            jsonObject.put("s_adcode", info.s_adcode);
            jsonObject.put("s_longitude", info.s_longitude);
            jsonObject.put("s_latitude", info.s_latitude);
            jsonObject.put("e_poiid", info.e_poiid);
            jsonObject.put("e_typecode", info.e_typecode);
            jsonObject.put("e_adcode", info.e_adcode);
            jsonObject.put("e_longitude", info.e_longitude);
            jsonObject.put("e_latitude", info.e_latitude);
            jsonObject.put("car_type", info.car_type);
            jsonObject.put("navigation_type", info.navigation_type);
            jsonObject.put("user_key", AuthHelper.getKey(context));
            // The scene list is sent as a string, not a JSON array, and each element is followed
            // by a comma. For example, scenes {"a","b"} give "[a,b,]" and an empty array gives
            // "[]". A null scenes array throws into the catch.
            StringBuffer buffer = new StringBuffer();
            buffer.append("[");
            String[] scenes = info.scenes;
            for (String scene : scenes) {
                buffer.append(scene);
                buffer.append(",");
            }
            jsonObject.put("scenes", buffer.append("]").toString());
            jsonObject.put("navigation_scene", info.navigation_scene);
            jsonObject.put("navigation_id", info.navigation_id);
            Map<String, String> headers = new HashMap<>();
            headers.put("Accept", "application/json");
            headers.put("X-Requested-Withe", "XMLHttpRequest");
            headers.put("Content-Type", "application/json");
            Map<String, String> params = new HashMap<>();
            AppInfo.getVersion();
            params.put("div", "ANDH10.0.302");
            params.put("language", "zh_CN");
            params.put("output", "json");
            params.put("adiu", DeviceHelper.getAdiu(context));
            // Each path ID becomes its own object, so path_ids {7, 9} give
            // [{"path_id":7},{"path_id":9}]. A null array throws into the catch.
            JSONArray routeLinks = new JSONArray();
            long[] pathIds = info.path_ids;
            for (long pathId : pathIds) {
                JSONObject link = new JSONObject();
                link.put("path_id", pathId);
                routeLinks.put(link);
            }
            jsonObject.put("navi_route_links", routeLinks);
            // This is a blocking call. The body is the JSON text's bytes in the platform default
            // charset, sent with the headers and query parameters built above.
            NetworkResponse response = HttpClient.request(true,
                    new HttpRequest("https://m5.amap.com/ws/perception/open/platform/",
                            jsonObject.toString().getBytes(), headers, params));
            // With no response, body stays null and the String constructor below throws
            // NullPointerException, which the catch reports.
            byte[] body = response != null ? response.body : null;
            JSONObject data = new JSONObject(new String(body)).optJSONObject("data");
            if (data != null) {
                JSONObject tbt = data.optJSONObject("tbt");
                if (tbt != null) {
                    // The update is made only when both "data" and "data.tbt" are JSON objects;
                    // otherwise the method ends without touching the engine.
                    naviCore.updateDynamicInfo(tbt.toString());
                }
            }
        } catch (Throwable e) {
            LogUtil.report(e, "AMapNaviCoreObserverImpl", "onRequestDynamicInfo");
            e.printStackTrace();
        }
    }

    @Override
    public final void onRequestSend(NaviNetworkRequest request) {
        // Only route requests are traced here; the matching "action:callback" record is written
        // when their MSG_ROUTE_RESPONSE is handled.
        if (request.isRouteRequest) {
            NaviTrace.record("networkImp", "action:send");
        }
        // The rewrite comes before the merge. The URL is replaced only when resolveHost returns a
        // non-empty string, and the merge then looks up extra parameters by the path of the
        // possibly rewritten URL.
        String url = resolveHost(request.url);
        if (url != null && !url.isEmpty()) {
            request.url = url;
        }
        // Parameters are replaced only when the merge produced a string; otherwise they stay as
        // the engine sent them.
        String params = mergeRequestParams(request.url, request.requestParameters);
        if (params != null && !params.isEmpty()) {
            request.requestParameters = params;
        }
        // Network I/O leaves this thread. Route requests use RouteTask (route send method plus
        // optional result parsing), all others use GuideTask, and both post their result back to
        // the observer Handler.
        TaskExecutor.getInstance().execute(request.isRouteRequest ? new RouteTask(request) : new GuideTask(request));
    }

    @Override
    public final void onReroute(int requestID) {
        postMessage(MSG_REROUTE, requestID);
    }

    @Override
    public final void onShowCrossImage(CrossImageInfo crossImageInfo) {
        postMessage(MSG_CROSS_IMAGE, crossImageInfo);
    }

    @Override
    public final void onShowNaviCamera(NaviCameraInfo[] cameras) {
        postMessage(MSG_CAMERAS, cameras);
    }

    @Override
    public final void onShowNaviIntervalCamera(NaviCameraInfo start, NaviCameraInfo end, int length) {
        // A Message carries one object, so the three arguments travel in a holder and are unpacked
        // by position in handleMessage.
        postMessage(MSG_SHOW_INTERVAL_CAMERA, new IntervalCameraData(start, end, length));
    }

    @Override
    public final void onShowNaviLaneInfo(LaneInfo laneInfo) {
        postMessage(MSG_LANE_INFO, laneInfo);
    }

    @Override
    public final void onShowNaviManeuver(ManeuverInfo maneuverInfo, boolean isWay) {
        // The isWay flag is stored as ManeuverData.isShow and reaches showManeuver as its second
        // argument.
        postMessage(MSG_NAVI_MANEUVER, new ManeuverData(maneuverInfo, isWay));
    }

    @Override
    public final void onSuggestChangePath(long originRouteId, long suggestRouteId, int changePathReason, String description) {
        // The two route IDs, the reason code and the description text are read back in this same
        // order when the suggestion reaches the UI dispatcher.
        postMessage(MSG_ROUTE_CHANGE, new SuggestChangeData(originRouteId, suggestRouteId, changePathReason, description));
    }

    @Override
    public final void onUpdateBackupRoute(long[] pathIDs) {
        postMessage(MSG_BACKUP_ROUTE, pathIDs);
    }

    @Override
    public final void onUpdateCruiseCongestionInfo(CruiseCongestionInfo info) {
        postMessage(MSG_CRUISE_TMC_CONGESTION, info);
    }

    @Override
    public final void onUpdateCruiseFacility(CruiseFacilityInfo[] cruiseFacilityInfos) {
        postMessage(MSG_CRUISE_FACILITIES, cruiseFacilityInfos);
    }

    @Override
    public final void onUpdateCruiseTimeAndDist(CruiseTimeAndDistInfo cruiseTimeAndDistInfo) {
        postMessage(MSG_CRUISE_DIST_TIME, cruiseTimeAndDistInfo);
    }

    @Override
    public final void onUpdateCurrentRoute(int newRouteIndex, boolean isFirstCalc) {
        // isFirstCalc travels as CurrentRouteData.isNewRoute and reaches
        // RouteManager.updateCurrentRoute as its second argument.
        postMessage(MSG_CURRENT_ROUTE_INDEX, new CurrentRouteData(newRouteIndex, isFirstCalc));
    }

    @Override
    public final void onUpdateDriveComfortData(PosSignalDriveComfort posSignalDriveComfort) {
        double ss = posSignalDriveComfort.statusComfortIndex;
        postMessage(MSG_DRIVE_COMFORT, posSignalDriveComfort);
    }

    @Override
    public final void onUpdateDriveEventData(PosSignalDriveEvent posSignalDriveEvent) {
        int ss = posSignalDriveEvent.eventType;
        postMessage(MSG_DRIVE_EVENT, posSignalDriveEvent);
    }

    @Override
    public final void onUpdateElecCameraInfo(CruiseFacilityInfo[] cameras) {
        postMessage(MSG_ELEC_CAMERAS, cameras);
    }

    @Override
    public final void onUpdateGPSSignalStrength(int level) {
        postMessage(MSG_LOCATION_SIGNAL_STRENGTH, level);
    }

    @Override
    public final void onUpdateMutiRouteData(int mutiRouteStatus, boolean isYaw) {
        // mutiRouteStatus and isYaw are stored as routeIndex and isChanged and passed in that
        // order to RouteManager.updateMultiRoute.
        postMessage(MSG_MUTI_ROUTE_INFO, new MultiRouteData(mutiRouteStatus, isYaw));
    }

    @Override
    public final void onUpdateNaviInfo(NaviInfo[] naviInfos, ExitDirectionInfo exitDirectionInfo, NaviTravelDistanceInfo distanceInfo) {
        // These are stored as infos, exitInfo and travelInfo; onNaviInfo later hands the travel
        // distance info to the UI dispatcher before the exit info.
        postMessage(MSG_NAVI_INFO, new NaviUpdateData(naviInfos, exitDirectionInfo, distanceInfo));
    }

    @Override
    public final void onUpdateNaviSpeedLimitSection(int limit) {
        // Unlike the other callbacks, this calls the UI dispatcher directly on the engine's thread
        // without queuing, so it is not ordered with the events waiting in the Handler.
        if (uiDispatcher != null) {
            uiDispatcher.updateSpeedLimitSection(limit);
        }
    }

    @Override
    public final void onUpdateNotMutiRouteData(int serialID, int pathID, int routeIndex) {
        // The values are stored positionally (serialID as routeCount, pathID as viaIndex,
        // routeIndex as changeCode) and read back in the same order. updateNotMultiRoute therefore
        // receives serialID, pathID and routeIndex as its three arguments.
        postMessage(MSG_ROUTE_CHANGE_INFO, new NotMultiRouteData(serialID, pathID, routeIndex));
    }

    @Override
    public final void onUpdateSAPA(NaviFacility[] naviFacility) {
        postMessage(MSG_SAPA_INFO, naviFacility);
    }

    @Override
    public final void onUpdateTMCCongestionInfo(CoreNaviCongestionInfo info) {
        postMessage(MSG_TMC_CONGESTION, info);
    }

    @Override
    public final void onUpdateTravelNaviInfo(NaviInfoEvent naviInfoEvent) {
        postMessage(MSG_TRAVEL_INFO, naviInfoEvent);
    }

    @Override
    public final void onUpdateTravelViaIndex(int travelIndex, int viaIndex) {
        // Only viaIndex is queued; travelIndex is dropped.
        postMessage(MSG_MANUAL_REROUTE, viaIndex);
    }

    @Override
    public final void onUpdateViaPass(int index) {
        postMessage(MSG_UPDATE_VIA_PASS, index);
    }

    @Override
    public final byte[] readResourceFile(String name) {
        try {
            // Engine resource names are looked up under a fixed folder, so a request for "x.dat"
            // reads "navi/x.dat" through ResourceReader.
            name = "navi/" + name; // 增加固定前缀
            return ResourceReader.read(this.context, name);
        } catch (Throwable e) {
            LogUtil.report(e, "AMapNaviCoreObserverImpl", "readResourceFile");
            e.printStackTrace();
        }
        // Reached only after a failure; the engine gets null instead of an exception.
        return null;
    }

    /**
     * 播放导航声音
     *
     * @param type 声音类型
     */
    private void onPlayRing2(int type) {
        // Handles MSG_RING by passing the engine's sound ID to the UI dispatcher.
        if (uiDispatcher != null) {
            uiDispatcher.playRing(type);
        }
    }

    private void notifyRerouteState(int reason) {
        if (uiDispatcher != null) {
            // Handles MSG_MANUAL_REROUTE by passing the via index from onUpdateTravelViaIndex to
            // updateTravelViaIndex.
            uiDispatcher.updateTravelViaIndex(reason);
        }
    }

    private void notifyViaState(int index) {
        if (uiDispatcher != null) {
            // Handles MSG_REROUTE by passing the engine's request ID to notifyReroute.
            uiDispatcher.notifyReroute(index);
        }
    }

    /**
     * 更新GPS信号强度
     *
     * @param angle GPS信号强度
     */
    private void notifySignalStrength(int angle) {
        if (uiDispatcher != null) {
            // Handles MSG_LOCATION_SIGNAL_STRENGTH by passing the level from
            // onUpdateGPSSignalStrength unchanged.
            uiDispatcher.updateGpsSignalStrength(angle);
        }
    }

    private void updateRouteIndexes(int serialID, int routeCount, int changeReason) {
        if (routeManager != null) {
            // Handles MSG_ROUTE_CHANGE_INFO; the three values arrive in the order described for
            // onUpdateNotMutiRouteData.
            routeManager.updateNotMultiRoute(serialID, routeCount, changeReason);
        }
    }

    private void notifyStatus(int status) {
        if (uiDispatcher != null) {
            // Handles MSG_HIDE_CROSS by passing the type from onHideCrossImage to hideCrossImage.
            uiDispatcher.hideCrossImage(status);
        }
    }

    private void notifyTurnIndex(int index) {
        if (uiDispatcher != null) {
            // Handles MSG_NAVI_STOP by passing the stop reason to notifyNaviStop.
            uiDispatcher.notifyNaviStop(index);
        }
    }

    private void notifyTrafficCode(int strategy) {
        if (uiDispatcher != null) {
            // Handles MSG_UPDATE_VIA_PASS by passing the index from onUpdateViaPass to
            // updateViaPass.
            uiDispatcher.updateViaPass(strategy);
        }
    }

    public final AMapNaviLocation getLastLocation() {
        // Called on the caller's thread with no null check, so it must not be used after the
        // dispatcher is gone.
        return uiDispatcher.getLastLocation();
    }

    public final NaviPath getCurrentPath() {
        return routeManager.getCurrentPath();
    }

    public final Map<Integer, NaviPath> getPathMap() {
        return routeManager.getPathMap();
    }

    private void updateRouteFlag(int routeIndex, boolean isParallelLink) {
        if (routeManager != null) {
            routeManager.updateCurrentRoute(routeIndex, isParallelLink);
        }
    }

    private void updateMultiRoute(int routeIndex, boolean isChanged) {
        if (routeManager != null) {
            routeManager.updateMultiRoute(routeIndex, isChanged);
        }
    }

    /**
     * 停止导航
     */
    public final void stopNavi() {
        // Runs on the caller's thread, UI side first and then the route side. Events already
        // queued in the Handler are not cleared here and still run afterwards.
        this.uiDispatcher.stopNavi();
        this.routeManager.stopNavi();
    }

    /**
     * 释放路线资源
     */
    public final void releaseRoute() {
        // Delegates directly on the caller's thread; queued route events are not removed.
        this.routeManager.releaseRoute();
    }

    /**
     * 开始导航
     */
    public final void startNavi() {
        // Same threading as stopNavi: both managers are started directly, UI side first, while the
        // engine's events keep arriving through the Handler.
        this.uiDispatcher.startNavi();
        this.routeManager.startNavi();
    }

    private synchronized void postMessage(int what, Object obj) {
        // This shares its monitor with destroy, so each post sees either the live Handler or null.
        // Once destroy has nulled it, events are dropped instead of being sent to a stopped
        // Looper.
        Handler handler = this.observerHandler;
        if (handler != null) {
            handler.obtainMessage(what, obj).sendToTarget();
        }
    }

    /**
     * 释放资源
     */
    public final synchronized void destroy() {
        try {
            // Pending messages are cleared first, so queued events and network replies that have
            // not run yet are discarded, not delivered.
            Handler handler = this.observerHandler;
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                this.observerHandler = null;
            }
            HandlerThread thread = this.observerThread;
            if (thread != null) {
                // quitSafely exists from API 18 and lets already-due messages finish; quit
                // discards them. Because the queue was just cleared, both stop the thread once the
                // current message, if any, ends.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    thread.quitSafely();
                } else {
                    thread.quit();
                }
            }
            // The managers are destroyed after the quit request, but a message already executing
            // on the observer thread is not interrupted and may still call into them.
            if (routeManager != null) {
                routeManager.destroy();
            }
            if (uiDispatcher != null) {
                uiDispatcher.destroy();
            }
        } catch (Throwable throwable) {
            // Every failure is only printed, so destroy itself never throws.
            throwable.printStackTrace();
        }
    }

    private void onLocation(LocInfo info) {
        if (uiDispatcher != null) {
            uiDispatcher.updateLocation(info);
        }
    }

    private void onParallelRoad(LocParallelRoads roads) {
        if (uiDispatcher != null) {
            uiDispatcher.updateParallelRoads(roads);
        }
    }

    /**
     * 检测到算路方案变更
     *
     * @param from       被替换线路id
     * @param to         替换线路id
     * @param reason     线路替换原因
     * @param suggestion 算路方案变更提示信息
     */
    private void onRouteChange(long from, long to, int reason, String suggestion) {
        if (uiDispatcher != null) {
            // Handles MSG_ROUTE_CHANGE; the arguments come from SuggestChangeData in its stored
            // order.
            uiDispatcher.suggestChangePath(from, to, reason, suggestion);
        }
    }

    /**
     * 处理计算路径回调错误信息
     *
     * @param info 错误信息
     */
    private void onRouteError(CalcRouteInfo info) {
        int screenMode = info.mode;
        if (routeManager != null) {
            // The whole error record goes to the route manager; nothing is sent to the UI
            // dispatcher from here.
            routeManager.handleRouteError(info);
        }
    }

    /**
     * 处理算路结果信息
     *
     * @param info 结果信息
     */
    private void onRouteNotify(RouteNotifyData info) {
        String.format(Locale.getDefault(),
                "onNewRouteNotifyData=======>\nRouteNotifyData info{\n" +
                        "type-----> %d\n" +
                        "success--> %b\n" +
                        "distance--> %d\n" +
                        "lat-------> %f\n" +
                        "lon-------> %f\n" +
                        "roadName--> %s\n" +
                        "reason----> %s\n" +
                        "subTitle--> %s\n" +
                        "}",
                info.notifyType,
                info.success,
                info.distance,
                info.latitude,
                info.longitude,
                info.roadName,
                info.reason,
                info.subTitle);
        // A failed notification whose type is 20 is dropped before reaching the route manager.
        // Successful notifications of any type, and failed ones of other types, go on.
        if (!info.success && info.notifyType == 20) {
            return;
        }
        if (routeManager != null) {
            routeManager.handleRouteNotify(info);
        }
    }

    /**
     * 处理导航播报信息
     *
     * @param info 导航播报信息
     */
    private void onSound(SoundInfo info) {
        String soundTxt = info.text;
        if (uiDispatcher != null) {
            // The sound record goes to the UI dispatcher as received.
            uiDispatcher.playSound(info);
        }
    }

    /**
     * 处理导航结果信息
     *
     * @param infos        导航结果
     * @param naviTurnInfo 方案总剩余时间距离信息
     * @param exitInfo     出口点信息
     */
    private void onNaviInfo(NaviInfo[] infos, ExitDirectionInfo exitInfo, NaviTravelDistanceInfo naviTurnInfo) {
        if (uiDispatcher != null) {
            // The argument order changes here: updateNaviInfo takes the travel distance info
            // before the exit direction info.
            uiDispatcher.updateNaviInfo(infos, naviTurnInfo, exitInfo);
        }
    }

    /**
     * 处理旅行信息
     *
     * @param naviInfoEvent 旅行信息
     */
    private void onTravelInfo(NaviInfoEvent naviInfoEvent) {
        if (uiDispatcher != null) {
            uiDispatcher.updateTravelInfo(naviInfoEvent);
        }
    }

    /**
     * 处理交叉点路口信息
     *
     * @param info 交叉点信息
     */
    private void onCrossImage(CrossImageInfo info) {
        if (uiDispatcher != null) {
            uiDispatcher.showCrossImage(info);
        }
    }

    /**
     * 处理车道数信息
     *
     * @param info 车道数信息
     */
    private void onLaneInfo(LaneInfo info) {
        if (uiDispatcher != null) {
            uiDispatcher.showLaneInfo(info);
        }
    }

    /**
     * 处理转弯信息
     *
     * @param data   转弯信息
     * @param isShow 是否显示
     */
    private void onManeuver(ManeuverInfo data, boolean isShow) {
        if (uiDispatcher != null) {
            uiDispatcher.showManeuver(data, isShow);
        }
    }


    /**
     * 处理服务区信息
     *
     * @param naviFacilities 服务区信息
     */
    private void onSapa(NaviFacility[] naviFacilities) {
        if (naviFacilities != null && naviFacilities.length > 0) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("NaviFacility num is :" + naviFacilities.length);
            buffer.append("\n");
            buffer.append("naviFacilities:\n");
            for (NaviFacility naviFacility : naviFacilities) {
                buffer.append("[\n");
                buffer.append("name:");
                buffer.append(naviFacility.name);
                buffer.append("\n");
                buffer.append("type:");
                buffer.append(naviFacility.type);
                buffer.append("\n");
                buffer.append("lat:");
                buffer.append(naviFacility.lat);
                buffer.append("\n");
                buffer.append("lon:");
                buffer.append(naviFacility.lon);
                buffer.append("\n");
                buffer.append("remainDist:");
                buffer.append(naviFacility.remainDist);
                buffer.append("\n");
                buffer.append("]\n");
            }
        }

        if (uiDispatcher != null) {
            // The array goes to the UI dispatcher as received, including when it is null or empty.
            uiDispatcher.updateSapa(naviFacilities);
        }
    }

    /**
     * 处理电子眼信息
     *
     * @param data 电子眼信息
     */
    private void onCameras(NaviCameraInfo[] data) {
        if (data != null && data.length > 0) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("naviCameras info:\n");
            for (NaviCameraInfo cameraInfo : data) {
                buffer.append("[\n");
                buffer.append("type:");
                buffer.append(cameraInfo.type);
                buffer.append("\n");
                buffer.append("speed:");
                buffer.append(cameraInfo.speed);
                buffer.append("\n");
                buffer.append("locPoint:[");
                buffer.append(cameraInfo.lat);
                buffer.append(",");
                buffer.append(cameraInfo.lon);
                buffer.append("]\n");
                buffer.append("distance:");
                buffer.append(cameraInfo.distance);
                buffer.append("\n");
                buffer.append("roadClass:");
                buffer.append(cameraInfo.roadClass);
                buffer.append("\n");
                buffer.append("intervalLength:");
                buffer.append(cameraInfo.intervalLength);
                buffer.append("\n");
                buffer.append("intervalRemainDistance:");
                buffer.append(cameraInfo.intervalRemainDistance);
                buffer.append("\n");
                buffer.append("intervalAverageSpeed:");
                buffer.append(cameraInfo.intervalAverageSpeed);
                buffer.append("\n");
                buffer.append("intervalReasonableSpeedInRemainDist:");
                buffer.append(cameraInfo.intervalReasonableSpeedInRemainDist);
                buffer.append("\n");
                buffer.append("]\n");
            }
        }
        if (uiDispatcher != null) {
            // As with service areas, the camera array is forwarded unchanged, even when null or
            // empty.
            uiDispatcher.showCameras(data);
        }
    }

    private void onIntervalCamera(NaviCameraInfo cameraInfo, NaviCameraInfo nextCameraInfo, int length) {
        if (uiDispatcher != null) {
            // Handles MSG_SHOW_INTERVAL_CAMERA with the start camera, end camera and interval
            // length from IntervalCameraData.
            uiDispatcher.showIntervalCamera(cameraInfo, nextCameraInfo, length);
        }
    }

    /**
     * 处理TMC信息
     *
     * @param data TMC信息
     */
    private void onTmcCongestion(CoreNaviCongestionInfo data) {
        if (uiDispatcher != null) {
            uiDispatcher.updateTmcCongestion(data);
        }
    }

    /**
     * 处理巡航设施信息
     *
     * @param data 巡航设施数组
     */
    private void onCruiseFacilities(CruiseFacilityInfo[] data) {
        if (uiDispatcher != null) {
            uiDispatcher.updateCruiseFacilities(data);
        }
    }

    private void onElecCameras(CruiseFacilityInfo[] data) {
        if (uiDispatcher != null) {
            uiDispatcher.updateElecCameras(data);
        }
    }

    /**
     * 处理巡航剩余时间和剩余距离信息
     *
     * @param data 巡航信息
     */
    private void onCruiseTimeDist(CruiseTimeAndDistInfo data) {
        int driveTime = data.driveTime;
        if (uiDispatcher != null) {
            uiDispatcher.updateCruiseTimeAndDist(data);
        }
    }

    /**
     * 处理巡航拥堵信息
     *
     * @param data 拥堵信息
     */
    private void onCruiseCongestion(CruiseCongestionInfo data) {
        if (uiDispatcher != null) {
            uiDispatcher.updateCruiseCongestion(data);
        }
    }

    private void onDriveWay(String response) {
        if (uiDispatcher != null) {
            uiDispatcher.handleDriveIntercept(response);
        }
    }

    private String resolveHost(String api) {
        String host = null;
        AMapNaviNetWorkProxy naviNetWorkProxy = naviCore.getNetworkProxy();
        // A rewrite applies only in the shared-business scene with a proxy set; otherwise the
        // result is null and the caller keeps the engine's URL.
        if (naviCore.isShareBizScene() && naviNetWorkProxy != null) {
            try {
                URL url = new URL(api);
                // The proxy is asked by URL path only; the original scheme, host and query do not
                // take part in the lookup.
                host = naviNetWorkProxy.getHostByPath(url.getPath());
                if (host != null && !host.isEmpty()) {
                    // The path always starts with "/", so one trailing slash is stripped from the
                    // host to avoid a double slash. For example, host "h/" with path "/a/b" gives
                    // "h/a/b".
                    if (host.endsWith("/")) {
                        host = host.substring(0, host.length() - 1);
                    }

                    host += url.getPath();
                }
            } catch (Exception e) {

            }
        }

        // Null when the scene is off, there is no proxy, the proxy has no host for the path, or
        // URL parsing throws.
        return host;
    }

    private String mergeRequestParams(String url, String params) {
        String mergedParams = null;
        AMapNaviNetWorkProxy naviNetWorkProxy = naviCore.getNetworkProxy();
        if (naviCore.isShareBizScene() && naviNetWorkProxy != null) {
            try {
                URL urlObj = new URL(url);
                Map<String, String> map = naviNetWorkProxy.getExtRequestParamByPath(urlObj.getPath());
                // The merge happens only when the proxy supplies a non-empty map for this path.
                if (map != null && !map.isEmpty()) {
                    // The existing parameters must be JSON object text. Proxy entries are added on
                    // top and replace equal keys, so {"a":"1"} merged with {a:"2", b:"3"} gives
                    // {"a":"2","b":"3"}.
                    JSONObject jsonObject = new JSONObject(params);
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        jsonObject.put(entry.getKey(), entry.getValue());
                    }

                    mergedParams = jsonObject.toString();
                }
            } catch (Exception e) {

            }
        }

        // Null when no merge applies or any step throws, including parameters that are not a JSON
        // object; onRequestSend then keeps the originals.
        return mergedParams;
    }

    private void handleRouteResponse(String url, byte[] body) {
        // A failed request has no body, so there is nothing to pass to the proxy.
        if (body == null) {
            return;
        }

        try {
            AMapNaviNetWorkProxy naviNetWorkProxy = naviCore.getNetworkProxy();
            // This applies only in the shared-business scene with a proxy and a URL containing
            // "/driving". The reply's data.routeExt goes back to the proxy under the same URL path
            // used for getHostByPath and getExtRequestParamByPath. Parse failures are ignored.
            if (naviCore.isShareBizScene() && naviNetWorkProxy != null && url.contains("/driving")) {
                JSONObject jsonObject = new JSONObject(new String(body));
                JSONObject data = jsonObject.optJSONObject("data");
                if (data != null) {
                    String routeExt = data.optString("routeExt");
                    if (routeExt != null) {
                        URL urlObj = new URL(url);
                        naviNetWorkProxy.onResponseExtParam(urlObj.getPath(), routeExt);
                    }
                }
            }
        } catch (Throwable e) {

        }
    }

    /**
     * 更新增加的备选路线信息
     *
     * @param pathIDs 备选路线Id列表
     */
    private void updateBackupRoute(long[] pathIDs) {
        if (routeManager != null) {
            routeManager.updateBackupRoute(pathIDs);
        }
    }

    //处理服务端错误
    private void onServerError(ServerErrorInfo data) {
        if (uiDispatcher != null) {
            UiDispatcher.onServerError(data);
        }
    }

    /**
     * 处理智能行车
     */
    private void onDriveEvent(PosSignalDriveEvent event) {
        if (uiDispatcher != null) {
            uiDispatcher.updateDriveEvent(event);
        }
    }

    /**
     * 处理舒适度
     */
    private void onDriveComfort(PosSignalDriveComfort comfort) {
        if (uiDispatcher != null) {
            uiDispatcher.updateDriveComfort(comfort);
        }
    }

    /**
     * 异步网络，非算路请求任务
     */
    public final class GuideTask extends NetworkTask {
        /**
         * Shared with the engine's request object; runTask may replace its data field before
         * sending.
         */
        public NaviNetworkRequest request;

        public GuideTask(NaviNetworkRequest request) {
            this.request = request;
        }

        @Override
        public final void runTask() {
            ResponseData responseData;
            NetworkResponse response = null;
            try {
                // For server type 1 the payload is wrapped by buildPayload with "1.0" before
                // sending, and the request's own data is overwritten.
                if (1 == request.serverType) {
                    request.data = NetworkHelper.buildPayload("1.0", request.data);
                }

                response = NetworkHelper.sendRequest(context, request);
                byte[] bytes = response != null ? response.body : null;
                String text = NetworkHelper.getText(response);
                // Guide replies carry no extra parsed bytes; a null response gives a null body,
                // which the engine receives with status 6.
                responseData = new ResponseData(request.reqId, bytes, text, null);
                postMessage(MSG_GUIDE_RESPONSE, responseData);

            } catch (Throwable throwable) {
                throwable.printStackTrace();
                LogUtil.report(throwable, "gObserver", "GuideTask run(" + request.serverType + "," + request.reqId + ")");
                // On any failure an empty reply is still posted for the same reqId, so the engine
                // gets an answer with status 6 instead of none.
                responseData = new ResponseData(request.reqId, null, null, null);
                postMessage(MSG_GUIDE_RESPONSE, responseData);
            }
        }
    }

    /**
     * 异步网络，算路请求任务
     */
    public final class RouteTask extends NetworkTask {
        public NaviNetworkRequest request;

        public RouteTask(NaviNetworkRequest request) {
            this.request = request;
        }

        @Override
        public final void runTask() {
            ResponseData responseData;
            NetworkResponse response = null;
            try {
                if (1 == request.serverType) {
                    request.data = NetworkHelper.buildPayload("1.0", request.data);
                }

                // Route requests use a separate send method from guide requests; otherwise the two
                // tasks prepare the request the same way.
                response = NetworkHelper.sendRouteRequest(context, request);

                ParsedResult parsedResult = null;
                // Only server type 3 replies are parsed; their bytes reach the engine as the extra
                // argument of receiveNetworkData.
                if (3 == request.serverType) {
                    parsedResult = ResultParser.parse(response);
                }

                byte[] bytes = response != null ? response.body : null;
                byte[] extra = parsedResult != null ? parsedResult.getBytes() : null;
                String text = NetworkHelper.getText(response);
                responseData = new ResponseData(request.reqId, bytes, text, extra);
                // The engine's reply is queued before the proxy sees routeExt. handleRouteResponse
                // runs on this worker thread, and its failures cannot affect the queued reply.
                postMessage(MSG_ROUTE_RESPONSE, responseData);
                handleRouteResponse(request.url, bytes);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                LogUtil.report(throwable, "rObserver", "RouteTask run");
                // Same fallback as GuideTask: an empty reply for reqId, so the engine is not left
                // waiting.
                responseData = new ResponseData(request.reqId, null, null, null);
                postMessage(MSG_ROUTE_RESPONSE, responseData);
            }
        }
    }

    /**
     * observer线程消息处理
     */
    public final class ObserverHandler extends Handler {
        public ObserverHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message message) {
            try {
                switch (message.what) {
                    // This is break, not return: IDs 1 and 2 leave the switch and continue to the
                    // network reply step after it.
                    case MSG_ROUTE_RESPONSE:
                        NaviTrace.record("networkImp", "action:callback");
                        break;
                    // Guide replies skip the trace but still reach the engine through the step
                    // after the switch.
                    case MSG_GUIDE_RESPONSE:
                        break;
                    case MSG_LOCATION:
                        onLocation((LocInfo) message.obj);
                        return;
                    case MSG_PARALLEL_ROAD:
                        onParallelRoad((LocParallelRoads) message.obj);
                        return;
                    case MSG_NEW_ROUTE_ERROR_INFO:
                        onRouteError((CalcRouteInfo) message.obj);
                        return;
                    case MSG_NOTIFY_DATA:
                        onRouteNotify((RouteNotifyData) message.obj);
                        return;
                    case MSG_SOUND:
                        onSound((SoundInfo) message.obj);
                        return;
                    case MSG_RING:
                        // The cast unboxes the Integer. A null obj would throw
                        // NullPointerException, which the outer catch prints.
                        onPlayRing2((Integer) message.obj);
                        return;
                    case MSG_NAVI_INFO: {
                        NaviUpdateData data = (NaviUpdateData) message.obj;
                        onNaviInfo(data.infos, data.exitInfo, data.travelInfo);
                        return;
                    }
                    case MSG_CROSS_IMAGE:
                        onCrossImage((CrossImageInfo) message.obj);
                        return;
                    case MSG_HIDE_CROSS:
                        notifyStatus((Integer) message.obj);
                        return;
                    case MSG_LANE_INFO:
                        onLaneInfo((LaneInfo) message.obj);
                        return;
                    case MSG_HIDE_LANE:
                        // MSG_HIDE_LANE is served by startGuide, which hides the lane display.
                        startGuide();
                        return;
                    case MSG_NAVI_MANEUVER: {
                        ManeuverData data = (ManeuverData) message.obj;
                        onManeuver(data.maneuver, data.isShow);
                        return;
                    }
                    case MSG_HAS_TMCLIGHT_BAR:
                        // MSG_HAS_TMCLIGHT_BAR is served by stopGuide, which refreshes the TMC
                        // light bar.
                        stopGuide();
                        return;
                    case MSG_SAPA_INFO:
                        onSapa((NaviFacility[]) message.obj);
                        return;
                    case MSG_NAVI_STOP:
                        notifyTurnIndex((Integer) message.obj);
                        return;
                    case MSG_UPDATE_VIA_PASS:
                        notifyTrafficCode((Integer) message.obj);
                        return;
                    case MSG_CAMERAS:
                        onCameras((NaviCameraInfo[]) message.obj);
                        return;
                    case MSG_SHOW_INTERVAL_CAMERA: {
                        IntervalCameraData data = (IntervalCameraData) message.obj;
                        onIntervalCamera(data.startCamera, data.endCamera, data.intervalLength);
                        return;
                    }
                    case MSG_TMC_CONGESTION:
                        onTmcCongestion((CoreNaviCongestionInfo) message.obj);
                        return;
                    case MSG_REROUTE:
                        notifyViaState((Integer) message.obj);
                        return;
                    case MSG_ROUTE_CHANGE: {
                        SuggestChangeData data = (SuggestChangeData) message.obj;
                        onRouteChange(data.routeId, data.newRouteId, data.changeType, data.reason);
                        return;
                    }
                    case MSG_CRUISE_FACILITIES:
                        onCruiseFacilities((CruiseFacilityInfo[]) message.obj);
                        return;
                    case MSG_CRUISE_DIST_TIME:
                        onCruiseTimeDist((CruiseTimeAndDistInfo) message.obj);
                        return;
                    case MSG_CRUISE_TMC_CONGESTION:
                        onCruiseCongestion((CruiseCongestionInfo) message.obj);
                        return;
                    case MSG_ELEC_CAMERAS:
                        onElecCameras((CruiseFacilityInfo[]) message.obj);
                        return;
                    case MSG_CURRENT_ROUTE_INDEX: {
                        CurrentRouteData data = (CurrentRouteData) message.obj;
                        updateRouteFlag(data.routeIndex, data.isNewRoute);
                        return;
                    }
                    case MSG_BACKUP_ROUTE:
                        updateBackupRoute((long[]) message.obj);
                        return;
                    case MSG_MUTI_ROUTE_INFO: {
                        MultiRouteData data = (MultiRouteData) message.obj;
                        updateMultiRoute(data.routeIndex, data.isChanged);
                        return;
                    }
                    case MSG_ROUTE_CHANGE_INFO: {
                        NotMultiRouteData data = (NotMultiRouteData) message.obj;
                        // The fields are passed positionally, so updateNotMultiRoute receives the
                        // engine's serialID, pathID and routeIndex in that order.
                        updateRouteIndexes(data.routeCount, data.viaIndex, data.changeCode);
                        return;
                    }
                    case MSG_LOCATION_SIGNAL_STRENGTH:
                        notifySignalStrength((Integer) message.obj);
                        return;
                    case MSG_SERVER_ERROR:
                        onServerError((ServerErrorInfo) message.obj);
                        return;
                    case MSG_TRAVEL_INFO:
                        onTravelInfo((NaviInfoEvent) message.obj);
                        return;
                    case MSG_DRIVE_WAY:
                        onDriveWay((String) message.obj);
                        return;
                    case MSG_MANUAL_REROUTE:
                        notifyRerouteState((Integer) message.obj);
                        return;
                    case MSG_DRIVE_EVENT:
                        onDriveEvent((PosSignalDriveEvent) message.obj);
                        return;
                    case MSG_DRIVE_COMFORT:
                        onDriveComfort((PosSignalDriveComfort) message.obj);
                        return;
                    // Unknown IDs are ignored and never reach the network reply step.
                    default:
                        return;
                }
                // 网络请求结果回传给引擎
                try {
                    // Reached only for IDs 1 and 2. A non-null body is reported with status 100
                    // and a null body with 6, and text and extra pass through unchanged. For
                    // example, a failed task gives a null body and therefore status 6.
                    ResponseData responseData = (ResponseData) message.obj;
                    byte[] body = responseData.body;
                    naviCore.receiveNetworkData(responseData.requestId, body != null ? 100 : 6, body, responseData.text, responseData.extra);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            } catch (Throwable throwable) {
                // Any exception in a case is only printed, so one bad message does not end the
                // observer thread's Looper.
                throwable.printStackTrace();
            }
        }
    }

    /**
     * 导航信息数据封装类
     */
    public static final class NaviUpdateData {
        /**
         * Carries onUpdateNaviInfo's three arguments; the MSG_NAVI_INFO case unpacks them into
         * onNaviInfo by position.
         */
        public NaviInfo[] infos;
        public ExitDirectionInfo exitInfo;
        public NaviTravelDistanceInfo travelInfo;

        public NaviUpdateData(NaviInfo[] infos, ExitDirectionInfo exitInfo, NaviTravelDistanceInfo travelInfo) {
            this.infos = infos;
            this.exitInfo = exitInfo;
            this.travelInfo = travelInfo;
        }
    }

    /**
     * 转向信息数据封装类
     */
    public static final class ManeuverData {
        /**
         * isShow holds the engine's isWay flag from onShowNaviManeuver.
         */
        public ManeuverInfo maneuver;
        public boolean isShow;

        public ManeuverData(ManeuverInfo maneuver, boolean isShow) {
            this.maneuver = maneuver;
            this.isShow = isShow;
        }
    }

    /**
     * 区间测速电子眼数据封装类
     */
    public static final class IntervalCameraData {
        /**
         * intervalLength holds the engine's length argument from onShowNaviIntervalCamera.
         */
        public NaviCameraInfo startCamera;
        public NaviCameraInfo endCamera;
        public int intervalLength;

        public IntervalCameraData(NaviCameraInfo startCamera, NaviCameraInfo endCamera, int intervalLength) {
            this.startCamera = startCamera;
            this.endCamera = endCamera;
            this.intervalLength = intervalLength;
        }
    }

    /**
     * 路线变更数据封装类
     */
    public static final class SuggestChangeData {
        /**
         * routeId and newRouteId hold the original and suggested route IDs, changeType holds the
         * reason code, and reason holds the description text.
         */
        public long routeId;
        public long newRouteId;
        public int changeType;
        public String reason;

        public SuggestChangeData(long routeId, long newRouteId, int changeType, String reason) {
            this.routeId = routeId;
            this.newRouteId = newRouteId;
            this.changeType = changeType;
            this.reason = reason;
        }
    }

    /**
     * 多算路返回数据
     */
    public static final class MultiRouteData {
        /**
         * routeIndex holds the engine's mutiRouteStatus and isChanged holds its isYaw flag.
         */
        public int routeIndex;
        public boolean isChanged;

        public MultiRouteData(int routeIndex, boolean isChanged) {
            this.routeIndex = routeIndex;
            this.isChanged = isChanged;
        }
    }

    /**
     * Field names differ from the engine's arguments: routeCount, viaIndex and changeCode hold
     * serialID, pathID and routeIndex, in that order.
     */
    public static final class NotMultiRouteData {
        public int routeCount;
        public int viaIndex;
        public int changeCode;

        public NotMultiRouteData(int routeCount, int viaIndex, int changeCode) {
            this.routeCount = routeCount;
            this.viaIndex = viaIndex;
            this.changeCode = changeCode;
        }
    }

    public static final class CurrentRouteData {
        /**
         * isNewRoute holds the engine's isFirstCalc flag from onUpdateCurrentRoute.
         */
        public int routeIndex;
        public boolean isNewRoute;

        public CurrentRouteData(int routeIndex, boolean isNewRoute) {
            this.routeIndex = routeIndex;
            this.isNewRoute = isNewRoute;
        }
    }

    /**
     * 设置路线组
     *
     * @param pathGroup 路线组
     */
    public final void setPathGroup(AMapNaviPathGroup pathGroup) {
        // Delegates directly on the caller's thread without a null check, outside the Handler's
        // ordering.
        routeManager.setPathGroup(pathGroup);
    }
}
