/*
 * Checks a JSON reply from a server API and throws SctxException when the reply reports a failure.
 * checkResponse recognises two reply shapes, an errcode/errmsg pair or a status/infocode/info
 * triple. It routes error codes to throwOnError, which logs the whole reply before it throws.
 */
package com.amap.sctx.utils;

import android.content.Context;
import android.text.TextUtils;

import com.amap.sctx.core.CoreConfig;
import com.amap.sctx.core.SctxException;
import com.amap.sctx.log.HttpLog;
import com.amap.sctx.log.LogRecord;
import com.amap.sctx.log.SdkLogger;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CryptoUtils;

public class ApiResponseValidator {
    public static void checkResponse(Context context, String json, String api, boolean logEnabled)
            throws
            SctxException {
        try {
            JSONObject respObj = new JSONObject(json);

            // Replies with neither shape pass without error, as does any status other than "0" or
            // "1".
            if (respObj.has("errcode")) {
                int msg = respObj.optInt("errcode");
                String info = respObj.optString("errmsg");
                throwOnError(context, msg, info, respObj, api, logEnabled);
            } else if (respObj.has("status") && respObj.has("infocode")) {
                String status = respObj.optString("status");
                int infoCode = respObj.optInt("infocode");
                if ("1".equals(status)) {
                    return;
                }
                String info = respObj.optString("info");
                if ("0".equals(status)) {
                    throwOnError(context, infoCode, info, respObj, api, logEnabled);
                }
            }
        } catch (JSONException e) {
            // Text that is not valid JSON is reported as a protocol error, not as an API error
            // code.
            throw new SctxException("协议解析错误 - ProtocolException");
        }
    }

    public static void throwOnError(Context context, int msg, String info, JSONObject resp, String api, boolean
            logEnabled)
            throws SctxException {
        // Codes 0 and 10000 count as success in either shape, so status "0" with infocode 10000
        // still returns normally.
        if (msg == 0 || msg == 10000) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(api).append(" 返回失败！").append (resp.toString());
        if (context != null) {
            // Only for 10001 and 10002, and only when a context is given, the log also carries the
            // key in use plus the app's signature and package.
            if (msg == 10001 || msg == 10002) {
                sb.append("鉴权失败！！").append("#key#");
                if (TextUtils.isEmpty(CoreConfig.apiKey)) {
                    sb.append(CryptoUtils.getApiKey(context));
                } else {
                    sb.append(CoreConfig.apiKey);
                }
                sb.append("#SHA1AndPackage#")
                        .append(CryptoUtils.getSha1AndPackage(context.getApplicationContext()));
            }
        }

        SdkLogger.logError(logEnabled, sb.toString(), LogRecord.create(null, new HttpLog(api)),
                null);
        throw new SctxException(msg, info);
    }
}
