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
    private static volatile LogConfig2 config = new LogConfig2();
    private static boolean initialized;
    private static String logFileName;

    public static TsapiResponse setServerConfig(TsapiResponse cVar) {
        serverConfig = cVar;
        return cVar;
    }

    public static void logInfo(boolean z, String str, LogRecord logRecord) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("des", str);
            if (!(logRecord.entry == null || TextUtils.isEmpty(logRecord.entry.toJson().toString()))) {
                jSONObject.put("data", logRecord.entry.toJson());
            }
        } catch (Throwable unused) {
        }
        SLog.i("oldLog", "", jSONObject.toString());
    }

    public static void logWarn(boolean z, String str, LogRecord logRecord) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("des", str);
            if (!(logRecord.entry == null || TextUtils.isEmpty(logRecord.entry.toJson().toString()))) {
                jSONObject.put("data", logRecord.entry.toJson());
            }
        } catch (Throwable unused) {
        }
        SLog.w("oldLog", "", jSONObject.toString());
    }

    public static void setServerTime(long j) {
        calibrateTime(j);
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

    public static void setDebugEnabled(boolean z, boolean z2, boolean z3) {
        StringBuilder sb = new StringBuilder();
        sb.append("设置是否开启debug模式:" + z2);
        debugMode = z2;
        forceDebug = z2;
        TsapiResponse cVar = serverConfig;
        if (cVar != null && cVar.hasDebugMode) {
            forceDebug = cVar.debugEnabled;
            sb.append(", 服务已经下发了debug开关：");
            sb.append(serverConfig.debugEnabled);
            sb.append(", 是否上传按照服务端下发的执行");
        }
        if (appContext != null) {
            if (config == null) {
                config = new LogConfig2();
            }
            updateConfig(appContext, config, z);
        }
        logInfo(z, sb.toString(), LogRecord.create(null, new CallLog(false, "SDKLog", "setDebugEnabled")));
    }

    private static List<String> splitFilter(String str) {
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        ArrayList arrayList = new ArrayList();
        Collections.addAll(arrayList, str.split("&"));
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
                String str = SCTXUtil.formatTime(System.currentTimeMillis(), "yyyyMMddHH") + ".log";
                if (TextUtils.isEmpty(logFileName) || !str.equals(logFileName)) {
                    logFileName = str;
                }
                if (!initialized) {
                    LogConfig2 loadLogConfig = SCTXUtil.loadLogConfig(context, z);
                    if (loadLogConfig == null) {
                        loadLogConfig = new LogConfig2();
                    }
                    config = loadLogConfig;
                    List<String> splitList = splitFilter(loadLogConfig.getFilter());
                    ErrorReporter.init(context, SCTXUtil.getSdkConfig());
                    boolean z3 = forceDebug || debugMode || CoreConfig.debug;
                    LogController.getInstance(SCTXUtil.getSdkConfig()).init(context, loadLogConfig.isEnabled() || z3, loadLogConfig.isMobile() || z3, loadLogConfig.isDebugWrite() || z3, loadLogConfig.isDebugUpload() || z3, splitList);
                    logDebug(z, envTag, LogRecord.create(null, new CallLog(false, "SDKLog", "init")));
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
        if (initialized) {
            LogController.getInstance(SCTXUtil.getSdkConfig()).flush(z);
        }
    }

    public static void logDebug(boolean z, String str, LogRecord logRecord) {
    }

    private static synchronized void calibrateTime(long j) {
        try {
            if (serverTimeOffset > 0) {
                return;
            }
            long currentElapsedMillis = j - SCTXUtil.currentElapsedMillis();
            if (currentElapsedMillis <= 0) {
                return;
            }
            serverTimeOffset = currentElapsedMillis;
        } catch (Throwable unused) {
            serverTimeOffset = -1;
        }
    }

    private static void syncServerTime(Context context, boolean z) {
        if (context != null) {
            appContext = context;
            TaskExecutor.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    LogRecord create = LogRecord.create(null, new CallLog(false, "SDKLog", "syncServerTime"));
                    StringBuilder sb = new StringBuilder();
                    sb.append("同步服务器时间");
                    try {
                        TsapiResponse cVar = (TsapiResponse) new TsapiRequest(context, z).execute();
                        SdkLogger.setServerConfig(cVar);
                        if (cVar.errorCode == 0 || cVar.errorCode == 10000) {
                            sb.append(", 成功。");
                            sb.append("serTs:");
                            sb.append(cVar.serverTime);
                            SdkLogger.setServerTime(cVar.serverTime);
                            if (cVar.hasDebugMode) {
                                sb.append(", 下发debug信息:");
                                sb.append(cVar.debugEnabled);
                                SdkLogger.setForceDebug(cVar.debugEnabled);
                            } else {
                                sb.append(", 不包含debug信息。");
                            }
                            SdkLogger.logDebug(z, sb.toString(), create);
                        } else {
                            sb.append(", 失败！！！错误码：" + cVar.errorCode);
                            SdkLogger.logWarn(z, sb.toString(), create);
                        }
                        if (SdkLogger.getConfig() == null) {
                            SdkLogger.setConfig(new LogConfig2());
                        }
                        SdkLogger.updateConfig(context, SdkLogger.getConfig(), z);
                    } catch (Throwable unused) {
                        StringBuilder sb2 = sb;
                        sb2.append(",出现异常！！！");
                        SdkLogger.logWarn(z, sb2.toString(), create);
                    }
                }
            });
        }
    }

    private static volatile long serverTimeOffset = -1;

    public static synchronized long getServerTime() {
        synchronized (SdkLogger.class) {
            if (serverTimeOffset > 0) {
                return SCTXUtil.currentElapsedMillis() + serverTimeOffset;
            }
            return System.currentTimeMillis();
        }
    }

    public static void logError(boolean z, String str, LogRecord logRecord, Throwable th) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("des", str);
            if (!(logRecord.entry == null || TextUtils.isEmpty(logRecord.entry.toJson().toString()))) {
                jSONObject.put("data", logRecord.entry.toJson());
            }
            jSONObject.put("error", ALCLogUtils.getExceptionMessage(th));
        } catch (Throwable unused) {
        }
        SLog.e("oldLogError", "", jSONObject.toString());
    }

    public static void updateConfig(Context context, LogConfig2 logConfig2, boolean z) {
        if (logConfig2 != null) {
            try {
                config = logConfig2;
                if (!initialized) {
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
                boolean z2 = true;
                boolean z3 = forceDebug || debugMode || CoreConfig.debug;
                List<String> splitList = splitFilter(logConfig2.getFilter());
                LogController.getInstance(SCTXUtil.getSdkConfig()).updateConfig(logConfig2.isEnabled() || z3, logConfig2.isMobile() || z3, logConfig2.isDebugWrite() || z3, logConfig2.isDebugUpload() || z3, splitList);
                if (!logConfig2.isForceUpload()) {
                    z2 = false;
                }
                flushLogs(z2);
            } catch (Throwable th) {
                if (verbose) {
                    th.printStackTrace();
                }
            }
        }
    }
}
