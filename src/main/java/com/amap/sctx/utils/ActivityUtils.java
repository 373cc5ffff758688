/*
 * Fetches a cloud configuration, reads its log section into a LogConfig2, stores that object in
 * shared preferences and hands it to SdkLogger. loadCloudConfig must run first: it saves the
 * context in a static field that parseLogConfig later uses for storage, then requests the config
 * asynchronously. Its callback passes the JSON to applyLogConfig. Each flag falls back to the
 * default held by a fresh LogConfig2 when the key is absent or empty.
 */
package com.amap.sctx.utils;

import android.content.Context;
import android.text.TextUtils;

import com.amap.sctx.log.CallLog;
import com.amap.sctx.log.LogConfig2;
import com.amap.sctx.log.LogRecord;
import com.amap.sctx.log.SdkLogger;

import org.json.JSONObject;

import unnamed.CloudConfigClient;

/**
 * 云控日志参数工具
 */
public class ActivityUtils {
    /**
     * Set only by loadCloudConfig, so it remains null if applyLogConfig is called before any
     * fetch.
     */
    private static Context appContext = null;

    public static void applyLogConfig(JSONObject config, boolean logEnabled) {
        ActivityUtils.parseLogConfig(config, logEnabled);
    }

    private static void parseLogConfig(JSONObject config, boolean logEnabled) {
        if (config == null) {
            return;
        }

        // When there is no section under this key, nothing is stored and only a warning may be
        // logged.
        JSONObject logConfig = config.optJSONObject("17E");
        if (logConfig != null) {
            if (SdkLogger.verbose) {
                SdkLogger.logDebug(logEnabled, "原始日志参数：" + logConfig, LogRecord
                        .create(null, new CallLog(false, "CloudUtil", "loadLogConfig")));
            }
            try {
                LogConfig2 logCfg = new LogConfig2();

                logCfg.setEnabled(
                        readBooleanOption(logConfig, "able", logCfg.isEnabled()));
                logCfg.setMobile(
                        readBooleanOption(logConfig, "mobile", logCfg.isMobile()));
                logCfg.setDebugWrite(
                        readBooleanOption(logConfig, "debugwrite", logCfg.isDebugWrite()));
                logCfg.setDebugUpload(
                        readBooleanOption(logConfig, "debugupload", logCfg.isDebugUpload()));
                // Unlike the flags, filter has no default: a missing key gives the empty string
                // from optString.
                logCfg.setFilter(logConfig.optString("filter"));
                logCfg.setForceUpload(
                        readBooleanOption(logConfig, "forcedUpload", logCfg.isForceUpload()));

                if (SdkLogger.verbose) {
                    SdkLogger
                            .logDebug(logEnabled, "拉取日志参数：" + logCfg.toString(),
                                    LogRecord.create(null, new CallLog(false, "CloudUtil", "loadLogConfig")));
                }

                PreferenceUtils.putParcelablePref(appContext, "amap_sctx_config_log",
                        "log_5.3.0", logCfg);
                // Any failure while building, storing or applying the config is swallowed, so the
                // fetch callback never throws.
                SdkLogger.updateConfig(appContext, logCfg, logEnabled);
            } catch (Throwable e) {
            }
        } else {
            if (SdkLogger.verbose) {
                SdkLogger.logWarn(logEnabled, "获取云控日志参数失败!", LogRecord
                        .create(null, new CallLog(false, "CloudUtil", "loadLogConfig")));
            }
        }
    }

    /**
     * 获取云控日志参数
     */
    public static void loadCloudConfig(Context context, final boolean logEnabled) {
        if (context == null) {
            return;
        }
        appContext = context;
        CloudConfigClient.fetchConfig(context, SCTXUtil.getSdkConfig(), "17E",
                new CloudConfigClient.CloudConfigCallback() {
                    @Override
                    public void onResult(CloudConfigClient.CloudConfigResult result) {
                        if (result != null) {
                            ActivityUtils.applyLogConfig(result.json, logEnabled);
                        }
                    }
                });
    }

    /**
     * Returns defaultValue for a null object, a missing key or an empty value, so an absent key
     * leaves the field unchanged. Otherwise CloudConfigClient.parseBoolean decides, and it gets
     * the same default as its fallback.
     */
    private static boolean readBooleanOption(JSONObject logConfig, String key, boolean defaultValue) {
        if (logConfig == null) {
            return defaultValue;
        }
        String value = logConfig.optString(key);
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        return CloudConfigClient.parseBoolean(value, defaultValue);
    }
}
