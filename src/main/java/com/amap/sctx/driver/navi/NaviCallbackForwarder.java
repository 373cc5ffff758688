/*
 * Passes the navigation SDK's callbacks on to a NaviEventListener. The constructor registers this
 * object with the AMapNavi instance and destroy unregisters it, so events keep arriving until
 * destroy is called. Most callbacks write a log entry and, when a listener is set, forward the
 * same argument. Some only log, such as cross, lane and GPS-status events, route notices and
 * suggested path changes, and several do nothing. Log details are built as JSON inside a try
 * block; if building fails, the entry is written with null details and forwarding still happens.
 */
package com.amap.sctx.driver.navi;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviDriveListener;
import com.amap.api.navi.MyNaviListener;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviDriveComfort;
import com.amap.api.navi.model.AMapNaviDriveEvent;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.InnerNaviInfo;
import com.amap.api.navi.model.NaviCongestionInfo;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviPath;
import com.amap.sctx.driver.params.DriverParams;
import com.cynetia.log.SLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 导航 SDK 的回调方法转发器
 */
public class NaviCallbackForwarder implements MyNaviListener, AMapNaviDriveListener {
    /**
     * May be null; every forward checks it first, so a null listener turns the class into a pure
     * logger.
     */
    private final NaviEventListener listener;
    /**
     * Read only by onNaviInfoUpdate for its log interval, and it is dereferenced there without a
     * check.
     */
    private final DriverParams naviParams;

    private final AMapNavi amapNavi;

    /**
     * Wall-clock milliseconds of the last logged navigation update. Starting at zero makes the
     * first update get logged.
     */
    private long lastNaviInfoTime = 0L;
    private long lastEventTime = 0L;


    public NaviCallbackForwarder(AMapNavi amapNavi, NaviEventListener listener, DriverParams naviParams) {
        this.listener = listener;

        this.amapNavi = amapNavi;
        // Registering here means callbacks can start as soon as the forwarder exists. A null SDK
        // instance gives a forwarder that never receives events.
        if (amapNavi != null)
            amapNavi.addAMapNaviListener(this);
        this.naviParams = naviParams;
    }

    public void destroy() {
        SLog.w("naviCallback", "naviDestroy", "");
        // Undoes the constructor's registration. The listener field is final and is not cleared.
        if (amapNavi != null)
            amapNavi.removeAMapNaviListener(this);
    }

    @Override
    public void hideCross() {
        SLog.i("naviCallback", "cross", "hide");
    }

    @Override
    public void hideLaneInfo() {
        SLog.i("naviCallback", "laneInfo", "hide");
    }

    @Override
    public void hideModeCross() {
        SLog.i("naviCallback", "modeCross", "hide");
    }

    @Override
    public void notifyParallelRoad(int i) {
    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {
    }

    @Override
    public void onArriveDestination() {
        SLog.i("naviCallback", "onArriveDestination", "");
        if (this.listener != null)
            this.listener.onArriveDestination();
    }

    @Override
    public void onArrivedWayPoint(int index) {
        SLog.i("naviCallback", "onArrivedWayPoint", "wayID:" + index);
        if (this.listener != null)
            this.listener.onArrivedWayPoint(index);
    }

    /**
     * The int overload is ignored; failures are logged and forwarded only through the
     * result-object overload below.
     */
    @Override
    public void onCalculateRouteFailure(int errorCode) {
    }

    /**
     * 算路失败
     *
     * @param result 返回算路失败信息 result.getErrorCode() result.getErrorDetail()
     */
    @Override
    public void onCalculateRouteFailure(AMapCalcRouteResult result) {
        String extInfo = null;
        try {
            JSONObject infoMap = new JSONObject();
            // The route type is logged as the code SctxNaviUtil.mapStrategyCode returns for it.
            infoMap.put("calcRouteType", SctxNaviUtil.mapStrategyCode(result.getCalcRouteType()));
            infoMap.put("errorCode", result.getErrorCode());
            infoMap.put("errorDetail", result.getErrorDetail());
            infoMap.put("errorDescription", result.getErrorDescription());
            extInfo = infoMap.toString();
        } catch (Throwable t) {
        }
        // If building the JSON threw, extInfo is still null and the failure is logged without
        // details.
        SLog.e("naviCallback", "calculateRouteFail", extInfo);
        if (this.listener != null)
            this.listener.onCalculateRouteFailure(result);
    }

    @Override
    public void onCalculateRouteSuccess(int[] array) {

    }

    @Override
    public void onCalculateRouteSuccess(AMapCalcRouteResult result) {
        String extInfo = null;
        try {
            JSONObject infoMap = new JSONObject();
            infoMap.put("errorCode", result.getErrorCode());
            infoMap.put("calcRouteType", SctxNaviUtil.mapStrategyCode(result.getCalcRouteType()));
            // Route ids are added only when present and non-empty; ids 101 and 102 give
            // "routeId":[101,102], and otherwise the key is left out.
            if (result.getRouteid() != null && result.getRouteid().length > 0) {
                JSONArray routeArray = new JSONArray();
                for (int routeId : result.getRouteid()) {
                    routeArray.put(routeId);
                }
                infoMap.put("routeId", routeArray);
            }
            extInfo = infoMap.toString();
        } catch (Throwable t) {
        }
        SLog.i("naviCallback", "calculateRouteSuccess", extInfo);
        if (this.listener != null)
            this.listener.onCalculateRouteSuccess(result);
    }

    @Override
    public void onEndEmulatorNavi() {
        SLog.i("naviCallback", "onEndEmulatorNavi", "");
        if (this.listener != null) {
            listener.onEndEmulatorNavi();
        }
    }

    /**
     * GPS 开启状态回调
     *
     * @param enable GPS 是否开启
     */
    @Override
    public void onGpsOpenStatus(boolean enable) {
        // Only logged: disabled at warning level, enabled at info level. The listener is never
        // told.
        if (!enable) {
            SLog.w("naviCallback", "onGpsOpenStatus", "disabled");
        } else
            SLog.i("naviCallback", "onGpsOpenStatus", "enabled");
    }

    /**
     * GPS 信号弱回调接口
     * @param isWeak 如果当前为 GPS 信号弱时，返回为 true;GPS 信号正常后，返回为 false
     */
    @Override
    public void onGpsSignalWeak(boolean isWeak) {
        String extInfo = null;
        try {
            JSONObject infoMap = new JSONObject();
            infoMap.put("isWeak", isWeak);
            extInfo = infoMap.toString();
        } catch (Throwable t) {
        }

        // Weak signal is logged as a warning and recovery as info; the listener receives both.
        if (isWeak) {
            SLog.w("naviCallback", "onGpsSignalWeak", extInfo);
        } else {
            SLog.i("naviCallback", "onGpsSignalWeak", extInfo);
        }

        if (this.listener != null) {
            this.listener.onGpsSignalWeak(isWeak);
        }
    }


    /**
     * 导航引擎初始化失败
     */
    @Override
    public void onInitNaviFailure() {
        // Engine init results are only logged, never forwarded.
        SLog.e("naviCallback", "onInitNavi", "fail", "");
    }

    /**
     * 导航引擎初始化成功
     */
    @Override
    public void onInitNaviSuccess() {
        SLog.i("naviCallback", "onInitNavi", "success", "");
    }

    @Override
    public void onInnerNaviInfoUpdate(InnerNaviInfo naviInfo) {

    }

    /**
     * 分段拥堵信息
     *
     * @param infos infos
     */
    @Override
    public void onInnerNaviInfoUpdate(InnerNaviInfo[] infos) {
        // Only the array overload forwards; the single-object overload above is empty.
        if (this.listener != null)
            this.listener.onInnerNaviInfoUpdate(infos);
    }

    /**
     * 定位点更新的回调接口
     *
     * @param naviLocation 位置信息
     */
    @Override
    public void onLocationChange(AMapNaviLocation naviLocation) {
        if (this.listener != null) {
            this.listener.onLocationChange(naviLocation);
        }
    }

    /**
     * 播报类型和播报文字回调
     *
     * @param type
     */
    @Override
    public void onGetNavigationText(int type, String text) {

    }

    /**
     * 播报文字回调
     */
    @Override
    public void onGetNavigationText(String text) {

    }

    /**
     * 服务区信息更新回调
     *
     * @param infos
     */

    @Override
    public void onServiceAreaUpdate(AMapServiceAreaInfo[] infos) {

    }


    /**
     * 导航信息更新回调
     *
     * @param naviInfo
     */
    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
        // Throttles logging only. With an interval of 5000 and a last log at 10000, an update at
        // 14000 is skipped. An update at 15000 is logged and moves lastNaviInfoTime forward.
        if (System.currentTimeMillis() - lastNaviInfoTime >= naviParams.naviInfoLogInterval) {
            lastNaviInfoTime = System.currentTimeMillis();
            String extInfo = null;
            try {
                JSONObject obj = new JSONObject();
                obj.put("naviType", naviInfo.getNaviType());
                obj.put("pathId", naviInfo.getPathId());
                obj.put("retainDistance", naviInfo.getPathRetainDistance());
                obj.put("retainTime", naviInfo.getPathRetainTime());

                extInfo = obj.toString();
            } catch (Throwable t) {
            }
            SLog.i("naviCallback", "onNaviInfoUpdate", extInfo);
        }

        // Forwarded on every update, whatever the throttle decided.
        if (this.listener != null) {
            this.listener.onNaviInfoUpdate(naviInfo);
        }
    }

    @Override
    public void onNaviRouteNotify(AMapNaviRouteNotifyData aMapNaviRouteNotifyData) {
        String extInfo = null;
        try {
            JSONObject obj = new JSONObject();
            obj.put("notifyType", aMapNaviRouteNotifyData.getNotifyType());
            obj.put("isSuccess", aMapNaviRouteNotifyData.isSuccess());
            // Written as longitude then latitude, joined by a comma.
            obj.put("latLng", aMapNaviRouteNotifyData.getLongitude() + "," + aMapNaviRouteNotifyData.getLatitude());
            obj.put("roadName", aMapNaviRouteNotifyData.getRoadName());
            obj.put("reason", aMapNaviRouteNotifyData.getReason());
            obj.put("subTitle", aMapNaviRouteNotifyData.getSubTitle());

            extInfo = obj.toString();
        } catch (Throwable t) {
        }
        // Logged as a warning and not forwarded.
        SLog.w("naviCallback", "onNaviRouteNotify", extInfo);
    }

    @Override
    public void onPlayRing(int type) {

    }

    /**
     * 因拥堵重新算路
     */
    @Override
    public void onReCalculateRouteForTrafficJam() {
        // Uses the yaw log tag with a "trafficJam" field to tell it apart. The listener is not
        // called.
        SLog.i("naviCallback", "onReCalculateRouteForYaw", "trafficJam", null);
    }

    /**
     * 偏航后重新算路
     */
    @Override
    public void onReCalculateRouteForYaw() {
        SLog.i("naviCallback", "onReCalculateRouteForYaw", "yaw", "");
        if (this.listener != null) {
            this.listener.onReCalculateRouteForYaw();
        }
    }

    /**
     * 选择路线
     */
    @Override
    public void onSelectRouteId(int mainIndex) {
        String extInfo = null;
        try {
            JSONObject obj = new JSONObject();
            obj.put("mainIndex", mainIndex);

            extInfo = obj.toString();
        } catch (Throwable t) {
        }
        SLog.i("naviCallback", "onSelectRouteId", extInfo);
        if (this.listener != null)
            this.listener.onSelectRouteId(mainIndex);
    }

    /**
     * 开始导航
     *
     * @param naviType
     */
    @Override
    public void onStartNavi(int naviType) {
        String extInfo = null;
        try {
            JSONObject obj = new JSONObject();
            obj.put("naviType", naviType);

            extInfo = obj.toString();
        } catch (Throwable t) {
        }
        // The listener is called before the log entry here, the reverse of most other callbacks.
        if (this.listener != null)
            this.listener.onStartNavi(naviType);
        SLog.i("naviCallback", "onStartNavi", extInfo);

    }

    /**
     * 停止导航
     */
    @Override
    public void onStopNavi() {
        SLog.i("naviCallback", "onStopNavi", "");
        if (this.listener != null)
            this.listener.onStopNavi();
    }

    /**
     * 建议更换路径
     *
     * @param newPathId
     * @param oldPathId
     * @param reason
     */
    @Override
    public void onSuggestChangePath(long newPathId, long oldPathId, int reason, String roadName) {
        String extInfo = null;
        try {
            JSONObject obj = new JSONObject();
            obj.put("newPathId", newPathId);
            obj.put("oldPathId", oldPathId);
            obj.put("reason", reason);
            obj.put("roadName", roadName);

            extInfo = obj.toString();
        } catch (Throwable t) {
        }
        // Suggested path changes are logged but not forwarded.
        SLog.i("naviCallback", "onSuggestChangePath", extInfo);
    }

    /**
     * 路况状态更新
     **/
    @Override
    public void onTrafficStatusUpdate() {
        SLog.i("naviCallback", "onTrafficStatusUpdate", "");
        if (this.listener != null)
            this.listener.onTrafficStatusUpdate();
    }

    @Override
    public void onUpdateDriveComfort(AMapNaviDriveComfort aMapNaviDriveComfort) {

    }

    @Override
    public void onUpdateDriveEvent(AMapNaviDriveEvent aMapNaviDriveEvent) {

    }

    @Override
    public void onUpdateGpsSignalStrength(int strength) {
        // Every strength value is logged at error level; nothing is forwarded.
        SLog.e("naviCallback", "onUpdateGpsSignalStrength", "strength:" + strength);
    }

    @Override
    public void onUpdateNaviPath() {
        SLog.i("naviCallback", "onUpdateNaviPath", "");
        if (this.listener != null) {
            this.listener.onUpdateNaviPath();
        }
    }

    @Override
    public void onUpdateNaviSpeedLimitSection(int speedLimit) {
        // The speed-limit value is not included in the log entry, only passed to the listener.
        SLog.i("naviCallback", "onUpdateNaviSpeedLimitSection", "");
        if (this.listener != null)
            listener.onUpdateNaviSpeedLimitSection(speedLimit);
    }

    @Override
    public void onUpdateTmcStatus(NaviCongestionInfo naviCongestionInfo) {

    }

    /**
     * 显示路口放大图
     *
     * @param aMapNaviCross
     */
    @Override
    public void showCross(AMapNaviCross aMapNaviCross) {
        SLog.i("naviCallback", "cross", "show");

    }

    /**
     * 显示车道信息
     *
     * @param aMapLaneInfo
     */
    @Override
    public void showLaneInfo(AMapLaneInfo aMapLaneInfo) {
        SLog.i("naviCallback", "laneInfo", "show");
    }

    /**
     * 显示车道信息
     *
     * @param aMapLaneInfos
     * @param bytes
     * @param bytes1
     */
    @Override
    public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] bytes, byte[] bytes1) {

    }

    /**
     * 显示路口模型图
     *
     * @param aMapModelCross
     */
    @Override
    public void showModeCross(AMapModelCross aMapModelCross) {
        SLog.i("naviCallback", "modeCross", "show");

    }

    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {

    }

    @Override
    public void updateIntervalCameraInfo(AMapNaviCameraInfo aMapNaviCameraInfo, AMapNaviCameraInfo aMapNaviCameraInfo1, int i) {
    }

    /**
     * 更新备选路径
     *
     * @param naviPaths 备选路径
     */
    @Override
    public void updateBackupPath(NaviPath[] naviPaths) {

        // For a null or empty array only a warning is logged. The same null or empty array is
        // still forwarded below, so the listener must handle it.
        if (naviPaths == null || naviPaths.length == 0) {
            SLog.w("naviCallback", "updateBackupPath", "updateBackupPathFail", "没有备选路线信息");
        } else {
            String extInfo = null;
            JSONObject obj = null;
            try {
                obj = new JSONObject();

                JSONArray arr = new JSONArray();
                // Each path contributes its id, strategy, total length and total time as one JSON
                // item in the order given.
                for (NaviPath path : naviPaths) {
                    JSONObject item = new JSONObject();
                    item.put("pathId", path.getPathId());
                    item.put("strategy", path.getStrategy());
                    item.put("allLength", path.getAllLength());
                    item.put("allTime", path.getAllTime());

                    arr.put(item);
                }
                obj.put("naviPaths", arr);

                extInfo = obj.toString();
            } catch (Throwable t) {
            }
            SLog.i("naviCallback", "updateBackupPath", "updateBackupPathSuccess", extInfo);
        }
        if (this.listener != null)
            this.listener.updateBackupPath(naviPaths);
    }

    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {

    }

    @Override
    public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {

    }

}
