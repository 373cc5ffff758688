/*
 * Log entry of type 103 that keeps an AMapLocation. Its toJson reports either the fix's error code
 * and detail or its full position data.
 */
package com.amap.sctx.log;

import android.text.TextUtils;

import com.amap.api.location.AMapLocation;

import org.json.JSONObject;

public class LocationLog extends LogItem {
    private final AMapLocation location;

    public LocationLog(AMapLocation aMapLocation) {
        this.type = 103;
        this.location = aMapLocation;
    }

    @Override // com.amap.sctx.log.LogItem
    public JSONObject toJson() {
        JSONObject jSONObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(this.description)) {
                jSONObject.put("des", this.description);
            }
            // A nonzero error code means the fix has no usable position, so only the error fields
            // are written.
            if (this.location.getErrorCode() != 0) {
                jSONObject.put("errorcode", this.location.getErrorCode());
                jSONObject.put("errorinfo", this.location.getLocationDetail());
            } else {
                // The position is written longitude first, for example "114.3,30.5", and the mock
                // flag is written as 1 or 0. A null location throws here and is caught, which
                // leaves at most the description in the output.
                jSONObject.put("pos", this.location.getLongitude() + "," + this.location.getLatitude());
                jSONObject.put("bearing", this.location.getBearing());
                jSONObject.put("accuracy", this.location.getAccuracy());
                jSONObject.put("speed", this.location.getSpeed());
                jSONObject.put("alt", this.location.getAltitude());
                jSONObject.put("loctime", this.location.getTime());
                jSONObject.put("loctype", this.location.getLocationType());
                jSONObject.put("mock", this.location.isMock() ? 1 : 0);
            }
        } catch (Throwable unused) {
        }
        return jSONObject;
    }
}
