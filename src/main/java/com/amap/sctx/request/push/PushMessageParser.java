/*
 * Turns a push message body into a PushPayload. parse reads the JSON, fills the shared header
 * fields from the top level, then decodes the nested "arg" string and chooses a typed payload by
 * its dataType. Type "0" messages go through fillPayload and fillByDataType, which hand each
 * dataType to its own fill method; any other type only records a "0_2" marker. Header data is
 * written before the typed parsers run, so fillWayPoints and fillUploadLog can read the timestamp
 * and extra info already on the payload. Any parse failure yields null rather than a partly filled
 * payload.
 */
package com.amap.sctx.request.push;

import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;
import com.amap.sctx.OrderProperty;
import com.amap.sctx.driver.location.LocationPoint;
import com.amap.sctx.log.LogUploadTask;
import com.amap.sctx.request.push.alert.PushAlert;
import com.amap.sctx.request.push.route.PushRouteInfo;
import com.amap.sctx.request.renders.RendersParam;
import com.amap.sctx.request.track.query.TrackQuery;
import com.amap.sctx.request.userinfo.query.UserInfoQuery;
import com.amap.sctx.request.waypoints.query.WayPointsQuery;
import com.amap.sctx.utils.SCTXUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageParser {

    /**
     * Returns null for null or empty content and for any exception thrown while filling, such as a
     * missing "tm" or an "arg" that is not a JSON object, so a caller sees either a fully parsed
     * payload or null.
     */
    public static PushPayload parse(String type, String content, OrderProperty ordorProperty, int dataSource) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            final JSONObject json = new JSONObject(content);

            PushPayload res = new PushPayload();
            // Only the exact string "0" takes the full path; a null type or any other value is
            // handled as legacy.
            if ("0".equals(type)) {
                fillPayload(res, json, ordorProperty, dataSource);
            } else {
                fillLegacy(res, json);
            }

            return res;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }


    /**
     * 解析type不为"0"时的payload
     */
    private static void fillLegacy(PushPayload payload, JSONObject json) throws JSONException {
        fillHeader(payload, json);

        // A missing "arg" gives an empty string, which JSONObject rejects, so parse returns null.
        final String arg = json.optString("arg");
        JSONObject jsonObject = new JSONObject(arg);
        String type = jsonObject.optString("dataType");

        // Other dataTypes leave the message type unset, and no payload object is attached on this
        // path.
        if ("0_2".equals(type)) {
            payload.setMessageType("0_2");
        }
    }

    /**
     * 解析请求头部
     */
    private static void fillHeader(PushPayload payload, JSONObject json) throws JSONException {
        // getLong throws when "tm" is absent or not numeric, which fails the whole parse; the
        // other three header fields fall back to empty strings. The request id is read from
        // "msgType", the session id from "msgId" and the order id from "app".
        payload.setTimestamp(json.getLong("tm"));
        payload.setRequestId(json.optString("msgType"));
        payload.setSessionId(json.optString("msgId"));
        payload.setOrderId(json.optString("app"));
    }

    /**
     * 解析type为"0"时的payload
     */
    private static void fillPayload(PushPayload payload, JSONObject json, OrderProperty ordorProperty, int dataSource) throws JSONException {
        fillHeader(payload, json);

        String arg = json.optString("arg");
        JSONObject jsonObject = new JSONObject(arg);
        // The extra info must be set before dispatch, because fillUploadLog copies it from the
        // payload into the log task.
        payload.setExtraInfo(jsonObject.optString("cmdid"));
        fillByDataType(payload, jsonObject, ordorProperty, dataSource);
    }

    /**
     * 根据不同dataType类型，解析payload
     */
    private static void fillByDataType(PushPayload payload, JSONObject jsonObject, OrderProperty ordorProperty, int dataSource) throws JSONException {
        String dataType = jsonObject.optString("dataType");
        JSONObject jData = jsonObject.optJSONObject("data");
        // The message type is recorded even when "data" is absent, so a caller can still see the
        // dataType of a payload that carries no object.
        payload.setMessageType(dataType);
        if (jData == null) {
            return;
        }

        // A dataType that matches no branch leaves the payload object unset.
        if ("0_0".equals(dataType)) {
            /**
             * 解析路线规划点
             */
            fillWayPoints(payload, jData);
        } else if ("0_1".equals(dataType)) {
            /**
             * 解析回传轨迹
             */
            fillTrack(payload, jData, ordorProperty);
        } else if ("dt_selectpath".equals(dataType) || "0_5".equals(dataType)) {
            fillRoute(payload, jData, dataSource); // 解析已选定路线
        } else if ("dt_alert".equals(dataType)) {
            /**
             * 解析警报信息
             */
            fillAlert(payload, jData);
        } else if ("0_3".equals(dataType)) {
            /**
             * 用户信息
             */
            fillUserInfo(payload, jData);
        } else if ("dt_applog".equals(dataType)) {
            /**
             * 服务端触发日志上传
             */
            fillUploadLog(payload, jData);
        } else if ("0_8".equals(dataType)) {
            /**
             * 服务端下发渲染数据
             */
            fillRenders(payload, jData);
        } else if ("0_7".equals(dataType)) {
            /**
             * 服务端下发位置信息
             */
            fillLocation(payload, jData);
        }
    }

    /**
     * 解析回传轨迹
     */
    private static void fillTrack(PushPayload payload, JSONObject data, OrderProperty ordorProperty) throws JSONException {
        // ordorProperty must be non-null here; a null one throws, parse catches it and returns
        // null.
        int orderType = ordorProperty.getOrderType();
        String passengerId = null;
        // A passenger id is passed only for order type 1 with user info present; in every other
        // case the track parser receives null.
        if (orderType == 1 && ordorProperty.getUserInfo() != null) {
            passengerId = ordorProperty.getUserInfo().getUserId();
        }
        TrackQuery trackQuery = SCTXUtil.parseTrackQuery(data, orderType, passengerId);
        if (trackQuery != null) {
            payload.setPayload(trackQuery);
        }
    }

    /**
     * 填充服务端下发的位置信息
     */
    private static void fillLocation(PushPayload res, JSONObject jData) {
        res.setPayload(new LocationPoint(jData));
    }

    /**
     * 填充服务端下发的渲染数据
     */
    private static void fillRenders(PushPayload res, JSONObject jData) {
        // The renders parameter receives the data object serialized back into a JSON string.
        res.setPayload(new RendersParam(jData.toString()));
    }

    /**
     * 解析服务端下发的日志上传内容
     */
    private static void fillUploadLog(PushPayload res, JSONObject jData) {
        LogUploadTask task = new LogUploadTask();
        // Missing keys give an empty network limit and start and end times of 0.
        String netLimit = jData.optString("netLimit");
        long endTime = jData.optLong("eTime");
        long startTime = jData.optLong("sTime");
        task.setNetLimit(netLimit);
        task.setStartTime(startTime);
        task.setEndTime(endTime);
        task.setExtraInfo(res.getExtraInfo());
        res.setPayload(task);
    }

    private static void fillUserInfo(PushPayload res, JSONObject jData) {
        UserInfoQuery info = SCTXUtil.parseUserInfoQuery(jData, true);
        if (info != null) {
            res.setPayload(info);
        }

    }

    private static void fillAlert(PushPayload res, JSONObject jData) {
        if (jData == null) {
            return;
        }
        // A missing "errcode" reads as 0 and a missing "errdetail" as an empty string.
        int errorCode = jData.optInt("errcode");
        String errorDetail = jData.optString("errdetail");

        PushAlert mAlert = new PushAlert();
        mAlert.setErrorCode(errorCode);
        mAlert.setErrorDetail(errorDetail);

        res.setPayload(mAlert);
    }

    private static void fillRoute(PushPayload res, JSONObject jData, int dataSource) {
        if (jData == null) {
            return;
        }
        String selectRouteId = jData.optString("selectRouteId");
        int errorCode = jData.optInt("errcode");
        String errorDetail = jData.optString("errdetail");
        PushRouteInfo route = new PushRouteInfo();
        route.setSelectRouteId(selectRouteId);
        route.setErrorCode(errorCode);
        route.setErrorDetail(errorDetail);
        // 如果路线id为空，时间戳也将为null
        if (!TextUtils.isEmpty(selectRouteId) && !"0".equals(selectRouteId)) {
            route.setSourceType(dataSource);
            /**
             * 获取乘客位置
             */
            if (dataSource == 0) {
                double passengerLatitude = jData.optDouble("passengerLat", 0);
                double passengerLongitude = jData.optDouble("passengerLng", 0);
                // Zero is both the default and a rejected value, so a missing coordinate or a real
                // zero on either axis drops the location; for example lat 39.9 with lng 0 is
                // skipped. A pair that passes this test is kept only if isLatLngInRange accepts
                // it.
                if (0 != passengerLatitude && 0 != passengerLongitude) {
                    LatLng passengerLocation = new LatLng(passengerLatitude, passengerLongitude);
                    if (SCTXUtil.isLatLngInRange(passengerLocation)) {
                        route.setPassengerLocation(passengerLocation);
                    }
                }
            }
            // The timestamp is the device clock in milliseconds at parse time, not the message's
            // "tm" value.
            route.setTimestamp(String.valueOf(System.currentTimeMillis()));
        }
        res.setPayload(route);
    }



    private static void fillWayPoints(PushPayload res, JSONObject jData) throws JSONException {
        WayPointsQuery wayPointsQyery = SCTXUtil.parseWayPointsQuery(jData);
        if (wayPointsQyery != null) {
            if (wayPointsQyery.viaPoints != null) {
                // Each part that is present gets the header "tm" value, which fillHeader stored
                // before dispatch, as its time; a missing part leaves its time field untouched.
                wayPointsQyery.viaPointsTime = String.valueOf(res.getTimestamp());
            }
            if (wayPointsQyery.startEnd != null) {
                wayPointsQyery.startEndTime = String.valueOf(res.getTimestamp());
            }
            res.setPayload(wayPointsQyery);
        }
    }


}
