/*
 * Parses the android section of the log retrieval config into an enable flag and a list of time
 * windows, each keyed by adiu. It then looks up the window for one adiu. A lookup returns null
 * when the adiu is empty, the feature is disabled, the list is absent or empty, or no entry
 * matches.
 */
package com.amap.sctx.cloudconfig.bean;

import android.text.TextUtils;

import com.amap.sctx.alclog.util.ALCLogUtils;
import com.cynetia.log.SLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogGetBackConfig extends BaseCloudConfig {

    private boolean enable = false;

    private ArrayList<LocalLogConfig> localLogConfigs;

    public LogGetBackConfig(String json) {
        super(json);
        parseConfig();
    }


    public void parseConfig() {
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject androidJsonObj = jsonObject.optJSONObject("android");
            // Without an android object the flag stays false, so every lookup returns null.
            if (androidJsonObj == null) {
                return;
            }

            enable = androidJsonObj.optInt("enable") == 1;
            JSONArray localLogConfigJsonArray = androidJsonObj.optJSONArray("localLogConfig");
            if (localLogConfigJsonArray != null && localLogConfigJsonArray.length() > 0) {
                // The list is assigned before the entries are read. If entry i is not an object or
                // lacks adiu, getJSONObject or getString throws, so entries before i stay in the
                // list and the rest are dropped.
                localLogConfigs = new ArrayList<>();
                for (int i = 0; i < localLogConfigJsonArray.length(); i++) {
                    JSONObject object = localLogConfigJsonArray.getJSONObject(i);
                    // A missing startTime or endTime reads as 0.
                    LocalLogConfig localLogConfig = new LocalLogConfig(object.getString("adiu"), object.optLong("startTime"), object.optLong("endTime"));
                    localLogConfigs.add(localLogConfig);
                }
            }

        } catch (JSONException e) {
            SLog.e("sctxCloudConfig", "parseCloudConfigError", "解析日志云控配置失败 :" + ALCLogUtils.getExceptionMessage(e));
        }
    }

    public LocalLogConfig getLocalLogConfig(String adiu) {
        if (TextUtils.isEmpty(adiu)) {
            return null;
        }
        if (!enable) {
            return null;
        }
        if ((localLogConfigs == null) || (localLogConfigs.size() <= 0)) {
            return null;
        }
        // Returns the first entry whose adiu matches, so a later entry with the same adiu is never
        // returned.
        for (LocalLogConfig localLogConfig : localLogConfigs) {
            if (adiu.equals(localLogConfig.adiu)) {
                return localLogConfig;
            }
        }
        return null;
    }

    public static class LocalLogConfig {
        public String adiu;
        public long startTime;
        public long endTime;

        public LocalLogConfig(String adiu, long startTime, long endTime) {
            this.adiu = adiu;
            this.startTime = startTime;
            this.endTime = endTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public long getStartTime() {
            return startTime;
        }
    }
}
