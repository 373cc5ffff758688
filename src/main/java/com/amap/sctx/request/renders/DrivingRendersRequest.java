/*
 * Requests route render data for an order from v1/route/driving/renders. buildRequestBody turns
 * the RendersRequestParam into a JSON object, getEntityBytes encodes it, and parseString converts
 * the reply into a RendersResult, attaching a RenderData only on success. Requests are always
 * binary and in share mode, and buildParams adds the driver product id when one is set.
 */
package com.amap.sctx.request.renders;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.amap.sctx.log.CallLog;
import com.amap.sctx.log.LogRecord;
import com.amap.sctx.log.SdkLogger;
import com.amap.sctx.request.BaseRequest;
import com.amap.sctx.utils.SCTXUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CryptoUtils;

public class DrivingRendersRequest extends BaseRequest<RendersRequestParam, RendersResult> {

    public DrivingRendersRequest(Context context, RendersRequestParam requestParam) {
        super(context, requestParam);
        isBinary = true;
        isShareMode = true;
    }

    @Override
    public RendersResult parseString(String resp) throws Throwable {
        try {
            JSONObject jo = new JSONObject(resp);
            int errCode = -1;
            String errMsg = "";
            String errDetail = "";

            boolean hasErr = jo.has("errcode");
            if (hasErr) {
                errCode = jo.optInt("errcode");
                errMsg = jo.optString("errmsg");
                errDetail = jo.optString("errdetail");
            }
            RendersResult result = new RendersResult();
            result.errCode=errCode;
            result.errMsg=errMsg;
            result.errDetail=errDetail;
            // 10000 is the service's success code
            if (errCode == 10000 && !TextUtils.isEmpty(jo.optString("data"))) {
                JSONObject dataJson = jo.optJSONObject("data");
                if (null != dataJson) {
                    result.renderData=new RenderData(dataJson);
                }
            }
            return result;
        } catch (Throwable e) {
            // Parse failures are logged with the raw response and rethrown, so the caller still
            // sees the exception.
            String errorMessage = e.getMessage()
                    + Log.getStackTraceString(e);
            SdkLogger.logError(isShareMode, "parseJson 异常！！ : " + resp + "\n error:" + errorMessage, LogRecord.create(null, new CallLog(false, "RendersHandler", "parseJson")), e);
            throw e;
        }
    }



    @Override
    public Map<String, String> buildParams() {
        Map<String, String> map = new HashMap<String, String>(8);
        map.put("key", CryptoUtils.getKey(context));
        map.put("cipher", "1");
        // cpProduct is sent only when BaseRequest.driverProductId is not blank.
        if (!SCTXUtil.isBlankString(BaseRequest.driverProductId)) {
            map.put("cpProduct", BaseRequest.driverProductId);
        }
        return map;
    }

    @Override
    public byte[] getEntityBytes() {
        synchronized (this) {
            // Normally returns the UTF-8 bytes of buildRequestBody's JSON, which matches the
            // charset declared in the request head.
            String body = buildRequestBody();
            byte[] entity = null;
            try {
                entity = body.getBytes("utf-8");
            } catch (Throwable e) {
                SdkLogger.logError(isShareMode, "getEntityBytes 异常！！", LogRecord.create(null, new CallLog(false, "RendersHandler", "getEntityBytes")), e);
                entity = body.getBytes();
                entity = SCTXUtil.encryptPayload(entity);
            }
            return entity;
        }
    }



    @Override
    public Map<String, String> getRequestHead() {
        Map<String, String> requestHead = super.getRequestHead();
        requestHead.put("Content-Type", "application/json;charset=utf-8");
        return requestHead;
    }

    public String buildRequestBody() {
        JSONObject json = new JSONObject();
        try {

            json.put("orderId", entity.getOrderId());
            json.put("orderStatus", entity.getOrderStatus());
            json.put("sceneType", entity.getSceneType());
            // extParams must itself be JSON object text; it is nested as an object, not a string.
            if (!SCTXUtil.isBlankString(entity.getExtParams())) {
                json.put("extParams", new JSONObject(entity.getExtParams()));
            }

        } catch (JSONException e) {
            return json.toString();
        }

        return json.toString();
    }

    @Override
    public String getUri() {
        return "v1/route/driving/renders";
    }
}
