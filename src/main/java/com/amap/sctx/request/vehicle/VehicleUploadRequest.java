/*
 * Builds the vehicle status upload. The VehicleGroup inside the holder is turned into a
 * hand-assembled JSON body sent as UTF-8 bytes. The encoded key goes into the query parameters,
 * and a JSON content type is set as the header. The server's reply is reduced to a VehicleResponse
 * holding only the error code, message and detail. BaseRequest supplies context and entity, and
 * decides how these overrides are used.
 */
package com.amap.sctx.request.vehicle;

import android.content.Context;

import com.amap.sctx.request.BaseRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import unnamed.CryptoUtils;

public class VehicleUploadRequest extends BaseRequest<VehicleHolder, VehicleResponse> {
    private byte[] mEntryBytes = null;

    public VehicleUploadRequest(Context context, VehicleHolder holder) {
        super(context, holder);
        // Marks the request as carrying a raw byte body, which getEntityBytes supplies.
        isBinary = true;
    }


    @Override
    public VehicleResponse parseString(String body) throws Throwable {
        JSONObject o ;
        int code = -1;
        String message = "";
        String detail = "";
        o = new JSONObject(body);
        if (o.has("errcode")) {
            code = o.optInt("errcode");
            message = o.optString("errmsg");
            detail = o.optString("errdetail");
        }
        VehicleResponse result = new VehicleResponse();
        result.code = code;
        result.message = message;
        result.detail = detail;
        return result;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> m = new HashMap<String, String>(8);
        // The key from CryptoUtils is encoded before being sent as the key query parameter.
        String signature = CryptoUtils.getKey(context);
        String encodedSignature = CryptoUtils.encode(signature);
        m.put("key", encodedSignature);
        return m;
    }


    @Override
    public byte[] getEntityBytes() {
        // The body is built under the instance lock, so concurrent callers assemble it one at a
        // time.
        synchronized (this) {
            // If the field already holds bytes, they are returned unchanged.
            if (mEntryBytes != null) {
                return mEntryBytes;
            }
            try {
                StringBuilder builder = new StringBuilder();
                builder.append("{\"msgid\": \"").append(entity.getGroup().msgId).append("\",");
                builder.append("\"type\": \"").append(entity.getGroup().type).append("\",");
                builder.append("\"time\": ").append(entity.getGroup().time).append(",");
                builder.append("\"key\": \"").append(entity.getGroup().key).append("\",");
                builder.append("\"data\": {");
                // The vehicles array is opened together with its first object. With an empty or
                // null list the result is therefore an array holding one empty object.
                builder.append("\"vehicles\": [{");
                List<VehicleInfo2> list = entity.getGroup().vehicles;
                if (list != null && list.size() > 0) {
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        VehicleInfo2 vehicleInfo = list.get(i);
                        // Objects are separated by inserting "},{" before every vehicle after the
                        // first. For two vehicles this yields [{...},{...}].
                        if (i > 0) {
                            builder.append("},{");
                        }
                        builder.append("\"vehicleID\": \"").append(vehicleInfo.vehicleId).append("\",");
                        // Location is sent as one quoted "longitude,latitude" string, in that
                        // order, not as a nested object.
                        builder.append("\"location\": \"").append(vehicleInfo.location.longitude).append(",").append(vehicleInfo.location.latitude).append("\",");
                        builder.append("\"state\":").append(vehicleInfo.state).append(",");
                        builder.append("\"timestamp\":").append(vehicleInfo.timestamp).append(",");
                        builder.append("\"battery\":").append(vehicleInfo.battery).append(",");
                        builder.append("\"accuracy\":").append(vehicleInfo.accuracy).append(",");
                        builder.append("\"speed\":").append(vehicleInfo.speed).append(",");
                        builder.append("\"direction\":").append(vehicleInfo.direction).append(",");
                        builder.append("\"mileage\":").append(vehicleInfo.mileage).append(",");
                        builder.append("\"vehicleType\":").append(vehicleInfo.vehicleType).append(",");
                        builder.append("\"seats\":").append(vehicleInfo.seats).append(",");
                        builder.append("\"orderID\": \"").append(vehicleInfo.orderId).append("\"");
                    }
                }
                // Closes, in order, the last vehicle object, the vehicles array, the data object
                // and the root object.
                builder.append("}]}}");
                String jsonBody = builder.toString();
                byte[] entryBytes = jsonBody.getBytes("utf-8");
                return entryBytes;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public Map<String, String> getRequestHead() {
        Map<String, String> m = new HashMap<String, String>(8);
        // The charset is declared explicitly to match the UTF-8 encoding used for the body.
        m.put("Content-Type", "application/json;charset=UTF-8");
        return m;
    }

    @Override
    public String getUri() {
        return "v1/data/vehicle";
    }
}
