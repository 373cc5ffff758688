/*
 * Parses the position upload config into an upload frequency and two enable flags, once in the
 * constructor.
 */
package com.amap.sctx.cloudconfig.bean;

import com.amap.sctx.alclog.util.ALCLogUtils;
import com.cynetia.log.SLog;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadPositionCloudConfig extends BaseCloudConfig {
    //上报频率
    private int uploadFrequency = 5;
    private boolean uploadEnable = false;
    private boolean clientUploadEnable = false;

    public UploadPositionCloudConfig(String json) {
        super(json);
        parseConfig();
    }


    public int getUploadFrequency() {
        return uploadFrequency;
    }

    public boolean isClientUploadEnable() {
        return clientUploadEnable;
    }

    public boolean isUploadEnable() {
        return uploadEnable;
    }

    public void parseConfig() {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // The field defaults match the opt fallbacks (5, false, false), so missing keys and
            // unparseable JSON give the same result; each flag is on only when its value is 1.
            uploadFrequency = jsonObject.optInt("uploadFrequency", 5);
            uploadEnable = jsonObject.optInt("uploadEnable", 0) == 1;
            clientUploadEnable = jsonObject.optInt("clientUploadEnable", 0) == 1;
        } catch (JSONException e) {
            SLog.e("sctxCloudConfig", "parseCloudConfigError", "解析日志云控配置失败 :" + ALCLogUtils.getExceptionMessage(e));
        }
    }


    @Override
    public String toString() {
        return "UploadPositionCloudConfig{" +
                "uploadFrequency=" + uploadFrequency +
                ", uploadEnable=" + uploadEnable +
                '}';
    }
}
