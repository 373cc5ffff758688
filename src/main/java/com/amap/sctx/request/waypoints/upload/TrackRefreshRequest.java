/*
 * Sends a track refresh for one order. buildParams supplies the query values, getEntityBytes turns
 * the wrapped TrackUploadInfo into an encrypted JSON body, and parseString turns the server's JSON
 * reply into a WaypointsUploadResult. The constructor marks the request binary, sets retryCount to
 * 3 and turns share mode off, all fields read by BaseRequest. The body is built once per instance
 * and cached, so later changes to the info are not seen by repeat calls.
 */
package com.amap.sctx.request.waypoints.upload;

import android.content.Context;

import com.amap.sctx.request.BaseRequest;
import com.amap.sctx.utils.SCTXUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.CryptoUtils;
import unnamed.ErrorReporter;

/**
 * 轨迹刷新请求
 */
public class TrackRefreshRequest extends BaseRequest<TrackUploadParam, WaypointsUploadResult> {
    private byte[] entityBytesCache = null;

    public TrackRefreshRequest(Context context, TrackUploadParam params) {
        super(context, params);
        this.isBinary = true;
        this.retryCount = 3;
        this.isShareMode = false;
    }

    @Override
    public WaypointsUploadResult parseString(String response) throws Throwable {
        JSONObject jsonObj = new JSONObject(response);
        // A reply without an errcode key leaves errorCode at -1 and both messages empty. For
        // example "{}" gives -1, "", "".
        int errcode = -1;
        String errmsg = "";
        String errdetail = "";
        if (jsonObj.has("errcode")) {
            errcode = jsonObj.optInt("errcode");
            errmsg = jsonObj.optString("errmsg");
            errdetail = jsonObj.optString("errdetail");
        }

        WaypointsUploadResult result = new WaypointsUploadResult();
        result.errorCode = errcode;
        result.errorMessage = errmsg;
        result.errorDetail = errdetail;

        return result;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> m = new HashMap<>(8);
        m.put("key", CryptoUtils.getKey(context));
        m.put("cipher", entity.getInfo().cipher);
        return m;
    }

    @Override
    public byte[] getEntityBytes() {
        // Locking on this makes concurrent callers share one build, so the body is encrypted once
        // and every attempt sends the same bytes.
        synchronized (this) {
            if (entityBytesCache != null) {
                return entityBytesCache;
            }

            String body = "";
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("orderId", entity.getInfo().orderId);
                if (entity.getInfo().viaPoints != null) {
                    jsonObj.put("viaPoints", SCTXUtil.joinLatLngPath(entity.getInfo().viaPoints));
                }
                // An empty viaPoints list is still sent, but startEnd is left out unless it has at
                // least one point.
                if (entity.getInfo().startEnd != null && entity.getInfo().startEnd.size() > 0) {
                    jsonObj.put("startEnd", SCTXUtil.joinLatLngPath(entity.getInfo().startEnd));
                }
                jsonObj.put("source", entity.getInfo().source);
                if (!SCTXUtil.isBlankString(driverProductId)) {
                    jsonObj.put("cpProduct", driverProductId);
                }
                body = jsonObj.toString();
                entityBytesCache = SCTXUtil.encryptPayload(body.getBytes("utf-8"));
                return entityBytesCache;
            } catch (Throwable e) {
                ErrorReporter.report(e, this.getClass().getSimpleName(), "getEntityBytes");
            }
            // If building or encoding fails, the error is reported. The body built so far,
            // possibly empty, is then encrypted using the platform default charset and is not
            // cached, so the next call builds it again.
            return SCTXUtil.encryptPayload(body.getBytes());
        }
    }

    @Override
    public String getUri() {
        return "v1/traffic/track/refresh";
    }
}
