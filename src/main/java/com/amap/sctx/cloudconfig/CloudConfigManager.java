/*
 * Fetches remote configuration on a background thread, stores each known entry's value and version
 * in preferences, and turns the stored values into typed config objects for callers.
 * requestCloudConfig queues fetchCloudConfig, which waits two seconds and sends the stored
 * versions and last location. It passes the response to updateConfigs and then rebuilds the
 * in-memory cache with loadCachedConfigs. getCloudConfig reads only that cache, so it returns null
 * until loadCachedConfigs has run at least once. A listener registered for a key receives the raw
 * value string when that key's entry is processed.
 */
package com.amap.sctx.cloudconfig;

import android.text.TextUtils;

import com.amap.sctx.SCTXConfig;
import com.amap.sctx.alclog.SExceptionLog;
import com.amap.sctx.cloudconfig.bean.BaseCloudConfig;
import com.amap.sctx.cloudconfig.bean.DriverTTSConfig;
import com.amap.sctx.cloudconfig.bean.LogCloudConfig;
import com.amap.sctx.cloudconfig.bean.LogGetBackConfig;
import com.amap.sctx.cloudconfig.bean.LogPerCloudConfig;
import com.amap.sctx.cloudconfig.bean.UploadPositionCloudConfig;
import com.amap.sctx.request.cloudcontrol.CloudControlQuery;
import com.amap.sctx.request.cloudcontrol.CloudControlRequest;
import com.amap.sctx.request.cloudcontrol.CloudControlResponse;
import com.amap.sctx.request.cloudcontrol.CloudInfo;
import com.amap.sctx.utils.TaskExecutor;
import com.cynetia.log.SLog;
import com.cynetia.log.SRLog;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudConfigManager {
    /**
     * Lists every key the manager handles; keys in the response that are not in this map are
     * ignored. Each class needs a public constructor that takes the JSON string, because
     * loadCachedConfigs creates it by reflection.
     */
    private static final Map<String, Class<? extends BaseCloudConfig>> configClassMap = new HashMap<String, Class<? extends BaseCloudConfig>>() {
        {
            put("SCTXDriverSLogConfig", LogCloudConfig.class);
            put("SCTXDriverSLogPerfConfig", LogPerCloudConfig.class);
            put("SCTXDriverCarEmptyUploadConfig", UploadPositionCloudConfig.class);
            put("SCTXDriverGetBackLogConfig", LogGetBackConfig.class);
            put("SCTXDriverTTSConfig", DriverTTSConfig.class);
        }
    };
    /**
     * Created lazily and accessed only inside the two synchronized methods; it holds an entry only
     * for keys whose stored value is non-empty.
     */
    private Map<String, BaseCloudConfig> cloudConfigCache;

    /**
     * Holds at most one listener per key; registering again for a key replaces the earlier
     * listener.
     */
    private final Map<String, ConfigListener> listenerMap = new HashMap<>();

    /**
     * An entry whose value is missing or empty is skipped, so its stored value, version and
     * listener all stay untouched. Status 1 stores the value, and status 3 empties both the stored
     * value and the value passed to the listener. Any other status stores nothing, but the
     * listener still gets the received value and the version is still saved.
     */
    private void updateConfigs(JSONObject jsonObject) {
        for (Map.Entry<String, Class<? extends BaseCloudConfig>> entry : configClassMap.entrySet()) {
            String key = entry.getKey();
            JSONObject config = jsonObject.optJSONObject(key);
            if (config != null) {
                String value = config.optString("value");
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                // 1 更新配置 3 清除配置
                int status = config.optInt("status");
                if (status == 1) {
                    CloudConfigPrefs.saveCloudConfigValue(key, value);
                } else if (status == 3) {
                    CloudConfigPrefs.saveCloudConfigValue(key, "");
                    value = "";
                }
                if (listenerMap.containsKey(key)) {
                    ConfigListener listener = listenerMap.get(key);
                    if (listener != null) {
                        listener.onValueUpdated(value);
                    }
                }
                // Saved after the value so the next request reports this version through
                // buildVersionJson; a missing version is saved as an empty string.
                CloudConfigPrefs.saveCloudConfigVersion(key, config.optString("version"));

                SLog.i("sctxCloudConfig", key, "updateSuccess", value);
            }
        }
    }

    public static CloudConfigManager getInstance() {
        return CloudConfigManager.SingletonHolder.getInstance();
    }

    public static class SingletonHolder {

        private final static CloudConfigManager instance = new CloudConfigManager();

        public static CloudConfigManager getInstance() {
            return SingletonHolder.instance;
        }
    }


    /**
     * 获取上次定位地点
     */
    private String[] getLocation() {
        // Falls back to "0","0" unless the stored text splits into exactly two parts. For example,
        // "12.5,30.1" gives both parts, while "12.5," splits into one part because split drops
        // trailing empty strings, so the fallback is kept.
        String[] location = new String[]{"0", "0"};
        String locationStr = CloudConfigPrefs.getLastLocationKey();
        if (!TextUtils.isEmpty(locationStr)) {
            String[] temp = locationStr.split(",");
            if (temp.length == 2) {
                location[0] = temp[0];
                location[1] = temp[1];
            }
        }
        return location;
    }


    /**
     * Runs on the executor thread queued by requestCloudConfig; the two-second sleep blocks that
     * thread before the request is built.
     */
    private void fetchCloudConfig() {
        try {
            // 延迟2s再请求云控
            Thread.sleep(2000);
        } catch (InterruptedException e) {

        }
        String[] location = getLocation();
        // 构建版本数据
        String moudle = buildVersionJson();
        String strBuild = "sdkVersion : " + "5.3.0" + " | " + "location : " + location[0] + "," + location[1] + " | " + "moudle : " + moudle;
        SLog.i("sctxCloudConfig", "startGetCloudConfig", strBuild);
        CloudControlQuery query = new CloudControlQuery("5.3.0", location[0], location[1], moudle);
        CloudControlRequest request = new CloudControlRequest(SCTXConfig.getApplicationContext(), query);

        try {
            // A null result is dropped without logging; any exception from the request or from
            // parsing the content is caught and logged.
            CloudControlResponse result = request.execute();
            if (result != null) {
                CloudInfo cloudInfo = result.cloudInfo;
                if (cloudInfo != null && cloudInfo.getContent() != null) {
                    updateConfigs(new JSONObject(cloudInfo.getContent()));
                    // Runs after updateConfigs so the cache matches what was just written; apply
                    // updates the in-memory preferences immediately, so the new values are visible
                    // here.
                    loadCachedConfigs();
                } else {
                    SRLog.e("sctxCloudConfig", "getCloudConfigError", "ALCUploadResult is null");
                }
            }
        } catch (Exception e) {
            SRLog.e("sctxCloudConfig", "getCloudConfigError", "updateCouldControlConfig Exception : " + e.getMessage());
        }
    }

    /**
     * Rebuilds one object per known key from preferences: a non-empty value replaces the cached
     * object, and an empty or missing value removes it. A reflection failure is logged for that
     * key only, leaving its earlier cached object in place, and the loop continues.
     */
    public synchronized void loadCachedConfigs() {
        if (cloudConfigCache == null) {
            cloudConfigCache = new HashMap<>(8);
        }

        for (Map.Entry<String, Class<? extends BaseCloudConfig>> entry : configClassMap.entrySet()) {
            try {
                String config = CloudConfigPrefs.getCloudConfigValue(entry.getKey());
                if (!TextUtils.isEmpty(config)) {
                    BaseCloudConfig cloudConfig = entry.getValue().getConstructor(String.class).newInstance(config);
                    cloudConfigCache.put(entry.getKey(), cloudConfig);
                } else {
                    cloudConfigCache.remove(entry.getKey());
                }
            } catch (IllegalAccessException | InstantiationException | NoSuchMethodException |
                     InvocationTargetException e) {
                SExceptionLog.e("sctxCloudConfig",e);
            }
        }
    }

    public void requestCloudConfig() {
        TaskExecutor.getInstance().execute(this::fetchCloudConfig);
    }

    /**
     * The cast is unchecked, so asking for the wrong subclass for a key fails with
     * ClassCastException at the caller's assignment, not here.
     */
    public synchronized <T extends BaseCloudConfig> T getCloudConfig(String key) {
        if (cloudConfigCache == null) {
            SLog.i("sctxCloudConfig", key, "getCloudConfig", "mCloudConfigCacheMap is null");
            return null;
        }
        BaseCloudConfig baseCloudConfig = cloudConfigCache.get(key);
        if (baseCloudConfig == null) {
            SLog.i("sctxCloudConfig", key, "getCloudConfig", "CloudConfig can't get | mCloudConfigCacheMap size:" + cloudConfigCache.size());
            return null;
        }
        return (T) baseCloudConfig;
    }


    public interface ConfigListener {
        void onValueUpdated(String newValue);
    }

    /**
     * Listeners are invoked on the fetch thread during updateConfigs, not on the thread that
     * registered them.
     */
    public void registerListener(String key, ConfigListener listener) {
        listenerMap.put(key, listener);
    }

    /**
     * Builds one object per known key holding its stored version, for example
     * {"SCTXDriverSLogConfig":{"version":"3"},...}. A key with no stored version gets an empty
     * object, because putting null removes the mapping. Returns an empty string only if building
     * the JSON fails.
     */
    private String buildVersionJson() {
        try {
            JSONObject root = new JSONObject();

            JSONObject slog = new JSONObject();
            slog.put("version", CloudConfigPrefs.getCloudConfigVersion("SCTXDriverSLogConfig"));
            root.put("SCTXDriverSLogConfig", slog);

            JSONObject perf = new JSONObject();
            perf.put("version", CloudConfigPrefs.getCloudConfigVersion("SCTXDriverSLogPerfConfig"));
            root.put("SCTXDriverSLogPerfConfig", perf);

            JSONObject uploadPosition = new JSONObject();
            uploadPosition.put("version", CloudConfigPrefs.getCloudConfigVersion("SCTXDriverCarEmptyUploadConfig"));
            root.put("SCTXDriverCarEmptyUploadConfig", uploadPosition);

            JSONObject logGetBack = new JSONObject();
            logGetBack.put("version", CloudConfigPrefs.getCloudConfigVersion("SCTXDriverGetBackLogConfig"));
            root.put("SCTXDriverGetBackLogConfig", logGetBack);

            JSONObject ttsConfig = new JSONObject();
            ttsConfig.put("version", CloudConfigPrefs.getCloudConfigVersion("SCTXDriverTTSConfig"));
            root.put("SCTXDriverTTSConfig", ttsConfig);

            return root.toString();

        } catch (JSONException e) {
        }
        return "";
    }

}
