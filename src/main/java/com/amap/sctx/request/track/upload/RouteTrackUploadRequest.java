/*
 * Builds and sends one driver track upload. buildRequestBody turns the parcel's TrackUploadInfo
 * into a hand-assembled JSON string, and getEntityBytes encodes it as UTF-8 and passes it through
 * SCTXUtil.encryptPayload to form a binary body. buildParams supplies the key and cipher
 * parameters, and getUri and getQuery name the endpoint. The constructor sets BaseRequest's
 * isBinary and isShareMode flags. The encrypted body is cached per instance under the object lock,
 * so the timestamp and field values are fixed at the first getEntityBytes call. parseString
 * reduces the reply to its error code, message and detail.
 */
package com.amap.sctx.request.track.upload;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;
import com.amap.sctx.SCTXRelayOrderInfo;
import com.amap.sctx.core.routeinfo.RouteTrafficInfo;
import com.amap.sctx.location.LocationData;
import com.amap.sctx.log.CallLog;
import com.amap.sctx.log.LogRecord;
import com.amap.sctx.log.SdkLogger;
import com.amap.sctx.request.BaseRequest;
import com.amap.sctx.utils.SCTXUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import unnamed.CryptoUtils;

/**
 * 轨迹上传请求
 */
public class RouteTrackUploadRequest extends BaseRequest<TrackUploadParcel, TrackUploadResult> {
    /**
     * Holds the encrypted body from the first successful getEntityBytes call. Later calls return
     * these same bytes, including the same timestamp.
     */
    private byte[] cachedBytes;

    public RouteTrackUploadRequest(Context context, TrackUploadParcel parcel) {
        super(context, parcel);
        this.isBinary = true;
        this.isShareMode = true;
    }

    @Override
    public TrackUploadResult parseString(String response) throws Throwable {
        JSONObject json = new JSONObject(response);
        // The defaults of -1 and empty strings remain when the reply has no errcode key. If
        // errcode exists but errmsg or errdetail is missing, optString gives an empty string. A
        // non-JSON reply throws from the JSONObject constructor, and the exception leaves the
        // method.
        int errCode = -1;
        String errMsg = "";
        String errDetail = "";
        if (json.has("errcode")) {
            errCode = json.optInt("errcode");
            errMsg = json.optString("errmsg");
            errDetail = json.optString("errdetail");
        }

        TrackUploadResult result = new TrackUploadResult();
        result.errCode = errCode;
        result.errMsg = errMsg;
        result.errDetail = errDetail;
        return result;
    }

    @Override
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>(8);
        // key comes from CryptoUtils for this context. cipher is taken straight from the info,
        // where TrackUploadInfo defaults it to "1".
        params.put("key",  CryptoUtils.getKey(this.context));
        params.put("cipher", this.entity.getInfo().cipher);
        // b64=1 is added only when BaseRequest's isSecure flag is set.
        if (this.isSecure) {
            params.put("b64", "1");
        }

        return params;
    }

    @Override
    public String getQuery() {
        return "reportDriverLocation";
    }

    @Override
    public String getUri() {
        return "v1/traffic/track/upload";
    }

    @Override
    public byte[] getEntityBytes() {
        // Locking on this makes the check-then-build step atomic, so concurrent callers on one
        // instance share a single encrypted body.
        synchronized(this) {
            if (this.cachedBytes != null) {
                return this.cachedBytes;
            } else {
                String body = this.buildRequestBody();

                try {
                    // Assigns and returns in one step: the encrypted UTF-8 bytes are stored in
                    // cachedBytes and handed back.
                    return this.cachedBytes = SCTXUtil.encryptPayload(body.getBytes("utf-8"));
                } catch (Throwable e) {
                    String message = "getEntityBytes 异常！！";
                    SdkLogger.logError(this.isShareMode, message, LogRecord.create(null, new CallLog(false, "RouteTrackUploadHandler", "getEntityBytes")), e);
                    // The fallback re-encodes with the platform default charset. Its result is not
                    // stored in cachedBytes, so a later call runs the UTF-8 path again.
                    return SCTXUtil.encryptPayload(body.getBytes());
                }
            }
        }
    }

    /**
     * Assembles the JSON body by string concatenation in a fixed key order. Optional keys are left
     * out when their value is empty, null or negative, and string values are placed between quotes
     * as they are. Each call takes a fresh timestamp from SCTXUtil.currentCompactTime.
     */
    public String buildRequestBody() {
        TrackUploadInfo info = this.entity.getInfo();
        String trafficStatus = "";
        // Treats null, empty and the literal text "null" alike, leaving trafficStatus empty. The
        // later isEmpty check then drops the trafficstatus key entirely.
        if (info.trafficStatus != null && this.entity.getInfo().trafficStatus.length() > 0 && !"null".equals(this.entity.getInfo().trafficStatus)) {
            trafficStatus  = this.entity.getInfo().trafficStatus;
        }

        String dataVersion = "";
        // Uses the same filter as trafficStatus, but dataversion is always written, as an empty
        // string when filtered out.
        if (this.entity.getInfo().dataVersion != null && this.entity.getInfo().dataVersion.length() > 0 && !"null".equals(this.entity.getInfo().dataVersion)) {
            dataVersion  = this.entity.getInfo().dataVersion;
        }

        List<LatLng> points = this.entity.getInfo().points;
        boolean hasPoints = points != null && points.size() > 0;
        LatLng position = this.entity.getInfo().position;
        // An explicit position takes priority; otherwise the first track point is used. With no
        // position and no points, position stays null and latLngToString receives null.
        if (position == null && hasPoints) {
            position = this.entity.getInfo().points.get(0);
        }

        StringBuilder builder = new StringBuilder();
        String timestamp = SCTXUtil.currentCompactTime();
        builder.append("{\"dataversion\":\"").append(dataVersion).append("\"");
        builder.append(",\"timestamp\":\"").append(timestamp).append("\"");
        if (!TextUtils.isEmpty(this.entity.getInfo().id)) {
            builder.append(",\"id\":\"").append(this.entity.getInfo().id).append("\"");
        }

        // orderstatus is written unquoted as a number. Throughout the body, numeric keys are
        // unquoted and string keys are wrapped in quotes.
        builder.append(",\"orderstatus\":").append(this.entity.getInfo().orderStatus);
        String bizScene = this.entity.getInfo().bizScene;
        if (!TextUtils.isEmpty(bizScene)) {
            builder.append(",\"bizScene\":\"").append(bizScene).append("\"");
        }

        String driverId = this.entity.getInfo().driverId;
        if (!TextUtils.isEmpty(driverId)) {
            builder.append(",\"driverId\":\"").append(driverId).append("\"");
        }

        // cpProduct comes from the static BaseRequest.productId, which all requests share, rather
        // than from the info.
        if (!SCTXUtil.isBlankString(BaseRequest.productId)) {
            builder.append(",\"").append("cpProduct").append("\":\"").append(BaseRequest.productId).append("\"");
        }

        // pathId and tollCost are sent only together with a non-empty points list. Both are quoted
        // strings even though tollCost is an int, and a null pathId is appended as the text null.
        if (hasPoints) {
            builder.append(",\"points\":\"").append(SCTXUtil.joinLatLngPath(points)).append("\"");
            builder.append(",\"pathId\":\"").append(this.entity.getInfo().pathId).append("\"");
            builder.append(",\"tollCost\":\"").append(this.entity.getInfo().tollCost).append("\"");
        }

        // The same trafficLightCount value is written under two keys, trafficLightCount and light.
        builder.append(",\"trafficLightCount\":\"").append(this.entity.getInfo().trafficLightCount).append("\"");
        builder.append(",\"light\":\"").append(this.entity.getInfo().trafficLightCount).append("\"");

        List<RouteTrafficInfo> navPaths = this.entity.getInfo().navPaths;
        // A non-null empty navPaths list is still serialized; only null omits the navipaths key.
        if (navPaths != null) {
            builder.append(",\"navipaths\":\"").append(SCTXUtil.routesToJson(navPaths)).append("\"");
        }

        if (!TextUtils.isEmpty(this.entity.getInfo().navPathsInst)) {
            builder.append(",\"navipathsInst\":\"").append(this.entity.getInfo().navPathsInst).append("\"");
        }

        if (!TextUtils.isEmpty(trafficStatus)) {
            builder.append(",\"trafficstatus\":\"").append(trafficStatus).append("\"");
        }

        builder.append(",\"position\":\"").append(SCTXUtil.latLngToString(position)).append("\"");
        // lastLink is inserted raw without quotes, so it must already be valid JSON text such as a
        // number or an object.
        if (this.entity.getInfo().lastLink != null) {
            builder.append(",\"lastLink\":").append(this.entity.getInfo().lastLink);
        }

        // speed defaults to -1 in TrackUploadInfo and is sent even then. SCTXUtil does the
        // rounding to two decimals.
        builder.append(",\"speed\":").append(SCTXUtil.roundTo2Decimals(this.entity.getInfo().speed));
        builder.append(",\"matchRoute\":").append(this.entity.getInfo().matchRoute);
        builder.append(",\"pointIndex\":").append(this.entity.getInfo().pointIndex);
        if (!TextUtils.isEmpty(this.entity.getInfo().userInfos)) {
            builder.append(",\"userinfos\":\"").append(this.entity.getInfo().userInfos).append("\"");
        }

        builder.append(",\"direction\":").append(SCTXUtil.roundTo3Decimals(this.entity.getInfo().direction));
        int mileage = this.entity.getInfo().mileage;
        // Negative values suppress mileage, distance and duration, while zero is sent. For
        // example, mileage 0 writes "mileage":0, while mileage -1 writes nothing.
        if (mileage >= 0) {
            builder.append(",\"mileage\":").append(mileage);
        }

        int distance = this.entity.getInfo().distance;
        if (distance >= 0) {
            builder.append(",\"distance\":").append(distance);
        }

        int duration = this.entity.getInfo().duration;
        if (duration >= 0) {
            builder.append(",\"duration\":").append(duration);
        }

        SCTXRelayOrderInfo relayOrderInfo = this.entity.getInfo().relayOrderInfo;
        // relayData is a nested object whose fields are all quoted strings. isFirst comes from the
        // info, not from the relay order; for example, isFirst 1 yields "isFirst":"1".
        if (relayOrderInfo != null) {
            builder.append(",\"relayData\":{")
                    .append("\"relayOrderId\":\"").append(relayOrderInfo.getOrderId()).append("\",")
                    .append("\"isFirst\":\"").append(this.entity.getInfo().isFirst).append("\",")
                    .append("\"relayPosition\":\"").append(SCTXUtil.latLngToString(relayOrderInfo.getStartPosition())).append("\"")
                    .append("}");
        }

        LocationData originLocation = this.entity.getInfo().originLocation;
        if (originLocation != null) {
            // A getter that throws inside this chain ends the block. Any appends made before the
            // throw stay in the builder.
            try {
                // coord puts longitude before latitude, separated by a comma; for example,
                // longitude 116.4 and latitude 39.9 give "116.4,39.9".
                builder.append(",\"originLocation\":{")
                        .append("\"timestamp\":").append(originLocation.getTime()).append(",")
                        .append("\"coord\":\"").append(originLocation.getLongitude() + "," + originLocation.getLatitude()).append("\",")
                        .append("\"direction\":").append(originLocation.getBearing()).append(",")
                        .append("\"speed\":").append(originLocation.getSpeed()).append(",")
                        .append("\"altitude\":").append(originLocation.getAltitude()).append(",")
                        .append("\"type\":").append(originLocation.getLocationType()).append(",")
                        .append("\"accuracy\":").append(originLocation.getAccuracy())
                        .append("}");
            } catch (Throwable e) {
                // the original location is optional; failures are ignored
            }
        }

        // Closes the top-level object that was opened with dataversion.
        builder.append("}");
        return builder.toString();
    }
}
