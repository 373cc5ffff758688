/*
 * Fetches a small server config over "v1/meta/cc" and turns its JSON reply into a TsapiResponse.
 * buildParams sends only the key from CryptoUtils. parseString copies the error fields. When
 * errcode is 10000 it rewrites the code to 0 and reads the data object's hex "cc" string, which it
 * decrypts into nested JSON carrying the server time and the debug-mode flags.
 */
package com.amap.sctx.request.tsapiLog.cc;

import android.content.Context;
import android.text.TextUtils;

import com.amap.sctx.request.BaseRequest;
import com.amap.sctx.utils.SCTXUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.CryptoUtils;

public class TsapiRequest extends BaseRequest {


    /**
     * isShareMode comes from the caller rather than being fixed, so this one class serves both
     * modes; isBinary stays false here, unlike the upload request.
     */
    public TsapiRequest(Context context, boolean isShareMode) {
        super(context);
        this.isBinary = false;
        this.isShareMode = isShareMode;
    }

    @Override
    public TsapiResponse parseString(String result) throws Throwable {
        JSONObject rsp = new JSONObject(result);
        int errCode = -1;
        String errMsg  = "";
        String errDetail = "";
        if (rsp.has("errcode") ) {
            errCode = rsp.optInt("errcode");
            errMsg = rsp.optString("errmsg");
            errDetail = rsp.optString("errdetail");
        }
        TsapiResponse tsapiResponse = new TsapiResponse();
        tsapiResponse.errorCode = errCode;
        tsapiResponse.errorMessage = errMsg;
        tsapiResponse.errorDetail = errDetail;

        // Only errcode 10000 is rewritten to 0; any other code is returned unchanged, with
        // serverTime -1 and both debug flags false.
        if (tsapiResponse.errorCode == 10000) {
            tsapiResponse.errorCode = 0;
            if (!SCTXUtil.isBlankString(rsp.optString("data"))) {
                // getJSONObject throws when data is present but is not an object, and that
                // exception leaves parseString.
                JSONObject logDataJson = rsp.getJSONObject("data");
                if (logDataJson != null) {
                    String cc = logDataJson.optString("cc");
                    if (!TextUtils.isEmpty(cc)) {
                        // cc is a hex string: it is turned into bytes, decrypted by
                        // SCTXUtil.decryptPayload, and read as UTF-8 JSON.
                        String ccStr = new String(SCTXUtil.decryptPayload(SCTXUtil.hexStringToBytes(cc)), "utf-8");
                        JSONObject ccStr2JSONObject = new JSONObject(ccStr);
                        // optLong gives 0 when serverTs is missing, so a decrypted cc without it
                        // sets serverTime to 0, not to the default -1.
                        tsapiResponse.serverTime = ccStr2JSONObject.optLong("serverTs");
                        JSONObject debugModeJsonObject = ccStr2JSONObject.optJSONObject("debugMode");
                        if (debugModeJsonObject != null) {
                            // hasDebugMode records only that the enable key exists, while
                            // debugEnabled needs its value to be 1, so {"enable":0} gives true and
                            // false.
                            if (debugModeJsonObject.has("enable")) {
                                tsapiResponse.hasDebugMode = true;
                            }
                            tsapiResponse.debugEnabled = debugModeJsonObject.optInt("enable", 0) == 1;
                        }
                    }
                }
            }
        }
        return tsapiResponse;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put("key", CryptoUtils.getKey(context));
        return params;
    }

    @Override
    public String getUri() {
        return "v1/meta/cc";
    }
}
