/*
 * Sends one order's details to the uploadOrder endpoint. uploadOrder logs the request and returns
 * BaseRequest.execute(), while the overrides here supply the query map, the request body bytes,
 * the endpoint path and the parsing of the reply text. The body is the params' JSON text,
 * optionally tagged with the product id, then UTF-8 encoded, passed through
 * SCTXUtil.encryptPayload and cached on the instance. The reply is reduced to an error code,
 * message and detail.
 */
package com.amap.sctx.request.orderinfo;

import android.content.Context;
import android.text.TextUtils;

import com.amap.sctx.alclog.SNetLog;
import com.amap.sctx.core.SctxException;
import com.amap.sctx.log.CallLog;
import com.amap.sctx.log.LogRecord;
import com.amap.sctx.log.SdkLogger;
import com.amap.sctx.request.BaseRequest;
import com.amap.sctx.utils.SCTXUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.CryptoUtils;

public class OrderInfoUploadHandler extends BaseRequest<OrderInfoParcel, OrderInfoResult> {

    /**
     * Holds the body from the first successful getEntityBytes call; once set it is returned
     * unchanged, so later edits to the params do not reach the body.
     */
    private byte[] cachedBytes = null;

    public OrderInfoUploadHandler(Context context, OrderInfoParcel parcel) {
        super(context, parcel);
        // Enables the branch in getEntityBytes that adds cpProduct, and is passed as the first
        // argument to each SdkLogger call here.
        isShareMode = true;
    }

    @Override
    public OrderInfoResult parseString(String json) throws Throwable {
        OrderInfoResult result;
        JSONObject jsonObject = new JSONObject(json);
        // Stays -1, with an empty message and detail, when the reply has no errcode key.
        int errCode = -1;
        String errMsg = "";
        String errDetail = "";
        if (jsonObject.has("errcode")) {
            errCode = jsonObject.optInt("errcode");
            errMsg = jsonObject.optString("errmsg");
            errDetail = jsonObject.optString("errdetail");
        }
        result = new OrderInfoResult();
        result.errCode = errCode;
        result.errMsg = errMsg;
        result.errDetail = errDetail;
        // 10000 is logged as 1 and any other code as it is; for example, errcode 20001 is logged
        // as 20001, and a reply without errcode is logged as -1.
        int resultCode = result.errCode == 10000 ? 1 : result.errCode;
        SNetLog.logResponse(getUri(), null, null, resultCode);
        return result;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> encodeParams = new HashMap<>(8);
        encodeParams.put("key", CryptoUtils.getKey(context));
        // Reads dataVersion from the upload params, so those params must be set before this runs.
        encodeParams.put("cipher", entity.getUploadParams().dataVersion);
        return encodeParams;
    }

    @Override
    public byte[] getEntityBytes() {
        // Locking on the instance keeps two callers from building and caching the body at the same
        // time.
        synchronized (this) {
            if (this.cachedBytes != null) {
                return cachedBytes;
            }
            String entity = this.entity.getUploadParams() != null ? this.entity.getUploadParams().toString() : null;
            if (TextUtils.isEmpty(entity)) {
                // With no params, or with an empty orderId (toString then returns null), there is
                // no body and the cache stays empty.
                return null;
            }
            try {
                // A non-blank productId is added as cpProduct; if that JSON step fails, the error
                // is logged and the untagged text is still encrypted.
                if (isShareMode && !SCTXUtil.isBlankString(productId)) {
                    JSONObject jsonObject = new JSONObject(entity);
                    jsonObject.put("cpProduct", productId);
                    entity = jsonObject.toString();
                    SdkLogger.logDebug(isShareMode, "uploadOrder使用传入的productId：" + productId, LogRecord.create(null, new CallLog(false, "SCTXOrderInfoUploadHandler", "getEntityBytes")));
                }
            } catch (Throwable e) {
                SdkLogger.logError(isShareMode, "getEntityBytes 异常！！" + e.getMessage(), LogRecord.create(null, new CallLog(false, "SCTXOrderInfoUploadHandler", "getEntityBytes")), e);
            }
            try {
                byte[] tempBytes = entity.getBytes("utf-8");
                cachedBytes = SCTXUtil.encryptPayload(tempBytes);
            } catch (Throwable e) {
                SdkLogger.logError(isShareMode, "getEntityBytes 加密异常！！" + e.getMessage(), LogRecord.create(null, new CallLog(false, "SCTXOrderInfoUploadHandler", "getEntityBytes")), e);
                // cachedBytes stays null, so the next call tries again.
                return null;
            }
            return cachedBytes;
        }
    }

    public OrderInfoResult uploadOrder() throws SctxException {
        // orderId is used only for the request log and is null when no params are set.
        String orderId = (entity.getUploadParams() != null ? entity.getUploadParams().orderId : null);
        SNetLog.logRequest(getUri(), orderId, null);
        return super.execute();
    }

    @Override
    public String getUri() {
        return "v1/traffic/track/uploadOrder";
    }

}
