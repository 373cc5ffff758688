/*
 * Holds log keys for the core service: tags for exceptions, cloud config, location, route and TTS
 * playback, the proxy keys for entering and leaving states and setting the driver online or
 * offline, lane and junction guidance, log callbacks from the map and navigation SDKs, and route
 * success, failure and backup-path updates. TAG_ keys are not all grouped at the top; TAG_SUCCESS,
 * TAG_ERROR, TAG_FAIL and TAG_DRIVER_STATUS sit among the route keys near the end.
 */
package com.amap.sctx.alclog.constants;

public class SLogSctxConstants {
    public static final String TAG_SCTX_EXCEPTION = "sctxException";
    public static final String TAG_CLOUD_CONFIG = "sctxCloudConfig";
    public static final String TAG_LOCATION = "sctxLocation";
    public static final String TAG_ROUTE = "sctxRoute";

    public static final String TAG_PLAY_TTS = "sctxPlayTTS";

    public static final String TAG_SCTX_PROXY = "sctxProxy";
    public static final String SUB_ENTER_STATE = "enterState";
    public static final String SUB_STATE_ERROR = "stateError";
    public static final String SUB_SET_STATE_ONLINE = "setDriverStateOnline";
    public static final String SUB_SET_STATE_OFFLINE = "setDriverStateOffline";
    /**
     * The three TRIPLE_STATE_ERROR_ keys take the "stateError" text of SUB_STATE_ERROR and add
     * Same, IO or Change to tell the kinds of state error apart.
     */
    public static final String TRIPLE_STATE_ERROR_SAME = "stateErrorSame";
    public static final String TRIPLE_STATE_ERROR_IO = "stateErrorIO";
    public static final String TRIPLE_STATE_ERROR_CHANGE = "stateErrorChange";
    public static final String SUB_EXIT_STATE = "exitState";
    public static final String SUB_SET_DRIVER_ID = "setDriverId";

    public static final String SUB_GET_CONFIG = "getCloudConfig";
    public static final String TRIPLE_CACHE_CONFIG = "cacheConfig";
    public static final String SUB_START_GET_CONFIG = "startGetCloudConfig";
    public static final String SUB_PARSE_CONFIG_ERROR = "parseCloudConfigError";
    public static final String SUB_GET_CONFIG_ERROR = "getCloudConfigError";
    /**
     * For cloud configuration, TRIPLE_CACHE_CONFIG and this key name the source of the config in a
     * log entry: the cache or the default.
     */
    public static final String TRIPLE_DEFAULT_CONFIG = "defaultConfig";

    public static final String SUB_LANE_INFO = "laneInfo";
    public static final String SUB_CROSS = "cross";
    public static final String SUB_MODE_CROSS = "modeCross";

    //地图SDK相关日志回调
    public static final String TAG_MAP_LOG_CALLBACK = "mapLogCallback";
    //导航相关日志回调
    public static final String TAG_NAVI_LOG_CALLBACK = "naviLogCallback";
    //导航相关回调
    public static final String TAG_NAVI_CALLBACK = "naviCallback";
    /**
     * Values in this block that start with "on" are callback-style names, while ttsReplace and
     * navigationTextReplace name text replacement steps.
     */
    public static final String SUB_ON_INIT_NAVI = "onInitNavi";
    public static final String SUB_TTS_REPLACE = "ttsReplace";
    public static final String SUB_NAVIGATION_TEXT_REPLACE = "navigationTextReplace";
    public static final String SUB_GET_NAVIGATION_TEXT = "onGetNavigationText";
    public static final String SUB_ON_START_NAVI = "onStartNavi";
    public static final String SUB_GPS_OPEN = "onGpsOpenStatus";
    public static final String SUB_NAVI_INFO_UPDATE = "onNaviInfoUpdate";
    public static final String SUB_UPDATE_NAVI_PATH = "onUpdateNaviPath";
    public static final String SUB_TRAFFIC_STATUS_UPDATE = "onTrafficStatusUpdate";
    public static final String SUB_UPDATE_GPS_SIGNAL_STRENGTH = "onUpdateGpsSignalStrength";
    public static final String SUB_SUGGEST_CHANGE_PATH = "onSuggestChangePath";
    public static final String SUB_SELECT_ROUTE_ID = "onSelectRouteId";
    /**
     * The value "yaw" shares the RECALCULATE_ROUTE part of its name with SUB_RECALCULATE_ROUTE,
     * whose value is onReCalculateRouteForYaw, and with TRIPLE_RECALCULATE_ROUTE_TRAFFIC_JAM
     * further down.
     */
    public static final String TRIPLE_RECALCULATE_ROUTE_YAW = "yaw";
    public static final String SUB_ON_NAVI_ROUTE_NOTIFY = "onNaviRouteNotify";
    public static final String SUB_ON_UPDATE_NAVI_SPEED_LIMIT_SECTION = "onUpdateNaviSpeedLimitSection";
    public static final String SUB_ON_GPS_SIGNAL_WEAK = "onGpsSignalWeak";
    public static final String SUB_ON_STOP_NAVI = "onStopNavi";
    public static final String SUB_END_EMULATOR_NAVI = "onEndEmulatorNavi";
    public static final String SUB_ARRIVE_DESTINATION = "onArriveDestination";
    public static final String SUB_RECALCULATE_ROUTE = "onReCalculateRouteForYaw";
    public static final String SUB_ARRIVED_WAY_POINT = "onArrivedWayPoint";

    public static final String SUB_NAVI_DESTROY = "naviDestroy";

    public static final String SUB_REMOVE_ROUTE = "removeRoute";
    public static final String SUB_CALCULATE_ROUTE_SUCCESS = "calculateRouteSuccess";
    /**
     * These three are plain lowercase words; TAG_ERROR holds "error", the same text as
     * SLogOrderConstants.TRIPLE_HANDLER_ERROR, so the word alone does not tell the two apart.
     */
    public static final String TAG_SUCCESS = "success";
    public static final String TAG_ERROR = "error";
    public static final String TAG_FAIL = "fail";
    public static final String SUB_CALCULATE_ROUTE_FAIL = "calculateRouteFail";

    public static final String SUB_UPDATE_BACKUP_PATH = "updateBackupPath";
    public static final String TAG_DRIVER_STATUS = "driverStatus";
    public static final String TRIPLE_RECALCULATE_ROUTE_TRAFFIC_JAM = "trafficJam";
    public static final String TRIPLE_UPDATE_SUCCESS = "updateSuccess";
    public static final String TRIPLE_UPDATE_FAIL = "updateFail";
    /**
     * The backup-path results add "BackupPath" to the text of the general update success and fail
     * keys just above.
     */
    public static final String TRIPLE_UPDATE_BACKUP_PATH_SUCCESS = "updateBackupPathSuccess";
    public static final String TRIPLE_UPDATE_BACKUP_PATH_FAIL = "updateBackupPathFail";
}
