/*
 * Reads and writes boolean switches and string cloud configs in one lazily created key-value
 * store, named by whether the current process is the main one. Every getter and setter goes
 * through getKeyValueStorer, so all share the same store instance. getBasicCloud parses one stored
 * string into a cached JSONObject, and getAllSwitch flattens every stored entry into one delimited
 * string.
 */
package com.amap.location.support.util;

import com.amap.location.support.AmapContext;
import com.amap.location.support.app.MessageCenter;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.storage.KeyValueStorer;

import java.util.Map;

import org.json.JSONObject;

/**
 * 开关帮助类
 */
public class CloudSwitchHelper {
    private static final String TAG = "switchhelper";
    private static final String SP_CLOUD_CONFIG = "sp_switch_cloud";
    public static final String SP_SILENT_SWITCH = "sp_silent_switch";

    //新采集开关，GNSS重置开关，离线定位开关
    public static final String SP_NEWCOL_SWITCH = "sp_new_col_switch";
    public static final String SP_GNSS_RESET_SWITCH = "sp_gnss_reset_switch";
    public static final String SP_OFFLINE_SWITCH = "sp_offline_switch";
    public static final String SP_BASIC_CLOUD = "sp_basic_cloud";
    public static final String SP_AMAPSERVICE_SWITCH = "sp_amapservice_switch";
    public static final String SP_DIM_SWITCH = "sp_dim_switch";
    public static final String SP_GNSSRES_CLOUD = "sp_gnssres_cloud";
    public static final String SP_PLUGIN_CLOUD = "sp_plugin_cloud";
    /**
     * Created on first use and then reused; the main process gets "sp_switch_cloud_main", any
     * other process gets "sp_switch_cloud".
     */
    private static KeyValueStorer sSp;
    /**
     * Cache of the parsed basic cloud config; stays null until a non-empty value parses.
     */
    private static JSONObject sBasicCloud;

    private static KeyValueStorer getKeyValueStorer() {
        if (sSp == null) {
            // The store name is fixed by the first call, so later calls reuse it even if the
            // process check would change.
            sSp = AmapContext.getKeyValueStorerManager().create(MessageCenter.isMainProcess() ? SP_CLOUD_CONFIG + "_main" : SP_CLOUD_CONFIG);
        }
        return sSp;
    }
    /**
     * 获取开关
     */
    public static boolean getSwitchStatus(String switchKey, boolean defaultStatus) {
        // Returns defaultStatus when the key has not been saved.
        return getKeyValueStorer().getBoolean(switchKey, defaultStatus);
    }

    /**
     * 获取云控配置
     */
    public static String getCloud(String updateKey, String defaultConfig) {
        // Returns defaultConfig when the key has not been saved.
        return getKeyValueStorer().getString(updateKey, defaultConfig);
    }

    /**
     * basic的开关
     */
    public static JSONObject getBasicCloud() {
        // Once parsed, the cache is never refreshed, so a later saveCloud of SP_BASIC_CLOUD is not
        // seen by this method in the same process.
        if (sBasicCloud == null) {
            try {
                String cloudConfig = CloudSwitchHelper.getCloud(CloudSwitchHelper.SP_BASIC_CLOUD, "");
                if (!TextUtils.isEmpty(cloudConfig)) {
                    sBasicCloud = new JSONObject(cloudConfig);
                }
            } catch (Exception ex) {
                // A parse failure leaves the cache null, so the next call tries to parse again.
                ALLog.d(ex);
            }
        }
        // Callers never get null; with no stored or valid config they get a fresh empty object
        // each time.
        return sBasicCloud == null ? new JSONObject() : sBasicCloud;
    }

    /**
     * 保存开关
     */
    public static void saveSwitchStatus(String switchKey, boolean status) {
        getKeyValueStorer().putBoolean(switchKey, status);
        // Writes are saved at once, one save per call.
        getKeyValueStorer().save();
    }

    /**
     * 保存云控配置
     */
    public static void saveCloud(String cloudKey, String cloud) {
        getKeyValueStorer().putString(cloudKey, cloud);
        getKeyValueStorer().save();
    }

    public static String getAllSwitch() {
        // Each non-null entry becomes "key:value#@#", so {a=true, b=1} gives "a:true#@#b:1#@#" in
        // the map's key order.
        StringBuffer controlSwitch = new StringBuffer();
        Map<String, ?> switchMap = getKeyValueStorer().getAll();
        try {
            if (switchMap != null) {
                for (String key : switchMap.keySet()) {
                    if (switchMap.get(key) != null) {
                        controlSwitch.append(key);
                        controlSwitch.append(":");
                        controlSwitch.append(switchMap.get(key).toString());
                        controlSwitch.append("#@#");
                    }
                }
            }
        } catch (Exception e) {
            ALLog.d(e);
        }
        return controlSwitch.toString();
    }
}
