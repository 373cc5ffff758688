/*
 * Uploads a batch of trace logs as a binary request to /v1/sdk/trace/logs. The fields of an
 * UploadQuery are joined into a form-style body and sent as text/plain with a key header, and the
 * JSON reply becomes a LogUploadResponse. The caller's Callback learns the outcome from
 * parseString and is tagged with reqId when it is one of the native callback types.
 */
package com.amap.sctx.request.alclog.upload;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.amap.sctx.alclog.SNetLog;
import com.amap.sctx.core.SctxException;
import com.amap.sctx.request.BaseRequest;
import com.amap.sctx.request.alclog.upload.response.UploadResponse;
import com.amap.sctx.utils.SCTXUtil;
import com.cynetia.network.api.http.callback.Callback;
import com.cynetia.network.api.http.callback.cpp.NativeCallback;
import com.cynetia.network.api.http.callback.cpp.NativeContinuousCallback;
import com.cynetia.network.api.http.exception.NetworkException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.CryptoUtils;

/**
 * 日志上传器
 *
 */
public class LogUploader extends BaseRequest<UploadQuery, LogUploadResponse> {

    /**
     * Notified from parseString on every path: onSuccess, onFailure, or onFailure just before a
     * parse error is rethrown.
     */
    private final Callback callback;
    private final int reqId;

    public LogUploader(Context context, UploadQuery uploadQuery, Callback callback, int reqId) {
        super(context, uploadQuery);
        this.isBinary = true;
        this.isShareMode = true;
        this.forceShareApi = true;
        this.callback = callback;
        this.reqId = reqId;
        // Done in the constructor so the callback already carries reqId before any reply arrives;
        // callbacks of other types are left as they are.
        bindCallbackReqId();
    }

    private void bindCallbackReqId() {
        if (callback instanceof NativeCallback) {
            ((NativeCallback) callback).setReqId(reqId);
        } else if (callback instanceof NativeContinuousCallback) {
            ((NativeContinuousCallback) callback).setReqId(reqId);
        }
    }


    @Override
    public LogUploadResponse parseString(final String body) throws Throwable {
        LogUploadResponse response;
        try {
            // Example:
            // {"ResultCode":{"Code":"SUCCESS","Desc":"ok"},"Message":"m","Data":"{\"code\":3}"}
            // gives dataCode 3, errorCode 10000, and onSuccess with status 200 and the raw Data
            // string.
            JSONObject json = new JSONObject(body);
            String resultCode = "";
            String desc = "";
            String msg = "";
            String dataStr = "";
            int dataCode = 0;
            // Without a ResultCode key every value stays empty, so the response gets errorCode -1
            // and the callback gets onFailure with status 400.
            if (json.has("ResultCode")) {
                JSONObject jodesc = json.optJSONObject("ResultCode");
                if (jodesc != null) {
                    resultCode = jodesc.optString("Code");
                    desc = jodesc.optString("Desc");
                }
                msg = json.optString("Message");
                dataStr = json.optString("Data");
                if (!TextUtils.isEmpty(dataStr)) {
                    // Data must itself be a JSON object string; anything else throws and takes the
                    // catch path.
                    JSONObject dataJson = new JSONObject(dataStr);
                    dataCode = dataJson.optInt("code");
                }
            }
            response = new LogUploadResponse(dataCode);
            // Only the exact code SUCCESS maps to 10000; any other or missing code becomes -1.
            response.errorCode = "SUCCESS".equals(resultCode) ? 10000 : -1;
            response.errorMessage = msg;
            response.errorDetail = desc;
            if (response.errorCode == 10000) {
                UploadResponse uploadResponse = new UploadResponse(200, dataStr);
                callback.onSuccess(uploadResponse);
            } else {
                UploadResponse uploadResponse = new UploadResponse(400, dataStr);
                callback.onFailure(uploadResponse, new NetworkException(1000, desc));
            }
        } catch (Throwable e) {
            String logDetail = e.getMessage() + Log.getStackTraceString(e);
            UploadResponse uploadResponse = new UploadResponse(-1, logDetail);
            callback.onFailure(uploadResponse, new NetworkException(2, logDetail));
            throw e;
        }

        // log
        SNetLog.logResponse(getUri(), null, null, response.errorCode == 10000 ? 1 : response.errorCode);
        return response;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>(8);
        // The same key value is also sent as a request header by getRequestHead.
        params.put("key", CryptoUtils.getKey(context));
        params.put("cipher", "1");
        return params;
    }

    /**
     * @return 请求体的utf-8字节数组；编码失败时返回经SCTXUtil处理的默认编码字节数组
     */
    @Override
    public byte[] getEntityBytes() {
        // The body is built and encoded under the instance lock; if UTF-8 encoding throws, the
        // platform default bytes are passed through SCTXUtil.encryptPayload instead.
        synchronized(this) {
            String body = buildRequestBody();
            try {
                return body.getBytes("utf-8");
            } catch (Throwable e) {
                e.printStackTrace();
                return SCTXUtil.encryptPayload(body.getBytes());
            }
        }
    }

    @Override
    public Map<String, String> getRequestHead() {
        Map<String, String> headers = super.getRequestHead();
        // A null header map from the base class is returned as it is, without the extra headers.
        if (headers != null){
            headers.remove("Content-Type");
            headers.put("Content-Type", "text/plain");
            headers.put("key", CryptoUtils.getKey(context));
        }
        return headers;
    }

    /**
     * 构建请求体
     */
    public String buildRequestBody() {
        // Values are joined unescaped in a fixed order, so a null field appears as the text null;
        // for example, uid u1 and logType 2 start the body with uid=u1&logType=2&.
        return "uid=" + entity.getUid() + "&" +
                "logType=" + entity.getLogType() + "&" +
                "version=" + entity.getVersion() + "&" +
                "idfa=" + entity.getIdfa() + "&" +
                "channel=" + entity.getChannel() + "&" +
                "uploadTime=" + entity.getUploadTime() + "&" +
                "diu=" + entity.getDiu() + "&" +
                "timestamp=" + entity.getTimestamp() + "&" +
                "miniProgramVersion=" + entity.getMiniProgramVersion() + "&" +
                "adiu=" + entity.getAdiu() + "&" +
                "mode=" + entity.getMode() + "&" +
                "imei=" + entity.getImei() + "&" +
                "h5version=" + entity.getH5Version() + "&" +
                "env=" + entity.getEnv() + "&" +
                "tid=" + entity.getTid() + "&" +
                "md5=" + entity.getMd5() + "&" +
                "content=" + entity.getContent();
    }

    /**
     * 同步执行网络请求
     */
    public LogUploadResponse executeSync() throws SctxException {
        // Logs the request first, then hands off to BaseRequest.execute and lets its SctxException
        // propagate.
        SNetLog.logRequest(getUri(), null, null);
        return super.execute();
    }

    @Override
    public String getUri() {
        return "v1/sdk/trace/logs";
    }
}
