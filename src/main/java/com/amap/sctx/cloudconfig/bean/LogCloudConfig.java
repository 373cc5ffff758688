/*
 * Parses the logging config into a rule string and an on/off flag, once in the constructor. A
 * parse failure is logged and leaves the rules null and the flag false.
 */
package com.amap.sctx.cloudconfig.bean;

import com.amap.sctx.alclog.util.ALCLogUtils;
import com.cynetia.log.SLog;

import org.json.JSONException;
import org.json.JSONObject;

public class LogCloudConfig extends BaseCloudConfig {
    // 日志sLog规则
    private String slogRules;
    // 是否开启sLog
    private boolean slogEnable = false;

    public LogCloudConfig(String json) {
        super(json);
        parseConfig();
    }


    public String getSlogRules() {
        return slogRules;
    }

    public boolean isSlogEnable() {
        return slogEnable;
    }

    public void parseConfig() {
        try {
            JSONObject jsonObject = new JSONObject(json);

            slogRules = jsonObject.optString("slogRules");
            int slogEnableInt = jsonObject.optInt("slogEnable");
            // Only the number 1 enables logging; a missing slogEnable reads as 0, and a missing
            // slogRules reads as an empty string.
            slogEnable = slogEnableInt == 1;
        } catch (JSONException e) {
            SLog.e("sctxCloudConfig", "parseCloudConfigError", "解析日志云控配置失败 :" + ALCLogUtils.getExceptionMessage(e));
        }
    }

    @Override
    public String toString() {
        return "LogCloudConfig{" +
                "mLogCouldControlConfig='" + slogRules + '\'' +
                ", slogEnable=" + slogEnable +
                '}';
    }
}
