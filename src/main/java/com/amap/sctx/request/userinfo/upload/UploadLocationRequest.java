/*
 * Sends a passenger location report to "v1/traffic/track/userinfo/upload" as an encrypted binary
 * body. buildJsonBody turns the LocationReport entity into JSON, and getEntityBytes encodes that
 * JSON as UTF-8 and encrypts it with SCTXUtil.encryptPayload. buildParams adds the key and cipher
 * flags to the query. parseString reads only the error fields of the reply.
 */
package com.amap.sctx.request.userinfo.upload;

import android.content.Context;

import com.amap.sctx.log.CallLog;
import com.amap.sctx.log.LogRecord;
import com.amap.sctx.log.SdkLogger;
import com.amap.sctx.request.BaseRequest;
import com.amap.sctx.utils.SCTXUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.CryptoUtils;

public class UploadLocationRequest  extends BaseRequest<LocationReport, UploadResult>  {
    private byte[] cachedBody = null;

    public UploadLocationRequest(Context context, LocationReport LocationReport) {
        super(context, LocationReport);
        isBinary = true;
        isShareMode = false;
    }


    /**
     * Only errcode, errmsg and errdetail are copied; when the reply has no errcode, the result
     * holds -1 and empty strings.
     */
    @Override
    public UploadResult parseString(String result) throws Throwable {
        UploadResult uploadResult = new UploadResult();
        JSONObject rsp = new JSONObject(result);

        int errCode = -1;
        String errMsg  = "";
        String errDetail = "";
        if (rsp.has("errcode") ) {
            errCode = rsp.optInt("errcode");
            errMsg = rsp.optString("errmsg");
            if (rsp.has("errdetail")) {
                errDetail = rsp.optString("errdetail");
            }
        }

        uploadResult.errorCode = errCode;
        uploadResult.errorMessage = errMsg;
        uploadResult.errorDetail = errDetail;

        return uploadResult;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>(8);
        params.put("key", CryptoUtils.getKey(context));

        // 是否加密
        params.put("cipher", "1");
        // b64 is added only when the inherited isSecure flag is set, while cipher is always 1.
        if (isSecure) {
            params.put("b64", "1");
        }
        return params;
    }

    @Override
    public byte[] getEntityBytes() {
        // Builds and encrypts the body while holding this object's lock; if encryption throws, the
        // error is logged and null is returned.
        synchronized (this) {
            if (cachedBody != null) {
                return cachedBody;
            }
            String json = buildJsonBody();
            try {
                return SCTXUtil.encryptPayload(json.getBytes("utf-8"));
            } catch (Throwable throwable) {
                SdkLogger.logError(isShareMode,"getEntityBytes 异常！！", LogRecord.create(null, new CallLog(false, "UserInfoUploadHandler", "getEntityBytes")), throwable);
                return null;
            }
        }
    }

    @Override
    public String getQuery() {
        return "reportPassengerLocation";
    }

    @Override
    public String getUri() {
        return "v1/traffic/track/userinfo/upload";
    }

    /**
     * Any exception while building the JSON yields an empty string, which getEntityBytes still
     * encrypts.
     */
    public String buildJsonBody() {
        try {
            JSONObject json = new JSONObject();

            json.put("id", entity.getUserId());
            if(!SCTXUtil.isBlankString(entity.getSubOrderId())) {
                json.put("subOrderId", entity.getSubOrderId());
            }

            // Coordinates go out as the string from latLngToString, and accuracy goes out after
            // roundCoordinate; time is passed on as the entity's string.
            json.put("location", SCTXUtil.latLngToString(entity.getLocation()));

            json.put("time", entity.getTime());

            json.put("accuracy", SCTXUtil.roundCoordinate(entity.getAccuracy()));

            json.put("type", entity.getType());

            // Type 1 adds trip details, and start and end each appear only when their location is
            // set. For example, a report with a start but no end carries start, startName and
            // orderStatus only.
            if(entity.getType() == 1) {
                if(entity.getStartLocation()!= null) {
                    json.put("start", SCTXUtil.latLngToString(entity.getStartLocation()));
                    json.put("startName", entity.getStartName());
                }

                if(entity.getEndLocation()!= null) {
                    json.put("end", SCTXUtil.latLngToString(entity.getEndLocation()));
                    json.put("endName", entity.getEndName());
                }

                json.put("orderStatus", entity.getOrderStatus());
            }

            // cpProduct comes from the inherited driverProductId and is left out when that value
            // is blank.
            if(!SCTXUtil.isBlankString(driverProductId)) {
               json.put("cpProduct", driverProductId);
            }

            return json.toString();

        } catch (Throwable throwable) {
            return "";
        }
    }
}
