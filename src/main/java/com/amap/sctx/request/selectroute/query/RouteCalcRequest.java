/*
 * Builds and parses a route-calculation call to the "v1/route/calc" path. buildParams turns the
 * RouteCalcParams entity into flat string parameters, packing the car and the via points as JSON
 * text, and parseString turns the JSON reply into a RouteCalcResult. Both methods read the entity
 * and context held by BaseRequest, so the params object passed to the constructor decides what is
 * sent. The request is marked neither binary nor secure, and unlike the route-ID upload it
 * supplies no body bytes of its own.
 */
package com.amap.sctx.request.selectroute.query;

import android.content.Context;
import android.text.TextUtils;

import com.amap.sctx.CarInfo;
import com.amap.sctx.core.waypoint.WayPointInfo2;
import com.amap.sctx.request.BaseRequest;
import com.amap.sctx.utils.SCTXUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.CryptoUtils;

public class RouteCalcRequest extends BaseRequest<RouteCalcParams, RouteCalcResult> {

    public RouteCalcRequest(Context context, RouteCalcParams params) {
        super(context, params);
        isBinary = false;
        isSecure = false;
    }

    @Override
    public RouteCalcResult parseString(String result) throws Throwable {
        RouteCalcResult routeCalcResult = new RouteCalcResult();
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
        routeCalcResult.errorCode = errorCode;
        routeCalcResult.errorMessage = errorMessage;
        routeCalcResult.errorDetail = errorDetail;

        if (errorCode == 10000) {
            if (!SCTXUtil.isBlankString(jsonObject.optString("data"))) {
                JSONObject dataObject = jsonObject.optJSONObject("data");
                if (dataObject != null) {
                    routeCalcResult.selectRouteQuery = SCTXUtil.parseSelectRouteQuery(dataObject);
                }
            }
        }
        return routeCalcResult;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>(8);
        params.put("key", CryptoUtils.getKey(context));

        StringBuilder sb = new StringBuilder();
        if(entity.getStartPoint() != null){
            sb.append(entity.getStartPoint().longitude);
            sb.append(",");
            sb.append(entity.getStartPoint().latitude);
            params.put("start", sb.toString());
            // Clearing the shared builder keeps the start coordinates out of the end value built
            // below.
            sb.delete(0, sb.length());
        }

        if(!TextUtils.isEmpty(entity.getStartId())){
            params.put("startID", entity.getStartId());
        }

        if(!TextUtils.isEmpty(entity.getOrderId())){
            params.put("orderID", entity.getOrderId());
        }

        if(entity.getEndPoint() != null){
            sb.append(entity.getEndPoint().longitude);
            sb.append(",");
            sb.append(entity.getEndPoint().latitude);
            params.put("end", sb.toString());
            sb.delete(0, sb.length());
        }

        if(!TextUtils.isEmpty(entity.getEndId())){
            params.put("endID", entity.getEndId());
        }

        params.put("ferry", String.valueOf(entity.getFerry()));
        params.put("routeUserType", String.valueOf(entity.getRouteUserType()));
        params.put("disableEndDispatch", String.valueOf(entity.getDisableEndDispatch()));
        params.put("bizScene", String.valueOf(entity.getBizScene()));

        // If building either JSON value throws, the parameters already put in the map are still
        // returned without vehicle or viaInfo.
        try {
            CarInfo carInfo = entity.getCarInfo();
            if (carInfo != null) {
                JSONObject jsonCar = new JSONObject();
                jsonCar.put("plate", carInfo.getPlateNumber());
                // Type defaults to 0, and vehicleType is checked before powerType. A car with
                // vehicleType 1 and powerType 1 is sent as -1, and a car with only powerType 1 is
                // sent as 2.
                jsonCar.put("type", 0);
                if (carInfo.getVehicleType() == 1) {
                    jsonCar.put("type", -1);
                } else if (carInfo.getPowerType() == 1) {
                    jsonCar.put("type", 2);
                }
                params.put("vehicle", jsonCar.toString());
            }

            List<WayPointInfo2> wayInfos = entity.getWayPoints();
            // A non-null but empty list still sends viaInfo as "[]", while a null list leaves the
            // parameter out.
            if (wayInfos != null) {
                JSONArray wayJsonArray = new JSONArray();
                for (WayPointInfo2 way : wayInfos) {
                    JSONObject jsonWay = new JSONObject();
                    jsonWay.put("type", way.getType());
                    jsonWay.put("name", way.getName());
                    jsonWay.put("poiId", way.getPoiId());
                    jsonWay.put("typeCode", way.getTypeCode());
                    jsonWay.put("point", SCTXUtil.latLngToString(way.getLocation()));
                    wayJsonArray.put(jsonWay);
                }
                params.put("viaInfo", wayJsonArray.toString());
            }
        } catch (Throwable ignored) {
        }
        return params;
    }

    @Override
    public String getUri() {
        return "v1/route/calc";
    }
}
