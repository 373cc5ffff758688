/*
 * Shared string tags, sub-tags and numeric limits for the SDK's logging and log upload.
 */
package com.amap.sctx.alclog;

public class SLogConstants {
    public static final String LOG_MODE = "cynetia.sctxsdk";

    //日志保存单个文件的大小
    public static final int LOG_MAX_FILES_SIZE = 1024 * 40;
    //日志最大文件数
    public static final int LOG_MAX_FILES = 2500;
    public static final String TRIPLE_FRONT = "front";
    public static final String TRIPLE_BACK = "back";
    /**
     * All low 32 bits set.
     */
    public static final long DEFAULT_RECORD_GROUP_MASK = 0xFFFFFFFFL;
    //延迟上传时间
    public static final long DEFAULT_UPLOAD_DELAY_TIME = 5 * 1000L;
    public static final String ALC_LOG_SAVE_FILE_DIR = "CynetiaLog";
    //LOG_TAG
    public static final String TAG_INIT = "sctxInit";
    public static final String TAG_NETWORK = "sctxNetwork";
    public static final String TAG_SLOG = "sctxSLog";

    //TRIPLE
    public static final String TRIPLE_START_SEND_LOG = "startSendLog";
    public static final String TRIPLE_SEND_LOG_SUCCESS = "sendLogSuccess";
    public static final String TRIPLE_SEND_LOG_FAIL = "sendLogFail";
    public static final String TRIPLE_SEND_LOG_FAIL_IO = "sendLogFailRetryIO";

    //SUB_TAG
    public static final String SUB_PRINT = "print";
    //发送日志
    public static final String SUB_SEND_LOG = "sendLog";

    //LIFE
    public static final String SUB_LIFE = "life";

    // 设置多路线模式调用
    public static final String SUB_SET_MULTIPLE_ROUTE_NAVI_MODE = "setMultipleRouteNaviMode";
    public static final String SUB_SET_ROUTE_WHILE_WAITING_PASSENGER = "setDriverWaitingRouteMode";

    /**
     * Used by PerfCallback when a perf log fails.
     */
    public static final String SUB_TIMING_ERROR = "timingError";

    //网络库
    public static final String SUB_NETWORK_RESPONSE = "response";
    public static final String SUB_NET_STATUS = "NetworkStatus";

    /**
     * Tag and triple tag for the network library's request logs.
     */
    public static final String TAG_NET_LIB = "network_library";
    public static final String TRIPLE_NET_LIB_REQUEST = "request";

    //网络状态
    public static final String TRIPLE_GET_STATUS = "getNetworkStatus";

    //触发发送日志
    public static final String TRIPLE_SEND_LOG_ACTION_TRIGGER = "action_upload";
    //根据时间发送日志
    public static final String TRIPLE_SEND_LOG_ACTION_TIME = "action_uploadLogsFrom";
    //立即发送所有日志
    public static final String TRIPLE_SEND_LOG_ACTION_ALL = "action_uploadAllLogsImmediately";

}
