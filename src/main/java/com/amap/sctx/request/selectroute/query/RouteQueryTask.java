/*
 * Sends a bound-route query for one order and turns the JSON reply into a RouteQueryResult.
 * buildParams takes the form fields from the params entity, getUri gives the path, and parseString
 * reads the reply body.
 */
package com.amap.sctx.request.selectroute.query;

import android.content.Context;

import com.amap.sctx.request.BaseRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import unnamed.CryptoUtils;

/**
 * Asks the service for an order's bound route ("v1/route/query/all"); errcode 10000 is success.
 */
public class RouteQueryTask extends BaseRequest<RouteQueryParams, RouteQueryResult> {

    public RouteQueryTask(Context context, RouteQueryParams params) {
        super(context, params);
        this.isBinary = false;
    }

    @Override
    public RouteQueryResult parseString(String body) throws Throwable {
        JSONObject json = new JSONObject(body);
        RouteQueryResult result = new RouteQueryResult();
        // A missing errcode gives -1. The value 10000 becomes 0 so callers test against zero; for
        // example, 10000 becomes 0 while 20001 stays 20001.
        int code = json.optInt("errcode", -1);
        result.code = code == 10000 ? 0 : code;
        result.message = json.optString("errmsg");
        JSONObject data = json.optJSONObject("data");
        // The data object is kept as text and parsed only when RouteQueryResult.getData is called;
        // a missing object leaves dataJson null.
        result.dataJson = data == null ? null : data.toString();
        return result;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>(8);
        params.put("key", CryptoUtils.getKey(context));
        params.put("orderID", entity.getOrderId());
        // orderStatus is left out of the request when unset, while every other field put here is
        // always sent.
        if (entity.getOrderStatus() != null) {
            params.put("orderStatus", entity.getOrderStatus());
        }
        params.put("queryType", String.valueOf(entity.getQueryType()));
        params.put("routeSdkVersion", String.valueOf(entity.getRouteSdkVersion()));
        params.put("routeVersion", String.valueOf(entity.getRouteVersion()));
        params.put("pushDataNaviVersion", String.valueOf(entity.getPushDataNaviVersion()));
        return params;
    }

    @Override
    public String getUri() {
        return "v1/route/query/all";
    }
}
