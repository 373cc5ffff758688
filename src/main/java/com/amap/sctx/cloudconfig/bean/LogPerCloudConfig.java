/*
 * Parses the logging performance config: a timing switch, the supported item names from the
 * android array, a timeout-output switch and a timeout value. Parsing runs once in the constructor
 * and logs failures instead of throwing them.
 */
package com.amap.sctx.cloudconfig.bean;

import com.amap.sctx.alclog.util.ALCLogUtils;
import com.cynetia.log.SLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogPerCloudConfig extends BaseCloudConfig {

    // 是否开启sLog执行耗时
    private boolean slogPerfEnable;
    // 支持sLog性能统计的项
    private final ArrayList<String> slogPerfSupport = new ArrayList<>();

    // 是否开启sLog超时输出
    private boolean slogCalTimeoutEnable;
    // 超时判断时间
    private int slogCalTimeout;

    public LogPerCloudConfig(String json) {
        super(json);
        parseConfig();
    }


    public int getSlogCalTimeout() {
        return slogCalTimeout;
    }

    public ArrayList<String> getSlogPerfSupport() {
        return slogPerfSupport;
    }

    public boolean isSlogCalTimeoutEnable() {
        return slogCalTimeoutEnable;
    }

    public boolean isSlogPerfEnable() {
        return slogPerfEnable;
    }

    public void parseConfig() {
        try {
            JSONObject jsonObject = new JSONObject(json);

            int slogPerfEnableInt = jsonObject.optInt("slogPerfEnable");
            // The switch is on only when the value is 1; a missing key reads as 0.
            slogPerfEnable = slogPerfEnableInt == 1;

            JSONArray optJSONArray = jsonObject.optJSONArray("android");
            if (null != optJSONArray) {
                for (int i = 0; i < optJSONArray.length(); i++) {
                    // If getString throws on an element, the remaining assignments are skipped, so
                    // both timeout fields keep their field defaults of false and 0.
                    slogPerfSupport.add(optJSONArray.getString(i));
                }
            }
            int slogCalTimeoutEnableInt = jsonObject.optInt("slogCalTimeoutEnable");
            slogCalTimeoutEnable = slogCalTimeoutEnableInt == 1;

            // The fallback of 60 applies only when the key is absent from JSON that parsed; if the
            // text fails to parse, slogCalTimeout stays 0.
            slogCalTimeout = jsonObject.optInt("slogCalTimeout", 60);

        } catch (JSONException e) {
            SLog.e("sctxCloudConfig", "parseCloudConfigError", "解析日志云控配置失败 :" + ALCLogUtils.getExceptionMessage(e));
        }
    }

    @Override
    public String toString() {
        return "LogPerCloudConfig{" +
                "slogPerfEnable=" + slogPerfEnable +
                ", slogPerfSupport=" + slogPerfSupport +
                ", slogCalTimeoutEnable=" + slogCalTimeoutEnable +
                ", slogCalTimeout=" + slogCalTimeout +
                '}';
    }
}
