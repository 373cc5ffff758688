/*
 * Sends an order's chosen route ID to the "v1/route/bind" path as a form-style body. buildParams
 * carries only the key, getEntityBytes builds the body from the RouteIdUploadParams entity, and
 * getRequestHead labels the body's type. parseString reads back only the error fields, so the
 * result carries no data.
 */
package com.amap.sctx.request.selectroute.upload;

import android.content.Context;

import com.amap.sctx.log.CallLog;
import com.amap.sctx.log.LogRecord;
import com.amap.sctx.log.OrderLogInfo;
import com.amap.sctx.log.SdkLogger;
import com.amap.sctx.request.BaseRequest;
import com.amap.sctx.utils.SCTXUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.CryptoUtils;

public class RouteIdUploadRequest extends BaseRequest<RouteIdUploadParams, RouteIdUploadResult> {

    /**
     * The body is built on first use and stays null until encoding succeeds, so a failed build is
     * tried again on the next call.
     */
    private byte[] cachedBytes = null;
    public RouteIdUploadRequest(Context context, RouteIdUploadParams params) {
        super(context, params);
        isBinary = true;
        isSecure = false;
    }

    @Override
    public RouteIdUploadResult parseString(String result) throws Throwable {
        RouteIdUploadResult routeIdUploadResult = new RouteIdUploadResult();
        JSONObject jsonObject = new JSONObject(result);

        int errorCode = -1;
        String errorMessage = "";
        String errorDetail = "";
        if (jsonObject.has("errcode")) {
            errorCode = jsonObject.optInt("errcode");
            errorMessage = jsonObject.optString("errmsg");
            if (jsonObject.has("errdetail")) {
                errorDetail = jsonObject.optString("errdetail");
            }
        }
        routeIdUploadResult.errorCode = errorCode;
        routeIdUploadResult.errorMessage = errorMessage;
        routeIdUploadResult.errorDetail = errorDetail;
        return routeIdUploadResult;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>(8);
        params.put("key", CryptoUtils.getKey(context));
        return params;
    }

    @Override
    public byte[] getEntityBytes() {
        // Locking on the request lets concurrent callers build the body once and share the same
        // array. Once it is cached, later changes to the entity or driverProductId do not reach
        // the body.
        synchronized (this) {
            if (cachedBytes != null) {
                return cachedBytes;
            }
            // For order A1, route R9 and status 3 this yields orderID=A1&routeID=R9&orderStatus=3,
            // and &cpProduct= plus the product ID is appended only when driverProductId is not
            // blank.
            StringBuilder sb = new StringBuilder();
            sb.append("orderID");
            sb.append("=");
            sb.append(entity.getOrderId());
            sb.append("&routeID");
            sb.append("=");
            sb.append(entity.getRouteId());
            sb.append("&orderStatus");
            sb.append("=");
            sb.append(String.valueOf(entity.getStatus()));
            if(!SCTXUtil.isBlankString(driverProductId)){
                sb.append("&");
                sb.append("cpProduct");
                sb.append("=");
                sb.append(driverProductId);
            }
            try {
                cachedBytes = sb.toString().getBytes("utf-8");
            } catch (Throwable e) {
                // On failure the error is logged with the order ID and status when an entity
                // exists, and null is returned.
                SdkLogger
                        .logError(false, "getEntityBytes 异常！！", LogRecord
                                        .create(entity == null ? null : new OrderLogInfo(entity.getOrderId(), entity.getStatus()), new CallLog(false,
                                                "RouteIDUploadHandler", "getEntityBytes")),
                                e);
            }
            return cachedBytes;
        }
    }

    @Override
    public Map<String, String> getRequestHead() {
        Map<String, String> headerMap = super.getRequestHead();
        // Added to the base headers, replacing any Content-Type they already hold, because the
        // body is written as key=value pairs.
        headerMap.put("Content-Type", "application/x-www-form-urlencoded");
        return headerMap;
    }

    @Override
    public String getUri() {
        return "v1/route/bind";
    }
}
