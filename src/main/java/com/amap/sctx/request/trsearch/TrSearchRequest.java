package com.amap.sctx.request.trsearch;

/**
 * What a stored-track search asks for: the service user and order (track name), the time window and the
 * correction settings.
 */
public class TrSearchRequest {
    public String userId;
    public String orderId;
    public String deviceId;
    public long startTime;
    public long endTime;
    public int page;
    public int recoup;
    public int gap;
    public int isPoints;
    public int denoise;
    public int mapMatch;
    public int threshold;
    public int mode;
}
