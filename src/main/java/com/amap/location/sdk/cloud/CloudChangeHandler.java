package com.amap.location.sdk.cloud;

import com.amap.location.support.cloud.AmapCloudManager;
import com.amap.location.support.util.CloudSwitchHelper;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Applies a new cloud configuration: each switch ("switch" object, key to boolean) and each stored
 * cloud value (the keys CloudSwitchHelper reads, such as sp_basic_cloud) is saved where the SDK's
 * parts read them.
 */
public class CloudChangeHandler {
    public static void onCloudChange() {
        JSONObject all = AmapCloudManager.getInstance().getAll();
        JSONObject switches = all.optJSONObject("switch");
        if (switches != null) {
            Iterator<String> keys = switches.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                CloudSwitchHelper.saveSwitchStatus(key, switches.optBoolean(key));
            }
        }
        String[] clouds = {CloudSwitchHelper.SP_BASIC_CLOUD, CloudSwitchHelper.SP_GNSSRES_CLOUD,
                CloudSwitchHelper.SP_PLUGIN_CLOUD};
        for (String key : clouds) {
            Object value = all.opt(key);
            if (value != null) {
                CloudSwitchHelper.saveCloud(key, value.toString());
            }
        }
    }
}
