/*
 * Result of a track query. code is 0 after a successful parse, and data holds the track summary
 * only in that case. Otherwise data stays null.
 */
package com.amap.sctx.request.vehicletrack;

public class TrackResult {
    private int code;
    private String message;
    private String detail;
    private TrackSummary data;

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public TrackSummary getData() {
        return data;
    }

    public void setData(TrackSummary data) {
        this.data = data;
    }
}
