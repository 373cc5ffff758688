/*
 * Static entry point that gates log records and forwards them to the ALCManager singleton. The
 * init method must run first; until then every record, performance and cloud-config call returns
 * without effect, and records are also dropped while the matching enable flag is off. Common
 * records go to group 1024 "net", while realtime and performance records go to "cynetia.taxi",
 * each carrying the current ad code and common params. The upload methods ask ALCManager to send
 * stored logs.
 */
package com.cynetia.minimap.alc;

import android.content.Context;
import android.text.TextUtils;

import com.cynetia.AppInterfaces;
import com.cynetia.bundle.logs.LogConfig;
import com.cynetia.jni.alc.ALCLogLevel;
import com.cynetia.jni.alc.ALCManager;
import com.cynetia.log.SLog;

public class ALCLog {

    private static final long COMMON_GROUP_ID = 1024L;

    private static final String COMMON_GROUP_NAME = "net";

    /**
     * The realtime group id is 0x80000000 + 10003 = 2147493651; the long type keeps it positive.
     */
    private static final long CUSTOM_MODULE_BASE = 0x80000000L;

    private static final long REALTIME_GROUP_ID = CUSTOM_MODULE_BASE + 10003;

    private static final String REALTIME_GROUP_NAME = "cynetia.taxi";

    private static final String LOG_TAG_PERFORMANCE = "custom_performance";

    private static Context mApplicationContext;

    /**
     * Volatile, so a thread other than the one running init sees the flag once it is set.
     */
    private static volatile boolean mBInit = false;

    private static boolean isDebug = false;

    private static String sAdCode = "";

    private static String sCommonParams;

    private static boolean enableLog = true;

    private static boolean enablePerformanceLog = true;

    public static void commonLogWithLevel(ALCLogLevel level, String module, String cls, String method, String file, int line, String content) {
        // isLogInitialized returns true before init, so this is the not-yet-initialized exit.
        if (isLogInitialized()) {
            return;
        }
        if (!enableLog) {
            return;
        }
        ALCManager.getInstance().recordSlog(level, COMMON_GROUP_ID, COMMON_GROUP_NAME, module, cls, method, file, sAdCode, sCommonParams, line, content);
        printLog(level, module, cls, method, content, false);
    }

    /**
     * A null applicationContext throws at once. A missing network service throws after the context
     * is stored but before ALCManager is touched, and a null config throws NullPointerException.
     * mBInit is set before isDebug and setService, so records from other threads may begin before
     * those two steps finish.
     */
    public static void init(Context applicationContext, LogConfig config) {
        if (applicationContext == null) {
            throw new RuntimeException("applicationContext is null");
        }
        mApplicationContext = applicationContext.getApplicationContext();
        if (config.getNetworkService() == null) {
            throw new RuntimeException("httpService is null");
        }
        AppInterfaces.setupNetworkService(config.getNetworkService());
        ALCManager.getInstance().init(config);
        mBInit = true;
        isDebug = config.isDebug();
        ALCManager.getInstance().setService();
    }

    // 返回值为 true 表示尚未初始化
    public static boolean isLogInitialized() {
        return !mBInit;
    }

    public static void performanceLogWithLevel(ALCLogLevel level, String cls, String method, String file, int line, String content) {
        if (isLogInitialized()) {
            return;
        }
        if (!enablePerformanceLog) {
            return;
        }
        // Only enablePerformanceLog controls this path; setEnableLog(false) does not stop
        // performance entries.
        ALCManager.getInstance().recordPrefSlog(level, REALTIME_GROUP_ID, REALTIME_GROUP_NAME, LOG_TAG_PERFORMANCE, cls, method, file, sAdCode, sCommonParams, line, content);
        printLog(level, LOG_TAG_PERFORMANCE, cls, method, content, true);
    }

    private static void printLog(ALCLogLevel level, String module, String cls, String method, String content, boolean isRealTime) {
        if (!isDebug) {
            return;
        }
        String logContent = cls + "|" + method + "|" + content;
    }

    public static void realtimeLogWithLevel(ALCLogLevel level, String module, String cls, String method, String file, int line, String content) {
        if (isLogInitialized()) {
            return;
        }
        if (!enableLog) {
            return;
        }
        ALCManager.getInstance().recordSlog(level, REALTIME_GROUP_ID, REALTIME_GROUP_NAME, module, cls, method, file, sAdCode, sCommonParams, line, content);
        printLog(level, module, cls, method, content, true);
    }

    public static void setEnableLog(boolean boolEnable) {
        enableLog = boolEnable;
    }

    public static void setEnablePerformanceLog(boolean boolEnable) {
        enablePerformanceLog = boolEnable;
    }

    public static void uninit() {
        ALCManager.getInstance().uninit();
    }

    public static void updateAdCode(String adCode) {
        sAdCode = adCode;
    }

    public static void updateCloudConfig(String cloudConfig) {
        if (isLogInitialized()) {
            return;
        }
        // Empty or null configs are not passed on to ALCManager.
        if (!TextUtils.isEmpty(cloudConfig)) {
            ALCManager.getInstance().setRecordCloudConfig(cloudConfig);
        }
    }

    public static void updateCommonParams(String commonParams) {
        sCommonParams = commonParams;
    }

    public static final int UPLOAD_TRIGGER_TYPE_APP_LAUNCH = 0;

    public static final int UPLOAD_TRIGGER_TYPE_APP_ENTER_FOREGROUND = 1;

    public static void upload(int triggerType) {
        // Only trigger types 0 (app launch) and 1 (enter foreground) are accepted; any other value
        // returns without logging.
        if (triggerType < UPLOAD_TRIGGER_TYPE_APP_LAUNCH || triggerType > UPLOAD_TRIGGER_TYPE_APP_ENTER_FOREGROUND) {
            return;
        }
        // Checks the flag directly, the opposite sense of the isLogInitialized test used
        // elsewhere.
        if (!mBInit) {
            return;
        }
        SLog.i("ALCNet", "uploadLog", "", "triggerType:" + triggerType);
        ALCManager.getInstance().recordUpload(triggerType);
    }

    public static void uploadAllLogsImmediately() {
        // These upload calls are not gated on init; both groups are requested in turn, common
        // first.
        ALCManager.getInstance().uploadGroupLog(COMMON_GROUP_NAME, 0);
        ALCManager.getInstance().uploadGroupLog(REALTIME_GROUP_NAME, 0);
    }

    public static void uploadLogsFrom(long start, long end) {
        // Passes the start and end bounds unchanged for both groups.
        ALCManager.getInstance().uploadEx(COMMON_GROUP_NAME, start, end);
        ALCManager.getInstance().uploadEx(REALTIME_GROUP_NAME, start, end);
    }
}
