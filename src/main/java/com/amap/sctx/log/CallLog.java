/*
 * Log entry for a method call whose type is 101 or 102 depending on the constructor flag. Its JSON
 * always holds the class and message type, and adds the description and detail only when they are
 * non-empty.
 */
package com.amap.sctx.log;

import android.text.TextUtils;

import org.json.JSONObject;

public class CallLog extends LogItem {
    public String cls;
    private String detail;
    public String msgType;

    public CallLog(boolean z, String cls, String msgType) {
        // The flag only chooses the inherited type code: true gives 101 and false gives 102.
        if (z) {
            this.type = 101;
        } else {
            this.type = 102;
        }
        this.cls = cls;
        this.msgType = msgType;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    @Override // com.amap.sctx.log.LogItem
    public JSONObject toJson() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("cls", this.cls);
            jSONObject.put("mt", this.msgType);
            if (!TextUtils.isEmpty(this.description)) {
                jSONObject.put("des", this.description);
            }
            if (!TextUtils.isEmpty(this.detail)) {
                jSONObject.put("detail", this.detail);
            }
        } catch (Throwable unused) {
        }
        return jSONObject;
    }
}
