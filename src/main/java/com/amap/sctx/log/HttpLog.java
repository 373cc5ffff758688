/*
 * Log entry of type 105 for a request URI, serialized with the URI, an optional description, and
 * the result and detail fields.
 */
package com.amap.sctx.log;

import android.text.TextUtils;

import org.json.JSONObject;

public class HttpLog extends LogItem {
    private String result;
    private String detail;
    private String uri;

    public HttpLog(String uri) {
        this.type = 105;
        this.uri = uri;
    }

    @Override // com.amap.sctx.log.LogItem
    public JSONObject toJson() {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("uri", this.uri);
            if (!TextUtils.isEmpty(this.description)) {
                jSONObject.put("des", this.description);
            }
            // org.json removes a key when put receives null, so result and detail appear in the
            // output only once they hold a value.
            jSONObject.put("result", this.result);
            jSONObject.put("detail", this.detail);
        } catch (Throwable unused) {
        }
        return jSONObject;
    }
}
