/*
 * Carries the fields of an order upload and turns them into the JSON text used as the request
 * body; it also writes them into a Parcel and reads them back. toString adds each optional field
 * only when its value counts as set, such as -1 for ints and null for positions and points. It
 * writes numbers as strings and nests positions and via points as JSON text inside strings.
 * writeToParcel and the Parcel constructor must list the fields in the same order, which differs
 * from the declaration order.
 */
package com.amap.sctx.request.orderinfo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.sctx.core.waypoint.WayPoint;
import com.amap.sctx.log.CallLog;
import com.amap.sctx.log.LogRecord;
import com.amap.sctx.log.OrderLogInfo;
import com.amap.sctx.log.SdkLogger;
import com.amap.sctx.utils.SCTXUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderInfoUploadParams implements Parcelable {
    public String orderId;

    /**
     * -1 leaves orderType out of the JSON; the value 1 also adds carPoolOrderId to via points that
     * have a user id.
     */
    public int orderType = -1;

    /**
     * Any negative value leaves orderStatus out, so 0 is sent as "0" but -1 is not sent.
     */
    public int orderStatus = -1;

    public String timestamp;

    /**
     * Besides its own key, a non-null position combined with a positionType other than -1 adds
     * direction, accuracy, speed and positionType.
     */
    public LatLng driverPosition = null;

    public Poi startPoi = null;

    public Poi endPoi = null;

    public List<WayPoint> viaPoints = null;

    // sent as the "cipher" request parameter
    public String dataVersion = "1";

    /**
     * Only 0 and 1 are sent; -1, 2 or any other value leaves role out.
     */
    public int role = -1;
    public String pathId = null;
    public LatLng passengerPosition = null;
    /**
     * Left out when empty or equal to "0".
     */
    public String selectTime = null;

    public float direction = 0;
    public float accuracy = 0;
    public float speed = 0;
    /**
     * -1 suppresses the four motion fields even when driverPosition is set.
     */
    public int positionType = -1;

    /**
     * When set, all five ori fields are sent, including oriPositionType even if it is still -1.
     */
    public LatLng oriDriverPosition = null;
    public float oriDirection = 0;
    public float oriAccuracy = 0;
    public float oriSpeed = 0;
    public int oriPositionType = -1;


    public OrderInfoUploadParams() {
    }

    @Override
    public String toString() {
        // Without an orderId there is no body, and OrderInfoUploadHandler.getEntityBytes returns
        // null.
        if (TextUtils.isEmpty(orderId)) {
            return null;
        }
        JSONObject relObj = new JSONObject();

        try {
            relObj.put("id", orderId);
            if (orderStatus >= 0) {
                relObj.put("orderStatus", String.valueOf(orderStatus));
            }
            if (orderType != -1) {
                relObj.put("orderType", String.valueOf(orderType));
            }
            if (null != driverPosition) {
                relObj.put("driverPosition", SCTXUtil.latLngToString(driverPosition));
            }

            if (null != startPoi) {
                JSONObject startPos = new JSONObject();
                // With no coordinate, startPosition is sent as an empty object and any poiId is
                // dropped; the name is added either way.
                if (startPoi.getCoordinate() != null) {
                    if (!TextUtils.isEmpty(startPoi.getPoiId())) {
                        startPos.put("poiId", startPoi.getPoiId());
                    }
                    startPos.put("pos", SCTXUtil.latLngToString(startPoi.getCoordinate()));
                }
                // The nested object goes in as text, so startPosition is a string holding JSON,
                // not a JSON object.
                relObj.put("startPosition", startPos.toString());
                relObj.put("startName", startPoi.getName());
            }
            if (null != endPoi) {
                JSONObject endPos = new JSONObject();
                if (endPoi.getCoordinate() != null) {
                    if (!TextUtils.isEmpty(endPoi.getPoiId())) {
                        endPos.put("poiId", endPoi.getPoiId());
                    }
                    endPos.put("pos", SCTXUtil.latLngToString(endPoi.getCoordinate()));
                }
                relObj.put("endPosition", endPos.toString());
                relObj.put("endName", endPoi.getName());
            }
            // An empty list adds no viaPoints key, and null entries inside the list are skipped.
            if (null != viaPoints && viaPoints.size() > 0) {
                JSONArray viaArr = new JSONArray();
                for (WayPoint headerUserVia : viaPoints) {
                    if (headerUserVia != null) {
                        JSONObject viaObj = new JSONObject();
                        viaObj.put("pos", SCTXUtil.latLngToString(headerUserVia.getPosition()));
                        if (!TextUtils.isEmpty(headerUserVia.getPoiId())) {
                            viaObj.put("poiId", headerUserVia.getPoiId());
                        }
                        // For orderType 1, the way point's user id is sent under carPoolOrderId.
                        if (orderType == 1 && !TextUtils.isEmpty(headerUserVia.getUserId())) {
                            viaObj.put("carPoolOrderId", headerUserVia.getUserId());
                        }
                        viaArr.put(viaObj);
                    }
                }
                relObj.put("viaPoints", viaArr.toString());
            }

            relObj.put("timestamp", timestamp);
            if (!TextUtils.isEmpty(pathId)) {
                relObj.put("pathId", pathId);
            }
            if (role >= 0 && role < 2) {
                relObj.put("role", String.valueOf(role));
            }
            if (null != passengerPosition) {
                relObj.put("passengerPosition", SCTXUtil.latLngToString(passengerPosition));
            }
            if (!TextUtils.isEmpty(selectTime) && !"0".equals(selectTime)) {
                relObj.put("selectTime", selectTime);
            }

            // For example, driverPosition set, positionType 0 and speed 12.5 add "speed":"12.5";
            // with positionType -1 only driverPosition is sent.
            if (null != driverPosition && positionType != -1) {
                relObj.put("direction", String.valueOf(direction));
                relObj.put("accuracy", String.valueOf(accuracy));
                relObj.put("speed", String.valueOf(speed));
                relObj.put("positionType", String.valueOf(positionType));
            }

            if (null != oriDriverPosition) {
                relObj.put("oriDriverPosition", SCTXUtil.latLngToString(oriDriverPosition));
                relObj.put("oriDirection", String.valueOf(oriDirection));
                relObj.put("oriAccuracy", String.valueOf(oriAccuracy));
                relObj.put("oriSpeed", String.valueOf(oriSpeed));
                relObj.put("oriPositionType", String.valueOf(oriPositionType));
            }

        } catch (Throwable e) {
            // Any failure is logged, and the fields put so far are still returned, so the body can
            // be partial.
            SdkLogger.logError(true, "SCTXOrderInfoUploadParams 拼接参数出错！！",
                    LogRecord.create(new OrderLogInfo(orderId, orderStatus),
                            new CallLog(false, "SCTXOrderInfoUploadParams", "toString")), e);
        }

        return relObj.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        // Each write here has a matching read at the same position in the Parcel constructor;
        // adding or moving a field means changing both.
        dest.writeString(orderId);
        dest.writeInt(orderType);
        dest.writeInt(orderStatus);
        dest.writeParcelable(driverPosition, flag);
        dest.writeString(timestamp);
        dest.writeString(dataVersion);

        dest.writeParcelable(startPoi, flag);
        dest.writeParcelable(endPoi, flag);
        // A null list is written as a marker that createTypedArrayList reads back as null.
        dest.writeTypedList(viaPoints);

        dest.writeInt(role);
        dest.writeString(pathId);
        dest.writeParcelable(passengerPosition, flag);
        dest.writeString(selectTime);

        dest.writeFloat(direction);
        dest.writeFloat(accuracy);
        dest.writeFloat(speed);
        dest.writeInt(positionType);

        dest.writeParcelable(oriDriverPosition, flag);
        dest.writeFloat(oriDirection);
        dest.writeFloat(oriAccuracy);
        dest.writeFloat(oriSpeed);
        dest.writeInt(oriPositionType);
    }

    public static final Creator<OrderInfoUploadParams> CREATOR = new Creator<OrderInfoUploadParams>() {
        @Override
        public OrderInfoUploadParams createFromParcel(Parcel source) {
            return new OrderInfoUploadParams(source);
        }

        @Override
        public OrderInfoUploadParams[] newArray(int size) {
            return new OrderInfoUploadParams[size];
        }
    };

    public OrderInfoUploadParams(Parcel in) {
        orderId = in.readString();
        orderType = in.readInt();
        orderStatus = in.readInt();
        driverPosition = in.readParcelable(LatLng.class.getClassLoader());
        timestamp = in.readString();
        // Replaces the default "1" with the written value, which may be null.
        dataVersion = in.readString();

        startPoi = in.readParcelable(Poi.class.getClassLoader());
        endPoi = in.readParcelable(Poi.class.getClassLoader());

        viaPoints = in.createTypedArrayList(WayPoint.CREATOR);

        role = in.readInt();
        pathId = in.readString();
        passengerPosition = in.readParcelable(LatLng.class.getClassLoader());
        selectTime = in.readString();

        direction = in.readFloat();
        accuracy = in.readFloat();
        speed = in.readFloat();
        positionType = in.readInt();

        oriDriverPosition = in.readParcelable(LatLng.class.getClassLoader());
        oriDirection = in.readFloat();
        oriAccuracy = in.readFloat();
        oriSpeed = in.readFloat();
        oriPositionType = in.readInt();
    }
}
