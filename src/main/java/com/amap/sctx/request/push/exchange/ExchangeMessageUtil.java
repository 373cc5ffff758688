/*
 * Builds the JSON text bodies for exchange push messages by string concatenation: a full message
 * envelope from an ExchangeMessage, a select-route command reply, and an alert command reply. Each
 * builder appends fields to a StringBuilder in a fixed order and closes the object itself. The
 * message builder also reads the shared product ids held on BaseRequest to add a cpProduct field.
 */
package com.amap.sctx.request.push.exchange;

import android.os.Bundle;
import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;
import com.amap.sctx.log.CallLog;
import com.amap.sctx.log.LogRecord;
import com.amap.sctx.log.SdkLogger;
import com.amap.sctx.request.BaseRequest;
import com.amap.sctx.utils.SCTXUtil;

public class ExchangeMessageUtil {

    /**
     * String fields are quoted, while userType, msgType, reliable, receiver and data are written
     * raw, so data must already be JSON text or a bare value.
     */
    public static String buildMessageJson(ExchangeMessage message) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");

        sb.append("\"").append("appName").append("\":\"").append(message.appName).append("\",");
        sb.append("\"").append("userId").append("\":\"").append(message.userId).append("\",");
        sb.append("\"").append("orderId").append("\":\"").append(message.orderId).append("\",");
        sb.append("\"").append("driverId").append("\":\"").append(message.driverId).append("\",");
        sb.append("\"").append("sdkType").append("\":\"").append(message.sdkType).append("\",");
        sb.append("\"").append("userType").append("\":").append(message.userType).append(",");
        sb.append("\"").append("msgType").append("\":").append(message.msgType).append(",");
        sb.append("\"").append("reliable").append("\":").append(message.reliable).append(",");
        sb.append("\"").append("receiver").append("\":").append(message.receiver).append(",");
        sb.append("\"").append("data").append("\":").append(message.data).append(",");

        // userType 1 takes productId and userType 0 takes driverProductId, so at most one
        // cpProduct is written, and it has no trailing comma.
        if (message.userType == 1 && !SCTXUtil.isBlankString(BaseRequest.productId)) {
            sb.append("\"").append("cpProduct").append("\":\"").append(BaseRequest.productId).append("\"");
            SdkLogger.logDebug(true, "司机端上传exchange消息，使用传入的productId: " + BaseRequest.productId, LogRecord.create(null, new CallLog(false, "SCTXApushExChangeMessageUtil", "generateApushMessageJson")));
        }
        if (message.userType == 0 && !SCTXUtil.isBlankString(BaseRequest.driverProductId)) {
            sb.append("\"").append("cpProduct").append("\":\"").append(BaseRequest.driverProductId).append("\"");
            SdkLogger.logDebug(true, "乘机端上传exchange消息，使用传入的司机方productId: " + BaseRequest.driverProductId, LogRecord.create(null, new CallLog(false, "SCTXApushExChangeMessageUtil", "generateApushMessageJson")));
        }
        // With no cpProduct the object would end in "data":..., so the comma left after data is
        // dropped here before the brace closes it.
        if (sb.charAt(sb.length() - 1) == ',') {
            sb.setLength(sb.length() - 1);
        }
        sb.append("}");

        return sb.toString();
    }


    public static String buildSelectRouteJson(String routeId, String cmdId, int isReply, int errcode, String errmsg, LatLng passengerLatLng, boolean needPassengerLatLng, int orderStatus) {
        // Passing a null bundle makes the full overload use its defaults: not self-boarded and no
        // caller dataType.
        return buildSelectRouteJson(routeId, cmdId, isReply, errcode, errmsg, passengerLatLng, needPassengerLatLng, orderStatus, null);
    }

    public static String buildSelectRouteJson(String routeId, String cmdId, int isReply, int errcode, String errmsg, LatLng passengerLatLng, boolean needPassengerLatLng, int orderStatus, Bundle bundle) {
        boolean selfOnBoard = false;
        String dataType = null;

        // A failure reading the bundle is printed, and the defaults above stay in place.
        try {
            selfOnBoard = bundle != null ? bundle.getBoolean("selectRouteOnBoardByPassengerSelf", false) : false;
            dataType = bundle != null ? bundle.getString("dataType", null) : null;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        StringBuilder sb = new StringBuilder();
        sb.append("{");

        sb.append("\"data\":{");
        sb.append("\"selectRouteId\":\"").append(routeId).append("\",");
        // -1 means no order status, and the field is left out.
        if (orderStatus != -1) {
            sb.append("\"orderStatus\":").append(orderStatus).append(",");
        }
        if (passengerLatLng != null) {
            // Coordinates are written as quoted strings, not numbers.
            sb.append("\"passengerLat\":\"").append(passengerLatLng.latitude).append("\",");
            sb.append("\"passengerLng\":\"").append(passengerLatLng.longitude).append("\",");
        }
        sb.append("\"errcode\":").append(errcode).append(",");
        sb.append("\"errdetail\":\"").append(SCTXUtil.escapeJson(errmsg)).append("\"");
        sb.append("},");

        sb.append("\"isreply\":").append(isReply).append(",");
        sb.append("\"cmdid\":\"").append(cmdId).append("\",");

        // With needPassengerLatLng, dataType is the bundle's dataType or else 0_4. Otherwise the
        // self-boarding flag gives 0_5, then the bundle's dataType, then dt_selectpath. For
        // example, needPassengerLatLng false, flag true and dataType "x" yields 0_5.
        if (needPassengerLatLng) {
            if (!TextUtils.isEmpty(dataType)) {
                sb.append("\"dataType\":\"").append(dataType);
            } else {
                sb.append("\"dataType\":\"").append("0_4");
            }
        } else if (selfOnBoard) {
            sb.append("\"dataType\":\"").append("0_5");
        } else if (!TextUtils.isEmpty(dataType)) {
            sb.append("\"dataType\":\"").append(dataType);
        } else {
            sb.append("\"dataType\":\"").append("dt_selectpath");
        }
        // Each branch opens the dataType string without closing it; this quote closes it.
        sb.append("\"");
        sb.append("}");

        return sb.toString();
    }

    /**
     * Builds the same command-reply envelope as buildSelectRouteJson, but with only errcode and
     * errdetail in data and a fixed dt_alert type.
     */
    public static String buildAlertJson(String cmdId, int isReply, int errcode, String errmsg) {
        return "{"
                + "\"data\":{"
                + "\"errcode\":" + errcode + ","
                + "\"errdetail\":\"" + SCTXUtil.escapeJson(errmsg) + "\""
                +"},"
                + "\"isreply\":" + isReply + ","
                + "\"cmdid\":\"" + cmdId + "\","
                + "\"dataType\":\"" + "dt_alert" + "\""
                +"}";
    }
}
