/*
 * Sends a cloud-control query and turns the reply into a CloudControlResponse. getEntityBytes
 * builds the body from the CloudControlQuery through buildQueryString, and buildParams adds the
 * key and cipher parameters. parseString reads code, message and detail. For errcode 10000, it
 * also reads a hex-encoded cloudInfo string, which it decodes, decrypts and wraps in a CloudInfo.
 * Parse failures are logged and rethrown.
 */
package com.amap.sctx.request.cloudcontrol;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.amap.sctx.log.CallLog;
import com.amap.sctx.log.LogRecord;
import com.amap.sctx.log.SdkLogger;
import com.amap.sctx.request.BaseRequest;
import com.amap.sctx.utils.SCTXUtil;
import com.cynetia.log.SLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.CryptoUtils;

public class CloudControlRequest extends BaseRequest<CloudControlQuery, CloudControlResponse> {

    public CloudControlRequest(Context context,CloudControlQuery query) {
        super(context,query);
        isBinary = true;
    }

    @Override
    public CloudControlResponse parseString(String payload) throws Throwable {
        try {
            JSONObject rslt = new JSONObject(payload);
            // Without errcode, these defaults stay and cloudInfo is left null.
            int errorCode = -1;
            String errorMessage = "";
            String detail = "";
            CloudInfo cloudInfo = null;

            if (rslt.has("errcode")) {
                errorCode = rslt.optInt("errcode");
                errorMessage = rslt.optString("errmsg");
                detail = rslt.optString("errdetail");
            }
            CloudControlResponse cloudControlResponse = new CloudControlResponse();
            cloudControlResponse.code = errorCode;
            cloudControlResponse.message = errorMessage;
            cloudControlResponse.detail = detail;
            if (errorCode == 10000) {
                // TextUtils.isEmpty only rejects null or empty text. A string-valued data still
                // reaches optJSONObject, which returns null, so nothing is parsed.
                if (!TextUtils.isEmpty(rslt.optString("data"))) {
                    JSONObject data = rslt.optJSONObject("data");

                    if (data != null) {
                        String cloudInfoContent = data.optString("cloudInfo");
                        if (!TextUtils.isEmpty(cloudInfoContent)) {
                            // The order matters. Each two hex digits become one byte, so a
                            // 64-character string gives 32 bytes. Those bytes are decrypted, and
                            // only the decrypted bytes are decoded as UTF-8 text.
                            byte[] bytes = SCTXUtil.hexStringToBytes(cloudInfoContent);
                            bytes = SCTXUtil.decryptPayload(bytes);
                            cloudInfoContent = new String(bytes, "utf-8");
                            SLog.i("sctxCloudConfig", "getCloudConfig", cloudInfoContent);
                            cloudInfo = new CloudInfo(cloudInfoContent);
                            cloudControlResponse.cloudInfo = cloudInfo;
                        }
                    }

                }
            }
            return cloudControlResponse;
        } catch (Throwable e) {
            String errorInfo = e.getMessage() + Log.getStackTraceString(e);
            SdkLogger.logError(isShareMode, "parseJson 异常！！ : " + payload + "\n error:" + errorInfo, LogRecord.create(null, new CallLog(false, "ALCUploadHandler", "parseJson")), e);
            throw e;
        }
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> paramMap = new HashMap<>(8);
        paramMap.put("key", CryptoUtils.getKey(context));
        paramMap.put("cipher", "1");
        return paramMap;
    }

    @Override
    public byte[] getEntityBytes() {
        // Holds this request's lock, so concurrent calls on one instance build their bodies one at
        // a time.
        synchronized (this) {
            // The body is built from the query fields rather than from buildParams.
            String strRequest = buildQueryString();
            byte[] bRequestPlain;
            byte[] bRequest;
            try {
                bRequestPlain = strRequest.getBytes("utf-8");
                bRequest = bRequestPlain;
            } catch (Throwable ex) {
                ex.printStackTrace();
                bRequestPlain = strRequest.getBytes();
                bRequest = SCTXUtil.encryptPayload(bRequestPlain);
            }
            return bRequest;
        }
    }

    /**
     * Values are appended as they are, without URL encoding, and a null value appears as "null".
     * For example, 5.3.0, 116.4, 39.9 and nav give
     * "sdkVersion=5.3.0&lon=116.4&lat=39.9&module=nav". The query entity must not be null.
     */
    public String buildQueryString() {
        StringBuilder requestStr = new StringBuilder();
        requestStr.append("sdkVersion=" + entity.getSdkVersion());
        requestStr.append("&lon=" + entity.getLon());
        requestStr.append("&lat=" + entity.getLat());
        requestStr.append("&module=" + entity.getModule());
        return requestStr.toString();
    }


    @Override
    public String getUri() {
        return "v1/meta/cloud_control";
    }
}
