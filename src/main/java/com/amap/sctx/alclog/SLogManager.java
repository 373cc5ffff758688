/*
 * Sets up the logging service when the app starts: it takes the logging and performance rules from
 * cloud config, falling back to JSON files bundled in assets, and stops early when no config is
 * found or logging is switched off. Once initialised, it registers for get-back config pushes,
 * schedules a startup upload on the main-thread handler, and routes map exceptions and navigation
 * link logs into SLog. The upload methods pass straight through to ALCLog; the delayed variants go
 * through the same main-thread handler, and time ranges are converted with SCTXUtil before they
 * are sent.
 */
package com.amap.sctx.alclog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.maps.ExceptionLogger;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.navi.AMapNavi;
import com.amap.sctx.SCTXConfig;
import com.amap.sctx.alclog.net.NetworkServiceImpl;
import com.amap.sctx.alclog.util.ALCLogUtils;
import com.amap.sctx.cloudconfig.CloudConfigManager;
import com.amap.sctx.cloudconfig.bean.LogCloudConfig;
import com.amap.sctx.cloudconfig.bean.LogGetBackConfig;
import com.amap.sctx.cloudconfig.bean.LogPerCloudConfig;
import com.amap.sctx.utils.SCTXUtil;
import com.cynetia.bundle.logs.LogConfig;
import com.cynetia.jni.alc.ALCLogLevel;
import com.cynetia.log.SLog;
import com.cynetia.log.SPerfLog;
import com.cynetia.log.SRLog;
import com.cynetia.minimap.alc.ALCLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 日志初始化类
 */
public class SLogManager {
    /**
     * Bound to the main looper, so the startup upload and any delayed get-back upload run on the
     * main thread.
     */
    private final Handler mHandler;

    /**
     * Asset name of the bundled logging rules, read only when the cloud config is absent.
     */
    private static final String LOG_CONFIG_FILE = "log_config.json";

    /**
     * Asset name of the bundled performance rules, read only when the cloud config is absent.
     */
    private static final String LOG_PERF_CONFIG_FILE = "log_perf_config.json";

    public static class SingletonHolder {
        private static final SLogManager INSTANCE = new SLogManager();

        private SingletonHolder() {
        }
    }

    /**
     * Class initialisation of the holder creates the instance once, on the first call.
     */
    public static SLogManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private SLogManager() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Picks the app's external files directory when it is available.
     */
    private String getLogSaveDir(Context context) {
        File saveDir = context.getExternalFilesDir("CynetiaLog");
        // getExternalFilesDir can return null when external storage is unavailable, so the app's
        // internal files directory is used instead.
        if (saveDir == null) {
            return context.getFilesDir().getAbsolutePath() + "/CynetiaLog";
        } else {
            return saveDir.getAbsolutePath();
        }
    }

    /**
     * Combines the level bits with OR; this mask adds DEBUG to the levels in
     * getRecordLogLevelMask.
     */
    private int getDebugRecordLogLevelMask() {
        int mask = ALCLogLevel.LOG_DEBUG.getNum();
        mask |= ALCLogLevel.LOG_INFO.getNum();
        mask |= ALCLogLevel.LOG_WARN.getNum();
        mask |= ALCLogLevel.LOG_ERROR.getNum();
        mask |= ALCLogLevel.LOG_FATAL.getNum();
        return mask;
    }

    /**
     * The mask passed to the builder: INFO, WARN, ERROR and FATAL combined with OR, so DEBUG
     * records are left out.
     */
    private int getRecordLogLevelMask() {
        int mask = ALCLogLevel.LOG_INFO.getNum();
        mask |= ALCLogLevel.LOG_WARN.getNum();
        mask |= ALCLogLevel.LOG_ERROR.getNum();
        mask |= ALCLogLevel.LOG_FATAL.getNum();
        return mask;
    }

    /**
     * Does nothing unless a logging config is found and enabled; only after that are the services
     * initialised, the get-back listener registered and the startup upload scheduled.
     */
    public void initSLog(final Context context) {
        boolean isDefaultLogConfig = false;
        boolean isDefaultPerLogConfig = false;

        // 优先拉取云控日志开关
        LogCloudConfig logCloudConfig = (LogCloudConfig) CloudConfigManager.getInstance().getCloudConfig("SCTXDriverSLogConfig");
        // A cached cloud config takes priority; the bundled asset is only the fallback, and
        // isDefaultLogConfig records which one was used.
        if (logCloudConfig == null) {
            // 兜底，读取框内默认打点rule
            try {
                // An asset that is missing or unreadable throws, and the exception is swallowed,
                // so logCloudConfig stays null and the method returns below.
                String configContent = readConfigFromAssets(context, LOG_CONFIG_FILE);
                if (!TextUtils.isEmpty(configContent)) {
                    logCloudConfig = new LogCloudConfig(configContent);
                    isDefaultLogConfig = true;
                }
            } catch (Exception e) {
            }
        }
        // Without any config there is nothing to initialise, so logging stays off.
        if (logCloudConfig == null) {
            return;
        }
        // 判断云控规则日志开关
        if (!logCloudConfig.isSlogEnable()) {
            return;
        }

        // 初始化日志类
        LogConfig.Builder logConfigBuilder = new LogConfig.Builder();
        // 是否为debug
        logConfigBuilder.setDebug(false);
        // 版本
        logConfigBuilder.setVersion("5.3.0");
        // 文件保存路径
        logConfigBuilder.setLogSaveDir(getLogSaveDir(context));
        // 保存的最大文件数
        logConfigBuilder.setMaxFiles(2500);
        // 最大文件尺寸
        logConfigBuilder.setMaxFileSize(10 * 4096);
        // 日志级别
        logConfigBuilder.setRecordLogLevelMask(getRecordLogLevelMask());
        // 日志模块，记录全部模块
        logConfigBuilder.setRecordGroupMask(4294967295L);

        // 设置网络服务接口
        logConfigBuilder.setNetworkService(NetworkServiceImpl.getInstance());
        // 初始化日志服务
        ALCLog.init(context, logConfigBuilder.build());

        // 设置日志功能开关
        ALCLog.setEnableLog(logCloudConfig.isSlogEnable());

        // 设置云控打点规则
        ALCLog.updateCloudConfig(logCloudConfig.getSlogRules());
        // Logs which source supplied the rules, so a report shows whether bundled defaults were in
        // effect.
        SLog.i("sctxCloudConfig",
                "SCTXDriverSLogConfig",
                isDefaultLogConfig ? "defaultConfig" : "cacheConfig",
                logCloudConfig.toString());

        // 性能日志开关处理
        LogPerCloudConfig perCloudConfig = (LogPerCloudConfig) CloudConfigManager.getInstance().
                getCloudConfig("SCTXDriverSLogPerfConfig");
        // The performance config is optional: if neither source provides it, performance logging
        // is not configured and initialisation still goes on.
        if (perCloudConfig == null) {
            // 兜底，读取框内默认打点rule
            try {
                String configContent = readConfigFromAssets(context, LOG_PERF_CONFIG_FILE);
                if (!TextUtils.isEmpty(configContent)) {
                    perCloudConfig = new LogPerCloudConfig(configContent);
                    isDefaultPerLogConfig = true;
                }
            } catch (Exception e) {
            }
        }
        if (perCloudConfig != null) {
            // Turns performance logging on or off, and limits SPerfLog to the keys the config
            // lists.
            ALCLog.setEnablePerformanceLog(perCloudConfig.isSlogPerfEnable());
            SPerfLog.setSupportKeyList(perCloudConfig.getSlogPerfSupport());
            SLog.i("sctxCloudConfig",
                    "SCTXDriverSLogPerfConfig",
                    isDefaultPerLogConfig ? "defaultConfig" : "cacheConfig",
                    perCloudConfig.toString());
        }

        // 注册补传日志回调
        CloudConfigManager.getInstance().registerListener("SCTXDriverGetBackLogConfig", cloudConfig -> handleGetBackConfig(cloudConfig));
        // 初始化延迟上传策略 - 5S
        mHandler.postDelayed(this::uploadDefault, SLogConstants.DEFAULT_UPLOAD_DELAY_TIME);

        // Runs last, so map and navigation log callbacks are installed only when SLog has been
        // initialised.
        initNaviLog();
    }

    // 读取框内默认配置
    private String readConfigFromAssets(Context context, String fileName) throws IOException {
        // Try-with-resources closes both the reader and the asset stream, and IOException goes to
        // the caller.
        try (InputStream is = context.getAssets().open(fileName);
             BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
            StringBuilder content = new StringBuilder();
            String line;
            // Lines are joined with "\n" and the result is trimmed, so a file with only whitespace
            // gives "" and counts as absent.
            while ((line = reader.readLine()) != null) {
                content.append(line).append("\n");
            }
            return content.toString().trim();
        }
    }

    // map日志回调
    private void initNaviLog() {
        // Sends map download errors and exceptions to SLog under the "mapLogCallback" tag.
        MapsInitializer.setExceptionLogger(new ExceptionLogger() {
            @Override
            public void onDownloaderException(int type, int errorCode) {
                SLog.e("mapLogCallback", "onDownloaderException", "errorCode : " + type + ", responseCode : " + errorCode);
            }

            @Override
            public void onException(Throwable e) {
                SLog.e("mapLogCallback", "onException", ALCLogUtils.getExceptionMessage(e));
            }
        });
        // Each navigation link log is written as "[time]onLogCallback: msg" under the
        // "naviLogCallback" tag.
        AMapNavi.setFullLinkLogCallback((msg, time) -> {
            String logChunk = "[" + time + "]onLogCallback: " + msg;
            SLog.i("naviLogCallback", "onLogCallback", logChunk);
        });
    }

    /**
     * Target of the delayed get-back upload; it runs uploadLogsFrom on the main-thread handler.
     */
    private void runDelayedLogUpload(long startTime, long endTime) {
        uploadLogsFrom(startTime, endTime);
    }

    /**
     * 延迟5S后触发初始化日志上传
     */
    private void uploadDefault() {
        // Trigger type 0 marks the upload made at startup.
        upload(0);
    }

    /**
     * Called with the raw value of the get-back config; it uploads logs only when that value holds
     * an entry for SCTXConfig.getAdiu().
     */
    private void handleGetBackConfig(String configValue) {
        LogGetBackConfig getBackConfig = new LogGetBackConfig(configValue);
        // The lookup is keyed by the adiu value, so a config that names other devices only returns
        // null here.
        LogGetBackConfig.LocalLogConfig localLogConfig = getBackConfig.getLocalLogConfig(SCTXConfig.getAdiu());
        if (localLogConfig != null) {
            SLog.i("sctxSLog", "logGetBack",
                    "get back log | startTime : " + localLogConfig.getStartTime() + ", endTime : " + localLogConfig.getEndTime());
            // The time range is passed on unconverted; uploadLogsFrom converts it when the delay
            // ends.
            uploadLogsFromDelayed(localLogConfig.getStartTime(),
                    localLogConfig.getEndTime());
        }
    }

    /**
     * 上传日志
     *
     * @param loadScene 触发类型，0：启动加载
     */
    public void upload(int loadScene) {
        // Logs the trigger type before handing it to ALCLog.upload.
        SLog.i("sctxSLog", "sendLog",
                "action_upload", "triggerType : " + loadScene);
        ALCLog.upload(loadScene);
    }

    /**
     * 立即上传本地日志到服务器
     */
    public void uploadAllLogsImmediately() {
        // Leaves a log line first, so an upload that is started by hand shows in the trail.
        SLog.i("sctxSLog", "sendLog",
                "action_uploadAllLogsImmediately", "");
        ALCLog.uploadAllLogsImmediately();
    }

    /**
     * 上传指定日志时间范围
     *
     * @param startTime 指定上传的开始时间
     * @param endTime   指定上传的结束时间
     */
    public void uploadLogsFrom(long startTime, long endTime) {
        // Both bounds go through SCTXUtil.formatCompactToLong before they reach ALCLog; the log
        // line below records the values as they came in.
        long start = SCTXUtil.formatCompactToLong(startTime);
        long end = SCTXUtil.formatCompactToLong(endTime);
        SRLog.i("sctxSLog", "logGetBack",
                "get back log | startTime : " + startTime + ", endTime : " + endTime);
        ALCLog.uploadLogsFrom(start, end);
    }

    /**
     * 延迟上传指定日志时间范围到服务器
     *
     * @param startTime 指定上传的开始时间
     * @param endTime   指定上传的结束时间
     */
    public void uploadLogsFromDelayed(final long startTime, final long endTime) {
        // Waits SLogConstants.DEFAULT_UPLOAD_DELAY_TIME on the main-thread handler, then runs
        // uploadLogsFrom.
        mHandler.postDelayed(() -> runDelayedLogUpload(startTime, endTime), SLogConstants.DEFAULT_UPLOAD_DELAY_TIME);
    }
}
