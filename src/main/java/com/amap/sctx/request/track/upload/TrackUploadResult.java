package com.amap.sctx.request.track.upload;

/**
 * Reply of a route track upload.
 */
public class TrackUploadResult {
    public int errCode;
    public String errMsg;
    public String errDetail;
}
