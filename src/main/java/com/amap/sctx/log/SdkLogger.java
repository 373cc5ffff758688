/*
 * Static front end for the SDK's logging. It loads a LogConfig2, pushes its switches into
 * LogController, writes JSON messages through SLog, and keeps a server-calibrated clock. init does
 * its setup only once, guarded by initialized, and then starts a background request. That
 * request's response supplies the server time, an optional debug override, and a refresh of the
 * controller settings through updateConfig. Debug state comes from three flags, debugMode,
 * forceDebug and CoreConfig.debug, and any one of them forces every controller switch on.
 * getServerTime returns device time until a positive offset has been calibrated.
 */
package com.amap.sctx.log;

import android.content.Context;
import android.text.TextUtils;

import com.amap.sctx.alclog.util.ALCLogUtils;
import com.amap.sctx.core.CoreConfig;
import com.amap.sctx.request.tsapiLog.cc.TsapiRequest;
import com.amap.sctx.request.tsapiLog.cc.TsapiResponse;
import com.amap.sctx.utils.SCTXUtil;
import com.amap.sctx.utils.TaskExecutor;
import com.cynetia.log.SLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import unnamed.ErrorReporter;
import unnamed.LogController;

public class SdkLogger {
    public static final String[] LEVELS = {"D", "I", "W", "E"};
    private static Context appContext;
    /**
     * Volatile because syncServerTime's background task may replace the config while other threads
     * read it.
     */
    private static volatile LogConfig2 config = new LogConfig2();
    private static boolean initialized;
    private static String logFileName;

    public static TsapiResponse setServerConfig(TsapiResponse response) {
        serverConfig = response;
        return response;
    }

    public static void logInfo(boolean z, String message, LogRecord logRecord) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("des", message);
            // toJson is called twice, once to test for an empty string and once to attach the
            // data. A null logRecord throws inside the try, which is caught, so the message is
            // still logged with only "des".
            if (!(logRecord.entry == null || TextUtils.isEmpty(logRecord.entry.toJson().toString()))) {
                jSONObject.put("data", logRecord.entry.toJson());
            }
        } catch (Throwable unused) {
        }
        SLog.i("oldLog", "", jSONObject.toString());
    }

    public static void logWarn(boolean z, String message, LogRecord logRecord) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("des", message);
            if (!(logRecord.entry == null || TextUtils.isEmpty(logRecord.entry.toJson().toString()))) {
                jSONObject.put("data", logRecord.entry.toJson());
            }
        } catch (Throwable unused) {
        }
        SLog.w("oldLog", "", jSONObject.toString());
    }

    public static void setServerTime(long serverTime) {
        calibrateTime(serverTime);
    }

    public static boolean setForceDebug(boolean z) {
        forceDebug = z;
        return z;
    }

    public static boolean verbose;
    public static boolean logEnabled = verbose = CoreConfig.debug;
    public static String envTag = "线上环境!";
    private static TsapiResponse serverConfig = null;
    private static volatile boolean debugMode = false;
    private static volatile boolean forceDebug = false;

    /**
     * debugMode and forceDebug both take the caller's value first. If the last server response
     * carried a debug setting, forceDebug is then overwritten by that setting. For example,
     * enabled=true with a server value of false leaves debugMode true and forceDebug false, and
     * debug stays on through debugMode.
     */
    public static void setDebugEnabled(boolean z, boolean enabled, boolean z3) {
        StringBuilder sb = new StringBuilder();
        sb.append("设置是否开启debug模式:" + enabled);
        debugMode = enabled;
        forceDebug = enabled;
        TsapiResponse response = serverConfig;
        if (response != null && response.hasDebugMode) {
            forceDebug = response.debugEnabled;
            sb.append(", 服务已经下发了debug开关：");
            sb.append(serverConfig.debugEnabled);
            sb.append(", 是否上传按照服务端下发的执行");
        }
        // Controller settings are reapplied here only after init has stored a context. Before
        // that, the new flags first take effect when init runs.
        if (appContext != null) {
            if (config == null) {
                config = new LogConfig2();
            }
            updateConfig(appContext, config, z);
        }
        logInfo(z, sb.toString(), LogRecord.create(null, new CallLog(false, "SDKLog", "setDebugEnabled")));
    }

    private static List<String> splitFilter(String filter) {
        // A null or empty filter yields null rather than an empty list, and "a&b" yields [a, b].
        if (TextUtils.isEmpty(filter)) {
            return null;
        }
        ArrayList arrayList = new ArrayList();
        Collections.addAll(arrayList, filter.split("&"));
        return arrayList;
    }

    public static LogConfig2 getConfig() {
        return config;
    }

    public static LogConfig2 setConfig(LogConfig2 logConfig2) {
        config = logConfig2;
        return logConfig2;
    }

    public static void init(Context context, boolean z) {
        if (context != null) {
            try {
                appContext = context;
                // The pattern ends at the hour, so the stored name changes hourly whenever init
                // runs again.
                String fileName = SCTXUtil.formatTime(System.currentTimeMillis(), "yyyyMMddHH") + ".log";
                if (TextUtils.isEmpty(logFileName) || !fileName.equals(logFileName)) {
                    logFileName = fileName;
                }
                // Only the first call loads the config and initializes the reporter and the
                // controller. updateConfig also sets initialized, so if it runs before init, this
                // block is skipped.
                if (!initialized) {
                    LogConfig2 loadLogConfig = SCTXUtil.loadLogConfig(context, z);
                    if (loadLogConfig == null) {
                        loadLogConfig = new LogConfig2();
                    }
                    config = loadLogConfig;
                    List<String> splitList = splitFilter(loadLogConfig.getFilter());
                    ErrorReporter.init(context, SCTXUtil.getSdkConfig());
                    // Each switch passed on is the loaded value OR debugOn. For example, a config
                    // with mobile=false still turns mobile logging on while any debug flag is set.
                    boolean debugOn = forceDebug || debugMode || CoreConfig.debug;
                    LogController.getInstance(SCTXUtil.getSdkConfig()).init(context, loadLogConfig.isEnabled() || debugOn, loadLogConfig.isMobile() || debugOn, loadLogConfig.isDebugWrite() || debugOn, loadLogConfig.isDebugUpload() || debugOn, splitList);
                    logDebug(z, envTag, LogRecord.create(null, new CallLog(false, "SDKLog", "init")));
                    // initialized is set before syncServerTime, so the background task's
                    // updateConfig takes the already-initialized path and does not call setup
                    // again.
                    initialized = true;
                    syncServerTime(context, z);
                }
            } catch (Throwable th) {
                if (verbose) {
                    th.printStackTrace();
                }
            }
        }
    }

    private static void flushLogs(boolean z) {
        // Does nothing until init or updateConfig has initialized the controller.
        if (initialized) {
            LogController.getInstance(SCTXUtil.getSdkConfig()).flush(z);
        }
    }

    public static void logDebug(boolean z, String message, LogRecord logRecord) {
    }

    private static synchronized void calibrateTime(long serverTime) {
        try {
            // Calibration happens only once: after a positive offset is stored, later server times
            // are ignored.
            if (serverTimeOffset > 0) {
                return;
            }
            // The offset is server time minus local elapsed time. For example, server time
            // 1,000,000 and elapsed 400 give an offset of 999,600, and getServerTime at a later
            // elapsed time of 1,000 returns 1,000,600. Non-positive results are discarded, so the
            // device clock stays in use.
            long offset = serverTime - SCTXUtil.currentElapsedMillis();
            if (offset <= 0) {
                return;
            }
            serverTimeOffset = offset;
        } catch (Throwable unused) {
            // Any failure resets the offset to -1, the uncalibrated value.
            serverTimeOffset = -1;
        }
    }

    private static void syncServerTime(Context context, boolean z) {
        if (context != null) {
            appContext = context;
            // The request runs on TaskExecutor, so init does not block on the network.
            TaskExecutor.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    LogRecord record = LogRecord.create(null, new CallLog(false, "SDKLog", "syncServerTime"));
                    StringBuilder sb = new StringBuilder();
                    sb.append("同步服务器时间");
                    try {
                        TsapiResponse response = (TsapiResponse) new TsapiRequest(context, z).execute();
                        SdkLogger.setServerConfig(response);
                        // Error codes 0 and 10000 both count as success, and only in that case are
                        // the server time and any debug override applied.
                        if (response.errorCode == 0 || response.errorCode == 10000) {
                            sb.append(", 成功。");
                            sb.append("serTs:");
                            sb.append(response.serverTime);
                            SdkLogger.setServerTime(response.serverTime);
                            if (response.hasDebugMode) {
                                sb.append(", 下发debug信息:");
                                sb.append(response.debugEnabled);
                                SdkLogger.setForceDebug(response.debugEnabled);
                            } else {
                                sb.append(", 不包含debug信息。");
                            }
                            SdkLogger.logDebug(z, sb.toString(), record);
                        } else {
                            sb.append(", 失败！！！错误码：" + response.errorCode);
                            SdkLogger.logWarn(z, sb.toString(), record);
                        }
                        // This runs after both success and failure, so the controller picks up a
                        // forceDebug value that may have changed. An exception from the request
                        // skips it.
                        if (SdkLogger.getConfig() == null) {
                            SdkLogger.setConfig(new LogConfig2());
                        }
                        SdkLogger.updateConfig(context, SdkLogger.getConfig(), z);
                    } catch (Throwable unused) {
                        sb.append(",出现异常！！！");
                        SdkLogger.logWarn(z, sb.toString(), record);
                    }
                }
            });
        }
    }

    /**
     * -1 means uncalibrated, and only positive values are treated as a valid offset.
     */
    private static volatile long serverTimeOffset = -1;

    public static synchronized long getServerTime() {
        synchronized (SdkLogger.class) {
            // Without a positive offset, this falls back to the device's wall clock.
            if (serverTimeOffset > 0) {
                return SCTXUtil.currentElapsedMillis() + serverTimeOffset;
            }
            return System.currentTimeMillis();
        }
    }

    public static void logError(boolean z, String message, LogRecord logRecord, Throwable th) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("des", message);
            if (!(logRecord.entry == null || TextUtils.isEmpty(logRecord.entry.toJson().toString()))) {
                jSONObject.put("data", logRecord.entry.toJson());
            }
            // The exception text goes under "error", and these messages use the oldLogError tag
            // instead of oldLog.
            jSONObject.put("error", ALCLogUtils.getExceptionMessage(th));
        } catch (Throwable unused) {
        }
        SLog.e("oldLogError", "", jSONObject.toString());
    }

    public static void updateConfig(Context context, LogConfig2 logConfig2, boolean z) {
        if (logConfig2 != null) {
            try {
                // The passed config replaces the stored one before anything else, so it stays in
                // place even if a later step throws.
                config = logConfig2;
                if (!initialized) {
                    // If init has not run yet, the controller is only set up with the context.
                    // That path skips the reporter initialization and the envTag message that init
                    // performs.
                    LogController.getInstance(SCTXUtil.getSdkConfig()).setup(context);
                    initialized = true;
                }
                if (logEnabled) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("更新日志参数");
                    if (verbose) {
                        sb.append("，参数值：");
                        sb.append(logConfig2);
                    }
                    logDebug(z, sb.toString(), LogRecord.create(null, new CallLog(false, "SDKLog", "updateConfigByCloud")));
                }
                // Flushing is forced only when the config asks for it; otherwise flushLogs is
                // called with false.
                boolean forceUpload = true;
                boolean debugOn = forceDebug || debugMode || CoreConfig.debug;
                List<String> splitList = splitFilter(logConfig2.getFilter());
                // This uses the same OR-with-debug rule as init, so an updated config cannot turn
                // logging off while any debug flag is set.
                LogController.getInstance(SCTXUtil.getSdkConfig()).updateConfig(logConfig2.isEnabled() || debugOn, logConfig2.isMobile() || debugOn, logConfig2.isDebugWrite() || debugOn, logConfig2.isDebugUpload() || debugOn, splitList);
                if (!logConfig2.isForceUpload()) {
                    forceUpload = false;
                }
                flushLogs(forceUpload);
            } catch (Throwable th) {
                if (verbose) {
                    th.printStackTrace();
                }
            }
        }
    }
}
