/*
 * Turns order-related statistics into JSON payloads and hands them to NaviEnvironment.report, each
 * under its event code. Every report method except reportError builds a StatisticEvent with order
 * id, status, position and time, adds its own fields, serializes the map through buildParamsJson
 * and passes the text to sendEvent; reportError builds a JSONObject directly. Failures are caught,
 * so a report never throws to its caller, and a null Context makes sending do nothing.
 */
package com.amap.sctx.core.statistic;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.sctx.CarInfo;
import com.amap.sctx.SCTXRelayOrderInfo;
import com.amap.sctx.UserInfo;
import com.amap.sctx.WayPointInfo;
import com.amap.sctx.utils.SCTXUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import unnamed.EventRecord;
import unnamed.NaviEnvironment;

public class StatisticReporter {
    /**
     * Builds the car object by concatenation, escaping each text value. The result starts with
     * '{', so buildParamsJson embeds it as a nested object, not a quoted string. A null carInfo
     * throws here, and the caller's catch drops the report.
     */
    private static String buildCarInfoJson(CarInfo carInfo) {
        return "{\"plateNumber\":\"" + SCTXUtil.escapeJson(carInfo.getPlateNumber()) + "\",\"powerType\":\"" + SCTXUtil.escapeJson(carInfo.getPowerType()) + "\",\"vehicleType\":\"" + SCTXUtil.escapeJson(carInfo.getVehicleType()) + "\"}";
    }

    /**
     * The id and name are escaped; the coordinate goes through latLngToString and is placed inside
     * quotes.
     */
    private static String buildPoiJson(Poi poi) {
        return "{\"poiId\":\"" + SCTXUtil.escapeJson(poi.getPoiId()) + "\",\"position\":\"" + SCTXUtil.latLngToString(poi.getCoordinate()) + "\",\"name\":\"" + SCTXUtil.escapeJson(poi.getName()) + "\"}";
    }

    /**
     * Carries only the relay order id and its start position.
     */
    private static String buildRelayOrderJson(SCTXRelayOrderInfo relayOrderInfo) {
        return "{\"orderId\":\"" + SCTXUtil.escapeJson(relayOrderInfo.getOrderId()) + "\",\"startPosition\":\"" + SCTXUtil.latLngToString(relayOrderInfo.getStartPosition()) + "\"}";
    }

    // Values that already look like JSON arrays or objects are embedded without quotes
    private static <T> String buildParamsJson(Map<String, T> map) {
        // For example, timestamp "5" and a carInfo value "{...}" become
        // {"timestamp":"5","carInfo":{...}}. Plain values are escaped and quoted, each pair ends
        // in a comma that is trimmed after the loop, and keys are written as given.
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("{");
            for (Map.Entry<String, T> entry : map.entrySet()) {
                // Each value is cast to String, so a map holding another value type ends in the
                // catch and yields null.
                String value = (String) entry.getValue();
                sb.append("\"" + entry.getKey() + "\":");
                if (value != null && (value.startsWith("[") || value.startsWith("{"))) {
                    sb.append(value);
                } else {
                    sb.append("\"");
                    sb.append(SCTXUtil.escapeJson(value));
                    sb.append("\"");
                }
                sb.append(",");
            }
            // Drops the last comma; StatisticEvent always supplies at least four keys, so there is
            // always one to drop.
            sb.deleteCharAt(sb.length() - 1);
            sb.append("}");
            return sb.toString();
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }

    /**
     * Creates one EventRecord per call, tagged with fixed strings and the event code, attaches the
     * payload and reports it. Any failure is dropped without a trace.
     */
    private static void sendEvent(Context context, String eventCode, String payload) {
        if (context == null) {
            return;
        }
        try {
            EventRecord eventRecord = new EventRecord(context, "sctx", "5.3.0", eventCode);
            eventRecord.setPayload(payload);
            NaviEnvironment.report(eventRecord, context);
        } catch (Throwable ignored) {
        }
    }

    public static void reportCarInfo(Context context, String orderId, int status, LatLng position, CarInfo carInfo) {
        try {
            StatisticEvent statisticEvent = new StatisticEvent(orderId, status, position);
            statisticEvent.setCarInfo(buildCarInfoJson(carInfo));
            sendEvent(context, "O012", buildParamsJson(statisticEvent.getParams()));
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Uses the same event code as reportRelayOrder; the two differ only in the key they add to the
     * payload.
     */
    public static void reportClearedRelayOrder(Context context, String orderId, int status, LatLng position, String clearedRelayOrderId) {
        try {
            StatisticEvent statisticEvent = new StatisticEvent(orderId, status, position);
            statisticEvent.setClearedRelayOrderId(clearedRelayOrderId);
            sendEvent(context, "O002", buildParamsJson(statisticEvent.getParams()));
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    public static void reportNeedCalculate(Context context, String orderId, int status, LatLng position, boolean needCalculate) {
        try {
            StatisticEvent statisticEvent = new StatisticEvent(orderId, status, position);
            // The boolean travels as 1 or 0, stored as text like every other value.
            statisticEvent.setNeedCalculate(needCalculate ? 1 : 0);
            sendEvent(context, "O011", buildParamsJson(statisticEvent.getParams()));
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Sends only if at least one POI has a non-blank id. Once that holds, each non-null POI is
     * added even if its own id is blank, so a valid start plus an end with a blank id still puts
     * both into the payload.
     */
    public static void reportPois(Context context, String orderId, int status, LatLng position, Poi startPoi, Poi endPoi) {
        try {
            boolean hasStartPoi = startPoi != null && !SCTXUtil.isBlankString(startPoi.getPoiId());
            boolean hasEndPoi = endPoi != null && !SCTXUtil.isBlankString(endPoi.getPoiId());
            if (!hasStartPoi && !hasEndPoi) {
                return;
            }
            StatisticEvent statisticEvent = new StatisticEvent(orderId, status, position);
            if (startPoi != null) {
                statisticEvent.setStartPoi(buildPoiJson(startPoi));
            }
            if (endPoi != null) {
                statisticEvent.setEndPoi(buildPoiJson(endPoi));
            }
            sendEvent(context, "O013", buildParamsJson(statisticEvent.getParams()));
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    public static void reportPositions(Context context, String orderId, int status, LatLng position, LatLng startPosition, LatLng endPosition) {
        try {
            StatisticEvent statisticEvent = new StatisticEvent(orderId, status, position);
            // A missing start or end position leaves its key out instead of adding a null value.
            if (startPosition != null) {
                statisticEvent.setStartPosition(startPosition);
            }
            if (endPosition != null) {
                statisticEvent.setEndPosition(endPosition);
            }
            sendEvent(context, "O008", buildParamsJson(statisticEvent.getParams()));
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    public static void reportRelayOrder(Context context, String orderId, int status, LatLng position, SCTXRelayOrderInfo relayOrderInfo) {
        try {
            StatisticEvent statisticEvent = new StatisticEvent(orderId, status, position);
            statisticEvent.setRelayOrderInfo(buildRelayOrderJson(relayOrderInfo));
            sendEvent(context, "O002", buildParamsJson(statisticEvent.getParams()));
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    public static void reportRouteId(Context context, String orderId, int status, LatLng position, String routeId) {
        try {
            StatisticEvent statisticEvent = new StatisticEvent(orderId, status, position);
            statisticEvent.setRouteId(routeId);
            sendEvent(context, "O003", buildParamsJson(statisticEvent.getParams()));
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    public static void reportRouteStrategy(Context context, String orderId, int status, LatLng position, String routeId, int strategy) {
        try {
            StatisticEvent statisticEvent = new StatisticEvent(orderId, status, position);
            statisticEvent.setRouteId(routeId);
            statisticEvent.setStrategy(strategy);
            sendEvent(context, "O004", buildParamsJson(statisticEvent.getParams()));
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    public static void reportRouteSwitch(Context context, String orderId, int status, LatLng position, String routeId) {
        try {
            StatisticEvent statisticEvent = new StatisticEvent(orderId, status, position);
            statisticEvent.setRouteId(routeId);
            sendEvent(context, "O005", buildParamsJson(statisticEvent.getParams()));
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    public static void reportStatus(Context context, String orderId, int status, LatLng position) {
        try {
            StatisticEvent statisticEvent = new StatisticEvent(orderId, status, position);
            sendEvent(context, "O006", buildParamsJson(statisticEvent.getParams()));
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Stores the user's id under subOrderId; a null userInfo throws, and the catch drops the
     * report.
     */
    public static void reportSubOrder(Context context, String orderId, int status, LatLng position, UserInfo userInfo) {
        try {
            StatisticEvent statisticEvent = new StatisticEvent(orderId, status, position);
            statisticEvent.setSubOrderId(userInfo.getUserId());
            sendEvent(context, "O007", buildParamsJson(statisticEvent.getParams()));
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Begin and end times are added as decimal text next to the constructor's own timestamp, which
     * records the report time, not the trace times.
     */
    public static void reportTrace(Context context, String orderId, int status, LatLng position, String traceSid, long beginTime, long endTime, int source) {
        try {
            StatisticEvent statisticEvent = new StatisticEvent(orderId, status, position);
            statisticEvent.setTraceSid(traceSid);
            statisticEvent.setBeginTime(beginTime);
            statisticEvent.setEndTime(endTime);
            statisticEvent.setSource(source);
            sendEvent(context, "O009", buildParamsJson(statisticEvent.getParams()));
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    public static void reportTrackPoints(Context context, String orderId, int status, LatLng position, List<LatLng> list) {
        try {
            // An empty list sends nothing; otherwise the points are joined into one waypoints
            // string by SCTXUtil.joinLatLngPath.
            if (SCTXUtil.isEmptyList(list)) {
                return;
            }
            StatisticEvent statisticEvent = new StatisticEvent(orderId, status, position);
            statisticEvent.setWaypoints(SCTXUtil.joinLatLngPath(list));
            sendEvent(context, "O010", buildParamsJson(statisticEvent.getParams()));
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    public static void reportWaypoints(Context context, String orderId, int status, LatLng position, List<WayPointInfo> list) {
        try {
            StatisticEvent statisticEvent = new StatisticEvent(orderId, status, position);
            // Writes to the same waypoints key as reportTrackPoints, but under a different event
            // code. If wayPointsToJson returns text starting with '[' or '{', it is embedded
            // unquoted.
            statisticEvent.setWaypoints(SCTXUtil.wayPointsToJson(list));
            sendEvent(context, "O001", buildParamsJson(statisticEvent.getParams()));
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Builds its JSON with org.json instead of StatisticEvent, so numbers stay numeric. Order
     * fields are added only when orderId is non-empty; for example, an empty orderId with code 5
     * and role true yields errorCode, errorMsg, role 1 and timestamp, plus position if one is
     * given.
     */
    public static void reportError(Context context, String orderId, int orderType, int status, int errorCode, String errorMsg, LatLng position, boolean role) {
        // Error codes 0 and 10000 are not reported
        if (context == null || errorCode == 0 || errorCode == 10000) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            if (!TextUtils.isEmpty(orderId)) {
                json.put("orderId", orderId);
                json.put("orderType", orderType);
                json.put("status", status);
            }
            json.put("errorCode", errorCode);
            json.put("errorMsg", errorMsg);
            json.put("role", role ? 1 : 0);
            if (position != null) {
                json.put("position", SCTXUtil.latLngToString(position));
            }
            // Taken here at send time, since no StatisticEvent supplies it on this path.
            json.put("timestamp", System.currentTimeMillis());
            sendEvent(context, "O014", json.toString());
        } catch (Throwable ignored) {
        }
    }
}
